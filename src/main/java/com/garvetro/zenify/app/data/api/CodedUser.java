/*
 * User model with an extra JSON code field; isCreated is true only when that code is exactly 201.
 */
package com.garvetro.zenify.app.data.api;

import com.google.gson.annotations.SerializedName;
import com.garvetro.zenify.app.data.User;

public class CodedUser extends User {

    @SerializedName("code")
    private int code; //201 if created

    public boolean isCreated(){
        return code == 201;
    }
}
