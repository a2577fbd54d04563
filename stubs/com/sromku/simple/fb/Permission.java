package com.sromku.simple.fb;

/**
 * Stand-in for the permissions of the Facebook sharing library, which cannot be had here.
 */
public enum Permission {
    /**
     * Only three of the library's permissions are defined here.
     */
    EMAIL, PUBLISH_ACTION, PUBLIC_PROFILE
}
