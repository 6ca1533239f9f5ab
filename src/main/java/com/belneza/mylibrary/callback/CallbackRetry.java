package com.belneza.mylibrary.callback;

/**
 * get callbacks from activity
 */
public interface CallbackRetry {
    // called when clicked on retry button
    public void onRetryClick();
}
