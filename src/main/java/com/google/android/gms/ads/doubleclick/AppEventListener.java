package com.google.android.gms.ads.doubleclick;

/**
 * <p>Listens for app events sent from an ad.</p>
 */
public interface AppEventListener {

  /**
   * @param name name of the app event.
   * @param info info sent with the app event.
   */
  void onAppEvent(String name, String info);
}
