/*
 * Callbacks a banner mediation adapter uses to report its load result and user interactions; every
 * callback passes back the reporting adapter itself.
 */
package com.google.android.gms.ads.mediation;

public interface BannerAdListener {

  void onAdLoaded(BannerMediationAdapter adapter);

  void onAdFailedToLoad(BannerMediationAdapter adapter, int errorCode);

  void onAdOpened(BannerMediationAdapter adapter);

  void onAdClosed(BannerMediationAdapter adapter);

  void onAdLeftApplication(BannerMediationAdapter adapter);

  void onAdClicked(BannerMediationAdapter adapter);
}
