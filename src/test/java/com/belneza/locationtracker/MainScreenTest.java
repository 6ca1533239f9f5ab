/*
 * Drives the main screen through Robolectric against the local tracker API server and database set
 * up by AppTestBase. It covers the feedback form's checks, the share menu's chooser, leaving with
 * two back presses, and the location job writing a fix into the database. The feedback test
 * registers through the profile screen first, so the server holds a user for the device whose
 * feedback list is checked. The other tests need only a signed-in user.
 */
package com.belneza.locationtracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.design.widget.TextInputLayout;
import android.widget.EditText;

import com.belneza.locationtracker.activity.ActivityEditProfile;
import com.belneza.locationtracker.activity.ActivityFeedback;
import com.belneza.locationtracker.activity.ActivityMain;
import com.belneza.locationtracker.service.LocationFetchJobService;
import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.Job;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Feedback, sharing the app, leaving, and the location job. */
public class MainScreenTest extends AppTestBase {

    @Test
    public void feedbackReachesTheTrackerApi() throws Exception {
        final ActivityEditProfile registration = open(ActivityEditProfile.VALUE_CREATE);
        fill(registration, "Asha", R.id.radio_female);
        // Registration ends with the screen finishing, after the server and database writes are
        // done.
        waitFor(() -> registration.isFinishing());
        ActivityMain main = launchMain();
        shadowOf(main).clickMenuItem(R.id.action_help_and_feedback);
        // The menu only starts an intent, so the feedback screen is built from that intent by
        // hand.
        final ActivityFeedback feedback = Robolectric.buildActivity(ActivityFeedback.class, shadowOf(main).getNextStartedActivity()).setup().get();
        EditText message = (EditText) feedback.findViewById(R.id.text_input_feedback);

        // An empty message is caught on the screen, before anything is sent.
        shadowOf(feedback).clickMenuItem(R.id.action_feedback);
        assertEquals("Must not be empty", ((TextInputLayout) feedback.findViewById(R.id.text_input_feedback_container)).getError());

        // Three spaces get past that check but end in the form error, and the server's feedback
        // list stays empty.
        message.setText("   ");
        shadowOf(feedback).clickMenuItem(R.id.action_feedback);
        waitFor(() -> screenText(feedback).contains("Error in form data"));
        assertTrue(server.getUser(DEVICE_ID).feedback.isEmpty());

        message.setText("Works well");
        ((EditText) feedback.findViewById(R.id.text_input_subject)).setText("Hello");
        shadowOf(feedback).clickMenuItem(R.id.action_feedback);
        waitFor(() -> screenText(feedback).contains("Feedback Sent Successfully"));
        // Index 0 shows that the earlier, refused message was never stored.
        assertEquals("Works well", server.getUser(DEVICE_ID).feedback.get(0).get("la_feedback_message").getAsString());
        assertEquals("Hello", server.getUser(DEVICE_ID).feedback.get(0).get("la_feedback_subject").getAsString());
        // After a success, the screen closes on its own within three seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(feedback.isFinishing());
    }

    @Test
    public void shareMenuOffersTheInvitation() throws Exception {
        signedInUser("Asha", "female");
        ActivityMain main = launchMain();

        shadowOf(main).clickMenuItem(R.id.action_share);

        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the send intent, so the text is read from its EXTRA_INTENT.
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("Please download this app"));
    }

    @Test
    public void backTwiceLeaves() throws Exception {
        signedInUser("Asha", "female");
        ActivityMain main = launchMain();

        // The first press only warns. The second, with no time passing in between, finishes the
        // activity.
        main.onBackPressed();
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void locationJobWritesEachFix() throws Exception {
        signedInUser("Asha", "female");
        launchMain();
        LocationFetchJobService service = Robolectric.buildService(LocationFetchJobService.class).create().get();
        Bundle extras = new Bundle();
        // The reference names the database node the job writes to, so here the fixes land under
        // admin/location.
        extras.putString(LocationFetchJobService.KEY_USER_LOC_REFERENCE, "admin");

        // The dispatcher serves only to build a Job that carries the extras; the service is then
        // called directly.
        Job job = new FirebaseJobDispatcher(new GooglePlayDriver(app)).newJobBuilder().setExtras(extras).build();
        service.onStartJob(job);
        // Idling lets the job's client connect and ask for updates before the fix is simulated.
        shadowOf(Looper.getMainLooper()).idle();
        moveTo(48.8584, 2.2945);

        // The test waits for the longitude; by then the latitude is expected to read back as well.
        waitFor(() -> Double.valueOf(2.2945).equals(read("admin/location/long")));
        assertEquals(48.8584, read("admin/location/lat"));
        waitFor(() -> "location updated".equals(ShadowToast.getTextOfLatestToast()));
        service.onStopJob(job);

        // Stopped before its client has connected, a job leaves nothing that connects or listens.
        LocationFetchJobService early = Robolectric.buildService(LocationFetchJobService.class).create().get();
        early.onStartJob(job);
        early.onStopJob(job);
        shadowOf(Looper.getMainLooper()).idle();
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Idling first gives any pending connection the chance to register, and a registered
        // listener would show up here.
        assertTrue(shadowOf(locationManager).getLocationUpdateListeners().isEmpty());
    }
}
