/*
 * Hosts the main screen: a toolbar, two tabs on a ViewPager (setup at position 0, track at
 * position 1) and a floating button whose action depends on the current tab. A request to track
 * someone comes either from a VIEW intent carrying a track id and password or from the fab's
 * dialog. Both lead into checkLocationAvailability, which looks up the derived key under
 * "locations" in Firebase. On a hit it writes an entry under the current user's "tracking_list"
 * and notifies the new-track callback. Fragments plug in through setter-installed share and
 * new-track callbacks and read the service status through callbackTrackEnabled, while location
 * events arrive over EventBus only between onStart and onStop.
 */
package com.belneza.locationtracker.activity;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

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
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;
import com.belneza.locationtracker.Misc.LocationUpdateEvent;
import com.belneza.locationtracker.R;
import com.belneza.locationtracker.callback.CallbackNewTrackClick;
import com.belneza.locationtracker.callback.CallbackShareClick;
import com.belneza.locationtracker.callback.CallbackTrackEnabled;
import com.belneza.locationtracker.data.DataTrack;
import com.belneza.locationtracker.fragment.FragmentAdapter;
import com.belneza.locationtracker.fragment.FragmentSetup;
import com.belneza.locationtracker.fragment.FragmentTrack;
import com.belneza.locationtracker.service.LocationFetchJobService;
import com.belneza.locationtracker.utils.Constants;
import com.belneza.locationtracker.utils.Utils;
import com.belneza.mylibrary.utils.Util;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ActivityMain extends AppCompatActivity {
    public static final String TAG = "Mapath:Ac:Main";
    @BindView(R.id.main_content)
    View parent_view;
    @BindView(R.id.app_bar_layout)
    AppBarLayout appBarLayout;
    @BindView(R.id.tabs)
    TabLayout tabLayout;
    private FirebaseJobDispatcher jobDispatcher;
    private FragmentSetup mFragmentSetup;
    private FragmentTrack mFragmentTrack;
    private DatabaseReference dbRef;
    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult;
     * the two places must use the same value for the result to be recognised.
     */
    private static final int REQUEST_LOCATION = 240;

    /**
     * Installed by a fragment through its setter and null until then; every caller checks for null
     * before invoking it.
     */
    private CallbackNewTrackClick mCallbackNewTrackClick;

    private CallbackShareClick mCallbackShareClick;

    public void setCallbackShareClick(CallbackShareClick callbackShareClick) {
        mCallbackShareClick = callbackShareClick;
    }

    public void setCallbackNewTrackClick(CallbackNewTrackClick callbackNewTrackClick) {
        mCallbackNewTrackClick = callbackNewTrackClick;
    }

    @BindView(R.id.fab)
    FloatingActionButton fab;

    @BindView(R.id.viewpager)
    ViewPager viewPager;

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    /**
     * Lets the setup fragment read the last service status from the default shared preferences; if
     * "service_last_status" was never written, it reports "service_started_ongoing".
     */
    public CallbackTrackEnabled callbackTrackEnabled = new CallbackTrackEnabled() {
        @Override
        public String onTrackEnabledGetServiceStatus() {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(ActivityMain.this);
            String serviceStatus = sharedPreferences.getString(Constants.Keys.Preference.SERVICE_LAST_STATUS, Constants.Values.Preference.SERVICE_STARTED_ONGOING);
            return serviceStatus;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A new install has no signed-in user: registration opens the main screen once done.
        if (FirebaseAuth.getInstance().getCurrentUser() == null) {
            startActivity(new Intent(this, ActivityEditProfile.class).putExtra(ActivityEditProfile.KEY_MODE, ActivityEditProfile.VALUE_CREATE));
            finish();
            return;
        }

        setContentView(R.layout.activity_main);
        // Binding must follow setContentView, otherwise every @BindView field stays null and the
        // pager and tab setup below would dereference nulls.
        ButterKnife.bind(this);

        prepareActionBar(toolbar);

        if (viewPager != null) {
            setupViewPager(viewPager);
        }
        setUpTabs();

        Utils.systemBarLolipop(this);

        askPermission();

        // dbRef must be assigned before handleIntent, because a VIEW intent goes straight into
        // checkLocationAvailability, which calls dbRef.child synchronously.
        dbRef = FirebaseDatabase.getInstance().getReference();

        handleIntent();
    }

    /**
     * Ignores the call while fab is still unbound.
     */
    public void showFabIcon(Boolean b) {
        if (fab != null)
            fab.setVisibility(b ? View.VISIBLE : View.GONE);
    }

    private void handleIntent() {
        Intent intent = getIntent();
        // Only VIEW intents are handled; launcher starts fall through and do nothing.
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            Uri uri = intent.getData();
            String trackId = uri.getQueryParameter(Constants.Keys.IntentData.TRACK_ID);
            String trackPassword = uri.getQueryParameter(Constants.Keys.IntentData.TRACK_PASSWORD);
            // Both "ti" and "tp" must be non-empty; a link carrying only one of them just shows
            // the snackbar.
            if (TextUtils.isEmpty(trackId) || TextUtils.isEmpty(trackPassword)) {
                Snackbar.make(findViewById(R.id.main_content), "Required data not found", Snackbar.LENGTH_SHORT).show();
            } else {
                /** go to fragment track and start tracking */
                checkLocationAvailability(trackId, trackPassword, null);
                // Switches to the track tab right away, without waiting for the asynchronous
                // lookup to finish.
                viewPager.setCurrentItem(1);
            }
        }
    }

    private void askPermission() {
        LocationManager lm = (LocationManager) getSystemService(LOCATION_SERVICE);
        Criteria criteria = new Criteria();
        // With enabledOnly set to false, the best provider is chosen among all providers,
        // including disabled ones, so null here means the device reports none at all.
        String provider = lm.getBestProvider(criteria, false);

        if (provider == null || provider.equals("")) {
            // The request is made only when neither fine nor coarse location is granted; holding
            // either one skips the dialog.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_LOCATION);
                return; // provider is null, ask permission
            } else {
                return; // has permission but still no provider
            }
        }
        /**  -  Ask for GRANT location dialog
         *   -  If already has permission nothing is done
         */
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_LOCATION);
            return; // has provider but still permission not granted, ask permission
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_LOCATION:
                // Counts as granted only when the first two results, fine then coarse in the order
                // requested, are both granted; any other outcome shows the snackbar.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                } else {
                    Snackbar.make(findViewById(R.id.main_content), "Please give permission to access location", Snackbar.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Schedules a recurring job run by LocationFetchJobService under a fixed tag, so
     * setReplaceCurrent swaps out any earlier job with that tag. Each run falls in a 10–20 second
     * window, needs any network and, with Lifetime.FOREVER, persists across reboots. Retries back
     * off linearly from 30 seconds up to 3600.
     */
    private void buildLocationFetchJob() {
        jobDispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(this));

        Bundle bundle = new Bundle();
        // Passed to the job service as its extras.
        bundle.putString(LocationFetchJobService.KEY_USER_LOC_REFERENCE, "admin");

        Job.Builder locFetchJob = jobDispatcher.newJobBuilder()
                .setTag(Constants.LOC_FETCH_JOB_TAG)
                .setLifetime(Lifetime.FOREVER)
                .setRecurring(true)
                .setService(LocationFetchJobService.class)
                .addConstraint(Constraint.ON_ANY_NETWORK)
                .setTrigger(Trigger.executionWindow(10, 20))
                .setRetryStrategy(jobDispatcher.newRetryStrategy(RetryStrategy.RETRY_POLICY_LINEAR, 30, 3600))
                .setReplaceCurrent(true)
                .setExtras(bundle);

        // mustSchedule throws instead of returning an error code when scheduling fails.
        jobDispatcher.mustSchedule(locFetchJob.build());
    }

    private void prepareActionBar(Toolbar toolbar) {
        setSupportActionBar(toolbar);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case (R.id.action_profile): {
                Intent profileIntent = new Intent(this, ActivityEditProfile.class);
                profileIntent.putExtra(ActivityEditProfile.KEY_MODE, ActivityEditProfile.VALUE_EDIT);
                startActivity(profileIntent);
                break;
            }
            case (R.id.action_share): {
                String shareMessage = "Hi, I've been using this awesome location sharing app: " + getString(R.string.app_name) + ".\nPlease download this app to get connected right away" + "\n" + "https://share.example/app";
                Utils.shareMessage(this, shareMessage);
                break;
            }
            case (R.id.action_help_and_feedback): {
                Intent feedbackIntent = new Intent(this, ActivityFeedback.class);
                startActivity(feedbackIntent);
                break;
            }
        }
        // Returns true for every item, including ids not matched above.
        return true;
    }

    private void setupViewPager(ViewPager viewPager) {
        FragmentAdapter adapter = new FragmentAdapter(getSupportFragmentManager());

        // The setup fragment gets the status callback before it is attached, so it can read the
        // status as soon as it starts.
        mFragmentSetup = new FragmentSetup();
        mFragmentSetup.setCallbackTrackEnabled(callbackTrackEnabled);
        mFragmentTrack = new FragmentTrack();


        // Insertion order fixes the tab positions, setup at 0 and track at 1, which fabClicked and
        // setUpTabs switch on.
        adapter.addFragment(mFragmentSetup, getString(R.string.tab_setup));
        adapter.addFragment(mFragmentTrack, getString(R.string.tab_track));
        viewPager.setAdapter(adapter);
    }

    @OnClick(R.id.fab)
    public void fabClicked() {
        // Position 0 hands the click to the share callback; position 1 opens the credential
        // dialog.
        switch (viewPager.getCurrentItem()) {
            case (0): {
                if (mCallbackShareClick != null)
                    mCallbackShareClick.onShareClick();
                break;
            }
            case (1): {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                alertDialogBuilder.setTitle("Track new person");
                alertDialogBuilder.setMessage("Enter track credentials");

                LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View view = li.inflate(R.layout.dialog_new_track, null);
                alertDialogBuilder.setView(view);

                final TextInputLayout textInputTrackId = (TextInputLayout) view.findViewById(R.id.text_input_track_id_container);
                final TextInputLayout textInputTrackPassword = (TextInputLayout) view.findViewById(R.id.text_input_track_password_container);
                final EditText textTrackID = (EditText) view.findViewById(R.id.text_track_id);
                final EditText textTrackPassword = (EditText) view.findViewById(R.id.text_track_password);

                alertDialogBuilder.setPositiveButton("Track", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

                alertDialogBuilder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                // The positive button exists only after show(), so its listener override below has
                // to come after this call.
                final AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
                // Replaces the default listener so the dialog stays open when validation fails
                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE)
                        .setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // The id is uppercased before validation and key derivation;
                                // uppercasing leaves its length, and so the six-character check,
                                // unchanged.
                                String trckId = textTrackID.getText().toString().toUpperCase();
                                String trckPw = textTrackPassword.getText().toString();

                                // A validation failure or a missing connection leaves the dialog
                                // open with an error. Otherwise the lookup receives the dialog,
                                // which it dismisses only on success.
                                if (validateTrackCredentials(trckId, trckPw, textInputTrackId, textInputTrackPassword)) {
                                    if (!Util.isInternetConnected()) {
                                        TextView textTrackError = (TextView) alertDialog.findViewById(R.id.text_track_error);
                                        textTrackError.setVisibility(View.VISIBLE);
                                        textTrackError.setText("No Internet");
                                    } else {
                                        checkLocationAvailability(trckId, trckPw, alertDialog);
                                    }
                                }
                            }
                        });

                break;
            }
        }
    }

    /**
     * The dialog is null on the VIEW-intent path, so errors there go to a snackbar instead of the
     * dialog's error text. An empty id or password returns silently.
     */
    private void checkLocationAvailability(final String trackId, final String trackPassword, @Nullable final AlertDialog alertDialog) {
        if (!Util.isInternetConnected()) {
            Snackbar.make(parent_view, "No internet", Snackbar.LENGTH_SHORT).show();
            return;
        }

        if (!TextUtils.isEmpty(trackId) && !TextUtils.isEmpty(trackPassword)) {

            final String trackKey = Utils.generateTrackKey(trackId, trackPassword);

            DatabaseReference locationRef = dbRef.child("locations").child(trackKey);
            // A single-value listener fires once with the node's current contents and then
            // detaches, so later changes to the location do not call back here.
            locationRef.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // A missing node yields null, which is treated as wrong credentials or an
                    // offline user; an existing node is read as a map of its child fields.
                    HashMap<String, Object> locMap = (HashMap<String, Object>) dataSnapshot.getValue();
                    if (locMap == null) {
                        if (alertDialog != null) {
                            TextView textTrackError = (TextView) alertDialog.findViewById(R.id.text_track_error);
                            textTrackError.setVisibility(View.VISIBLE);
                            textTrackError.setText("Error: user credentials are wrong");
                        } else {
                            Snackbar.make(parent_view, "Error: user offline or credentials are wrong", Snackbar.LENGTH_SHORT).show();
                        }
                    } else {

                        // ServerValue.TIMESTAMP is a placeholder the server replaces with its own
                        // clock on write, so the entry's time never depends on the device clock.
                        Map<String, String> time = ServerValue.TIMESTAMP;
                        DataTrack dataTrack = new DataTrack((String) locMap.get("user_name"), (String) locMap.get("uid"), (String) locMap.get("photo_url"), (String) locMap.get("gender"), time);

                        // Written at tracking_list/<uid>/<trackKey>; tracking the same credentials
                        // again overwrites that entry instead of adding a second one.
                        dbRef.child("tracking_list").child(getUid()).child(trackKey).setValue(dataTrack.toMap());

                        if (alertDialog != null)
                            alertDialog.dismiss();

                        // The track fragment is told to refresh only when it exists and has
                        // registered its callback.
                        if (mFragmentTrack != null && mCallbackNewTrackClick != null)
                            mCallbackNewTrackClick.onNewTrackClicked();
                    }
                }
                @Override
                public void onCancelled(DatabaseError databaseError) {
                    Snackbar.make(parent_view, "Error: could not check the credentials", Snackbar.LENGTH_SHORT).show();
                }
            });
        }
    }

    private String getUid(){
        // Relies on a Firebase user being signed in when a lookup succeeds.
        return FirebaseAuth.getInstance().getCurrentUser().getUid();
    }

    /**
     * returns true if both are valid, otherwise invalid and the first error found is shown in its input layout*/
    private boolean validateTrackCredentials(String trackId, String trackPassword, TextInputLayout trackIdContainer, TextInputLayout trackPasswordContainer) {
        // The id must be exactly six characters: "AB12CD" passes, while "AB12C" fails with the id
        // error shown.
        if (TextUtils.isEmpty(trackId) || trackId.length() != 6) {
            trackIdContainer.setErrorEnabled(true);
            trackIdContainer.setError("Invalid track id");
            return false;
        }

        // The password must be 6 to 10 characters: "secret" (6) passes, "abcdefghijk" (11) fails.
        // The id error is cleared first, because the id already passed.
        if (TextUtils.isEmpty(trackPassword) || trackPassword.length()<6 || trackPassword.length()>10) {
            trackIdContainer.setErrorEnabled(false);
            trackPasswordContainer.setErrorEnabled(true);
            trackPasswordContainer.setError("Invalid password");
            return false;
        }

        trackIdContainer.setErrorEnabled(false);
        trackPasswordContainer.setErrorEnabled(false);
        return true;
    }

    private void setUpTabs() {
        tabLayout.setupWithViewPager(viewPager);
        // Selecting a tab keeps the pager in step and swaps the fab icon, share on position 0 and
        // add on position 1, matching the branches in fabClicked.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
                switch (tab.getPosition()) {
                    case (0):
                        fab.setImageResource(R.drawable.ic_share_white_24dp);
                        break;
                    case (1):
                        fab.setImageResource(R.drawable.ic_add_white_24dp);
                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }

        });

        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Picks the starting tab: the setup tab if tracking was enabled, otherwise the track tab.
        // Because the default is false, a first launch opens on the track tab.
        boolean trackEnabled = sharedPreferences.getBoolean(Constants.Keys.Preference.TRACK_ENABLED, false);

        if (trackEnabled)
            viewPager.setCurrentItem(0);
        else
            viewPager.setCurrentItem(1);
    }

    /**
     * Holds the time of the last back press that showed the toast. Starting at 0 makes the first
     * press always exceed the 2000 ms gap.
     */
    private long exitTime = 0;
    public void doExitApp() {
        // Press at t shows the toast; a second press at t+1500 finishes the activity, while one at
        // t+2500 shows the toast again and restarts the window.
        if ((System.currentTimeMillis() - exitTime) > 2000) {
            Toast.makeText(this, R.string.press_again_exit_app , Toast.LENGTH_SHORT).show();
            exitTime = System.currentTimeMillis();
        } else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        doExitApp();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registering in onStart and unregistering in onStop keeps the two calls paired, so
        // location toasts appear only while the activity is visible.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Each LocationUpdateEvent posted while registered is shown as a short toast of its message.
     */
    @Subscribe
    public void onLocationUpdateEvent(LocationUpdateEvent locationUpdateEvent) {
        Toast.makeText(this, locationUpdateEvent.locationMessage, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
