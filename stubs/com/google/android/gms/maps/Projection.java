/*
 * Stand-in for Google Maps' Projection: Web Mercator at the camera's zoom, 256 pixels for the
 * world at zoom 0, with the camera's target at screen point (0, 0).
 */
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class Projection {

    private final CameraPosition mCamera;
    private final double mScale;

    Projection(CameraPosition camera) {
        mCamera = camera;
        mScale = 256 * Math.pow(2, camera.zoom);
    }

    public Point toScreenLocation(LatLng location) {
        return new Point((int) Math.round((x(location.longitude) - x(mCamera.target.longitude)) * mScale),
                (int) Math.round((y(location.latitude) - y(mCamera.target.latitude)) * mScale));
    }

    public LatLng fromScreenLocation(Point point) {
        double x = point.x / mScale + x(mCamera.target.longitude);
        double y = point.y / mScale + y(mCamera.target.latitude);
        double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
        // Points past the world's edge give longitudes beyond 180 degrees, since this LatLng does
        // not wrap them.
        return new LatLng(latitude, x * 360 - 180);
    }

    private static double x(double longitude) {
        return (longitude + 180) / 360;
    }

    private static double y(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }
}
