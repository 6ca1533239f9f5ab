/*
 * Collects a feedback message, with an optional subject and email, and posts it as a JSON body to
 * the feedback URL. The toolbar's feedback action checks connectivity first. validate then copies
 * the three fields into member strings, and sendFeedback builds the request from those strings
 * only after validate returns true, so the two must run in that order. A progress view is shown
 * while the request runs, and the outcome callbacks hide it. On success a snackbar appears and the
 * activity finishes when it is dismissed. Failures show snackbars chosen by error type, status
 * code or the server's message.
 */
package com.belneza.locationtracker.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.BaseTransientBottomBar;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.NoConnectionError;
import com.android.volley.VolleyError;
import com.belneza.locationtracker.R;
import com.belneza.locationtracker.utils.Constants;
import com.belneza.locationtracker.utils.Log;
import com.belneza.locationtracker.utils.URLS;
import com.belneza.mylibrary.callback.MyNetCallbacks;
import com.belneza.mylibrary.data.KeyValues;
import com.belneza.mylibrary.data.NetDataPost;
import com.belneza.mylibrary.data.ResponseMessage;
import com.belneza.mylibrary.net.MyNetUtil;
import com.belneza.mylibrary.utils.Util;

import org.json.JSONObject;

public class ActivityFeedback extends AppCompatActivity {
    public static final String TAG = "Mapath:Ac:Feedback";

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.text_input_feedback_container)
    TextInputLayout textInputFeedbackContainer;
    @BindView(R.id.text_input_feedback)
    EditText textFeedback;
    @BindView(R.id.text_input_subject)
    EditText textSubject;
    @BindView(R.id.text_input_email)
    EditText textEmail;
    @BindView(R.id.main_content)
    CoordinatorLayout coordinatorLayout;
    @BindView(R.id.progress_wheel)
    View progressView;

    /**
     * These three are written only by validate and read by sendFeedback. They hold the field
     * contents as they were at validation time.
     */
    private String feedbackMessage;
    private String subject;
    private String email;

    /**
     * A single network helper per activity instance, reused for every send.
     */
    private MyNetUtil myNetUtil = new MyNetUtil();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);

        // Binding must follow setContentView so the ids resolve against the inflated layout, and
        // the toolbar field must be bound before setupActionBar uses it.
        ButterKnife.bind(this);
        setupActionBar(toolbar);
    }

    /**
     * After setSupportActionBar this toolbar is the action bar, so getSupportActionBar returns it
     * here. Enabling home-as-up shows the back arrow, whose clicks arrive as android.R.id.home.
     */
    private void setupActionBar(Toolbar toolbar) {
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();

        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_feedback, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Every branch, including unknown ids, falls through to return true, so each item is
        // treated as consumed.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.action_feedback:
                Log.i(TAG, "-------------------------->feedback menu clicked");
                // Connectivity is checked before validation, so when offline the snackbar appears
                // and the field's error state is left unchanged.
                if (!Util.isInternetConnected()) {
                    Snackbar.make(coordinatorLayout, "Please check your internet connection", Snackbar.LENGTH_SHORT).show();
                    break;
                }
                if (validate()) {
                    sendFeedback();
                }
                break;
        }
        return true;
    }

    private boolean validate() {
        // Only the message is mandatory. TextUtils.isEmpty checks only for zero length, so a
        // message made of spaces passes.
        if (TextUtils.isEmpty(textFeedback.getText().toString())) {
            Log.i(TAG, "----------------->manditary field is empty");
            textInputFeedbackContainer.setErrorEnabled(true);
            textInputFeedbackContainer.setError("Must not be empty");
            return false;
        } else {
            // Clears an error left by an earlier failed attempt once the message is filled in.
            textInputFeedbackContainer.setErrorEnabled(false);
        }
        // The values are captured here instead of in sendFeedback, so the request carries what the
        // fields held when validation passed.
        subject = textSubject.getText().toString();
        email = textEmail.getText().toString();
        feedbackMessage = textFeedback.getText().toString();
        return true;
    }

    private void sendFeedback() {
        JSONObject body = new JSONObject();
        // Empty optional fields are left out of the body instead of being sent as empty strings.
        // For example, an empty subject with an email filled in gives a body with only the email
        // and message keys.
        if (!TextUtils.isEmpty(subject))
            Util.putInJSON(body, Constants.Keys.Server.FEEDBACK_SUBJECT, subject);
        if (!TextUtils.isEmpty(email))
            Util.putInJSON(body, Constants.Keys.Server.FEEDBACK_EMAIL, email);
        // sendFeedback is called only after validate has set a non-empty message, so this branch
        // always runs there.
        if (!TextUtils.isEmpty(feedbackMessage)) {
            Util.putInJSON(body, Constants.Keys.Server.FEEDBACK_MESSAGE, feedbackMessage);
            NetDataPost netDataPost = new NetDataPost();
            netDataPost.setURL(URLS.FEEDBACK);
            netDataPost.setJSONBody(body);
            // Logs the user id value taken from the request's headers.
            Log.i(TAG, "----------------------->sending feedback: header "
                    + netDataPost.getHeaders().get(KeyValues.KEY_USER_ID));
            // Shown just before the request starts. onResponse, onErrorResponse and
            // onResponseMessage each hide it, and onResponseCode hides it only for 400.
            progressView.setVisibility(View.VISIBLE);
            myNetUtil.request(netDataPost, new MyNetCallbacks() {
                @Override
                public void onResponse(String s) {
                    progressView.setVisibility(View.GONE);
                }

                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    progressView.setVisibility(View.GONE);
                    // Error handling: a missing connection shows the connectivity message, and a
                    // null networkResponse or a status of 500 or above shows the retry message.
                    // Any other status, for example 404, shows nothing beyond hiding the progress
                    // view.
                    if (volleyError instanceof NoConnectionError) {
                        Snackbar.make(coordinatorLayout, "Please check your internet connection", Snackbar.LENGTH_SHORT).show();
                    } else if (volleyError.networkResponse == null || volleyError.networkResponse.statusCode >= 500) {
                        Snackbar.make(coordinatorLayout, "Unable to send feedback, please try again", Snackbar.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onResponseMessage(ResponseMessage responseMessage) {
                    progressView.setVisibility(View.GONE);
                    // On success the activity finishes only when the snackbar is dismissed, so the
                    // user sees the confirmation first.
                    if (responseMessage != null && responseMessage.isSuccess()) {
                        Snackbar snackbar = Snackbar.make(coordinatorLayout, "Feedback Sent Successfully", Snackbar.LENGTH_SHORT);
                        snackbar.addCallback(new BaseTransientBottomBar.BaseCallback<Snackbar>() {
                            @Override
                            public void onDismissed(Snackbar transientBottomBar, int event) {
                                finish();
                                super.onDismissed(transientBottomBar, event);
                            }
                        });
                        snackbar.show();
                    } else if (responseMessage != null) {
                        Snackbar.make(coordinatorLayout, responseMessage.getMessage(), Snackbar.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onResponseCode(int responseCode) {
                    // Only status 400 is handled here. The work is posted to a Handler on the main
                    // looper so the view and snackbar are changed on the UI thread, whichever
                    // thread calls onResponseCode.
                    if (responseCode == 400) {
                        Handler mainHandler = new Handler(getMainLooper());

                        Runnable myRunnable = new Runnable() {
                            @Override
                            public void run() {
                                progressView.setVisibility(View.GONE);
                                Snackbar.make(coordinatorLayout, "Error in form data", Snackbar.LENGTH_SHORT).show();
                            }
                        };
                        mainHandler.post(myRunnable);
                    }
                }
            });
        }
    }
}
