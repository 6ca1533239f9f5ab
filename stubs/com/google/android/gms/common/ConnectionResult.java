/*
 * Stand-in for Google Play services' ConnectionResult: see GoogleApiClient, whose stand-in
 * always connects.
 */
package com.google.android.gms.common;

public class ConnectionResult {
}
