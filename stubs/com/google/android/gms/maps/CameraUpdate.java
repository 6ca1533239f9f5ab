/*
 * Stand-in for Google Maps' CameraUpdate: a new camera position, or a new zoom at the same
 * target.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {

    private final CameraPosition mPosition;
    private final float mZoom;

    CameraUpdate(CameraPosition position, float zoom) {
        mPosition = position;
        mZoom = zoom;
    }

    CameraPosition apply(CameraPosition camera) {
        return mPosition != null ? mPosition : new CameraPosition(camera.target, mZoom);
    }
}
