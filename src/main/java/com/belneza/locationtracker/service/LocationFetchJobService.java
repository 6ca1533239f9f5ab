/*
 * While its job is active, streams high-accuracy fused location fixes and writes each fix's
 * latitude and longitude under a database path given in the job extras. onStartJob resolves that
 * path, replaces any earlier Google API client and connects. onConnected then requests updates,
 * and each fix goes to a background task that writes lat and long and then posts a
 * LocationUpdateEvent on the default EventBus. onStopJob removes the updates and disconnects, and
 * this service does not ask for the job to be rescheduled.
 */
package com.belneza.locationtracker.service;

import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.belneza.locationtracker.Misc.LocationUpdateEvent;
import com.belneza.locationtracker.utils.Log;
import com.belneza.locationtracker.utils.Utils;

import org.greenrobot.eventbus.EventBus;

public class LocationFetchJobService extends JobService implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener{
    /**
     * Extra key for the database path of a user's location.
     */
    public static final String KEY_USER_LOC_REFERENCE = "user_location_reference";
    private static final String TAG = "Mapath:Sr:LocFetchJob";
    private Location mCurrentLocation;
    private LocationRequest mLocationRequest;
    private GoogleApiClient mGoogleApiClient;
    private DatabaseReference userLocationReference;
    private JobParameters mJobParameters;

    public LocationFetchJobService() {
        super();
    }

    @Override
    public boolean onStartJob(JobParameters job) {
        Log.i(TAG, "---------------------------->job started");
        mJobParameters = job;
        // When the extra is missing, userLocationReference keeps its earlier value, which is null
        // on a fresh instance, and the background task then writes nothing.
        String userReference = job.getExtras().getString(KEY_USER_LOC_REFERENCE);

        if (userReference != null) {
            // For an extra of "tracks/abc", fixes are written to tracks/abc/location/lat and
            // tracks/abc/location/long.
            userLocationReference = FirebaseDatabase.getInstance().getReference().child(userReference).child("location");
        }

        // A client from an earlier start of this service stops listening first.
        if (mGoogleApiClient != null) {
            stopLocationUpdate();
            mGoogleApiClient.disconnect();
        }
        // buildGoogleApiClient also creates the location request, which must exist before
        // onConnected asks for updates.
        buildGoogleApiClient();
        mGoogleApiClient.connect();

        // Returning true keeps the job active after this method returns, because the real work
        // comes later through the location callbacks.
        return true;
    }

    protected synchronized void buildGoogleApiClient() {
        Log.i(TAG, "-------------------->building google api client");
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();

        createLocationRequest();

    }


    private void createLocationRequest() {
        // Asks for a fix about every 15 s and accepts fixes no closer together than 10 s, even
        // when other apps get them faster.
        mLocationRequest = new LocationRequest()
                .setFastestInterval(10000)
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                .setInterval(15000);
    }

    private void startLocationUpdate() {
        // Needs a connected client, so it is called only from onConnected.
        LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
    }

    private void stopLocationUpdate() {
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
        }
    }

    @Override
    public boolean onStopJob(JobParameters job) {
        Log.i(TAG, "---------------------------->job stopped");
        stopLocationUpdate();
        mGoogleApiClient.disconnect();
        // Returning false tells the dispatcher not to reschedule the job.
        return false;
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        Log.i(TAG, "------------------>connected to google api");
        startLocationUpdate();
    }

    @Override
    public void onConnectionSuspended(int cause) {
        Log.i(TAG, "-------------------------------> google api client connection suspended");
        // After a reconnect, onConnected runs again and asks for location updates anew.
        mGoogleApiClient.reconnect();
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        Log.i(TAG, "-------------------------------> google api client connection failed");
        // Removes nothing unless the client is connected.
        stopLocationUpdate();
    }

    private class LocationFetchTask extends AsyncTask<Location,Void,Void>{
        @Override
        protected Void doInBackground(Location... params) {
            Log.i(TAG, "-------------------------------> sending location to firebase");
            if (userLocationReference != null) {
                // Latitude and longitude are two separate asynchronous writes, so a reader may
                // briefly see the new latitude together with the old longitude.
                userLocationReference.child("lat").setValue(params[0].getLatitude());
                userLocationReference.child("long").setValue(params[0].getLongitude());
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Runs on the main thread once both writes have been issued, not after the database
            // has confirmed them.
            EventBus.getDefault().post(new LocationUpdateEvent("location updated"));
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        Log.i(TAG, "-------------------------------> location changed: Lat&Long "+location.getLatitude()+","+location.getLongitude());
        mCurrentLocation = location;
        // From Honeycomb on, plain execute runs tasks one at a time; the thread pool executor lets
        // the writes for several fixes run in parallel.
        if (Utils.getApiVersion() < Build.VERSION_CODES.HONEYCOMB) {
            new LocationFetchTask().execute(location);
        }
        else {
            new LocationFetchTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, location);
        }
    }
}
