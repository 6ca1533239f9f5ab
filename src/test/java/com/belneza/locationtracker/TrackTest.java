/*
 * Covers tracking another user from the Track tab. Before each test, a second user is signed in,
 * and a location node shaped like the one LocationFetcherService writes is stored under
 * locations/KEY. Tests add the sharer to the tracking list through the FAB dialog or a VIEW link
 * with ti and tp parameters. They open ActivitySingleTrackMap and change the node to see the
 * marker move, a stop notice appear and the entry be removed. The last test checks that a
 * destroyed main screen no longer reacts to database writes.
 */
package com.belneza.locationtracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.TextInputLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.belneza.locationtracker.activity.ActivityMain;
import com.belneza.locationtracker.activity.ActivitySingleTrackMap;
import com.belneza.locationtracker.utils.Utils;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Tracking a person by the dialog or a shared link, and watching them on the map. */
public class TrackTest extends AppTestBase {

    /**
     * Built from the id "AB12CD" and password "secret1"; the dialog and links must use this pair
     * to find the stored node.
     */
    private static final String KEY = Utils.generateTrackKey("AB12CD", "secret1");

    private String uid;
    private DatabaseReference sharer;

    /** Asha shares her location as LocationFetcherService writes it; Ravi is signed in. */
    @Before
    public void ashaShares() throws Exception {
        // The tracker's id; people they add are stored under tracking_list/<uid>.
        uid = signedInUser("Ravi", "male");
        Map<String, Object> location = new HashMap<>();
        location.put("user_name", "Asha");
        location.put("gender", "female");
        location.put("uid", "asha-uid");
        // ServerValue.TIMESTAMP is the Firebase placeholder the server replaces with its own time
        // on write.
        location.put("time", ServerValue.TIMESTAMP);
        location.put("enabled", true);
        location.put("coords", coords(12.9716, 77.5946));
        // Kept so tests can later change the coords, flip enabled or delete the whole node.
        sharer = FirebaseDatabase.getInstance().getReference().child("locations").child(KEY);
        sharer.setValue(location);
    }

    private static Map<String, Object> coords(double latitude, double longitude) {
        Map<String, Object> coords = new HashMap<>();
        coords.put("lat", latitude);
        coords.put("long", longitude);
        return coords;
    }

    private static RecyclerView list(ActivityMain main) {
        return (RecyclerView) main.findViewById(R.id.recycler_view_track);
    }

    /**
     * Fills both fields, presses the positive button and runs the main looper, so validation and
     * any error text are in place before the caller asserts; returns the same dialog.
     */
    private AlertDialog submit(AlertDialog dialog, String trackId, String password) {
        ((EditText) dialog.findViewById(R.id.text_track_id)).setText(trackId);
        ((EditText) dialog.findViewById(R.id.text_track_password)).setText(password);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    @Test
    public void trackDialogAddsThePersonToTheList() throws Exception {
        final ActivityMain main = launchMain();
        main.findViewById(R.id.fab).performClick();
        final AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        TextInputLayout id = (TextInputLayout) dialog.findViewById(R.id.text_input_track_id_container);
        TextInputLayout password = (TextInputLayout) dialog.findViewById(R.id.text_input_track_password_container);

        // Five characters is rejected as a track id.
        submit(dialog, "AB12C", "secret1");
        assertEquals("Invalid track id", id.getError());
        // The lower-case id passes the id check; the final submit with it finds the node keyed by
        // "AB12CD".
        submit(dialog, "ab12cd", "abc12");
        assertFalse(id.isErrorEnabled());
        assertEquals("Invalid password", password.getError());
        submit(dialog, "ab12cd", "abcdefghijk");
        assertEquals("Invalid password", password.getError());
        // Valid-looking credentials that derive a key with no node show an error, and the track
        // dialog stays open.
        submit(dialog, "ab12cd", "secret2");
        waitFor(() -> dialogText().contains("Error: user credentials are wrong"));
        assertTrue(dialog.isShowing());

        submit(dialog, "ab12cd", "secret1");
        // A correct pair closes the dialog and adds one row to the list.
        waitFor(() -> !dialog.isShowing() && list(main).getChildCount() == 1);
        assertEquals("Asha", read("tracking_list/" + uid + "/" + KEY + "/partner_name"));
        TextView name = (TextView) list(main).getChildAt(0).findViewById(R.id.text_user_name);
        TextView time = (TextView) list(main).getChildAt(0).findViewById(R.id.text_time);
        ImageView photo = (ImageView) list(main).getChildAt(0).findViewById(R.id.image_user_photo);
        assertEquals("Asha", name.getText().toString());
        assertTrue(time.getText().toString(), time.getText().toString().contains("ago"));
        // The row's avatar is picked from the stored gender, here the female drawable.
        assertEquals(R.drawable.avatar_female, shadowOf(photo.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void sharedLinkTracksThePerson() throws Exception {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.tracker.example/td?ti=AB12CD&tp=secret1"));
        // The activity is built with the VIEW intent, as if opened from a shared link.
        final ActivityMain main = Robolectric.buildActivity(ActivityMain.class, link).setup().get();

        waitFor(() -> list(main).getChildCount() == 1);
        // Handling the link switches the pager to page 1, the Track tab.
        assertEquals(1, ((ViewPager) main.findViewById(R.id.viewpager)).getCurrentItem());
        assertEquals("Asha", read("tracking_list/" + uid + "/" + KEY + "/partner_name"));

        // A link without the "tp" parameter is refused with a message.
        Intent incomplete = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.tracker.example/td?ti=AB12CD"));
        final ActivityMain other = Robolectric.buildActivity(ActivityMain.class, incomplete).setup().get();
        waitFor(() -> screenText(other).contains("Required data not found"));
    }

    @Test
    public void mapFollowsThePersonUntilTheyGo() throws Exception {
        final ActivityMain main = Robolectric.buildActivity(ActivityMain.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.tracker.example/td?ti=AB12CD&tp=secret1"))).setup().get();
        waitFor(() -> list(main).getChildCount() == 1);
        list(main).getChildAt(0).performClick();
        // Clicking the row starts the map activity; the test builds it from that recorded intent.
        Intent open = shadowOf(main).getNextStartedActivity();
        final ActivitySingleTrackMap map = Robolectric.buildActivity(ActivitySingleTrackMap.class, open).setup().get();
        assertEquals("Asha", map.getSupportActionBar().getTitle());

        // marker is null until the map has placed it.
        waitFor(() -> marker(map) != null);
        assertNear(new LatLng(12.9716, 77.5946), marker(map).getPosition());
        sharer.child("coords").setValue(coords(48.8530, 2.3499));
        // Advances the main looper's clock by six seconds, so the marker update scheduled for the
        // new coords runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertNear(new LatLng(48.8530, 2.3499), marker(map).getPosition());

        // Setting enabled to false shows a stop notice on the map.
        sharer.child("enabled").setValue(false);
        waitFor(() -> screenText(map).contains("user just stopped sharing location"));
        sharer.child("enabled").removeValue();
        shadowOf(Looper.getMainLooper()).idle();

        // Deleting the whole node makes the map show a notice, removes the tracker's list entry
        // and empties the adapter.
        sharer.removeValue();
        waitFor(() -> screenText(map).contains("this route no longer exist"));
        assertNull(read("tracking_list/" + uid + "/" + KEY));
        waitFor(() -> list(main).getAdapter().getItemCount() == 0);
    }

    @Test
    public void aClosedMainScreenStopsFollowingTheDatabase() throws Exception {
        ActivityController<ActivityMain> screen = Robolectric.buildActivity(ActivityMain.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.tracker.example/td?ti=AB12CD&tp=secret1"))).setup();
        waitFor(() -> list(screen.get()).getChildCount() == 1);
        // The adapter is kept so its count can be read after the screen is destroyed.
        RecyclerView.Adapter<?> adapter = list(screen.get()).getAdapter();
        screen.pause().stop().destroy();

        DatabaseReference root = FirebaseDatabase.getInstance().getReference();
        // Copies the existing list entry under a second key, which would add a row if the screen
        // still listened.
        root.child("tracking_list").child(uid).child("other-key").setValue(read("tracking_list/" + uid + "/" + KEY));
        Map<String, Object> credentials = new HashMap<>();
        credentials.put("track_id", "RV12CD");
        credentials.put("track_password", "secret9");
        Map<String, Object> sharing = new HashMap<>();
        sharing.put("sharing_enabled", true);
        sharing.put("credentials", credentials);
        // Stores sharing as enabled with credentials for the tracker.
        root.child("users").child(uid).child("location_sharing").setValue(sharing);
        shadowOf(Looper.getMainLooper()).idle();

        // After destroy, the adapter still has its one row and no service was started, so neither
        // write reached the closed screen.
        assertEquals(1, adapter.getItemCount());
        assertNull(shadowOf(app).getNextStartedService());
    }

    /**
     * Reads the private field mCurrentLocationMarker by reflection; getDeclaredField throws
     * NoSuchFieldException if the field is renamed.
     */
    private static Marker marker(ActivitySingleTrackMap map) throws Exception {
        Field marker = ActivitySingleTrackMap.class.getDeclaredField("mCurrentLocationMarker");
        marker.setAccessible(true);
        return (Marker) marker.get(map);
    }

    /**
     * Matches each coordinate to within 1e-9 degrees.
     */
    private static void assertNear(LatLng expected, LatLng actual) {
        assertEquals(expected.latitude, actual.latitude, 1e-9);
        assertEquals(expected.longitude, actual.longitude, 1e-9);
    }
}
