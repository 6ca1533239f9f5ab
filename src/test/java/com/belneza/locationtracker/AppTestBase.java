package com.belneza.locationtracker;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.belneza.locationtracker.activity.ActivityEditProfile;
import com.belneza.locationtracker.activity.ActivityMain;

import butterknife.internal.DebouncingOnClickListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import trackerapi.TrackerApiServer;

/**
 * What a device and the tracker API give the app: a fresh database and sign-in service, the
 * tracker API replacement at the address the app is pointed at, a device id, location permission.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected static final String DEVICE_ID = "a1b2c3d4e5f60718";

    protected TrackerApiServer server;
    protected Application app;

    @Before
    public void setUpDevice() throws Exception {
        // State that outlives a test: the stand-ins' data, and the snackbar queue and the click
        // debouncing, which wait for main looper messages that end with the test.
        reset(FirebaseDatabase.class, "sInstance", null);
        reset(FirebaseAuth.class, "sInstance", null);
        reset(Class.forName("android.support.design.widget.SnackbarManager"), "sSnackbarManager", null);
        reset(DebouncingOnClickListener.class, "enabled", true);
        server = new TrackerApiServer(trackerApiPort());
        server.start();
        app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE_ID);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** The port of the tracker.api setting, where the app looks for the tracker API. */
    protected static int trackerApiPort() {
        String address = System.getProperty("tracker.api");
        return Integer.parseInt(address.substring(address.indexOf(':') + 1));
    }

    private static void reset(Class<?> owner, String name, Object value) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main thread until the condition holds, while background work goes on. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("timed out");
    }

    /** Value at a database path, as the app reads it. */
    protected static Object read(String path) throws Exception {
        final Object[] value = new Object[1];
        final boolean[] done = new boolean[1];
        FirebaseDatabase.getInstance().getReference().child(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                value[0] = dataSnapshot.getValue();
                done[0] = true;
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        waitFor(() -> done[0]);
        return value[0];
    }

    /** A signed-in user with the users/<uid> record that registration writes; returns the uid. */
    protected static String signedInUser(String name, String gender) throws Exception {
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(DEVICE_ID + "@tracker.example", "firebase-password");
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        Map<String, Object> user = new HashMap<>();
        user.put("name", name);
        user.put("gender", gender);
        user.put("photo_url", "none");
        FirebaseDatabase.getInstance().getReference().child("users").child(uid).setValue(user);
        return uid;
    }

    /** The profile screen in a mode, as the app opens it. */
    protected ActivityEditProfile open(String mode) {
        Intent intent = new Intent(app, ActivityEditProfile.class).putExtra(ActivityEditProfile.KEY_MODE, mode);
        return Robolectric.buildActivity(ActivityEditProfile.class, intent).setup().get();
    }

    /** Fills in the profile screen and taps Next (gender 0 leaves it unchosen). */
    protected static void fill(ActivityEditProfile screen, String name, int gender) {
        ((EditText) screen.findViewById(R.id.text_user_name)).setText(name);
        if (gender != 0) {
            screen.findViewById(gender).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
        screen.findViewById(R.id.button_next).performClick();
    }

    /** A fix that the platform's GPS provider reports. */
    protected static void moveTo(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).simulateLocation(location);
    }

    /** The main screen, started as the launcher starts it. */
    protected static ActivityMain launchMain() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        return Robolectric.buildActivity(ActivityMain.class, launch).setup().get();
    }

    /** All the text that shows on the activity's screen. */
    protected static String screenText(Activity activity) {
        StringBuilder text = new StringBuilder();
        collectText(activity.getWindow().getDecorView(), text);
        return text.toString();
    }

    protected static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        StringBuilder text = new StringBuilder();
        if (dialog != null && dialog.isShowing()) {
            collectText(dialog.getWindow().getDecorView(), text);
        }
        return text.toString();
    }

    private static void collectText(View view, StringBuilder text) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            text.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectText(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }
}
