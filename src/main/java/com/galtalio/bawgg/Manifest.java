/*
 * Declares the app's C2D_MESSAGE permission name as a compile-time string constant.
 */
package com.galtalio.bawgg;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.galtalio.bawgg.permission.C2D_MESSAGE";
    }
}
