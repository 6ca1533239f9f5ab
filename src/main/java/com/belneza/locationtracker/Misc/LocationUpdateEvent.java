/*
 * Immutable carrier of one location text message, fixed when the object is built.
 */
package com.belneza.locationtracker.Misc;

public class LocationUpdateEvent {

    public final String locationMessage;

    public LocationUpdateEvent(String locationMessage) {
        this.locationMessage = locationMessage;
    }
}
