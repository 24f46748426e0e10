/*
 * Permission-name string constants: the system flashlight permission and an app-scoped JPush
 * message permission.
 */
package com.soldaria.estudy;

public final class Manifest {

    public static final class permission {
        public static final String FLASHLIGHT = "android.permission.FLASHLIGHT";
        public static final String JPUSH_MESSAGE = "com.soldaria.estudy.permission.JPUSH_MESSAGE";
    }
}
