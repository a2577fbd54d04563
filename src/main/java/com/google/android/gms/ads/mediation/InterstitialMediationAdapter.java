package com.google.android.gms.ads.mediation;

import android.content.Context;
import android.os.Bundle;

/**
 * <p>Adapter that requests interstitial ads and shows them; the outcome of a
 * request is reported to the {@link InterstitialAdListener}.</p>
 */
public interface InterstitialMediationAdapter extends MediationAdapter {

  /**
   * Requests an interstitial ad; the method returns nothing, so the result arrives only through
   * adListener.
   */
  void requestInterstitialAd(Context context, InterstitialAdListener adListener,
                             Bundle serverParams, TargetingInfo targetingInfo,
                            Bundle clientParameters);
  /**
   * shows the interstitial ad
   */
  void showInterstitial();
}
