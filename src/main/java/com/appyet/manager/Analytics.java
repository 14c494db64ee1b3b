package com.appyet.manager;

import android.util.Log;

import com.appyet.context.Constants.ScreenName;

/** Stand-in for an analytics service: it only logs the screens shown. */
public class Analytics {
    public void trackScreen(ScreenName screen) {
        Log.i("Analytics", "Screen: " + screen);
    }
}
