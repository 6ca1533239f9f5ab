package com.belneza.mylibrary.fragment;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.android.volley.NoConnectionError;
import com.android.volley.VolleyError;
import com.belneza.mylibrary.R;
import com.belneza.mylibrary.activity.ActivityBase;
import com.belneza.mylibrary.data.ResponseMessage;
import com.belneza.mylibrary.utils.Util;

/**
 * base class of all fragments in library
 */
public class MyFragment extends Fragment {

    /**
     * Set in onAttach and null until the fragment is first attached.
     */
    protected Context mContext;
    /**
     * Number of requests still in flight. It drives the shared progress overlay in updateProgress.
     */
    private int mRequestCount;

    /***
     * default constructor
     */
    public MyFragment() {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    /**
     * finish associated activity
     */
    public void finishActivity() {
        if (!isNullActivity()) {
            getActivity().finish();
        }
    }

    /**
     * Checks is getActivity is null or not
     *
     * @return boolean
     */
    public boolean isNullActivity() {
        return getActivity() == null;
    }

    /**
     * shows progressbar at overlay of fragment
     *
     * @param show : boolean : if true progressbar will be shown otherwise removed
     */
    public void showProgress(boolean show) {
        // Does nothing while detached. When attached, it also hides the keyboard for this
        // fragment's view.
        if (!isNullActivity()){
            if(getActivity() instanceof ActivityBase) {
                ((ActivityBase) getActivity()).showProgress(show);
            }
            Util.hideKeyBoard(mContext, getView());
        }
    }

    /**
     * sets title of activity on which fragments are added
     *
     * @param titleResID : resourceID of text
     */
    public void setActionBarTitle(int titleResID) {
        if (!isNullActivity() && getActivity() instanceof ActivityBase) {
            ((ActivityBase) getActivity()).setTitle(titleResID);
        }
    }

    /**
     * sets title of activity on which fragments are added
     *
     * @param title : String
     */
    public void setActionBarTitle(String title) {
        if (!isNullActivity() && getActivity() instanceof ActivityBase) {
            ((ActivityBase) getActivity()).setTitle(title);
        }
    }

    /**
     * sets error message and shows the error view
     *
     * @param errorTextResID : resource id of text to be displayed
     */
    public void setErrorMessage(int errorTextResID) {
        // The toast is shown even when there is no activity, unlike the banner below.
        Util.toast(errorTextResID);
        if (!isNullActivity() && getActivity() instanceof ActivityBase) {
            ((ActivityBase) getActivity()).setErrorMessage(errorTextResID);
        }
    }

    /**
     * sets error message and shows the error view
     *
     * @param error : String to show
     */
    public void setErrorMessage(String error) {
        if (!isNullActivity() && getActivity() instanceof ActivityBase) {
            ((ActivityBase) getActivity()).setErrorMessage(error);
        }
    }


    /**
     * sets info message and shows the info view
     *
     * @param errorTextResID : resource id of text to be displayed
     */
    public void setInfoMessage(int errorTextResID) {
        if (!isNullActivity() && getActivity() instanceof ActivityBase) {
            ((ActivityBase) getActivity()).setInfoMessage(errorTextResID);
        }
    }

    /**
     * sets info message and shows the info view
     *
     * @param error : String to show
     */
    public void setInfoMessage(String error) {
        if (!isNullActivity() && getActivity() instanceof ActivityBase) {
            ((ActivityBase) getActivity()).setInfoMessage(error);
        }
    }

    /**
     * shows or removes error view on screen
     *
     * @param show : true to show error view
     *             false to remove error view from screen
     */
    public void showErrorMessage(boolean show) {
        if (!isNullActivity() && getActivity() instanceof ActivityBase) {
            ((ActivityBase) getActivity()).showErrorMessage(show);
        }
    }

    public void setProgressMessage(String message) {
        if (!isNullActivity() && getActivity() instanceof ActivityBase) {
            ((ActivityBase) getActivity()).setProgressViewMessage(message);
        }
    }

    public void setProgressMessage(int messageID) {
        if (!isNullActivity() && getActivity() instanceof ActivityBase) {
            ((ActivityBase) getActivity()).setProgressViewMessage(messageID);
        }

    }

    /**
     * shows no internet connectivity error message
     */
    public void showNoInternetErrorMessage() {
        // Shows the same message as handleVolleyError for a NoConnectionError.
        setErrorMessage(R.string.network_error);
    }

    /**
     * if requestSent => inc requestCount and shows progressbar
     */
    public void requestSent() {
        // Each requestSent must be paired with one responseGot, or the overlay stays visible or
        // hides too early.
        mRequestCount++;
        updateProgress();
    }

    /**
     * if responseGot => dec requestCount
     * and if requestCount = 0 => removes progressbar
     */
    public void responseGot() {
        mRequestCount--;
        updateProgress();
    }

    /**
     * The overlay is hidden only when the count is back to zero. Any other count, including a
     * negative one, keeps it visible.
     */
    public void updateProgress() {
        if (getActivity() instanceof ActivityBase) {
            if (mRequestCount == 0) {
                ((ActivityBase) getActivity()).showProgress(false);
            } else {
                ((ActivityBase) getActivity()).showProgress(true);
            }
        }
    }

    /**
     * called when user clicked on retry button
     */
    public void onRetryInternetClick() {

    }

    /**
     * shows no internet connection view
     *
     * @param show : false to remove it
     */
    public void showNoInternetView(boolean show) {
        if (getActivity() instanceof ActivityBase) {
            ((ActivityBase) getActivity()).showNoInternet(show);
        }
    }


    /**
     * Needs an attached activity and a view that is attached to a window.
     */
    protected void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    protected void enableKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }


    /**
     * Stops the progress overlay first. A null message means the response could not be parsed and
     * shows a generic retry error. Returns true only when the server reported success.
     */
    public boolean handleResponseMessage(ResponseMessage responseMessage) {
        showProgress(false);
        //responseMessage == null => PLease try again
        boolean isSuccess = false;
        if (responseMessage == null) {
            setErrorMessage(R.string.please_try_again);
        } else if (responseMessage.isSuccess()) {
            setInfoMessage(responseMessage.getMessage());
            isSuccess = true;
        } else {
            setErrorMessage(responseMessage.getMessage());
        }

        return isSuccess;
    }

    public void handleVolleyError(VolleyError error) {

        showProgress(false);
        // Only a missing connection shows a message. Every other error just stops the progress
        // overlay.
        if (error instanceof NoConnectionError) {
            setErrorMessage(R.string.network_error);
        }
    }
}
