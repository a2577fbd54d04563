package com.google.android.gms.ads.mediation;

import android.location.Location;

import java.util.Date;
import java.util.Set;

/**
 * <p>Targeting information about the user that is passed along with an ad
 * request.</p>
 */
public interface TargetingInfo {

  /**
   * @return the Location of the user
   */
  Location getLocation();

  /**
   * @return {@link java.util.Date} representing the user's birthday
   */
  Date getBirthday();

  /**
   * @return the gender of the user
   */
  int getGender();

  /**
   * @return the set of keywords of the ad request
   */
  Set<String> getKeywords();

  /**
   * @return whether the ad request was flagged for testing
   */
  boolean isTestDevice();
}
