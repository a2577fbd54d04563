package com.facebook;

/**
 * Stand-in for the Facebook SDK's cancellation error, which cannot be had here.
 */
public class FacebookOperationCanceledException extends FacebookException {

    public FacebookOperationCanceledException(String message) {
        super(message);
    }
}
