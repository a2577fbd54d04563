package com.google.android.gms.ads.mediation.base;

/**
 * Stand-in for an ad library type, which cannot be had here; nothing in the app uses its members.
 */
public class TargetingData {
}
