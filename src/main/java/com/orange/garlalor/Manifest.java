/*
 * Holds the app's custom permission name as a compile-time constant.
 */
package com.orange.garlalor;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String JPUSH_MESSAGE="com.orange.garlalor.permission.JPUSH_MESSAGE";
    }
}
