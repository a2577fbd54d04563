package com.google.android.gms.internal;

/**
 * Stand-in for the ad library's request constants, which cannot be had here.
 */
public final class AdRequestConstants {

    public static final String VERSION = "0";

    private AdRequestConstants() {
    }
}
