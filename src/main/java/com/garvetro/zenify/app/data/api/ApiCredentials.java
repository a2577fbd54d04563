/*
 * Model whose key is read by Gson from the JSON field secret_key.
 */
package com.garvetro.zenify.app.data.api;

import com.google.gson.annotations.SerializedName;

public class ApiCredentials {

    @SerializedName("secret_key")
    private String key;

    public String getKey() {
        return key;
    }
}
