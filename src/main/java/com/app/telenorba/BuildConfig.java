package com.app.telenorba;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public final static boolean DEBUG = Boolean.parseBoolean("false");
    // The stream server: a run points it elsewhere with -Dserver.url
    public final static String SERVER_URL = System.getProperty("server.url", "http://203.0.113.10/android_tv/");
}
