/*
 * Holds the string name of a custom permission for the Baidu location service.
 */
package com.beldeza;

public final class Manifest {
    public static final class permission {
        public static final String BAIDU_LOCATION_SERVICE="android.permission.BAIDU_LOCATION_SERVICE";
    }
}
