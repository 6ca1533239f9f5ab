/*
 * Stand-in for Google Maps' BitmapDescriptor: see SupportMapFragment; markers are not drawn.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
}
