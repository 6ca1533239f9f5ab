/*
 * Exercises the profile screen through Robolectric against the local tracker API server and
 * database set up by AppTestBase. A registration must leave the server user, the saved preferences
 * and the database record in agreement. A second registration from the same device reuses its
 * account. Bad input, a missing gender and a failing server each stop with a message, and edit
 * mode fills in the form and writes changes back.
 */
package com.belneza.locationtracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.belneza.locationtracker.activity.ActivityEditProfile;
import com.belneza.locationtracker.activity.ActivityMain;
import com.google.firebase.auth.FirebaseAuth;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Map;

import javax.net.ssl.SSLContext;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Registering, then editing the profile. */
public class ProfileTest extends AppTestBase {

    @Test
    public void registeringSignsUpAndOpensTheMainScreen() throws Exception {
        final ActivityEditProfile screen = open(ActivityEditProfile.VALUE_CREATE);
        // The avatar stays hidden until a gender is chosen.
        assertEquals(View.GONE, screen.findViewById(R.id.profile_image).getVisibility());

        fill(screen, "Asha", R.id.radio_female);
        ImageView avatar = (ImageView) screen.findViewById(R.id.profile_image);
        assertEquals(View.VISIBLE, avatar.getVisibility());
        // Choosing female shows the female avatar drawable.
        assertEquals(R.drawable.avatar_female, shadowOf(avatar.getDrawable()).getCreatedFromResId());
        // The screen finishes only once the asynchronous registration is done.
        waitFor(() -> screen.isFinishing());

        assertEquals(ActivityMain.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Asha", server.getUser(DEVICE_ID).displayName);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // The id and token that the server issued are saved under KEY_ID and KEY_TOKEN.
        assertEquals(server.getUser(DEVICE_ID).id, prefs.getLong("KEY_ID", -1));
        assertEquals(server.getUser(DEVICE_ID).token, prefs.getString("KEY_TOKEN", null));
        assertTrue(prefs.getBoolean("registered", false));
        assertEquals("Asha", prefs.getString("name", null));
        assertEquals("female", prefs.getString("gender", null));
        String trackId = prefs.getString("track_id", "");
        // A track id is six upper-case letters or digits, for example AB12CD.
        assertTrue(trackId.matches("[A-Z0-9]{6}"));
        Map<String, Object> user = (Map<String, Object>) read("users/" + FirebaseAuth.getInstance().getCurrentUser().getUid());
        assertEquals("Asha", user.get("name"));
        assertEquals("female", user.get("gender"));
        // The same track id is kept in the user's database record under
        // location_sharing/credentials.
        assertEquals(trackId, read("users/" + FirebaseAuth.getInstance().getCurrentUser().getUid() + "/location_sharing/credentials/track_id"));
    }

    @Test
    public void aKnownDeviceSignsInToItsAccount() throws Exception {
        ActivityEditProfile first = open(ActivityEditProfile.VALUE_CREATE);
        fill(first, "Asha", R.id.radio_female);
        waitFor(() -> first.isFinishing());
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();

        final ActivityEditProfile again = open(ActivityEditProfile.VALUE_CREATE);
        // Same device id as the first run, with a new name and gender.
        fill(again, "Asha K", R.id.radio_male);
        waitFor(() -> again.isFinishing());

        // The uid is unchanged, so the device signed in to its existing account, and the record
        // under that uid now holds the new values.
        assertEquals(uid, FirebaseAuth.getInstance().getCurrentUser().getUid());
        assertEquals("Asha K", read("users/" + uid + "/name"));
        assertEquals("male", read("users/" + uid + "/gender"));
    }

    @Test
    public void invalidFormsAreRefused() throws Exception {
        ActivityEditProfile screen = open(ActivityEditProfile.VALUE_CREATE);
        TextInputLayout name = (TextInputLayout) screen.findViewById(R.id.text_input_name_container);

        // An empty name is refused on the screen.
        fill(screen, "", R.id.radio_male);
        assertEquals("Invalid name", name.getError());
        // A name of 31 characters is refused as too long. Gender 0 skips the radio click, so the
        // earlier choice stays.
        fill(screen, "abcdefghijklmnopqrstuvwxyz12345", 0);
        assertEquals("Invalid name", name.getError());

        ActivityEditProfile noGender = open(ActivityEditProfile.VALUE_CREATE);
        // A valid name without a gender only raises a toast, and no user reaches the server.
        fill(noGender, "Asha", 0);
        assertEquals("Please Select your gender", ShadowToast.getTextOfLatestToast());
        assertNull(server.getUser(DEVICE_ID));

        // Three spaces pass the screen's name check but end in the error dialog, still with no
        // user on the server.
        fill(noGender, "   ", R.id.radio_male);
        waitFor(() -> dialogText().contains("Error in Form Data"));
        assertNull(server.getUser(DEVICE_ID));

        ActivityEditProfile noMode = Robolectric.buildActivity(ActivityEditProfile.class).setup().get();
        // Opened without a mode extra, the screen finishes at once.
        assertTrue(noMode.isFinishing());
    }

    @Test
    public void aServerErrorEndsTheWaitWithAMessage() throws Exception {
        // The regular server is stopped so that its port can go to one that answers every request
        // with status 500 and no body.
        server.stop();
        // This is the same loopback port the app is pointed at, so the app's requests reach the
        // failing server.
        HttpsServer failing = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), trackerApiPort()), 0);
        failing.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
        failing.createContext("/", exchange -> {
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        failing.start();
        try {
            final ActivityEditProfile screen = open(ActivityEditProfile.VALUE_CREATE);
            fill(screen, "Asha", R.id.radio_female);
            waitFor(() -> dialogText().contains("Unable to connect to the server"));
            // The progress wheel is hidden again once the error shows.
            assertEquals(View.GONE, screen.findViewById(R.id.progress_wheel).getVisibility());
        } finally {
            // Stopping with a delay of 0 frees the port at once.
            failing.stop(0);
        }
    }

    @Test
    public void profileMenuEditsNameAndGender() throws Exception {
        String uid = signedInUser("Asha", "female");
        // Preferences set up as a finished registration leaves them, with a sample track id.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("registered", true)
                .putString("name", "Asha").putString("gender", "female").putString("track_id", "AB12CD").commit();
        ActivityMain main = launchMain();

        shadowOf(main).clickMenuItem(R.id.action_profile);
        Intent edit = shadowOf(main).getNextStartedActivity();
        // The profile menu starts the screen in edit mode.
        assertEquals(ActivityEditProfile.VALUE_EDIT, edit.getStringExtra(ActivityEditProfile.KEY_MODE));
        final ActivityEditProfile screen = Robolectric.buildActivity(ActivityEditProfile.class, edit).setup().get();
        // Edit mode fills the form with the current name and gender.
        assertEquals("Asha", ((EditText) screen.findViewById(R.id.text_user_name)).getText().toString());
        assertTrue(((android.widget.RadioButton) screen.findViewById(R.id.radio_female)).isChecked());
        assertEquals("UPDATE", ((Button) screen.findViewById(R.id.button_next)).getText().toString());

        fill(screen, "Asha Rao", R.id.radio_male);
        // A change in the gender preference is the sign that the update has finished.
        waitFor(() -> "male".equals(PreferenceManager.getDefaultSharedPreferences(app).getString("gender", null)));

        assertEquals("Asha Rao", PreferenceManager.getDefaultSharedPreferences(app).getString("name", null));
        // The name is updated both in the preferences and in the user's database record.
        assertEquals("Asha Rao", read("users/" + uid + "/name"));
        assertEquals("male", read("users/" + uid + "/gender"));
    }
}
