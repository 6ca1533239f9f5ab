/*
 * Static helpers around one shared Gson instance that parse JSON text or an org.json object into a
 * given class, and serialize any object back to JSON text.
 */
package com.belneza.mylibrary.helper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belneza.mylibrary.utils.Log;

import java.lang.reflect.Type;
import java.util.Map;

import org.json.JSONObject;

/**
 * Util class to get GSON object or it's String
 * use by :
 * GSONHelper.getGson(string, ClassName)
 * GSONHelper.getJSONObjectString(classObject)
 */
public class GSONHelper {

    private static String TAG = "MAPATH" + GSONHelper.class.getSimpleName();

    public static Gson mGson = new Gson();

    static Type type = new TypeToken<Map<String, String>>() {
    }.getType();

    public static Object getGson(JSONObject json, Class<?> classType) {
        // A null JSONObject gives null without parsing; otherwise its text goes through the String
        // overload.
        return json == null ? null : getGson(json.toString(), classType);
    }

    public static Object getGson(String json, Class<?> classType) {
        Object returnObject = null;
        try {
            returnObject = mGson.fromJson(json, classType);
        } catch (Exception e) {
            // Any parse failure is logged and swallowed, so callers get null and must check it
            // before casting the result.
            Log.e(TAG, "JsonSyntaxException ", e);
        }
        return returnObject;
    }

    public static String getJSONObjectString(Object object) {
        // A null object gives an empty string rather than Gson's "null".
        return object == null ? "" : mGson.toJson(object);
    }
}
