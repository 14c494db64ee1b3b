package com.appyet.view.observablescrollview;

/** Which way the content moved in a gesture: UP when the finger moved up. */
public enum ScrollState { STOP, UP, DOWN }
