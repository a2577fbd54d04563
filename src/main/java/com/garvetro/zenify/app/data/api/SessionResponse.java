/*
 * Response that adds the user id from the JSON field m_user and a check for code 444.
 */
package com.garvetro.zenify.app.data.api;

import com.google.gson.annotations.SerializedName;

public class SessionResponse extends ApiResponse{

    @SerializedName("m_user")
    private int userId;

    public boolean isForbidden(){
        return code == 444;
    }

    public int getUserId(){
        return userId;
    }
}
