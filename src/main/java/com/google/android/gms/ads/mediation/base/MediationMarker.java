/*
 * Empty marker type, with no methods, for events passed to onAdapterEvent.
 */
package com.google.android.gms.ads.mediation.base;

public interface MediationMarker {}
