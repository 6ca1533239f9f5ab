/*
 * Base activity that manages a shared screen frame: a fragment container, a progress wheel with
 * message, an error or info text line, a no-internet view that doubles as a retry button, and an
 * optional toolbar. A subclass sets its layout, calls initBaseViews to bind those views, then
 * swaps fragments in with switchContent, which records the current fragment in mContent. Network
 * callers bracket each request with requestSent and responseGot, so the wheel stays up while any
 * request is outstanding. A tap on the no-internet view reaches the current fragment, if it is a
 * MyFragment, and then the CallbackRetry.
 */
package com.belneza.mylibrary.activity;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.belneza.mylibrary.R;
import com.belneza.mylibrary.callback.CallbackRetry;
import com.belneza.mylibrary.fragment.MyFragment;
import com.belneza.mylibrary.utils.Util;

public class ActivityBase extends AppCompatActivity {

    /**
     * Application context assigned in onCreate; it is null before that, and getContactsPermission
     * depends on it.
     */
    public Context mContext;

    private View mProgressView;

    private CallbackRetry mCallbackRetry;

    private TextView mTextViewErrorMessage, mProgressViewMessage;

    private View mViewNoInternet;

    /**
     * Fragment last passed to switchContent, null until the first call; the retry listener checks
     * its type.
     */
    private Fragment mContent;

    private View mContentHolder;

    private Toolbar mToolbar;

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // With no retry callback set, a tap does nothing, even when the current fragment is a
            // MyFragment.
            if (mCallbackRetry != null) {
                if (mContent != null && mContent instanceof MyFragment) {
                    ((MyFragment) mContent).onRetryInternetClick();
                }
                mCallbackRetry.onRetryClick();
            }
        }
    };
    /**
     * Request code that ties onRequestPermissionsResult to the request made in
     * getContactsPermission.
     */
    private static final int MY_PERMISSIONS_REQUEST = 91;

    public void setCallbackRetry(CallbackRetry callbackRetry) {
        mCallbackRetry = callbackRetry;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getApplicationContext();
    }

    /**
     * Collapses the app bar without animation, then sets its visibility from show; it does nothing
     * when the layout has no app_bar_layout.
     */
    public void showAppBarLayout(boolean show) {
        if (findViewById(R.id.app_bar_layout) != null) {
            AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.app_bar_layout);
            appBarLayout.setExpanded(false, false);
            appBarLayout.setVisibility(View.GONE);
            findViewById(R.id.app_bar_layout).setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Call after setContentView. Every view except no_internet may be missing, because its
     * listener is set without a null check. The toolbar becomes the action bar only if present,
     * and the method ends with the progress wheel hidden.
     */
    public void initBaseViews() {

        mContentHolder = findViewById(R.id.content_holder);
        mProgressViewMessage = (TextView) findViewById(R.id.progress_message);
        mTextViewErrorMessage = (TextView) findViewById(R.id.error_message);
        mProgressView = findViewById(R.id.progress_wheel);
        mViewNoInternet = findViewById(R.id.no_internet);
        mViewNoInternet.setOnClickListener(mOnClickListener);

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        if(mToolbar != null){
            setSupportActionBar(mToolbar);
        }
        showProgress(false);
    }

    public Toolbar getToolbar() {
        return mToolbar;
    }

    /**
     * Moves the parent view below a visible action bar by setting a top margin, or clears the
     * margin when there is no visible bar. The cast requires the parent's layout params to be
     * AppBarLayout.LayoutParams, otherwise a ClassCastException is thrown.
     */
    public void updateTopPadding() {

        ActionBar actionBar = getSupportActionBar();

        View parent = findViewById(R.id.parent);

        if (actionBar != null && actionBar.isShowing()) {
            if (parent != null) {
                AppBarLayout.LayoutParams layoutParams = (AppBarLayout.LayoutParams) parent.getLayoutParams();
                // Fallback height: 54 dp through Util.dpToPx. It is replaced by the theme's
                // actionBarSize converted with the display metrics whenever that attribute
                // resolves.
                int px = Util.dpToPx(54);
                TypedValue tv = new TypedValue();
                if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
                    px = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
                }

                layoutParams.setMargins(0, px, 0, 0);
                parent.setLayoutParams(layoutParams);
            }
        } else {
            if (parent != null) {
                // Only this branch resets padding; the visible-bar branch leaves padding as it is.
                parent.setPadding(0, 0, 0, 0);
                AppBarLayout.LayoutParams layoutParams = (AppBarLayout.LayoutParams) parent.getLayoutParams();
                layoutParams.setMargins(0, 0, 0, 0);
                parent.setLayoutParams(layoutParams);
            }
        }
    }

    public Fragment getAttachedFragment() {
        return this.mContent;
    }

    public View getContentHolder() {
        return mContentHolder;
    }

    @Override
    public void setTitle(int resId) {
        // With no action bar the title is silently dropped, so set titles after initBaseViews has
        // installed the toolbar.
        if (getSupportActionBar() != null)
            getSupportActionBar().setTitle(resId);
    }

    public void setTitle(String title) {
        if (getSupportActionBar() != null)
            getSupportActionBar().setTitle(title);
    }

    public void switchContent(Fragment fragment, int title) {
        mContent = fragment;
        setTitle(title);
        showNoInternet(false);
        // replace removes whatever fragment is in R.id.container. commit is applied asynchronously
        // and throws IllegalStateException once the activity state has been saved.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, mContent).commit();
    }

    /**
     * Unlike the other overloads, this one leaves the no-internet view's visibility unchanged.
     */
    public void switchContent(Fragment fragment, String title) {
        mContent = fragment;
        setTitle(title);
        getSupportFragmentManager().beginTransaction().replace(R.id.container, mContent).commit();
    }

    public void switchContent(Fragment fragment, boolean noInternet) {
        // Changes only the visibility of the error text, then the plain overload sets the app name
        // as title and hides the no-internet view.
        showErrorMessage(noInternet);
        switchContent(fragment);
    }


    public void switchContent(Fragment fragment) {
        mContent = fragment;
        setTitle(R.string.app_name);
        showNoInternet(false);
        getSupportFragmentManager().beginTransaction().replace(R.id.container, mContent).commit();
    }

    public void setProgressViewMessage(String text) {
        if (mProgressViewMessage != null) {
            mProgressViewMessage.setText(text);
        }
    }

    public void setProgressViewMessage(int text) {
        if (mProgressViewMessage != null) {
            mProgressViewMessage.setText(text);
        }
    }

    /**
     * The text is shown both inline in the info color and as a toast; if the message view is
     * missing, no toast appears either.
     */
    public void setInfoMessage(int res) {
        if (mTextViewErrorMessage != null) {
            mTextViewErrorMessage.setTextColor(getResources().getColor(R.color.color_info_message));
            mTextViewErrorMessage.setText(res);
            showToastMessage(res);
            mTextViewErrorMessage.setVisibility(View.VISIBLE);
        }
    }

    public void setInfoMessage(String res) {
        if (mTextViewErrorMessage != null) {
            mTextViewErrorMessage.setTextColor(getResources().getColor(R.color.color_info_message));
            mTextViewErrorMessage.setText(res);
            showToastMessage(res);
            mTextViewErrorMessage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same flow as setInfoMessage, in the error color.
     */
    public void setErrorMessage(int res) {
        if (mTextViewErrorMessage != null) {
            mTextViewErrorMessage.setTextColor(getResources().getColor(R.color.color_error_message));
            mTextViewErrorMessage.setText(res);
            showToastMessage(res);
            mTextViewErrorMessage.setVisibility(View.VISIBLE);
        }
    }

    public void setErrorMessage(String res) {
        if (mTextViewErrorMessage != null) {
            mTextViewErrorMessage.setTextColor(getResources().getColor(R.color.color_error_message));
            mTextViewErrorMessage.setText(res);
            showToastMessage(res);
            mTextViewErrorMessage.setVisibility(View.VISIBLE);
        }
    }

    public void showToastMessage(int res) {
        Util.toast(res);
    }

    public void showToastMessage(String res) {
        Util.toast(res);
    }

    public void showMessage(boolean bool) {
        if (mTextViewErrorMessage != null) {
            mTextViewErrorMessage.setVisibility(bool ? View.VISIBLE : View.GONE);
        }
    }

    public void clearMessage() {
        if (mTextViewErrorMessage != null) {
            mTextViewErrorMessage.setText("");
            mTextViewErrorMessage.setVisibility(View.GONE);
        }
    }

    /**
     * Turning progress on also hides the message line. Turning it off does not bring the message
     * back.
     */
    public void showProgress(boolean bool) {
        if (mProgressView != null) {
            if (bool) {
                showMessage(false);
            }
            mProgressView.setVisibility(bool ? View.VISIBLE : View.GONE);
        }
    }

    public void showNoInternet(boolean bool) {

        if (mViewNoInternet != null) {
            mViewNoInternet.setVisibility(bool ? View.VISIBLE : View.GONE);
        }
    }

    public void showErrorMessage(boolean bool) {
        // Toggles visibility only; text and color stay as they were.
        showMessage(bool);
    }


    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's home/up button closes the activity.
            case android.R.id.home:
                finish();
                return true;

        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Number of requests still awaiting a response; the progress wheel shows whenever it is not
     * zero.
     */
    int mRequestCount = 0;

    public void requestSent() {
        mRequestCount++;
        updateProgress();
    }

    /**
     * Must be paired one-to-one with requestSent. Example: two sends then one response leaves the
     * count at 1, so the wheel stays visible until the second response.
     */
    public void responseGot() {
        mRequestCount--;
        updateProgress();
    }

    public void updateProgress() {
        if (mRequestCount == 0) {
            showProgress(false);
        } else {
            showProgress(true);
        }
    }


    /**
     * Returns true only if READ_CONTACTS is already granted. Otherwise it starts a request and
     * returns false at once, because the user's answer arrives later in
     * onRequestPermissionsResult.
     */
    public boolean getContactsPermission() {
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED)
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS}, MY_PERMISSIONS_REQUEST);

            return false;
        }

        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {

            case MY_PERMISSIONS_REQUEST:{
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                }
            }
        }
    }
}
