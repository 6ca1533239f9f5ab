/*
 * Registration and profile-editing screen; the mode extra chooses which. In create mode, a valid
 * name and gender cause a POST of the device id and name to the register URL. The returned user id
 * and token are stored in preferences, and the device then signs into Firebase Auth: it creates
 * the account when the server marks the user as new, otherwise it signs in. A new profile is then
 * written under users/uid. In edit mode the form is prefilled from preferences, and only name,
 * gender and the sharing flag are updated in the database. The form values are captured in fields
 * that the async callbacks read later. Each successful path ends in saveUserToPrefAndFinish.
 */
package com.belneza.locationtracker.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatRadioButton;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.NoConnectionError;
import com.android.volley.VolleyError;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;
import com.belneza.locationtracker.R;
import com.belneza.locationtracker.utils.Constants;
import com.belneza.locationtracker.utils.Log;
import com.belneza.locationtracker.utils.URLS;
import com.belneza.mylibrary.callback.MyNetCallbacks;
import com.belneza.mylibrary.data.NetDataPost;
import com.belneza.mylibrary.data.ResponseMessage;
import com.belneza.mylibrary.net.MyNetUtil;
import com.belneza.mylibrary.utils.PreferenceUtil;
import com.belneza.mylibrary.utils.Util;

import de.hdodenhof.circleimageview.CircleImageView;

import java.security.SecureRandom;
import java.util.HashMap;

import org.json.JSONObject;

public class ActivityEditProfile extends AppCompatActivity {

    public static final String TAG = "Mapath:Ac:EditProfile";
    /**
     * Intent extra key and its two accepted values; with any other value, onNextClick and
     * setupActionBar do nothing.
     */
    public static final String KEY_MODE = "mode";
    public static final String VALUE_EDIT = "edit";
    public static final String VALUE_CREATE = "create";
    @BindView(R.id.profile_image)
    CircleImageView imageProfile;
    @BindView(R.id.button_next)
    Button buttonNext;
    @BindView(R.id.radio_male)
    AppCompatRadioButton radioMale;
    @BindView(R.id.radio_female)
    AppCompatRadioButton radioFemale;
    @BindView(R.id.radio_group_gender_container)
    RadioGroup radioGroupGender;
    @BindView(R.id.text_user_name)
    TextInputEditText textUserName;
    @BindView(R.id.text_input_name_container)
    TextInputLayout textInputNameContainer;
    @BindView(R.id.progress_wheel)
    View progressView;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.text_track_id)
    TextView textTrackId;
    @BindView(R.id.button_track_id_change)
    Button buttonTrackIdChange;

    /**
     * Set once in handleIntent and compared in every later branch, including
     * saveUserToPrefAndFinish, which calls equals on it without a null check.
     */
    private String mMode;
    /**
     * Network helper used only by registerUser; its callbacks move the create flow forward.
     */
    private MyNetUtil myNetUtil = new MyNetUtil();
    private FirebaseAuth mAuth;
    private FirebaseAuth.AuthStateListener mAuthStateListener;
    /**
     * Refreshed by the auth listener on each auth state change; the database methods read
     * mAuth.getCurrentUser directly instead.
     */
    private FirebaseUser mUser;
    /**
     * Android ID of this device; it is sent to the server and is also the local part of the email
     * used to log into Firebase.
     */
    private String deviceId;
    /**
     * Name and gender are captured in onNextClick and read later by the async callbacks that write
     * to Firebase and to preferences.
     */
    private String userGender;
    private String displayName;
    /**
     * Either a random six-character id for a new profile, or the value taken from preferences or
     * Firebase; it is committed to preferences at the end of each successful flow.
     */
    private String trackId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);
        ButterKnife.bind(this);

        // handleIntent must run first, because setupActionBar and setProfileData both branch on
        // mMode.
        handleIntent(getIntent());
        setupActionBar(toolbar);
        // The auth instance and its listener must exist before onStart registers that listener.
        initFirebaseAuth();
        // Read here, before any click can start the flow, because registerUser and both Firebase
        // login methods build their requests from it.
        deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        setProfileData();

        Log.i(TAG, "--------------------------->deviceId: " + deviceId);
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Paired with the removal in onStop, so the listener is attached only between onStart and
        // onStop.
        mAuth.addAuthStateListener(mAuthStateListener);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mAuthStateListener != null)
            mAuth.removeAuthStateListener(mAuthStateListener);
    }

    private void initFirebaseAuth() {
        mAuth = FirebaseAuth.getInstance();

        mAuthStateListener = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
                mUser = mAuth.getCurrentUser();
                if (mUser != null) {
                    Log.i(TAG, "---------------user logged in");
                } else {
                    Log.i(TAG, "---------------user not logged in ");
                }
            }
        };
    }

    /**
     * Shows the male avatar; in create mode the avatar stays hidden until a gender radio is
     * clicked.
     */
    @OnClick(R.id.radio_male)
    void onMaleSelected() {
        Log.i(TAG, "---------------selected gender:male ");
        imageProfile.setVisibility(View.VISIBLE);
        imageProfile.setImageResource(R.drawable.avatar_male);
    }

    @OnClick(R.id.radio_female)
    void onFemaleSelected() {
        Log.i(TAG, "---------------selected gender:female ");

        imageProfile.setVisibility(View.VISIBLE);
        imageProfile.setImageResource(R.drawable.avatar_female);
    }

    /**
     * Entry point of both flows: it checks connectivity first and shows a dialog when offline,
     * then validates the form and captures its values for the current mode.
     */
    @OnClick(R.id.button_next)
    void onNextClick() {
        if (!Util.isInternetConnected()) {
            Log.i(TAG, "---------------no internet ");
            showNetworkError("No Internet", "Please make sure you are connected to active internet and try again");
            return;
        }
        if (mMode != null) {
            if (mMode.equals(VALUE_CREATE)) {
                Log.i(TAG, "------------------------->inside profile creation");
                if (validate()) {
                    Log.i(TAG, "---------------profile data validation successful ");

                    displayName = textUserName.getText().toString();
                    // Female is chosen whenever male is not checked; validate has already made
                    // sure that one of the two is checked.
                    userGender = radioMale.isChecked() ? Constants.Values.Preference.MALE : Constants.Values.Preference.FEMALE;
                    // A fresh random track id is made only for a new profile; in edit mode the id
                    // loaded in setProfileData or read back from Firebase is kept.
                    trackId = getTrackSessionId();
                    registerUser();
                }
            } else if (mMode.equals(VALUE_EDIT)) {
                Log.i(TAG, "------------------------->inside profile editing");

                if (validate()) {
                    Log.i(TAG, "---------------profile data validation successful ");

                    displayName = textUserName.getText().toString();
                    userGender = radioMale.isChecked() ? Constants.Values.Preference.MALE : Constants.Values.Preference.FEMALE;

                    // Editing skips the server registration and goes straight to the database,
                    // which updateUserToFirebase writes only while a Firebase user is signed in.
                    updateUserToFirebase();
                }
            }
        }
    }

    /**
     * Accepts a non-empty name of at most 30 characters together with a checked gender. For
     * example, a 31-character name sets the Invalid name error and returns false before gender is
     * even checked. A valid name clears that error first, so a missing gender only adds a toast.
     */
    private boolean validate() {
        boolean validated = false;
        String userName = textUserName.getText().toString();
        if (!TextUtils.isEmpty(userName) && userName.length() <= 30) {
            textInputNameContainer.setErrorEnabled(false);
            if (radioMale.isChecked() || radioFemale.isChecked()) {
                validated = true;
            } else {
                Util.toast("Please Select your gender");
            }
        } else {
            textInputNameContainer.setErrorEnabled(true);
            textInputNameContainer.setError("Invalid name");
        }
        return validated;
    }

    private void handleIntent(Intent intent) {
        // With no mode extra the activity finishes and mMode stays null.
        if (!intent.hasExtra(KEY_MODE)) {
            this.finish();
        } else {
            mMode = intent.getStringExtra(KEY_MODE);
            Log.i(TAG, "---------------mode is  " + mMode);

        }
    }

    /**
     * Only edit mode gets an up button and the edit title; create mode sets a plain register title
     * with no up button.
     */
    private void setupActionBar(Toolbar mToolbar) {
        if (VALUE_EDIT.equals(mMode)) {
            setSupportActionBar(mToolbar);
            final ActionBar actionBar = getSupportActionBar();
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setTitle(R.string.edit_profile);
        } else if (VALUE_CREATE.equals(mMode)) {
            setSupportActionBar(mToolbar);
            getSupportActionBar().setTitle(R.string.register);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                this.finish();
                break;
        }
        // Every item is reported as handled, including items other than home.
        return true;
    }

    /**
     * In edit mode the form is prefilled from preferences only when an earlier run stored
     * REGISTERED as true; the button text becomes UPDATE either way.
     */
    private void setProfileData() {
        if (mMode != null && mMode.equals(VALUE_EDIT)) {
            SharedPreferences sharedPreference = PreferenceManager.getDefaultSharedPreferences(this);
            boolean registered = sharedPreference.getBoolean(Constants.Keys.Preference.REGISTERED, false);
            if (registered) {
                textUserName.setText(sharedPreference.getString(Constants.Keys.Preference.NAME, ""));
                // The stored gender picks the radio button and avatar; the none default matches
                // neither value, which leaves both radios unchecked so that validate will ask for
                // a gender.
                if (sharedPreference.getString(Constants.Keys.Preference.GENDER, "none").equals(Constants.Values.Preference.MALE)) {
                    radioMale.setChecked(true);
                    imageProfile.setVisibility(View.VISIBLE);
                    imageProfile.setImageResource(R.drawable.avatar_male);
                } else if (sharedPreference.getString(Constants.Keys.Preference.GENDER, "none").equals(Constants.Values.Preference.FEMALE)) {
                    radioFemale.setChecked(true);
                    imageProfile.setImageResource(R.drawable.avatar_female);
                    imageProfile.setVisibility(View.VISIBLE);
                }
                // A stored track id wins; the random fallback is still generated, because Java
                // evaluates the default argument before the call.
                trackId = sharedPreference.getString(Constants.Keys.Preference.TRACK_ID, getTrackSessionId());
            }
            buttonNext.setText("UPDATE");
        } else {
            // In create mode the avatar is hidden until onMaleSelected or onFemaleSelected shows
            // it.
            imageProfile.setVisibility(View.GONE);
        }
    }

    /**
     * Builds a six-character id from 36 uppercase letters and digits using SecureRandom, which
     * gives 36^6 = 2,176,782,336 possible ids. For example, random indices 0, 25, 26, 35, 1, 2
     * produce AZ09BC.
     */
    private String getTrackSessionId() {
        char[] CHARSET_AZ_09 = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789".toCharArray();
        int length = 6;
        SecureRandom random = new SecureRandom();
        char[] result = new char[length];
        for (int i = 0; i < result.length; i++) {
            // picks a random index out of character set > random character
            int randomCharIndex = random.nextInt(CHARSET_AZ_09.length);
            result[i] = CHARSET_AZ_09[randomCharIndex];
        }
        return new String(result);
    }

    /**
     * Posts the device id and display name to the register URL; the rest of the create flow
     * continues from the response callbacks.
     */
    private void registerUser() {
        Log.i(TAG, "--------------->registering the user: " + deviceId + " : " + displayName);

        JSONObject body = new JSONObject();
        Util.putInJSON(body, Constants.Keys.Server.DEVICE_ID, deviceId);
        Util.putInJSON(body, Constants.Keys.Server.DISPLAY_NAME, displayName);

        NetDataPost netDataPost = new NetDataPost();
        netDataPost.setURL(URLS.REGISTER_DEVICE);
        netDataPost.setJSONBody(body);

        // The progress view is shown here and hidden again by onResponse, onErrorResponse or the
        // 400 handler.
        showProgress(true);

        myNetUtil.request(netDataPost, new MyNetCallbacks() {
            @Override
            public void onResponse(String response) {
                showProgress(false);
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                showProgress(false);
                // A NoConnectionError gets the network message, and a missing response or a status
                // of 500 or more gets the server dialog. Other statuses, such as 400, show no
                // dialog from this callback.
                if (error instanceof NoConnectionError) {
                    showNetworkError(R.string.network_error);
                } else if (error.networkResponse == null || error.networkResponse.statusCode >= 500) {
                    showServerError();
                }
            }

            @Override
            public void onResponseMessage(ResponseMessage message) {
                // A successful message carries JSON data. The server id and token are saved first,
                // and then createUser uses the Firebase password and new-user flag from the same
                // data.
                if (message != null) {
                    if (message.isSuccess()) {
                        Log.i(TAG, "---------------registration successful");
                        saveServerDataToPref(message.getData());
                        createUser(message.getData());
                    } else {
                        // A failed message shows the server's own message text as the dialog body.
                        showNetworkError("Something went wrong", message.getMessage());
                        Log.i(TAG, "---------------registration unsuccessful: got failure in response message ");
                    }
                }
            }

            @Override
            public void onResponseCode(int code) {
                // A 400 status is shown as a form error. The work is posted to the main looper so
                // that hiding the progress view and showing the dialog run on the UI thread,
                // whichever thread calls this.
                if (code == 400) { // Form data validation error
                    Handler mainHandler = new Handler(getMainLooper());
                    Runnable myRunnable = new Runnable() {
                        @Override
                        public void run() {
                            showProgress(false);
                            showNetworkError("Error in Form Data", "Please make sure you entered correct data");
                        }
                    };
                    mainHandler.post(myRunnable);
                }
            }
        });
    }

    /**
     * Stores the server's user id and token twice: in the default shared preferences and through
     * PreferenceUtil. The id must be a decimal number string, so "42" is stored as 42L, while a
     * non-numeric or null id makes Long.parseLong throw.
     */
    private void saveServerDataToPref(String jsonData) {
        JSONObject json = Util.getJSONFromString(jsonData);
        String id = Util.getStringFromJson(json, Constants.Keys.Server.USER_ID);
        String token = Util.getStringFromJson(json, Constants.Keys.Server.USER_TOKEN);

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(Util.KEY_ID, Long.parseLong(id));
        editor.putString(Util.KEY_TOKEN, token);
        // commit writes synchronously, so both values are persisted before the PreferenceUtil
        // copies are made and before createUser starts.
        editor.commit();

        PreferenceUtil.getInstance().setLongValue(Util.KEY_ID, Long.parseLong(id));
        PreferenceUtil.getInstance().setStringValue(Util.KEY_TOKEN, token);
    }

    /**
     * Single-button dialog used for all text errors, including showServerError; OK only dismisses
     * it.
     */
    private void showNetworkError(final String title, final String errorMessage) {
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(errorMessage)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();
        dialog.show();
    }

    private void showServerError() {
        showNetworkError("Network error", "Unable to connect to the server, please try again");
    }

    /**
     * Overload for a string resource message with a fixed Network Error title, used for
     * NoConnectionError.
     */
    private void showNetworkError(final int errorMessageId) {
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle("Network Error")
                .setMessage(errorMessageId)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();
        dialog.show();
    }

    private void showProgress(boolean progressEnable) {
        Log.i(TAG, "----------------->showing progress: " + progressEnable);
        if (progressView != null) {
            progressView.setVisibility(progressEnable ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Empty data does nothing. Otherwise the server's new-user flag chooses the Firebase path:
     * true creates the account and writes a full profile, while false signs in and only updates
     * the existing profile.
     */
    private void createUser(String jsonData) {
        if (!TextUtils.isEmpty(jsonData)) {
            Log.i(TAG, "jsonData received");
            JSONObject json = Util.getJSONFromString(jsonData);
            String fPassword = Util.getStringFromJson(json, Constants.Keys.Server.USER_FIREBASE_PASSWORD);
            boolean isUserNew = Util.getBooleanFromJson(json, Constants.Keys.Server.IS_NEW_USER);
            if (isUserNew) {
                Log.i(TAG, "---------------user is new ");
                signUpToFirebase(fPassword);
            } else {
                Log.i(TAG, "---------------user is exist ");
                signInToFirebase(fPassword);
            }
        }
    }

    /**
     * The Firebase email is built from the device id and a fixed domain, and the password is the
     * one the server returned, so a given device id always yields the same login email.
     */
    private void signUpToFirebase(String firebasePassword) {
        showProgress(true);
        mAuth.createUserWithEmailAndPassword(deviceId + "@tracker.example", firebasePassword)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            Log.i(TAG, "---------------successfully signed up to firebase ");
                            saveUserToFirebase();
                        } else {
                            Log.i(TAG, "---------------failed : sign up to firebase ");
                            showServerError();
                        }
                    }
                });
    }

    /**
     * Final step of every successful path. A non-null trackId replaces the field, then the
     * registered flag, name, gender and track id are committed together, and the mode decides how
     * the screen exits.
     */
    private void saveUserToPrefAndFinish(@Nullable String trackId) {
        // null arrives from onCancelled, or when Firebase has no stored track id, and keeps the id
        // already held in the field.
        if (trackId != null) this.trackId = trackId;
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(Constants.Keys.Preference.REGISTERED, true);
        editor.putString(Constants.Keys.Preference.NAME, displayName);
        editor.putString(Constants.Keys.Preference.GENDER, userGender);
        editor.putString(Constants.Keys.Preference.TRACK_ID, this.trackId);
        editor.commit();
        // Create mode opens the main screen and finishes this one; edit mode returns RESULT_OK to
        // the caller.
        if (mMode.equals(VALUE_CREATE)) {
            Intent mainIntent = new Intent(this, ActivityMain.class);
            startActivity(mainIntent);
            finish();
        } else if (mMode.equals(VALUE_EDIT)) {
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Users the server already knows sign in instead of signing up, then go through
     * updateUserToFirebase so that their stored creation time and track credentials are kept.
     */
    private void signInToFirebase(String firebasePassword) {
        showProgress(true);
        mAuth.signInWithEmailAndPassword(deviceId + "@tracker.example", firebasePassword)
                .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            Log.i(TAG, "---------------successfully signed in to firebase ");
                            updateUserToFirebase();
                        } else {
                            Log.i(TAG, "---------------failure : sign in to firebase ");
                            showServerError();
                        }
                    }
                });
    }

    /**
     * Writes a complete record at users/uid with setValue, which replaces any data already there.
     * The record holds the name, a none photo URL, the gender, a server-side creation timestamp,
     * and location_sharing with sharing disabled and the new track id under credentials.
     */
    private void saveUserToFirebase() {
        Log.i(TAG, "---------------saving user to firebase ");

        showProgress(true);
        if (mAuth.getCurrentUser() != null) {
            String uId = mAuth.getCurrentUser().getUid();
            HashMap<String, Object> userMap = new HashMap<>();
            userMap.put("name", displayName);
            userMap.put("photo_url", "none");
            userMap.put("gender", userGender);
            // ServerValue.TIMESTAMP is resolved by the Firebase server at write time, not taken
            // from the device clock.
            userMap.put("creation_time", ServerValue.TIMESTAMP);
            HashMap<String, Object> locationSharingMap = new HashMap<>();
            locationSharingMap.put("sharing_enabled", false);
            HashMap<String, Object> credentialsMap = new HashMap<>();
            credentialsMap.put("track_id", trackId);
            // A null value in a Firebase write means no data, so no track password child is stored
            // yet.
            credentialsMap.put("track_password", null);
            locationSharingMap.put("credentials", credentialsMap);
            userMap.put("location_sharing", locationSharingMap);

            FirebaseDatabase.getInstance().getReference()
                    .child("users")
                    .child(uId)
                    .setValue(userMap)
                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            showProgress(false);
                            // A failed write shows the server dialog; on success only create mode
                            // finishes, and this method is reached only from the sign-up path,
                            // which starts in create mode.
                            if (!task.isSuccessful()) {
                                showServerError();
                            } else if (mMode.equals(VALUE_CREATE)) {
                                Log.i(TAG, "---------------successfully saved user to firebase ");
                                saveUserToPrefAndFinish(trackId);
                            }
                        }
                    });
        }
    }

    /**
     * Changes only the listed children with updateChildren, so creation_time and credentials keep
     * their stored values.
     */
    private void updateUserToFirebase() {
        Log.i(TAG, "---------------updating user to firebase ");

        showProgress(true);
        if (mAuth.getCurrentUser() != null) {
            final String uId = mAuth.getCurrentUser().getUid();
            HashMap<String, Object> userMap = new HashMap<>();
            userMap.put("name", displayName);
            userMap.put("photo_url", "none");
            userMap.put("gender", userGender);
            // The slash in this key addresses the nested flag directly, so the rest of
            // location_sharing is not replaced.
            userMap.put("location_sharing/sharing_enabled", false);

            FirebaseDatabase.getInstance().getReference()
                    .child("users")
                    .child(uId)
                    .updateChildren(userMap)
                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            if (task.isSuccessful()) {
                                Log.i(TAG, "---------------successfully updated user to firebase ");


                                // After the update, the track id is read once from credentials, so
                                // that preferences end up holding the id stored in Firebase rather
                                // than the one generated locally in create mode.
                                FirebaseDatabase.getInstance().getReference()
                                        .child("users")
                                        .child(uId)
                                        .child("location_sharing")
                                        .child("credentials")
                                        .child("track_id")
                                        .addListenerForSingleValueEvent(new ValueEventListener() {
                                            @Override
                                            public void onDataChange(DataSnapshot dataSnapshot) {
                                                // An absent value gives null, which
                                                // saveUserToPrefAndFinish treats as keep the current
                                                // track id.
                                                String trackId = (String) dataSnapshot.getValue();
                                                showProgress(false);
                                                Log.i(TAG, "---------------successfully got trackId from firebase ");
                                                saveUserToPrefAndFinish(trackId);
                                            }

                                            @Override
                                            public void onCancelled(DatabaseError databaseError) {
                                                // The profile is saved with the track id already known.
                                                showProgress(false);
                                                saveUserToPrefAndFinish(null);
                                            }
                                        });
                            } else {
                                // On a failed update the progress view is hidden and the server
                                // dialog is shown, and the screen stays open.
                                showProgress(false);
                                showServerError();
                            }
                        }
                    });
        }
    }

}
