package com.google.android.gms.ads.search;

import com.google.android.gms.internal.AdRequestConstants;

/**
 * <p>The query and display settings of a search ad request.</p>
 */
public final class SearchAdRequest {
  /**
   * Taken from AdRequestConstants rather than defined here, so it changes only there.
   */
  public static final String VERSION = AdRequestConstants.VERSION;

  /**
   * Unset String fields stay null and unset int fields stay 0, so a color of 0 cannot be told
   * apart from an unset one.
   */
  private String query;
  private int anchorTextColor, headerTextColor;
  private String fontFace;
  private int headerTextSize;
  private int locationTextColor;
  private int locationTextSize;
  private int descriptionTextColor;
  /**
   * borderThickness and borderType are plain ints; no unit or range is enforced here.
   */
  private int backgroundColor, borderColor, borderThickness, borderType;
  /**
   * customChannels is one String, not a list; its getter returns it as stored.
   */
  private String customChannels;
  private int callerId;

  /**
   * Returns the AnchorTextColor.
   */
  public int getAnchorTextColor() {
    return anchorTextColor;
  }

  /**
   * Returns the BorderColor.
   */
  public int getBorderColor() {
    return borderColor;
  }

  /**
   * Returns the BorderThickness.
   */
  public int getBorderThickness() {
    return borderThickness;
  }

  /**
   * Returns the BorderType.
   */
  public int getBorderType() {
    return borderType;
  }

  /**
   * Returns the CallerId.
   */
  public int getCallerId() {
    return callerId;
  }

  /**
   * Returns the DescriptionTextColor.
   */
  public int getDescriptionTextColor() {
    return descriptionTextColor;
  }

  /**
   * Returns the HeaderTextColor.
   */
  public int getHeaderTextColor() {
    return headerTextColor;
  }

  /**
   * Returns the FontFace, or null.
   */
  public String getFontFace() {
    return fontFace;
  }

  /**
   * Returns the HeaderTextSize.
   */
  public int getHeaderTextSize() {
    return headerTextSize;
  }

  /**
   * Returns the CustomChannels, or null.
   */
  public String getCustomChannels() {
    return customChannels;
  }

  /**
   * Returns the LocationTextColor.
   */
  public int getLocationTextColor() {
    return locationTextColor;
  }

  /**
   * Returns the LocationTextSize.
   */
  public int getLocationTextSize() {
    return locationTextSize;
  }

  /**
   * Returns the BackgroundColor.
   */
  public int getBackgroundColor() {
    return backgroundColor;
  }

  /**
   * Returns the query, or null.
   */
  public String getQuery() {
    return query;
  }
}
