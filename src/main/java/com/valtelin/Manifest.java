package com.valtelin;

/**
 * Holds the name of the permission for receiving C2DM messages.
 */
public final class Manifest {
    public static final class permission {
        /**
         * Permission for receiving C2DM messages.
         */
        public static final java.lang.String C2D_MESSAGE="com.valtelin.permission.C2D_MESSAGE";
    }
}
