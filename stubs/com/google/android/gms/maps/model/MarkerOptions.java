/*
 * Stand-in for Google Maps' MarkerOptions.
 */
package com.google.android.gms.maps.model;

public final class MarkerOptions {

    private LatLng mPosition;

    public MarkerOptions position(LatLng position) {
        mPosition = position;
        return this;
    }

    /**
     * The title is ignored in this stub.
     */
    public MarkerOptions title(String title) {
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        return this;
    }

    public LatLng getPosition() {
        return mPosition;
    }
}
