package com.sromku.simple.fb.listeners;

/**
 * Stand-in for the publish listener of the Facebook sharing library, which cannot be had here:
 * completed, exception and failure callbacks, to be overridden.
 */
public class OnPublishListener {

    public void onComplete(String postId) {
    }

    public void onException(Throwable throwable) {
    }

    public void onFail(String reason) {
    }
}
