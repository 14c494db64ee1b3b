package com.appyet.data;

/** One forum the app shows: its id, web address and the path of its XML-RPC end point. */
public class Module {
    public long id;
    public String url;
    public String apiPath;
}
