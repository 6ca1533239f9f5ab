/*
 * Drives the Setup tab of the main screen under Robolectric and checks the results in the realtime
 * database, default shared preferences, started services, notifications and toasts. Each test
 * signs a user in and opens page 0 through openSetup, then clicks buttons and toggles the sharing
 * switch. The order is fixed: a track id must exist before the switch accepts a password. The
 * switch only queues a service start intent, so enableSharing hosts LocationFetcherService by hand
 * from that intent. Data then appears under the key derived from the track id and password.
 * Connectivity is faked by replacing the shadow ConnectivityManager's active network and
 * broadcasting CONNECTIVITY_ACTION.
 */
package com.belneza.locationtracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.design.widget.TextInputLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SwitchCompat;
import android.widget.EditText;
import android.widget.TextView;

import com.belneza.locationtracker.activity.ActivityMain;
import com.belneza.locationtracker.service.LocationFetcherService;
import com.belneza.locationtracker.utils.Constants;
import com.belneza.locationtracker.utils.Utils;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** The Setup tab, the sharing service and its connectivity. */
public class SetupTest extends AppTestBase {

    /**
     * Id returned by signedInUser, used to build the users/<uid> database paths; set by openSetup,
     * which every test calls first, directly or through enableSharing.
     */
    private String uid;
    private ActivityMain main;

    /**
     * Must run before any other helper, because trackId, setPassword and sharingSwitch all read
     * views from main.
     */
    private void openSetup() throws Exception {
        uid = signedInUser("Asha", "female");
        main = launchMain();
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(0);
        // Runs the work posted on the main looper, so the page is ready before the test touches
        // its views.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The label reads like "Track Id: AB12CD", as the regex in changeButtonMakesANewTrackId shows,
     * so its last six characters, "AB12CD", are the id; a label shorter than six characters makes
     * substring throw.
     */
    private String trackId() {
        String label = ((TextView) main.findViewById(R.id.text_track_id)).getText().toString();
        return label.substring(label.length() - 6);
    }

    private void setPassword(String password) {
        ((EditText) main.findViewById(R.id.text_input_password)).setText(password);
    }

    private SwitchCompat sharingSwitch() {
        return (SwitchCompat) main.findViewById(R.id.switch_location_enable);
    }

    /**
     * true installs a connected Wi-Fi network, false clears the active network; this alone sends
     * no broadcast, so a test that needs the app to notice must send CONNECTIVITY_ACTION itself.
     */
    private void setNetwork(boolean connected) {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /** Turns sharing on with the password, and hosts the service that the switch starts. */
    private ServiceController<LocationFetcherService> enableSharing(String password) throws Exception {
        openSetup();
        // A track id is made first because the switch refuses to turn on without one, as
        // sharingNeedsAPasswordOf6To10AndInternet shows.
        main.findViewById(R.id.button_track_id_change).performClick();
        setPassword(password);
        sharingSwitch().setChecked(true);
        // Robolectric records started services instead of running them, so the intent the switch
        // queued is taken here and delivered to a hand-built service with start id 1.
        Intent start = shadowOf(app).getNextStartedService();
        ServiceController<LocationFetcherService> service = Robolectric.buildService(LocationFetcherService.class, start).create().startCommand(0, 1);
        // Computed from the shown id and the password, so it names the same locations/<key> node
        // that the service writes.
        final String key = Utils.generateTrackKey(trackId(), password);
        // Returns only once coords exist, so callers start from a published location.
        waitFor(() -> read("locations/" + key + "/coords") != null);
        return service;
    }

    /**
     * Title of the notification posted with id 341; if none was posted, notification is null and
     * reading extras throws.
     */
    private String notificationTitle() {
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(notifications).getNotification(341);
        return notification.extras.getString(Notification.EXTRA_TITLE);
    }

    @Test
    public void changeButtonMakesANewTrackId() throws Exception {
        openSetup();
        main.findViewById(R.id.button_track_id_change).performClick();

        String label = ((TextView) main.findViewById(R.id.text_track_id)).getText().toString();
        // The new id must be exactly six upper-case letters or digits, and it is stored in default
        // preferences under "track_id".
        assertTrue(label, label.matches("Track Id: [A-Z0-9]{6}"));
        assertEquals(trackId(), PreferenceManager.getDefaultSharedPreferences(app).getString("track_id", null));
    }

    @Test
    public void enablingSharingPublishesTheLocation() throws Exception {
        ServiceController<LocationFetcherService> service = enableSharing("secret1");
        String key = Utils.generateTrackKey(trackId(), "secret1");

        // The hosted service has gone to the foreground with this notification title.
        assertEquals("Tracking Enabled", shadowOf(service.get()).getLastForegroundNotification().extras.getString(Notification.EXTRA_TITLE));
        Map<String, Object> location = (Map<String, Object>) read("locations/" + key);
        assertEquals("Asha", location.get("user_name"));
        assertEquals("female", location.get("gender"));
        assertEquals(uid, location.get("uid"));
        assertEquals(true, location.get("enabled"));
        // The time field must come back from the database as a Long.
        assertTrue(location.get("time") instanceof Long);
        assertEquals(true, read("users/" + uid + "/location_sharing/sharing_enabled"));
        assertEquals("secret1", read("users/" + uid + "/location_sharing/credentials/track_password"));
        // The "track_enabled" preference is set asynchronously, so it is polled rather than read
        // once.
        waitFor(() -> PreferenceManager.getDefaultSharedPreferences(app).getBoolean("track_enabled", false));

        moveTo(12.9716, 77.5946);
        // read returns a boxed value, so Double.valueOf(12.9716).equals compares it to the
        // expected number.
        waitFor(() -> Double.valueOf(12.9716).equals(read("locations/" + key + "/coords/lat")));
        assertEquals(77.5946, read("locations/" + key + "/coords/long"));
        waitFor(() -> "location updated".equals(ShadowToast.getTextOfLatestToast()));

        // A start without the credentials stops the service before it shares anything.
        Intent bare = new Intent(app, LocationFetcherService.class).setAction(Constants.Action.STARTFOREGROUND_ACTION);
        // This intent carries only the start action and no credentials.
        LocationFetcherService unshared = Robolectric.buildService(LocationFetcherService.class, bare).create().startCommand(0, 1).get();
        shadowOf(Looper.getMainLooper()).idle();
        // The service stops itself and never posts a foreground notification.
        assertTrue(shadowOf(unshared).isStoppedBySelf());
        assertEquals(null, shadowOf(unshared).getLastForegroundNotification());
    }

    @Test
    public void disablingSharingStopsTheService() throws Exception {
        ServiceController<LocationFetcherService> service = enableSharing("secret1");
        String key = Utils.generateTrackKey(trackId(), "secret1");

        sharingSwitch().setChecked(false);
        // Turning the switch off queues a second start intent; it goes to the same service
        // controller with start id 2.
        service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
        // The service stops asynchronously, so the check polls.
        waitFor(() -> shadowOf(service.get()).isStoppedBySelf());

        // Disabling leaves the location node in place with enabled set to false, and the user's
        // sharing_enabled flag is cleared too.
        assertEquals(false, read("locations/" + key + "/enabled"));
        assertEquals(false, read("users/" + uid + "/location_sharing/sharing_enabled"));
        waitFor(() -> !PreferenceManager.getDefaultSharedPreferences(app).getBoolean("track_enabled", true));
        assertFalse(sharingSwitch().isChecked());
    }

    @Test
    public void sharingNeedsAPasswordOf6To10AndInternet() throws Exception {
        // Each refusal is checked in order and leaves the switch off: no track id yet, a
        // 5-character password, an 11-character password, then a 10-character password with no
        // network.
        openSetup();
        TextInputLayout container = (TextInputLayout) main.findViewById(R.id.text_input_password_container);

        setPassword("secret1");
        sharingSwitch().setChecked(true);
        waitFor(() -> screenText(main).contains("Please create a track id first"));
        assertFalse(sharingSwitch().isChecked());
        // No service start was queued.
        assertEquals(null, shadowOf(app).getNextStartedService());

        setPassword("abc12");
        sharingSwitch().setChecked(true);
        // Length errors show on the password field's TextInputLayout.
        assertEquals("Can't be less than 6 characters", container.getError());
        assertFalse(sharingSwitch().isChecked());

        setPassword("abcdefghijk");
        sharingSwitch().setChecked(true);
        assertEquals("Can't be more than 10 characters", container.getError());
        assertFalse(sharingSwitch().isChecked());

        // Ten characters passes the length check, so only the missing network refuses this
        // attempt.
        setPassword("abcdefghij");
        setNetwork(false);
        sharingSwitch().setChecked(true);
        assertTrue(dialogText().contains("No Internet"));
        assertFalse(sharingSwitch().isChecked());
        assertEquals(null, shadowOf(app).getNextStartedService());
    }

    @Test
    public void fabSharesTheCredentialsWithALinkThatOpensTheApp() throws Exception {
        openSetup();
        // A 3-character password is refused with a message.
        setPassword("abc");
        main.findViewById(R.id.fab).performClick();
        waitFor(() -> screenText(main).contains("Don't have valid credentials to share"));
        setPassword("secret1");
        main.findViewById(R.id.fab).performClick();
        // A valid password alone starts nothing while no track id has been made.
        assertEquals(null, shadowOf(main).getNextStartedActivity());

        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.button_track_id_change).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // With both a track id and a valid password, the button opens a share chooser.
        main.findViewById(R.id.fab).performClick();

        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The share intent is wrapped in the chooser's EXTRA_INTENT, and its text holds the
        // credentials.
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("Track id: " + trackId()) && text.contains("Password: secret1"));
        // The first run of non-space characters starting with "http" is taken as the link.
        Matcher link = Pattern.compile("http\\S+").matcher(text);
        assertTrue(link.find());
        Uri uri = Uri.parse(link.group());
        // The link carries the track id as "ti" and the password as "tp".
        assertEquals(trackId(), uri.getQueryParameter("ti"));
        assertEquals("secret1", uri.getQueryParameter("tp"));
        // A browsable VIEW intent for the link, limited to this package, must resolve to
        // ActivityMain, so the link opens the app.
        Intent view = new Intent(Intent.ACTION_VIEW, uri).addCategory(Intent.CATEGORY_BROWSABLE).setPackage(app.getPackageName());
        assertEquals(ActivityMain.class.getName(), app.getPackageManager().resolveActivity(view, 0).activityInfo.name);
    }

    @Test
    public void lostConnectivityPausesUpdatesUntilItIsBack() throws Exception {
        enableSharing("secret1");
        String coords = "locations/" + Utils.generateTrackKey(trackId(), "secret1") + "/coords/lat";

        setNetwork(false);
        // The app only learns of the change through this broadcast.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("No Internet", notificationTitle());
        moveTo(10.5, 20.5);
        // The lack of an update can't be polled, so the test waits a fixed 200 ms and then checks
        // that the offline move was not published.
        Thread.sleep(200);
        assertNotEquals(10.5, read(coords));

        setNetwork(true);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Tracking Enabled", notificationTitle());
        moveTo(11.5, 21.5);
        // Once the network is back, the next move reaches the database again.
        waitFor(() -> Double.valueOf(11.5).equals(read(coords)));
    }
}
