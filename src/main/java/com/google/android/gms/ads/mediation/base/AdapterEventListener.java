/*
 * Receives adapter events as markers; isEventSupported checks an event's class name.
 */
package com.google.android.gms.ads.mediation.base;

public interface AdapterEventListener {
  boolean isEventSupported(String eventClass);

  void onAdapterEvent(MediationMarker event);
}
