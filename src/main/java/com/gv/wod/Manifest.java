/*
 * Holds the custom C2D message permission name as a string constant.
 */
package com.gv.wod;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.gv.wod.permission.C2D_MESSAGE";
    }
}
