/*
 * Callback for a click that starts a new track.
 */
package com.belneza.locationtracker.callback;

public interface CallbackNewTrackClick {
    void onNewTrackClicked();
}
