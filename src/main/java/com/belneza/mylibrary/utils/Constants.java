/*
 * Holds app-wide constants: a release flag and log tags, each built by appending a short suffix to
 * the common TAG prefix.
 */
package com.belneza.mylibrary.utils;

public class Constants {

    public static final boolean RELEASE = true;

    public static final String TAG = "MAPATH";
    public static final String TAG_ACTIVITY = TAG + "Ac:";
    public static final String TAG_FRAGMENT = TAG + "Fr:";
    public static final String TAG_SERVICE = TAG + "Sr:";
    public static final String TAG_ADAPTER = TAG + "Ad:";
    public static final String TAG_NET = TAG + "NET:";
    public static final String TAG_DATA = TAG + "Da:";


}
