/*
 * Backs the setup screen where the signed-in user turns location sharing on or off, makes a random
 * six-character track id, sets a password and shares both. onActivityCreated fills the views from
 * default shared preferences, registers a share callback with ActivityMain, then attaches a
 * Firebase listener on users/<uid>/location_sharing. That listener mirrors the remote sharing
 * state into the switch, the change button and the password field, and restarts
 * LocationFetcherService when the callback reports it should be running but it is not. Flipping
 * the switch runs handleEnableTrack or handleDisableTrack, which check permissions, network,
 * location services and credentials, then send a start or stop intent to LocationFetcherService.
 * Every reader of the track id takes the last six characters of the label text.
 */
package com.belneza.locationtracker.fragment;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.LocationManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.firebase.jobdispatcher.Constraint;
import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.Job;
import com.firebase.jobdispatcher.Lifetime;
import com.firebase.jobdispatcher.RetryStrategy;
import com.firebase.jobdispatcher.Trigger;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.belneza.locationtracker.R;
import com.belneza.locationtracker.activity.ActivityMain;
import com.belneza.locationtracker.callback.CallbackShareClick;
import com.belneza.locationtracker.callback.CallbackTrackEnabled;
import com.belneza.locationtracker.service.LocationFetchJobService;
import com.belneza.locationtracker.service.LocationFetcherService;
import com.belneza.locationtracker.utils.Constants;
import com.belneza.locationtracker.utils.Log;
import com.belneza.locationtracker.utils.Utils;
import com.belneza.mylibrary.fragment.MyFragment;
import com.belneza.mylibrary.utils.Util;

import java.security.SecureRandom;
import java.util.HashMap;

public class FragmentSetup extends MyFragment {

    public static final String TAG = "Mapath:Fr:Setup";
    /**
     * Request code passed to requestPermissions in askPermission and matched in
     * onRequestPermissionsResult.
     */
    private static final int REQUEST_LOCATION = 2901;
    /**
     * onActivityResult refreshes the label only for this request code together with RESULT_OK.
     */
    public static final int trackIdChangeRequestCode = 45464600;
    @BindView(R.id.text_track_id)
    TextView textTrackId;
    @BindView(R.id.button_track_id_change)
    Button buttonChange;
    @BindView(R.id.switch_location_enable)
    SwitchCompat switchLocationEnable;
    @BindView(R.id.text_input_password_container)
    TextInputLayout text_input_password_container;
    @BindView(R.id.text_input_password)
    TextInputEditText text_input_password;


    /**
     * Set in onAttach and used for shared preferences and the ActivityManager lookup;
     * shareCredentials does nothing while it is still null.
     */
    private Context mContext;
    /**
     * Created only in buildLocationFetchJob; cancelLocationFetchJob does nothing while this or
     * gPDriver is null.
     */
    private FirebaseJobDispatcher jobDispatcher;
    private GooglePlayDriver gPDriver;
    private DatabaseReference dbRef;
    /**
     * Holds the exact listener instance so onDestroyView can detach it from the same database
     * path.
     */
    private ValueEventListener locationSharingListener;

    /**
     * Optional; while it is null the database listener still updates the views but skips the
     * service restart check.
     */
    private CallbackTrackEnabled callbackTrackEnabled;

    public FragmentSetup() {
    }


    public void setCallbackTrackEnabled(CallbackTrackEnabled callbackTrackEnabled) {
        // Read on every database change, so it can be set before or after the view is created.
        this.callbackTrackEnabled = callbackTrackEnabled;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_setup, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Fills the @BindView fields and the click binding; onActivityCreated relies on these
        // fields being set.
        ButterKnife.bind(this, view);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ((ActivityMain) getActivity()).setCallbackShareClick(new CallbackShareClick() {
            @Override
            public void onShareClick() {
                shareCredentials();
            }
        });

        // Runs before the switch listener is attached, so setting the switch from stored
        // preferences does not start or stop the service.
        initSetup();

        // Root reference, reused in onDestroyView to build the same path for listener removal.
        dbRef = FirebaseDatabase.getInstance().getReference();

        // From here on any change of checked state runs a handler, including the setChecked calls
        // made by the database listener below.
        switchLocationEnable.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    handleEnableTrack();
                } else {
                    handleDisableTrack();
                }
            }
        });

        hideKeyboard(getView());

        // This listener stays attached until the view is destroyed. Every database update
        // re-applies the enabled or disabled UI state. getUid throws if no user is signed in.
        locationSharingListener = dbRef.child("users").child(getUid()).child("location_sharing").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                // The value is null when the location_sharing node does not exist; the views then
                // keep the state initSetup gave them.
                HashMap<String, Object> locationShareMap = (HashMap<String, Object>) dataSnapshot.getValue();

                if (locationShareMap != null) {
                    Boolean trackEnabled = (Boolean) locationShareMap.get("sharing_enabled");

                    // Sharing on: the id change button and password field are locked so the
                    // credentials the service uses cannot be edited.
                    if (trackEnabled) {
                        buttonChange.setClickable(false);
                        buttonChange.setEnabled(false);
                        text_input_password.setEnabled(false);
                        switchLocationEnable.setChecked(true);

                        HashMap<String, Object> credentialsMap = (HashMap<String, Object>) locationShareMap.get("credentials");

                        if (credentialsMap != null) {
                            String trackId = (String) credentialsMap.get("track_id");
                            String trackPassword = (String) credentialsMap.get("track_password");

                            // Both stored credentials must be non-empty before they are shown or
                            // used to restart the service.
                            if (!TextUtils.isEmpty(trackId) && !TextUtils.isEmpty(trackPassword)) {
                                textTrackId.setText("Track Id: " + credentialsMap.get("track_id"));
                                text_input_password.setText((String) credentialsMap.get("track_password"));


                                if (callbackTrackEnabled != null) {

                                    Log.i(TAG, "----------------------------->callback track enabled is not null: getting the service status");
                                    String serviceStatus = callbackTrackEnabled.onTrackEnabledGetServiceStatus();
                                    // A restart happens only when the reported status is
                                    // SERVICE_STARTED_ONGOING or SERVICE_STOPPED_NO_INTERNET and
                                    // no LocationFetcherService instance is found running.
                                    if ((serviceStatus.equals(Constants.Values.Preference.SERVICE_STARTED_ONGOING) || serviceStatus.equals(Constants.Values.Preference.SERVICE_STOPPED_NO_INTERNET))
                                            && !isServiceRunning(LocationFetcherService.class)) {
                                        // tracking should be running but the service is not: restart it
                                        String trackKey = Utils.generateTrackKey(trackId, trackPassword);
                                        // Same extras and action as the start intent built in
                                        // handleEnableTrack, so the service gets identical input
                                        // either way.
                                        Intent locationFetchIntent = new Intent(getActivity(), LocationFetcherService.class);
                                        locationFetchIntent.putExtra(LocationFetcherService.KEY_USER_LOC_REFERENCE, trackKey);
                                        locationFetchIntent.putExtra(LocationFetcherService.KEY_USER_TRACK_ID, trackId);
                                        locationFetchIntent.putExtra(LocationFetcherService.KEY_USER_TRACK_PASSWORD, trackPassword);
                                        locationFetchIntent.setAction(Constants.Action.STARTFOREGROUND_ACTION);
                                        getActivity().startService(locationFetchIntent);


                                        Snackbar.make(getActivity().findViewById(R.id.main_content), "Location update resumed....", Snackbar.LENGTH_SHORT).show();
                                    }
                                }

                            }
                        }


                    } else {
                        // Sharing off: the id button and password field become editable again.
                        buttonChange.setClickable(true);
                        buttonChange.setEnabled(true);
                        text_input_password.setEnabled(true);
                        switchLocationEnable.setChecked(false);
                    }
                }
            }

            // Cancellation is not handled; the views keep whatever state they last showed.
            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // getUid must resolve the same user as when the listener was attached, or the removal
        // targets a different path.
        dbRef.child("users").child(getUid()).child("location_sharing").removeEventListener(locationSharingListener);
    }

    /**
     * Runs from the switch listener on the main thread; synchronized locks on this fragment
     * instance.
     */
    private synchronized void handleDisableTrack() {

        // Acts only when the switch is actually unchecked.
        if (!switchLocationEnable.isChecked()) {
            if (!Util.isInternetConnected()) {
                showNetworkError("No Internet", "Please enable internet and try again");
                // This runs inside the switch's listener, and setChecked does not call the
                // listener again while it is being called, so handleEnableTrack does not run.
                switchLocationEnable.setChecked(true);
            } else {

                // The id is cut from the label text: for "Track Id: AB12CD" the length is 16, so
                // substring(10) gives "AB12CD".
                int trackIdSize = textTrackId.getText().toString().length();
                String trackId = textTrackId.getText().toString().substring(trackIdSize - 6);
                String trackPassword = text_input_password.getText().toString();

                // The key is passed to the service as the location reference extra and derives
                // from both id and password.
                String trackKey = Utils.generateTrackKey(trackId, trackPassword);
                if (!TextUtils.isEmpty(trackId) && !TextUtils.isEmpty(trackPassword)) {

                    Log.d(TAG, " inside handleDisableTrack getActivity() ===== " + getActivity());

                    // getActivity is null once the fragment is detached; then neither the stop
                    // intent nor the message is sent.
                    if (getActivity() != null) {
                        Intent stopIntent = new Intent(getActivity(), LocationFetcherService.class);
                        stopIntent.putExtra(LocationFetcherService.KEY_USER_LOC_REFERENCE, trackKey);
                        stopIntent.setAction(Constants.Action.STOPFOREGROUND_ACTION);
                        getActivity().startService(stopIntent);
                        Snackbar.make(getActivity().findViewById(R.id.main_content), "Tracking disabled successfully", Snackbar.LENGTH_SHORT).show();
                    }

                } else {
                    Snackbar.make(getView(), "Error: Something went wrong", Snackbar.LENGTH_SHORT).show();
                }
            }


        }


    }

    /**
     * Counterpart of handleDisableTrack; each failed check below turns the switch back off.
     */
    private synchronized void handleEnableTrack() {

        if (switchLocationEnable.isChecked()) {

            // validateAndSetError may request permissions and reset the switch itself before
            // returning false.
            if (validateAndSetError()) {

                if (!Util.isInternetConnected()) {
                    showNetworkError("No Internet", "Please enable internet and try again");
                    switchLocationEnable.setChecked(false);
                } else {
                    // With location services off, a dialog offers the system location settings,
                    // and the switch is reset at once whatever the choice, so the user must flip
                    // it again afterwards.
                    if (!Utils.isLocationServicesAvailable(getActivity())) {
                        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                        dialog.setTitle("Location Not Enabled");
                        dialog.setMessage(getActivity().getResources().getString(R.string.gps_network_not_enabled));
                        dialog.setPositiveButton(getActivity().getResources().getString(R.string.open_location_settings_caps), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                getActivity().startActivity(myIntent);
                            }
                        });
                        dialog.setNegativeButton(getActivity().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                        dialog.show();
                        switchLocationEnable.setChecked(false);
                    } else {

                        int trackIdSize = textTrackId.getText().toString().length();
                        // This value is used only after hasTrackId confirms the label ends in a
                        // valid six-character id.
                        String trackId = textTrackId.getText().toString().substring(trackIdSize - 6);
                        String trackPassword = text_input_password.getText().toString();
                        if (!hasTrackId()) {
                            Snackbar.make(getActivity().findViewById(R.id.main_content), "Please create a track id first", Snackbar.LENGTH_SHORT).show();
                            switchLocationEnable.setChecked(false);
                            return;
                        }

                        String trackKey = Utils.generateTrackKey(trackId, trackPassword);


                        // Carries the derived key, the raw id and the password, with
                        // STARTFOREGROUND_ACTION as the action.
                        Intent locationFetchIntent = new Intent(getActivity(), LocationFetcherService.class);
                        locationFetchIntent.putExtra(LocationFetcherService.KEY_USER_LOC_REFERENCE, trackKey);
                        locationFetchIntent.putExtra(LocationFetcherService.KEY_USER_TRACK_ID, trackId);
                        locationFetchIntent.putExtra(LocationFetcherService.KEY_USER_TRACK_PASSWORD, trackPassword);
                        locationFetchIntent.setAction(Constants.Action.STARTFOREGROUND_ACTION);
                        getActivity().startService(locationFetchIntent);
                        Snackbar.make(getActivity().findViewById(R.id.main_content), "Tracking enabled successfully", Snackbar.LENGTH_SHORT).show();
                    }
                }


            }

        }

    }

    /**
     * Compares fully qualified class names against every entry returned by getRunningServices,
     * with Integer.MAX_VALUE as the limit.
     */
    private boolean isServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    private String getUid() {
        return FirebaseAuth.getInstance().getCurrentUser().getUid();
    }

    /**
     * Label shows the stored id or "none", the password field the stored password or empty text;
     * TRACK_ENABLED decides the locked or unlocked state.
     */
    private void initSetup() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        textTrackId.setText("Track Id: " + preferences.getString(Constants.Keys.Preference.TRACK_ID, "none"));
        text_input_password.setText(preferences.getString(Constants.Keys.Preference.TRACK_PASSWORD, ""));


        if (preferences.getBoolean(Constants.Keys.Preference.TRACK_ENABLED, false)) {
            buttonChange.setClickable(false);
            buttonChange.setEnabled(false);
            text_input_password.setEnabled(false);
            switchLocationEnable.setChecked(true);
        } else {
            buttonChange.setClickable(true);
            buttonChange.setEnabled(true);
            text_input_password.setEnabled(true);
            switchLocationEnable.setChecked(false);
        }


    }


    /**
     * Alert whose only button dismisses it; callers reset the switch themselves.
     */
    private void showNetworkError(String title, String errorMessage) {
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setMessage(errorMessage)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        dialog.dismiss();
                    }
                })
                .create();

        dialog.show();
    }

    /**
     * Permission is checked first; when askPermission returns false the switch is reset, so after
     * granting the user must flip it again.
     */
    private boolean validateAndSetError() {
        boolean valid = false;
        if (!askPermission()) {
            switchLocationEnable.setChecked(false);
        } else {

            // The password length must be between 6 and 10 inclusive: 5 characters shows the "less
            // than 6" error, 11 shows the "more than 10" error, and 6 or 10 passes.
            if (text_input_password.getText().length() >= 6) {
                if (text_input_password.getText().length() <= 10) {
                    // The switch is already checked here, so this call changes nothing and does
                    // not run the listener.
                    switchLocationEnable.setChecked(true);
                    text_input_password_container.setErrorEnabled(false);
                    valid = true;
                } else {
                    text_input_password_container.setErrorEnabled(true);
                    text_input_password_container.setError("Can't be more than 10 characters");
                    switchLocationEnable.setChecked(false);
                }
            } else {
                text_input_password_container.setErrorEnabled(true);
                text_input_password_container.setError("Can't be less than 6 characters");
                switchLocationEnable.setChecked(false);
            }
        }


        return valid;
    }

    /**
     * Same length rule as validateAndSetError, but it leaves the switch alone. It also returns
     * false when the views are unbound (null after unbind) or no track id has been made.
     */
    private boolean validateCredentials() {
        // Starts true and is cleared by any failed check, including a missing track id.
        boolean valid = true;

        if (text_input_password != null && textTrackId != null) {
            if (text_input_password.getText().length() >= 6) {
                if (text_input_password.getText().length() <= 10) {
                    text_input_password_container.setErrorEnabled(false);

                } else {
                    text_input_password_container.setErrorEnabled(true);
                    text_input_password_container.setError("Can't be more than 10 characters");

                    valid = false;
                }
            } else {
                text_input_password_container.setErrorEnabled(true);
                text_input_password_container.setError("Can't be less than 6 characters");

                valid = false;
            }
            if (!hasTrackId()) {
                valid = false;
            }
        } else {
            valid = false;
        }


        return valid;
    }

    /**
     * Until an id is made the label reads "Track Id: none".
     */
    private boolean hasTrackId() {
        // matches() tests the whole text, so "Track Id: AB12CD" passes while lowercase letters or
        // a seven-character id fail.
        return textTrackId.getText().toString().matches("Track Id: [A-Z0-9]{6}");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == trackIdChangeRequestCode && resultCode == Activity.RESULT_OK) {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
            // The label is refreshed only when a track id is actually stored.
            if (sharedPreferences.contains(Constants.Keys.Preference.TRACK_ID)) {
                textTrackId.setText("Track Id: " + sharedPreferences.getString(Constants.Keys.Preference.TRACK_ID, "none"));
            }
        }
    }

    private void setTrackSessionId() {
        // Same alphabet as the hasTrackId pattern, uppercase letters and digits, 36 symbols.
        char[] CHARSET_AZ_09 = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789".toCharArray();
        int length = 6;
        SecureRandom random = new SecureRandom();
        char[] result = new char[length];
        // Six independent draws from 36 symbols give 36^6 = 2,176,782,336 possible ids.
        for (int i = 0; i < result.length; i++) {
            // picks a random index out of character set > random character
            int randomCharIndex = random.nextInt(CHARSET_AZ_09.length);
            result[i] = CHARSET_AZ_09[randomCharIndex];
        }
        String id = new String(result);


        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);

        // commit writes synchronously before the label changes; its success result is not checked.
        sharedPreferences.edit().putString(Constants.Keys.Preference.TRACK_ID, id).commit();

        textTrackId.setText("Track Id: " + id);

    }

    /**
     * Reached through the share callback registered with ActivityMain; sends the id cut from the
     * label and the typed password.
     */
    public void shareCredentials() {
        if (mContext != null) {
            if (validateCredentials()) {

                int trackIdSize = textTrackId.getText().toString().length();
                String trackId = textTrackId.getText().toString().substring(trackIdSize - 6);
                String trackPassword = text_input_password.getText().toString();

                Utils.shareTrackMessage(getActivity(), "Hi, please use these credentials to track my location on " + getString(R.string.app_name)
                        + ".\nTrack id: " + trackId + "\nPassword: " + trackPassword, trackId, trackPassword);
            } else {
                // getActivity is null when detached; then no message is shown.
                if (getActivity() != null) {
                    Snackbar.make(getActivity().findViewById(R.id.main_content), "Don't have valid credentials to share", Snackbar.LENGTH_SHORT)
                            .show();
                }
            }
        }
    }

    private void initViews(View v) {
    }

    /**
     * The button is disabled while sharing is on, so a new id can only be made with tracking off.
     */
    @OnClick(R.id.button_track_id_change)
    void onChangeButtonClick() {
        setTrackSessionId();
    }

    /**
     * Schedules one non-recurring job for LocationFetchJobService that needs any network, runs 10
     * to 20 seconds after scheduling, retries linearly from 30 up to 3600 seconds, and replaces a
     * pending job with the same tag.
     */
    private void buildLocationFetchJob() {
        Log.i(TAG, "---------------------------------------------------->building the location fetching service");
        gPDriver = new GooglePlayDriver(getActivity().getApplicationContext());
        jobDispatcher = new FirebaseJobDispatcher(gPDriver);

        Bundle bundle = new Bundle();
        // The job's location reference extra is the fixed string "admin", not a key derived from
        // credentials.
        bundle.putString(LocationFetchJobService.KEY_USER_LOC_REFERENCE, "admin");

        Job.Builder locFetchJob = jobDispatcher.newJobBuilder()
                .setTag(Constants.LOC_FETCH_JOB_TAG) //the tag you can use later if you need to cancel the `Job`
                .setLifetime(Lifetime.FOREVER)
                .setRecurring(false) //should the job be run repeatedly? a non-recurring job is only ever ran once
                .setService(LocationFetchJobService.class) //the service that will handle the job
                .addConstraint(Constraint.ON_ANY_NETWORK)
                .setTrigger(Trigger.executionWindow(10, 20))
                .setRetryStrategy(jobDispatcher.newRetryStrategy(RetryStrategy.RETRY_POLICY_LINEAR, 30, 3600))
                .setReplaceCurrent(true)
                .setExtras(bundle);
        //Schedule the job
        jobDispatcher.mustSchedule(locFetchJob.build());
    }

    /**
     * Cancels the tagged job through both the dispatcher and the driver; does nothing if
     * buildLocationFetchJob never ran.
     */
    private void cancelLocationFetchJob() {
        if (jobDispatcher != null && gPDriver != null) {
            jobDispatcher.cancel(Constants.LOC_FETCH_JOB_TAG);
            gPDriver.cancel(Constants.LOC_FETCH_JOB_TAG);
            Log.i(TAG, "-------------------------------------------->stopping the location fetching service");
        }
    }

    /**
     * Returns true only when fine or coarse location is already granted; otherwise it fires a
     * permission request and returns false, with the answer arriving later in
     * onRequestPermissionsResult.
     */
    private boolean askPermission() {
        LocationManager locationManager;
        boolean requested = false;
        if (getActivity() != null) {
            locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
            Criteria criteria = new Criteria();
            String provider = locationManager.getBestProvider(criteria, false);
            // Both branches run the same permission test, so the provider result does not change
            // the outcome.
            if (provider != null && !provider.equals("")) {
                if (ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                        ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(getActivity(), new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_LOCATION);
                } else {
                    requested = true;
                }
            } else if (ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                    ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(getActivity(), new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_LOCATION);
            } else {
                requested = true;
            }
        }

        return requested;

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_LOCATION:
                // Shows the message unless both requested permissions, fine and coarse, are
                // granted.
                if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED || grantResults[1] != PackageManager.PERMISSION_GRANTED) {
                    Snackbar.make(getActivity().findViewById(R.id.main_content), "Please give permission to access location", Snackbar.LENGTH_LONG).show();

                }
                break;
        }
    }
}
