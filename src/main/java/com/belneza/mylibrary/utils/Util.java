/*
 * Gathers static helpers used across the app: JSON getters and putters, preference shortcuts, text
 * and contact validation, dp/px conversion, and intents for dialing, mailing and opening links.
 * The JSON helpers catch JSONException and return a fallback (null, "", false or -1) instead of
 * throwing. Many helpers take no Context and reach the app through BaseApplication.getInstance(),
 * so they depend on that returning the running application. Emptiness checks rely on
 * MyTextUtils.isEmpty or Util.isEmpty, which treat placeholder text such as "null" as empty. Their
 * results drive the validators, and the validators' results decide what the intent helpers do.
 * Errors go to the Log wrapper.
 */
package com.belneza.mylibrary.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.belneza.mylibrary.BaseApplication;
import com.belneza.mylibrary.R;

import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Util {

	private static final String TAG = "MAPATHUtil";


	/**
	 * These three keys are read back through PreferenceUtil by prefGetUserName, prefGetUserId and
	 * prefGetAuthToken.
	 */
	public static final String KEY_USER_NAME = "KEY_USER_NAME";
	public static final String KEY_ID = "KEY_ID";
	public static final String KEY_TOKEN = "KEY_TOKEN";


	public final static int  apiVersion(){
		return android.os.Build.VERSION.SDK_INT;
	}
	
	/* Get device pixels equivalent to dp pixels */
	public final static int dpToPx(int dp){
        // Uses the system display density, not the density of a particular Activity, and the cast
        // truncates: 3 dp at density 2.625 gives 7.875, so the result is 7.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }
	
	/* Get dp pixels equivalent to device pixels */
	public final static int pxToDp(int px){
        // Truncates the same way: 10 px at density 2.625 gives about 3.8, so the result is 3 dp.
        return (int) (px / Resources.getSystem().getDisplayMetrics().density);

    }
	
	/**
	 * The float overloads keep the fraction, so 3 dp at density 2.625 gives 7.875.
	 */
	public final static float dpToPx(float dp){
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }
	
	public final static float pxToDp(float px){
        return px / Resources.getSystem().getDisplayMetrics().density;
    }

    /**
     * A null view or context does nothing. The keyboard is closed for the window that owns the
     * view.
     */
    public static void hideKeyBoard(Context context, View view) {
        if(view!=null) {
            if(context!=null) {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

	/**
	 * editText must be non-null. Because MyTextUtils.isEmpty is used, typing "null" also counts as
	 * empty, shows the field_mandatory error and moves focus to the field.
	 */
	public static boolean isEditTextEmpty(Context context, EditText editText){
		if(MyTextUtils.isEmpty(editText.getText().toString())){
			editText.setError(context.getString(R.string.field_mandatory));
			editText.requestFocus();
			return true;
		}
		return false;
	}

	/**
	 * A null json gives "". A key that is missing or unreadable gives null, because the catch
	 * leaves jsonString unset. Placeholder values become "", so {"name":"null"} returns "".
	 */
	public static String getStringFromJson(JSONObject json, String key) {
		String jsonString = null;
		try {
			if(json == null){
				jsonString = "";
			}else{
				jsonString = json.getString(key);
				jsonString = filterNullString(jsonString);
			}
		} catch (JSONException e) {
			Log.e(TAG,"JSONException",e);
		}
		return jsonString;
	}

	public static String filterNullString(String string) {
		// MyTextUtils.isEmpty also covers null, "null" in any case and a quoted empty pair.
		if(MyTextUtils.isEmpty(string))
			string = "";
		else if(string.trim()=="null" | string.trim()=="NULL" |string.trim()=="Null")
			string = "";

		return string;
	}

	/**
	 * Returns null when json is null, when the key is missing or when the value is not an array.
	 */
	public static JSONArray getJSONArrayFromJson(JSONObject json, String key) {
		JSONArray retVal = null;
		if(json!=null) {
			try {
				retVal = json.getJSONArray(key);
			} catch (JSONException e) {
				Log.e(TAG, "JSONException", e);
			}
		}
		return retVal;
	}

	/**
	 * Returns null when json is null, when the key is missing or when the value is not an object.
	 */
	public static JSONObject getJSONFromJson(JSONObject json, String key) {
		JSONObject retVal = null;
		if(json != null) {
			try {
				retVal = json.getJSONObject(key);
			} catch (JSONException e) {
				Log.e(TAG, "JSONException", e);
			}
		}
		return retVal;
	}

	public static JSONObject getJSONFromString(String JsonStringObject) {
		JSONObject retVal = null;
		// Empty or placeholder input returns null without parsing. Malformed text also returns
		// null, once the exception has been caught.
		if(!MyTextUtils.isEmpty(JsonStringObject)) {
			try {
				retVal = new JSONObject(JsonStringObject);
			} catch (JSONException e) {
				Log.e(TAG, "JSONException", e);
			}
		}
		return retVal;
	}


	public static JSONArray getJSONArrayFromString(String JsonStringObject) {
		JSONArray retVal = null;
		if(!MyTextUtils.isEmpty(JsonStringObject)) {
			try {
				retVal = new JSONArray(JsonStringObject);
			} catch (JSONException e) {
				Log.e(TAG, "JSONException", e);
			}
		}
		return retVal;
	}

	public static JSONObject getJSONObjectFromJSONArray(JSONArray jsonArray, int index) {
		JSONObject jsonObject = null;
		// A negative index returns null at once. An index past the end throws JSONException inside
		// getJSONObject, which is caught, so the result is also null.
		if(jsonArray != null && index >= 0) {
			try {
				jsonObject = jsonArray.getJSONObject(index);
			} catch (JSONException e) {
				Log.e(TAG, "JSONEXception", e);
			}
		}
		return jsonObject;
	}

	/**
	 * A missing or non-boolean value gives false, which cannot be told apart from a stored false.
	 */
	public static boolean getBooleanFromJson(JSONObject json, String key) {
		boolean retVal = false;
		if(json!=null) {
			try {
				retVal = json.getBoolean(key);
			} catch (JSONException e) {
				Log.e(TAG, "JSONException", e);
			}
		}
		return retVal;
	}

	/**
	 * A missing value gives -1, so a stored -1 looks the same as an absent key.
	 */
	public static int getIntFromJson(JSONObject json, String key) {
		int retVal = -1;
		if(json!=null) {
			try {
				retVal = json.getInt(key);
			} catch (JSONException e) {
				Log.e(TAG, "JSONException", e);
			}
		}
		return retVal;
	}

	public static float getFloatFromJson(JSONObject json, String key) {
		// A missing value gives -1. The double read from JSON is narrowed to float, so precision
		// can be lost.
		float retVal = -1;
		if(json!=null) {
			try {
				retVal = (float) json.getDouble(key);
			} catch (JSONException e) {
				Log.e(TAG, "JSONException", e);
			}
		}
		return retVal;
	}


	/**
	 * Null or empty gives "". Only the first character changes, so "apple" becomes "Apple" and
	 * "Apple" is returned unchanged.
	 */
	public static String capitalize(String string) {
		if (string == null || string.length() == 0) {
			return "";
		}
		char first = string.charAt(0);
		if (Character.isUpperCase(first)) {
			return string;
		} else {
			return Character.toUpperCase(first) + string.substring(1);
		}
	}

	/**
	 * These getters read the app's default SharedPreferences. The one-argument forms default to
	 * -1, false and "".
	 */
	public static int getIntFromPref(Context context, String key, int defaultValue){
		return PreferenceManager.getDefaultSharedPreferences(context).getInt(key, defaultValue);
	}

	public static int getIntFromPref(Context context, String key){
		return getIntFromPref(context, key, -1);
	}

	public static boolean getBooleanFromPref(Context context, String key, boolean defaultValue){
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, defaultValue);
	}

	public static boolean getBooleanFromPref(Context context, String key){
		return getBooleanFromPref(context, key, false);
	}

	public static String getStringFromPref(Context context, String key, String defaultValue){
		return PreferenceManager.getDefaultSharedPreferences(context).getString(key, defaultValue);
	}

	public static String getStringFromPref(Context context, String key){
		return getStringFromPref(context, key, "");
	}

	public static void putBooleanToPref(Context context, String key, boolean value){
		// commit() writes synchronously on the calling thread, and its success result is ignored.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, value).commit();
	}

	public static void putStringToPref(Context context, String key, String value){
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).commit();
	}

	public static void putIntToPref(Context context, String key, int value){
		PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(key, value).commit();
	}

	@SuppressWarnings("rawtypes")
	public static void displayMap(Map<?, ?> map){
		displayMap(TAG, map);
	}

	/**
	 * A null map is skipped. Each entry is passed to Log.d as "key : value".
	 */
	public static void displayMap(String tag, Map<?, ?> map){
		if(map != null){
			Log.d(tag," MapSize : "+map.size());
			for (Map.Entry<?, ?> entry : map.entrySet()) {
				Log.d(tag, entry.getKey() + " : " + entry.getValue());
			}
		}
	}

	/**
	 * Like MyTextUtils.isEmpty(String), but "undefined" in any case also counts as empty, so "
	 * Undefined " gives true.
	 */
	public static boolean isEmpty(String string) {
		boolean retVal = true;
		if(string != null) {
			string = string.trim();
			if (string.equalsIgnoreCase("null") || string.equalsIgnoreCase("undefined") || string.equalsIgnoreCase("\"\"") || string.equalsIgnoreCase("") || string.equalsIgnoreCase(" ")) {
				retVal = true;
			} else {
				retVal = TextUtils.isEmpty(string);
			}
		}
		return retVal;
	}

	/**
	 * Zero-pads to width: width 4 and "42" give "0042", and width 3 and "-5" give "-05".
	 * Non-numeric or null input is returned unchanged.
	 */
	public static String formatInteger(int width, String number) {
		String retVal = number;
		try {
			retVal = String.format("%0"+width+"d", Integer.parseInt(number));
		} catch (Exception e) {
		}
		return retVal;
	}

	/**
	 * The JSON value is stored under the same key. A missing key yields null, and
	 * SharedPreferences treats putString with null as removing the key.
	 */
	public static void getFromJsonAndPutToPref(Context context, JSONObject jsonObject, String key) {
		putStringToPref(context, key, getStringFromJson(jsonObject, key));
	}

	/**
	 * Returns "" if the package lookup fails.
	 */
	public static String getVersionName(){
		Context context = BaseApplication.getInstance().getApplicationContext();
		String retVal = "";
		try {
			retVal = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG,"NameNotFoundException",e);
		}catch (Exception e) {
			Log.e(TAG, "Exception", e);
		}
		return retVal;
	}

	public static boolean isStringEmpty(String string) {
		boolean retValue = false;
		// MyTextUtils.isEmpty returns true for null first, so trim() is never reached on null.
		// Beyond its cases, "null..." in any case also counts as empty.
		if(MyTextUtils.isEmpty(string)||string.trim().equalsIgnoreCase("null")||string.trim().equalsIgnoreCase("null...")){
			retValue = true;
		}
		return retValue;
	}

	public static void wtf(String string) {
	}
	
	/**
	 * Toast needs a thread with a Looper, which usually means the main thread.
	 */
	public static void toast(String s){
		Toast.makeText(BaseApplication.getInstance().getApplicationContext(), s, Toast.LENGTH_SHORT).show();
	}

	public static void toast(int s){
		Toast.makeText(BaseApplication.getInstance().getApplicationContext(), s, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * A null object gives an empty array, never null. An object always serializes to at least
	 * "{}".
	 */
	public static byte[] getByteFromJSON(JSONObject jsonObj)
	{
		if(jsonObj == null)
			return new byte[]{};
		return getByteFromString(jsonObj.toString());
	}
	
	/**
	 * Empty or placeholder input gives null, not an empty array. Otherwise the bytes come from the
	 * platform default charset.
	 */
	public static byte[] getByteFromString(String msg)
	{
		byte[] byteNum = null;
		if(MyTextUtils.isEmpty(msg))
			return byteNum;

		byteNum = msg.getBytes();
		
		return byteNum;
	}

	/**
	 * True only when an active network exists and reports itself connected. Reading it needs the
	 * network-state permission.
	 */
	public static boolean isInternetConnected()
	{
		ConnectivityManager cm = (ConnectivityManager) BaseApplication.getInstance().getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		if ((activeNetwork != null) && (activeNetwork.isConnected()))
		{
			return true;
		}
		return false;
	}

	/**
	 * addObj must be non-null, since only JSONException is caught. A null key makes put throw that
	 * exception, which is logged, and the object is left unchanged.
	 */
	public static void putIntInJSON(JSONObject addObj, String s, int value) {
		try {
			addObj.put(s, value);
		} catch (JSONException e) {
			Log.e(TAG, "Exception ", e);
		}
	}

	public static void putInJSON(JSONObject addObj, String s, String value) {
		try {
			addObj.put(s, value);
		} catch (JSONException e) {
			Log.e(TAG, "Exception ", e);
		}
	}

	public static void putInJSON(JSONObject addObj, String s, JSONArray value) {
		try {
			addObj.put(s, value);
		} catch (JSONException e) {
			Log.e(TAG, "Exception ", e);
		}
	}

	public static void putInJSON(JSONObject addObj, String s, JSONObject value) {
		try {
			addObj.put(s, value);
		} catch (JSONException e) {
			Log.e(TAG, "Exception ", e);
		}
	}

	/**
	 * Returns the Settings.Secure.ANDROID_ID value for this device.
	 */
	public static String getDeviceID() {
		return Settings.Secure.getString(BaseApplication.getInstance().getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public static String getValidWebsite(String webSite)
	{
		// webSite must be non-null, or the matcher throws. Text that fails the WEB_URL pattern
		// gives "".
		if(!Patterns.WEB_URL.matcher(webSite).matches())
			return "";
		
		if(!(webSite.toLowerCase().startsWith("http://") || webSite.toLowerCase().startsWith("https://")))
			webSite = "http://" + webSite;
		
		return webSite;
	}

	public static String getValidEmail(String email) {
		
		if(email == null)
			return "";
		
		// Null or non-matching input gives "".
		if(Patterns.EMAIL_ADDRESS.matcher(email).matches())
			return email.trim();		
		
		return "";
	}

	public static String getValidPhoneNo(String phone) {
		
		if(phone == null)
			return "";
		
		if(!Patterns.PHONE.matcher(phone).matches())
			return "";		
		
		// The phone number is returned as given, without trimming; makeCall trims it before
		// building the URI.
		return phone;
	}

	/**
	 * bundle must be non-null. Each key is logged with its value in quotes.
	 */
	public static void printBundle(String className, Bundle bundle) {
		for (String key : bundle.keySet()) {
			Log.d(className, "printBundle : " + key + " = \"" + bundle.get(key) + "\"");
		}
	}

	/**
	 * Any parse failure returns the fallback, so ("12a", 5) gives 5.
	 */
	public static int parseInt(String Temp, int value) {
		int retVal = value;
		try {
			retVal = Integer.parseInt(Temp);
		}catch (Exception e)
		{
			Log.e(TAG, "Exception ", e);
		}
		return retVal;
	}
	public static int parseInt(String Temp) {
		int retVal = 0;
		try {
			retVal = Integer.parseInt(Temp);
		}catch (Exception e)
		{
			Log.e(TAG, "Exception ", e);
			retVal = (int)Math.random();
		}
		return retVal;
	}

	/**
	 * ACTION_DIAL opens the dialer with the number filled in but does not place the call. An
	 * invalid number shows a toast instead.
	 */
	public static void makeCall(Activity activity, String phone){
		String phoneNo = getValidPhoneNo(phone);
		if(MyTextUtils.isEmpty(phoneNo))
		{
			Toast.makeText(BaseApplication.getInstance().getApplicationContext(), "No phone number", Toast.LENGTH_SHORT).show();
		}
		else
		{
			Intent callIntent = new Intent(Intent.ACTION_DIAL);
			// The intent starts as a new task.
			callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			callIntent.setData(Uri.parse("tel:"+phoneNo.trim()));
			PackageManager packageManager = activity.getPackageManager();
			// Checking resolveActivity first avoids ActivityNotFoundException when no dialer is
			// installed.
			if (callIntent.resolveActivity(packageManager) != null) {
				activity.startActivity(callIntent);
			}else{
				Log.d(TAG, "No Intent available to handle call action");
			}
		}
	}

	public static void sendMail(Activity activity, String sendToEmail){
		String email = getValidEmail(sendToEmail);
		if(MyTextUtils.isEmpty(email))
		{
			Toast.makeText(BaseApplication.getInstance().getApplicationContext(), "No Email address", Toast.LENGTH_SHORT).show();
		}
		else
		{
			// SENDTO with a mailto: URI limits the targets to email apps. The chooser lets the
			// user pick one, and the subject starts empty.
			Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
			emailIntent.setData(Uri.parse("mailto:" + email));
			emailIntent.putExtra(Intent.EXTRA_SUBJECT, "");
			emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			PackageManager packageManager = activity.getPackageManager();

			if (emailIntent.resolveActivity(packageManager) != null) {
				activity.startActivity(Intent.createChooser(emailIntent, "Send mail using..."));
			}else{
				Toast.makeText(BaseApplication.getInstance().getApplicationContext(), "No application installed", Toast.LENGTH_SHORT).show();
				Log.d(TAG, "No Intent available to handle send mail action");
			}
		}
	}

	public static String getIndianMobileNumber(String mobile){
		// Every non-digit is removed first, so mobile must be non-null. Ten digits get "91" in
		// front, twelve digits starting with "91" are kept, and anything else gives "". For
		// example, "(012) 345-6789" becomes "910123456789".
		String retNumber = mobile.replaceAll("[^0-9]","");
		if(retNumber.length()==10){
			retNumber = "91"+retNumber;
		}else if(retNumber.length()==12 && retNumber.startsWith("91")){

		}else {
			retNumber = "";
		}
		return  retNumber;
	}
	public static String getIndianMobileNumberWithOutCode(String mobile){
		// Ten digits are kept. Twelve digits starting with "91" lose that prefix, because
		// replaceFirst hits the leading match, so "91 0123456789" gives "0123456789". Anything
		// else gives "".
		String retNumber = mobile.replaceAll("[^0-9]","");
		if(retNumber.length()!=10){
			if(retNumber.length()==12 && retNumber.startsWith("91")){
				retNumber = retNumber.replaceFirst("91", "");
			}else
				retNumber = "";
		}
		return retNumber;
	}

	/**
	 * These read through PreferenceUtil rather than the default-preference helpers above. The
	 * defaults are "" for the token and name and -1 for the id.
	 */
	public static String prefGetAuthToken() {
		return PreferenceUtil.getInstance().getStringValue(KEY_TOKEN, "");
	}

	public static long prefGetUserId() {
		return PreferenceUtil.getInstance().getLongValue(KEY_ID, -1);
	}

	public static String prefGetUserName() {
		return PreferenceUtil.getInstance().getStringValue(KEY_USER_NAME, "");
	}

	public static Spanned getHTMLString(int string) {
		// API 24 and above use the legacy mode flag. Older releases use the single-argument form.
		// The int overload first looks up the string resource through BaseApplication.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			return Html.fromHtml(BaseApplication.getInstance().getString(string), Html.FROM_HTML_MODE_LEGACY);
		}else{
			return  Html.fromHtml(BaseApplication.getInstance().getString(string));
		}
	}

	public static Spanned getHTMLString(String string) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			return Html.fromHtml(string, Html.FROM_HTML_MODE_LEGACY);
		}else{
			return  Html.fromHtml(string);
		}
	}

	/**
	 * Null or size 0 counts as empty.
	 */
	public static boolean isEmpty(List<?> list) {
		boolean retVal = false;
		if(list == null || list.size() <= 0)
			retVal = true;
		return  retVal;
	}


	public static boolean isAlphabetic(String string) {
		boolean retVal = false;
		// Empty or placeholder text, such as "null", gives false.
		if(isEmpty(string)) {
			retVal = false;
		}else{
			// Only ASCII letters and spaces match, so "ab cd" gives true and "abc1" gives false.
			// The pattern is compiled again on every call.
			Pattern p = Pattern.compile("^[ A-Za-z]+$");
			Matcher m = p.matcher(string);
			return  m.matches();
		}

		return  retVal;
	}
	/**
	 * There is no resolveActivity check here. A failure to start the activity is caught and
	 * written with android.util.Log directly, bypassing the Log wrapper.
	 */
	public static void openURLIntent(Activity context, String url) {
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(url));
		try {
			context.startActivity(i);
		}catch (Exception e){
			android.util.Log.d(TAG, "Exception ", e);
		}
	}
}
