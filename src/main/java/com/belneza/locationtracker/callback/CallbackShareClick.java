/*
 * Callback for a click on the share action.
 */
package com.belneza.locationtracker.callback;

public interface CallbackShareClick {
    void onShareClick();
}
