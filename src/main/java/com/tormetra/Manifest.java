/*
 * Declares one app permission name constant, JPUSH_MESSAGE, under this package.
 */
package com.tormetra;

public final class Manifest {

    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.tormetra.permission.JPUSH_MESSAGE";
    }
}
