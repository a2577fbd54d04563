/*
 * Base response holding a numeric status code that subclasses and callers check against fixed
 * values.
 */
package com.garvetro.zenify.app.data.api;

public class ApiResponse {

    protected int code;

    public boolean isCreated(){
        return code == 201;
    }

    public boolean isRejected(){
        return code == 333;
    }
}
