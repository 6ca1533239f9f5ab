/*
 * Runs a started foreground service that shares the device location through Firebase Realtime
 * Database. A start command stores the track credentials from the intent, shows an ongoing
 * notification, and reads the user record once. That read writes the sharing credentials under the
 * user node and creates a locations entry whose coords child becomes the upload target. The fused
 * location client, connected in onCreate, sends fixes to onLocationChanged, which hands each one
 * to a background task that overwrites coords and then posts an EventBus event. A connectivity
 * receiver pauses updates when the network drops and restarts them when it returns; a stop command
 * marks sharing disabled, records the status in preferences and ends the service.
 */
package com.belneza.locationtracker.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v7.app.NotificationCompat;
import android.text.TextUtils;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;
import com.belneza.locationtracker.Misc.LocationUpdateEvent;
import com.belneza.locationtracker.R;
import com.belneza.locationtracker.activity.ActivityMain;
import com.belneza.locationtracker.utils.Constants;
import com.belneza.locationtracker.utils.Log;
import com.belneza.locationtracker.utils.Utils;
import com.belneza.mylibrary.utils.Util;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

/**
 * Implements the Play services connection callbacks and the fused LocationListener itself, so the
 * same instance is registered as the client callback target and as the update receiver.
 */
public class LocationFetcherService extends Service implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {

    public static final String TAG = "Mapath:Sr:locFetch";
    /**
     * Intent extra keys: the locations child key, and the id and password it is derived from.
     */
    public static final String KEY_USER_LOC_REFERENCE = "user_location_reference";
    public static final String KEY_USER_TRACK_ID = "user_track_id";
    public static final String KEY_USER_TRACK_PASSWORD = "user_track_password";

    /**
     * These three fields outlive a single command, so a later stop intent without extras can still
     * reach the entry that an earlier start created.
     */
    private String mTrackId;
    private String mTrackPassword;
    private String mTrackKey;

    /**
     * Points at locations/<key>/coords; null until the start read finishes and again after a stop,
     * and fixes are uploaded only while it is set.
     */
    private DatabaseReference userLocationReference;
    private boolean permissionEnabled;

    /**
     * Set on the first uploaded fix, so the ongoing status is written to preferences once per
     * service instance.
     */
    private boolean ongoing;

    private GoogleApiClient mGoogleApiClient;
    private LocationRequest mLocationRequest;
    /**
     * Holds the latest fix, stored whether or not it is uploaded.
     */
    private Location mCurrentLocation;

    /**
     * Registered in onCreate and unregistered in onDestroy; it reacts to every connectivity
     * broadcast, including the sticky one delivered at registration.
     */
    private BroadcastReceiver connectivityChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Offline: stop requesting fixes and turn the ongoing notification into a no-internet
            // notice; online: request fixes again and restore the tracking text.
            if(!Util.isInternetConnected()){
                haltSelf();
            }else {
                resumeSelf();
            }
        }
    };

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        Log.i(TAG,"------------------------->starting service: inside onStartCommand()");

        // Permission is checked before the action is read, so a start or a stop command both end
        // here when neither location permission is granted.
        if(!checkLocPermission()){
            Log.i(TAG, "--------------------------> No permission: stopping the service");

            showNoPermissionNotification();

            //Stop the service with no notification available
            stopForeground(true);
            stopSelf();

            // Not sticky, so the system does not recreate the service after this stop.
            return Service.START_NOT_STICKY;
        }

        if(intent.getAction().equals(Constants.Action.STARTFOREGROUND_ACTION)){
            Log.i(TAG,"------------------------->received - start foreground command");
            // Stops only when all three extras are missing and at least one stored field is null;
            // an intent carrying even one of the extras goes on to start tracking.
            if( !intent.hasExtra(KEY_USER_LOC_REFERENCE) &&
                    !intent.hasExtra(KEY_USER_TRACK_ID) &&
                    !intent.hasExtra(KEY_USER_TRACK_PASSWORD) &&
                    (mTrackId==null || mTrackKey==null || mTrackPassword==null)){
                stopSelf();
                return Service.START_NOT_STICKY;
            }

            //Start foreground
            Intent notificationIntent = new Intent(this,ActivityMain.class);
            notificationIntent.setAction(Constants.Action.MAIN_ACTION);
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // Request code 0 with no flags; a later pending intent built the same way reuses this
            // one.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

            Intent stopIntent = new Intent(this, LocationFetcherService.class);
            stopIntent.setAction(Constants.Action.STOPFOREGROUND_ACTION);
            // Tapping the action sends STOPFOREGROUND_ACTION back to this service, which is
            // handled by the stop branch below.
            PendingIntent pStopIntent = PendingIntent.getService(this, 0, stopIntent, 0);

            Bitmap icon = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);

            NotificationCompat.Builder builder = (NotificationCompat.Builder) new NotificationCompat.Builder(this)
                    .setContentTitle("Tracking Enabled")
                    .setTicker("Location update started..")
                    .setContentText("Location update started.")
                    .setSmallIcon(R.drawable.ic_notification_white)
                    .setLargeIcon(Bitmap.createScaledBitmap(icon, 128, 128, false))
                    .setContentIntent(pendingIntent)
                    .setOngoing(true)
                    .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                    .addAction(android.R.drawable.ic_menu_close_clear_cancel, "Stop Updating", pStopIntent);

            Notification notification = builder.build();
            // The same id is reused by updateNotification and by the cancel calls, so those
            // replace or remove this notification.
            startForeground(Constants.NotificationId.FOREGROUND_SERVICE, notification);

            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
            // commit() writes synchronously, so the status is on disk before the database read
            // starts.
            pref.edit().putString(Constants.Keys.Preference.SERVICE_LAST_STATUS, Constants.Values.Preference.SERVICE_STARTED).commit();

            // Each field is overwritten; an extra that is missing sets its field to null.
            mTrackKey = intent.getStringExtra(KEY_USER_LOC_REFERENCE);
            mTrackId = intent.getStringExtra(KEY_USER_TRACK_ID);
            mTrackPassword = intent.getStringExtra(KEY_USER_TRACK_PASSWORD);

            final DatabaseReference userReference = FirebaseDatabase.getInstance().getReference().child("users").child(getUid());
            // A single-value read fires once, and the entries below are built from that snapshot.
            userReference.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    Log.i(TAG,"------------------------->getting user data");
                    // The snapshot value is null when the user node does not exist; then nothing
                    // is written and userLocationReference stays null, so no fixes are uploaded.
                    HashMap<String,Object> userMap = (HashMap<String, Object>) dataSnapshot.getValue();
                    if(userMap != null) {
                        Log.i(TAG,"------------------------->received user data");
                        HashMap<String,Object> userLocShareMap = (HashMap<String, Object>) userMap.get("location_sharing");
                        // Starts as an empty map, but is replaced by the credentials child
                        // whenever location_sharing exists, which may make it null; the null check
                        // below covers both cases.
                        HashMap<String,Object> userCredMap = new HashMap<>();
                        if (userLocShareMap != null) {
                            userCredMap = (HashMap<String, Object>) userLocShareMap.get("credentials");
                        }
                        String userOldTrackKey = null;
                        if(userCredMap != null) {
                            String userOldTrackId = (String) userCredMap.get("track_id");
                            String userOldTrackPassword = (String) userCredMap.get("track_password");
                            // An old key is derived only when both stored id and password are
                            // non-empty.
                            if(!TextUtils.isEmpty(userOldTrackId) && !TextUtils.isEmpty(userOldTrackPassword)){
                                userOldTrackKey = Utils.generateTrackKey(userOldTrackId, userOldTrackPassword);
                            }
                        }

                        // Builds the locations entry: profile fields copied when present, the uid,
                        // a server timestamp placeholder filled in by the server, the enabled
                        // flag, and coords at 0,0 until the first fix arrives.
                        HashMap<String,Object> locMap = new HashMap<>();
                        if(userMap.get("name")!=null) locMap.put("user_name",userMap.get("name"));
                        if(userMap.get("photo_url")!=null) locMap.put("photo_url",userMap.get("photo_url"));
                        if(userMap.get("gender")!=null) locMap.put("gender",userMap.get("gender"));

                        locMap.put("uid",getUid());
                        locMap.put("time",ServerValue.TIMESTAMP);
                        locMap.put("enabled",true);

                        HashMap<String, Object> coordMap = new HashMap<String, Object>();
                        coordMap.put("lat", 0.0);
                        coordMap.put("long", 0.0);
                        locMap.put("coords", coordMap);

                        HashMap<String,Object> locationSharingMap = new HashMap<String, Object>();
                        locationSharingMap.put("sharing_enabled",true);
                        HashMap<String,Object> credentialsMap = new HashMap<String, Object>();
                        credentialsMap.put("track_id",mTrackId);
                        credentialsMap.put("track_password",mTrackPassword);
                        locationSharingMap.put("credentials",credentialsMap);

                        // setValue replaces the whole location_sharing node; the preference mirror
                        // is written only after the server confirms the write.
                        userReference.child("location_sharing").setValue(locationSharingMap).addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {
                                if(task.isSuccessful()){
                                    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(LocationFetcherService.this);
                                    pref.edit().putBoolean(Constants.Keys.Preference.TRACK_ENABLED, true)
                                            .putString(Constants.Keys.Preference.TRACK_ID, mTrackId)
                                            .putString(Constants.Keys.Preference.TRACK_PASSWORD, mTrackPassword)
                                            .commit();
                                }
                            }
                        });

                        // Example: stored id and password yield key A and the new key is B, so
                        // locations/A is removed; if the new key is also A, the entry is kept and
                        // overwritten below.
                        if(!TextUtils.isEmpty(userOldTrackKey) && !userOldTrackKey.equals(mTrackKey)){
                            FirebaseDatabase.getInstance().getReference().child("locations").child(userOldTrackKey).removeValue();
                        }
                        // Replaces the entire entry, so an earlier enabled=false or old coords
                        // under this key are overwritten.
                        FirebaseDatabase.getInstance().getReference().child("locations").child(mTrackKey).setValue(locMap);

                        // Set as soon as the writes are issued, not when they complete, so uploads
                        // can start while those writes are still pending.
                        userLocationReference = FirebaseDatabase.getInstance().getReference().child("locations").child(mTrackKey).child("coords");
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    stopForeground(true);
                    stopSelf();
                }
            });

        }else if(intent.getAction().equals(Constants.Action.STOPFOREGROUND_ACTION)){
            Log.i(TAG,"------------------------->received - stop foreground command");
            // A fresh instance created only to handle a stop has no key, so it falls back to the
            // extra; without one it can only clear the notification and stop.
            if(mTrackKey == null) {
                if (intent.hasExtra(KEY_USER_LOC_REFERENCE)) {
                    mTrackKey = intent.getStringExtra(KEY_USER_LOC_REFERENCE);
                }else{
                    stopForeground(true);
                    NotificationManagerCompat.from(this).cancel(Constants.NotificationId.FOREGROUND_SERVICE);

                    stopSelf();
                    return Service.START_REDELIVER_INTENT;
                }
            }
            if(Util.isInternetConnected()) {
                // Writes run in sequence: the entry is marked disabled first, and only after that
                // succeeds is the user flag cleared, then TRACK_ENABLED is cleared after the
                // second write succeeds.
                FirebaseDatabase.getInstance().getReference().child("locations").child(mTrackKey).child("enabled").setValue(false).addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (task.isSuccessful()) {
                            FirebaseDatabase.getInstance().getReference().child("users").child(getUid()).child("location_sharing").child("sharing_enabled").setValue(false).addOnCompleteListener(new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(@NonNull Task<Void> task) {
                                    if (task.isSuccessful()) {
                                        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(LocationFetcherService.this);
                                        pref.edit().putBoolean(Constants.Keys.Preference.TRACK_ENABLED, false).commit();
                                    }
                                }
                            });

                            // This teardown runs right after the second write is issued, without
                            // waiting for its result.
                            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(LocationFetcherService.this);
                            pref.edit().putString(Constants.Keys.Preference.SERVICE_LAST_STATUS, Constants.Values.Preference.SERVICE_STOPPED).commit();

                            // Clearing the reference stops any later fix from being uploaded, even
                            // if location updates are still arriving before onDestroy.
                            userLocationReference = null;
                            stopForeground(true);
                            NotificationManagerCompat.from(LocationFetcherService.this).cancel(Constants.NotificationId.FOREGROUND_SERVICE);

                            stopSelf();
                        } else {
                            // Sharing stops on this device even though the record still says enabled.
                            stopForeground(true);
                            stopSelf();
                        }
                    }
                });
            }else{
                // Offline path: no database writes are attempted, and the distinct status records
                // that the remote entry may still read enabled.
                SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
                pref.edit().putString(Constants.Keys.Preference.SERVICE_LAST_STATUS, Constants.Values.Preference.SERVICE_STOPPED_NO_INTERNET).commit();
                userLocationReference = null;
                stopForeground(true);
                NotificationManagerCompat.from(this).cancel(Constants.NotificationId.FOREGROUND_SERVICE);
                stopSelf();
            }
        }
        // Redeliver, so a restart after the process is killed repeats the last command with its
        // extras.
        return Service.START_REDELIVER_INTENT;
    }

    /**
     * Requires a signed-in Firebase user; with none, getCurrentUser() returns null and this
     * dereference throws.
     */
    private String getUid(){
        return FirebaseAuth.getInstance().getCurrentUser().getUid();
    }

    @Override
    public void onCreate() {
        Log.i(TAG, "--------------------------> Inside service creation");
        super.onCreate();

        // The client must exist before the receiver's first broadcast, which can call
        // startLocationUpdate.
        buildGoogleApiClient();

        //Intent filter to check for Internet status
        registerReceiver(connectivityChangeReceiver,new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        // Connecting is asynchronous; updates are requested from onConnected once it succeeds.
        mGoogleApiClient.connect();
    }

    /**
     * Posted under its own id, apart from the foreground notification, and dismissed when tapped.
     */
    private void showNoPermissionNotification() {
        Intent notificationIntent = new Intent(this, ActivityMain.class);
        notificationIntent.setAction(Constants.Action.MAIN_ACTION);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);


        Bitmap icon = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);

        Notification notification = new NotificationCompat.Builder(this)
                .setContentTitle("Location Permission Revoked")
                .setTicker("Location Permission Revoked")
                .setContentText("Mapath no longer functions properly.")
                .setSmallIcon(R.drawable.ic_notification_white)
                .setLargeIcon(Bitmap.createScaledBitmap(icon, 128, 128, false))
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .build();
        int NOTIFICATION_ID = 10003;
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(NOTIFICATION_ID, notification);
    }

    /**
     * Both branches apply the same test, so the result depends only on whether fine or coarse
     * location permission is granted; the provider lookup does not change it.
     */
    private boolean checkLocPermission() {
        LocationManager locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
        Criteria criteria = new Criteria();
        String bestProvider = locationManager.getBestProvider(criteria, false);
        if (bestProvider != null && !bestProvider.equals("")) {

            if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                    ||
                    ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                return false;
            }

        } else {
            if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                    ||
                    ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                return false;
            }
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Started-only service; binding is not supported.
        return null;
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        Log.i(TAG, "------------------>connected to google api");
        startLocationUpdate();
    }

    @Override
    public void onConnectionSuspended(int i) {
        Log.i(TAG, "-------------------------------> google api client connection suspended");
        // After a suspension the client reconnects, and onConnected requests updates again.
        mGoogleApiClient.reconnect();
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        // Only logged: no updates are requested, and the service stays in the foreground.
        Log.i(TAG, "-------------------------------> google api client connection failed");
    }


    @Override
    public void onLocationChanged(Location location) {
        Log.i(TAG, "-------------------------------> location changed: Lat&Long " + location.getLatitude()+","+location.getLongitude());
        mCurrentLocation = location;
        // Fixes that arrive before the start read sets the reference, or after a stop clears it,
        // are kept locally but not uploaded.
        if(userLocationReference!=null) {

            if(!ongoing) {
                SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
                pref.edit().putString(Constants.Keys.Preference.SERVICE_LAST_STATUS, Constants.Values.Preference.SERVICE_STARTED_ONGOING).commit();
                ongoing=true;
            }
            LocationFetchTask locationFetchTask = new LocationFetchTask();
            // The thread-pool executor lets uploads run in parallel instead of on the serial
            // default executor; executeOnExecutor exists only from Honeycomb on, hence the version
            // check.
            if (Utils.getApiVersion() < Build.VERSION_CODES.HONEYCOMB) {
                locationFetchTask.execute(location);
            } else {
                locationFetchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, location);
            }
        }
    }

    /**
     * Builds the client and the request together, so both are ready before connect() is called in
     * onCreate.
     */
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
        // Fixes come at most every 5 s and ideally every 10 s, and only after the device has moved
        // at least 10 m, so a device standing still sends no uploads.
        mLocationRequest = new LocationRequest()
                .setFastestInterval(5000)
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                .setInterval(10000)
                .setSmallestDisplacement(10);
    }
    /**
     * When the client is not connected it reconnects instead, and onConnected calls this method
     * again; no updates are requested without permission.
     */
    private void startLocationUpdate() {
        if (mGoogleApiClient != null) {
            if (mGoogleApiClient.isConnected()) {
                if(checkLocPermission()) {
                    LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
                }else {
                    Log.i(TAG, "-------------------------->No Permission: Cannot request location");
                }
            } else {
                mGoogleApiClient.reconnect();
            }
        }
    }

    /**
     * Removal needs a connected client; otherwise there is nothing to remove.
     */
    private void stopLocationUpdate() {
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
        }
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "--------------------------> Inside service destroy");
        // Paired with the registration in onCreate, so that registration must stay unconditional.
        unregisterReceiver(connectivityChangeReceiver);
        stopLocationUpdate();
        if(mGoogleApiClient!=null)
            mGoogleApiClient.disconnect();
        super.onDestroy();
    }

    /**
     * Keeps the stop action, now labelled CLOSE, which still sends the same stop command.
     */
    private void haltSelf(){
        stopLocationUpdate();
        updateNotification("No Internet", "Location update stopped... ","CLOSE");
    }
    private void resumeSelf(){
        startLocationUpdate();
        updateNotification("Tracking Enabled","Location update started...","STOP UPDATING");
    }
    /**
     * Reposting under FOREGROUND_SERVICE replaces the notification that startForeground showed, so
     * the service stays in the foreground with the new text.
     */
    private void updateNotification(String title, String message, String stopAction){
        Intent notificationIntent = new Intent(this,ActivityMain.class);
        notificationIntent.setAction(Constants.Action.MAIN_ACTION);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

        Intent stopIntent = new Intent(this, LocationFetcherService.class);
        stopIntent.setAction(Constants.Action.STOPFOREGROUND_ACTION);
        PendingIntent pStopIntent = PendingIntent.getService(this, 0, stopIntent, 0);

        Bitmap icon = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);

        NotificationCompat.Builder builder = (NotificationCompat.Builder) new NotificationCompat.Builder(this)
                .setContentTitle(title)
                .setTicker(message)
                .setContentText(message)
                .setSmallIcon(R.drawable.ic_notification_white)
                .setLargeIcon(Bitmap.createScaledBitmap(icon, 128, 128, false))
                .setContentIntent(pendingIntent)
                .setOngoing(true)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .addAction(android.R.drawable.ic_menu_close_clear_cancel, stopAction, pStopIntent);

        Notification notification = builder.build();
        NotificationManagerCompat.from(this).notify(Constants.NotificationId.FOREGROUND_SERVICE, notification);
    }

    /**
     * Uploads one fix off the main thread and then notifies listeners on the main thread.
     */
    private class LocationFetchTask extends AsyncTask<Location, Void, Void>{

        @Override
        protected Void doInBackground(Location... params) {
            Log.i(TAG, "-------------------------------> sending location to firebase");
            // Read once: a stop command may clear the field on the main thread meanwhile.
            DatabaseReference reference = userLocationReference;
            if(reference != null) {
                HashMap<String, Object> coordMap = new HashMap<String, Object>();
                // Only the first location passed in is used; each task is started with exactly
                // one.
                coordMap.put("lat", params[0].getLatitude());
                coordMap.put("long", params[0].getLongitude());
                // Overwrites coords with the new pair; the other fields of the entry are left
                // unchanged.
                reference.setValue(coordMap);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // Runs on the main thread and posts even when no write was made because the reference
            // was null.
            EventBus.getDefault().post(new LocationUpdateEvent("location updated"));
        }
    }
}
