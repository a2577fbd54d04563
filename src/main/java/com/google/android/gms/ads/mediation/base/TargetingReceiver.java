package com.google.android.gms.ads.mediation.base;

/**
 * <p>Objects that need the targeting data should implement this interface.</p>
 *
 */
public interface TargetingReceiver {

  /**
   * <p>Passes targeting data to the receiver.</p>
   *
   * @param targeting the targeting data
   */
  void setTargeting(TargetingData targeting);
}
