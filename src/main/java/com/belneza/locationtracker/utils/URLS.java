/*
 * Builds the API endpoint URLs from a host and port read once from a system property, and holds
 * the parts used to form store, app-scheme and web links.
 */
package com.belneza.locationtracker.utils;

public class URLS {

    /**
     * Host and port of the tracker API; the system property tracker.api points the app elsewhere.
     */
    public static final String RAW_BASE = System.getProperty("tracker.api", "tracker-api.example:4002");
    public static final String BASE = "https://" + RAW_BASE + "/mobile_api";

    public static final String REGISTER_DEVICE = BASE + "/location/register";
    public static final String FEEDBACK = BASE + "/location/user/feedback";


    public static final String PLAY_STORE_LINK = "https://links.example/app";
    public static final String TRACK_DATA_SEGMENT = "td";
    public static final String APP_HOST = "trackdata";
    public static final String HTTP_HOST = "www.tracker.example";
    /**
     * Both schemas already end in "://", so a host can be appended directly.
     */
    public static final String APP_SCHEMA = "mapath://";
    public static final String HTTP_SCHEMA = "http://";
}
