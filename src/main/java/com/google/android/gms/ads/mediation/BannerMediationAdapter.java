package com.google.android.gms.ads.mediation;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.google.android.gms.ads.AdSize;

/**
 * <p>Adapter that requests a banner ad and provides the view showing it.</p>
 */
public interface BannerMediationAdapter extends MediationAdapter {

  /**
   * <p>Requests a banner ad; the outcome is reported to the listener.</p>
   *
   * @param serverParams server parameters
   * @param size the size of the banner
   * @param clientParams client parameters
   */
  void requestBannerAd(Context context, BannerAdListener listener,
                       Bundle serverParams, AdSize size, TargetingInfo targeting,
                       Bundle clientParams);
  
  /**
   * Returns the view showing the banner; requestBannerAd itself returns nothing, and its outcome
   * arrives only through the BannerAdListener passed to it.
   */
  View getBannerView();

}
