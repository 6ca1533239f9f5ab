/*
 * Holds the app's shared string and number constants: log tag prefixes, intent action names, a
 * notification id, key names for preferences, intent extras and server fields, and stored
 * preference values. Nested interfaces group them, so callers write names such as
 * Constants.Keys.Preference.NAME.
 */
package com.belneza.locationtracker.utils;

/**
 * Constants class for the project.
 * Scroll to view subclasses like Preferences, Actions, IntentData, etc.
 */
public class Constants {

    /**
     * Compile-time flag, so code guarded by it can be compiled out when it is false.
     */
    static public final boolean RELEASE = false;

    private static final String APP_NAME_TAG = "Mapath";

    /**
     * Every tag below starts with this prefix, so TAG_ACTIVITY becomes "Mapath:Ac:" and TAG_NET
     * becomes "Mapath:NET:".
     */
    public static final String TAG = APP_NAME_TAG + ":";

    public static final String TAG_ACTIVITY = TAG + "Ac:";

    public static final String TAG_SERVICE = TAG + "Sr:";

    public static final String TAG_FRAGMENT = TAG + "Fr:";

    public static final String TAG_ADAPTER = TAG + "Ad:";

    public static final String TAG_NET = TAG + "NET:";

    public static final String TAG_DATA = TAG + "Da:";

    public static final String LOC_FETCH_JOB_TAG = "com.belneza.locationtracker.LocFtchJob";


    /**
     * Fields declared in an interface are implicitly public, static and final, so every member
     * here is a constant even where those modifiers are missing.
     */
    public interface Action {
        public static String STARTFOREGROUND_ACTION = "com.belneza.locationtracker.action.startforeground";
        public static String STOPFOREGROUND_ACTION = "com.belneza.locationtracker.action.stopforeground";
        public static String MAIN_ACTION = "com.belneza.locationtracker.action.main";
    }

    public interface NotificationId {
        /**
         * Fixed id, so each post with it targets the same notification.
         */
        public static int FOREGROUND_SERVICE = 341;
    }

    /**
     * These are key names only; the values stored under them come from elsewhere.
     */
    public interface Keys {
        interface Preference {
            String SERVICE_LAST_STATUS = "service_last_status";

            String NAME = "name";
            String TRACK_ID = "track_id";
            String TRACK_PASSWORD = "track_password";
            String TRACK_ENABLED = "track_enabled";
            String GENDER = "gender";
            String REGISTERED = "registered";
        }

        interface IntentData {
            String TRACK_ID = "ti";
            String TRACK_PASSWORD = "tp";
        }

        interface Server {
            String USER_ID = "_id_user";
            String DISPLAY_NAME = "la_user_display_name";
            String USER_TOKEN = "la_user_token";
            String USER_FIREBASE_PASSWORD = "la_user_firebase_password";
            String DEVICE_ID = "la_user_device_id";
            String IS_NEW_USER = "is_new_user";

            String FEEDBACK_EMAIL = "la_feedback_email";
            String FEEDBACK_MESSAGE = "la_feedback_message";
            String FEEDBACK_SUBJECT = "la_feedback_subject";
        }
    }

    public interface Values {
        /**
         * Plain strings meant to be stored as preference values; compare them with equals, not ==.
         */
        interface Preference {
            String SERVICE_STARTED = "service_started";
            String SERVICE_STOPPED = "service_stopped";
            String SERVICE_STARTED_ONGOING = "service_started_ongoing";
            String SERVICE_STOPPED_NO_INTERNET = "service_stopped_no_internet";

            String MALE = "male";
            String FEMALE = "female";
        }
    }
}
