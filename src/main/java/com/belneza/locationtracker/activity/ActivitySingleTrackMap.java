/*
 * Shows one tracked user's live position from Firebase as a green marker on the map. onCreate
 * builds the reference to the user's node under "locations" and creates the value listener. The
 * listener is attached only when startDrawing runs and is removed in onDestroy. Each update parses
 * the node's "coords" and "enabled" children, recentres the camera at the zoom kept in mCamZoom,
 * and either creates the marker or animates it to the new point. mCamZoom is shared with the
 * camera-change listener, so after the first fix the user's own zoom carries over to later
 * updates.
 */
package com.belneza.locationtracker.activity;

import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.design.widget.Snackbar;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.belneza.locationtracker.R;
import com.belneza.locationtracker.utils.Log;

import java.util.HashMap;

public class ActivitySingleTrackMap extends ActivityAbstractTrackMap {

    /*---------------------------------------------------------------------------------------------
     * STATIC AND FINAL                         */
    private static final String TAG = "Mapath:Ac:absnglstrckmap";
    /**
     * Default zoom for the first camera move and for the zoom animation in startDrawing.
     */
    private static final float MAP_CAM_ZOOM = 18.0f;

    /*---------------------------------------------------------------------------------------------
     * INSTANCES                   */
    private Snackbar snackbar;
    private Marker mCurrentLocationMarker;
    /**
     * Zoom used for each recentre; the camera-change listener overwrites it with whatever zoom the
     * user picks.
     */
    private float mCamZoom = MAP_CAM_ZOOM;
    /**
     * Becomes true after the first successful camera move, letting camera changes update mCamZoom.
     */
    private boolean mIsFirstZoomSet = false;
    private double mLat, mLong;
    private LatLng mLatLng;
    /**
     * Points to locations/<tracked user's key>; set in onCreate and used by startDrawing and
     * onDestroy.
     */
    DatabaseReference locRef;
    /**
     * Built once in setUpListener and shared by the add and remove calls, which need the same
     * instance to detach it.
     */
    ValueEventListener coordsChangedEventListener;

    /*---------------------------------------------------------------------------------------------
     * FIREBASE INSTANCE VARIABLES                  */
    private DatabaseReference dbRef;


    /*---------------------------------------------------------------------------------------------
     * LIFE CYCLE METHODS                   */

    ///////////////////////////////////////////////////////////////
    ///           ONCREATE           //
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        dbRef = FirebaseDatabase.getInstance().getReference();

        locRef = dbRef.child("locations").child(getUserLocationReference());
        setUpListener();
    }

    private void setUpListener() {
        coordsChangedEventListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                Log.i(TAG, "------------->location data changed");
                // A node with children arrives as a map keyed by child name; a missing node gives
                // null.
                HashMap<String, Object> locationMap = (HashMap<String, Object>) dataSnapshot.getValue();
                // The tracked node is gone, so the current user's tracking_list entry for it is
                // deleted and an indefinite notice is shown.
                if (locationMap == null) {
                    Log.i(TAG, "---------------------------->Location not exist");
                    //'Location got changed'
                    dbRef.child("tracking_list").child(getUid())
                            .child(getUserLocationReference()).removeValue();
                    // This Snackbar is not kept in the field, so a later update never dismisses
                    // it.
                    Snackbar.make(findViewById(R.id.coordinator_track_map),
                            "Sorry, " + getUserName() + "'s credentials changed, " +
                                    "this route no longer exist...", Snackbar.LENGTH_INDEFINITE).show();
                } else {
                    Log.i(TAG, "---------------------------->Location exist");
                    // Coordinates sit in a nested "coords" map holding "lat" and "long" keys.
                    HashMap<String, Object> coordsMap = (HashMap<String, Object>) locationMap.get("coords");
                    if (coordsMap == null) {
                        Log.i(TAG, "---------------------------->No coords");
                    } else {
                        // Either key missing means no fix yet; the update is only logged and the
                        // map is left as it was.
                        if (coordsMap.get("lat") == null ||
                                coordsMap.get("long") == null) {
                            Log.i(TAG, "---------------------------->No coords");
                        } else {
                            // Only a node whose "enabled" flag is true is shown; a missing flag
                            // counts as not sharing.
                            if (!Boolean.TRUE.equals(locationMap.get("enabled"))) {
                                // Kept in the field so that a later update with "enabled" true can
                                // dismiss it. Each disabled update replaces the reference with a
                                // new Snackbar.
                                snackbar = Snackbar.make(findViewById(R.id.coordinator_track_map),
                                        "Sorry, " + "user just stopped sharing location...",
                                        Snackbar.LENGTH_INDEFINITE);
                                snackbar.show();
                            } else {
                                // Clears a "stopped sharing" notice once sharing resumes.
                                if (snackbar != null) {
                                    if (snackbar.isShown())
                                        snackbar.dismiss();
                                }
                                // Firebase returns whole numbers as Long and fractions as Double.
                                // For example, 52 arrives as Long 52 and becomes 52.0, while 52.37
                                // arrives as a Double and is unboxed.
                                if (coordsMap.get("lat") instanceof Long) {
                                    mLat = (Long) coordsMap.get("lat");
                                } else {
                                    mLat = (double) coordsMap.get("lat");
                                }

                                if (coordsMap.get("long") instanceof Long) {
                                    mLong = (Long) coordsMap.get("long");
                                } else {
                                    mLong = (double) coordsMap.get("long");
                                }

                                mLatLng = new LatLng(mLat, mLong);
                                // Centres on the new fix at mCamZoom, so a zoom the user chose
                                // after the first fix is kept.
                                CameraUpdate myLoc = CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder().target(
                                        mLatLng)
                                        .zoom(mCamZoom).build());
                                // moveCamera jumps with no animation, so the view follows each
                                // update at once.
                                getMap().moveCamera(myLoc);
                                mIsFirstZoomSet = true;
                                getMap().setMapType(GoogleMap.MAP_TYPE_NORMAL);

                                // Registered on each update. Setting it again replaces the earlier
                                // listener, so only one is active.
                                getMap().setOnCameraChangeListener(mOnCameraChangeListener);
                                // The first valid fix creates the marker; later fixes slide the
                                // existing one.
                                if (mCurrentLocationMarker == null) {
                                    MarkerOptions markerOptions = new MarkerOptions();
                                    markerOptions.position(mLatLng);
                                    markerOptions.title(getUserName());
                                    markerOptions.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN));

                                    mCurrentLocationMarker = getMap().addMarker(markerOptions);
                                    mCurrentLocationMarker.setVisible(true);
                                    mCurrentLocationMarker.setDraggable(false);

                                } else {
                                    // hideMarker is false, so the marker ends visible at the new
                                    // point.
                                    animateMarker(mLatLng, false, mCurrentLocationMarker);
                                }
                            }
                        }
                    }

                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        };


    }

    /**
     * Animates to the default zoom and starts receiving updates. Each call to
     * addValueEventListener adds another registration of the same listener.
     */
    @Override
    protected void startDrawing(){
        getMap().animateCamera(CameraUpdateFactory.zoomTo(MAP_CAM_ZOOM));
        Log.i(TAG, "------------------------------->listening to track key:" + getUserLocationReference());
        // The listener exists only after setUpListener has run in onCreate.
        if (coordsChangedEventListener != null) {
            locRef.addValueEventListener(coordsChangedEventListener);
        }
    }

    /**
     * Assumes a signed-in user, since FirebaseAuth.getCurrentUser() returns null otherwise.
     */
    private String getUid() {
        return FirebaseAuth.getInstance().getCurrentUser().getUid();
    }

    private void moveMarker(final Marker marker, final LatLng latLng) {
        final Handler handler = new Handler();
        final long start = SystemClock.uptimeMillis();
        final Interpolator interpolator = new LinearInterpolator();
        final float durationInMs = 2500;
        mCurrentLocationMarker.setVisible(true);
        handler.post(new Runnable() {
            long elapsed;
            float t;

            @Override
            public void run() {
                // Calculate progress using interpolator
                elapsed = SystemClock.uptimeMillis() - start;
                t = elapsed / durationInMs;
                t = Math.max(1 - interpolator.getInterpolation(t), 0);
                marker.setAnchor(0.5f, 1.0f + 6 * t);
                marker.setPosition(latLng);

                // Repeat till progress is complete.
                if (t > 0.0) {
                    // Post again 16ms later.
                    handler.postDelayed(this, 16);
                }
            }
        });
    }


    /**
     * Slides the marker from its current position to toPosition over 5000 ms, redrawing about
     * every 16 ms (roughly 313 steps). It must run on a thread with a Looper, because new
     * Handler() binds to the calling thread.
     */
    public void animateMarker(final LatLng toPosition, final boolean hideMarker, final Marker marker) {
        final Handler handler = new Handler();
        final long start = SystemClock.uptimeMillis();
        Projection proj = getMap().getProjection();
        // The start point goes through a screen-pixel round trip, so it snaps to the pixel grid at
        // the current projection.
        Point startPoint = proj.toScreenLocation(marker.getPosition());
        final LatLng startLatLng = proj.fromScreenLocation(startPoint);
        final long duration = 5000;
        final Interpolator interpolator = new LinearInterpolator();

        handler.post(new Runnable() {
            @Override
            public void run() {
                long elapsed = SystemClock.uptimeMillis() - start;
                // Capped at 1 so that the last step puts the marker exactly on toPosition.
                float t = Math.min(1f, interpolator.getInterpolation((float) elapsed / duration));
                // Linear blend of longitude and latitude. For example, going from lat 10 to lat
                // 20, t = 0.5 at 2500 ms gives lat 15.
                double lng = t * toPosition.longitude + (1 - t) * startLatLng.longitude;
                double lat = t * toPosition.latitude + (1 - t) * startLatLng.latitude;
                marker.setPosition(new LatLng(lat, lng));
                // Schedules the next frame until t reaches 1. The final frame applies the
                // hideMarker choice.
                if (t < 1.0) {
                    // Post again 16ms later.
                    handler.postDelayed(this, 16);
                } else {

                    if (hideMarker) {
                        marker.setVisible(false);
                    } else {
                        marker.setVisible(true);
                    }
                }
            }
        });
    }

    /**
     * Detaching the listener stops Firebase callbacks from touching the map or views after the
     * activity is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (locRef != null && coordsChangedEventListener != null) {
            locRef.removeEventListener(coordsChangedEventListener);
        }
    }

    /*---------------------------------------------------------------------------------------------
     * UTILITY METHODS
    */
    GoogleMap.OnCameraChangeListener mOnCameraChangeListener = new GoogleMap.OnCameraChangeListener() {
        @Override
        public void onCameraChange(CameraPosition cameraPosition) {
            // While the flag is true, mCamZoom tracks the camera, so the next update recentres
            // without resetting the zoom.
            if (mIsFirstZoomSet)
                mCamZoom = cameraPosition.zoom;
        }
    };
}
