package com.facebook;

/**
 * Compile-time constant, so code guarded by it is left out of builds.
 */
public class BuildConfig {
    public static final boolean DEBUG = false;
}
