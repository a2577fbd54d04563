package com.facebook;

/**
 * Stand-in for the Facebook SDK session, which cannot be had here: nobody is signed in.
 */
public class Session {

    public static Session getActiveSession() {
        return null;
    }

    public boolean isOpened() {
        return false;
    }
}
