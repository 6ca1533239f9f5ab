/*
 * Callback that returns a service status string for an enabled track.
 */
package com.belneza.locationtracker.callback;

public interface CallbackTrackEnabled {
    String onTrackEnabledGetServiceStatus();
}
