/*
 * Exposes the app's custom permission name as a string constant for code to use.
 */
package com.belneza.locationtracker;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.belneza.locationtracker.permission.C2D_MESSAGE";
    }
}
