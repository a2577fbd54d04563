package com.f.a.a;

/**
 * Stand-in for the configuration builder of the Facebook sharing library, which cannot be had
 * here: it keeps the application id it is given.
 */
public class g {

    String appId;

    public g cj(String appId) {
        this.appId = appId;
        return this;
    }

    public g ck(String namespace) {
        return this;
    }

    public g a(a_2[] permissions) {
        return this;
    }

    public g yd() {
        return this;
    }
}
