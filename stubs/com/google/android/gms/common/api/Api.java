/*
 * Stand-in for Google Play services' Api: see GoogleApiClient.
 */
package com.google.android.gms.common.api;

public final class Api {
}
