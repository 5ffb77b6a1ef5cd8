/*
 * Holds the app's custom permission name as a constant for lookup from code.
 */
package com.zallalio.plankchallenge;

public final class Manifest {
    
    public static final class permission {
        public static final String C2D_MESSAGE="com.zallalio.plankchallenge.permission.C2D_MESSAGE";
    }
}
