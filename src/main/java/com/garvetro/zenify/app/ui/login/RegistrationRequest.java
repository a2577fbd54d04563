/*
 * Gson-serialised body for the profile edit call, mapping each field to the JSON key in its
 * annotation.
 */
package com.garvetro.zenify.app.ui.login;

import com.google.gson.annotations.SerializedName;

/**
 * Used for profile update
 */
public class RegistrationRequest {

  @SerializedName("id")
  private int _id;
  @SerializedName("password")
  private String password;
  @SerializedName("facebook_id")
  private String facebookId;
  @SerializedName("device_type")
  private int deviceType;
  @SerializedName("app_version")
  private int appVersion;

  public RegistrationRequest(int id, String password, int appVersion) {
    this._id = id;
    this.password = password;
    // Only the id, password and version vary; facebook_id is always empty and device_type always
    // 1.
    facebookId = "";
    deviceType = 1;
    this.appVersion = appVersion;
  }
}
