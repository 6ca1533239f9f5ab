/*
 * Stand-in for Google Maps' Marker: its state is kept, not drawn (see SupportMapFragment).
 */
package com.google.android.gms.maps.model;

public final class Marker {

    private LatLng mPosition;

    public Marker(LatLng position) {
        mPosition = position;
    }

    public void setVisible(boolean visible) {
    }

    public void setDraggable(boolean draggable) {
    }

    public void setAnchor(float anchorU, float anchorV) {
    }

    public void setPosition(LatLng position) {
        mPosition = position;
    }

    public LatLng getPosition() {
        return mPosition;
    }
}
