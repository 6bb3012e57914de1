/*
 * Holds the name of the app's custom message permission as a constant string.
 */
package com.rentavel;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String JPUSH_MESSAGE="com.rentavel.permission.JPUSH_MESSAGE";
    }
}
