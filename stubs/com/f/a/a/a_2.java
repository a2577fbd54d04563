package com.f.a.a;

/**
 * Stand-in for the permissions of the Facebook sharing library, which cannot be had here.
 */
public enum a_2 {
    EMAIL, PUBLISH_ACTION, PUBLIC_PROFILE
}
