/*
 * Holds permission-name string constants in a nested class laid out like the platform's
 * Manifest.permission.
 */
package com.valsatra.distributor;

public final class Manifest {
    public static final class permission {
        public static final String MAPS_RECEIVE="com.valsatra.distributor.permission.MAPS_RECEIVE";
        public static final String C2D_MESSAGE = "com.valsatra.distributor.permission.C2D_MESSAGE";
    }
}
