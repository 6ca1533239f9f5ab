/*
 * Static helpers for the tracker screens. They derive a database key from a track's id and
 * password, share text or a track link through the system chooser, check the location providers,
 * and colour the status bar.
 */
package com.belneza.locationtracker.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.util.TypedValue;

import com.belneza.locationtracker.R;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Utils {

    /**
     * Key under "locations" for a track id and password: the hex SHA-256 of both, so it holds
     * none of the characters that a database key may not have.
     */
    public static String generateTrackKey(String trackId, String trackPassword) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            // The id's length goes first, so the split between id and password can't be confused:
            // id "a:b" with password "c" hashes "3:a:b:c", while id "a" with password "b:c" hashes
            // "1:a:b:c".
            byte[] hash = digest.digest((trackId.length() + ":" + trackId + ":" + trackPassword).getBytes(Charset.forName("UTF-8")));
            StringBuilder key = new StringBuilder();
            for (byte b : hash) {
                // Each of the 32 bytes becomes two hex digits, negatives included (-1 gives "ff"),
                // which makes a 64-character key.
                key.append(String.format("%02x", b));
            }
            return key.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform provides SHA-256, so this is not expected to happen.
            throw new IllegalStateException(e);
        }
    }

    public static void shareMessage(Activity activity, String message) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, message);
        // The chooser asks the user to pick a target app each time.
        activity.startActivity(Intent.createChooser(shareIntent, "Share via"));
    }

    /**
     * Adds the link that ActivityMain opens: http://HTTP_HOST/TRACK_DATA_SEGMENT?ti=...&tp=...
     */
    public static void shareTrackMessage(Activity activity, String message, String trackId, String trackPassword) {
        // appendPath and appendQueryParameter percent-encode their values, so an id or password
        // that contains spaces or & stays intact in the link.
        Uri link = Uri.parse(URLS.HTTP_SCHEMA + URLS.HTTP_HOST).buildUpon()
                .appendPath(URLS.TRACK_DATA_SEGMENT)
                .appendQueryParameter(Constants.Keys.IntentData.TRACK_ID, trackId)
                .appendQueryParameter(Constants.Keys.IntentData.TRACK_PASSWORD, trackPassword)
                .build();
        shareMessage(activity, message + "\n" + link);
    }

    public static boolean isLocationServicesAvailable(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // True when either the GPS or the network provider is switched on, even if no fix has come
        // in yet.
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * From Lollipop on, colours the status bar with the theme's colorPrimaryDark.
     */
    public static void systemBarLolipop(Activity activity) {
        if (getApiVersion() >= Build.VERSION_CODES.LOLLIPOP) {
            TypedValue typedValue = new TypedValue();
            // If the theme does not resolve the attribute, the bar keeps its current colour.
            if (activity.getTheme().resolveAttribute(R.attr.colorPrimaryDark, typedValue, true)) {
                activity.getWindow().setStatusBarColor(typedValue.data);
            }
        }
    }

    public static int getApiVersion() {
        return Build.VERSION.SDK_INT;
    }
}
