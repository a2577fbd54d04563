package com.f.a.a;

/**
 * Stand-in for the configuration builder of the Facebook sharing library, which cannot be had
 * here: it keeps the application id, namespace and permissions it is given.
 */
public class g {

    String appId;
    String namespace;
    a_2[] permissions = new a_2[0];

    public g cj(String appId) {
        this.appId = appId;
        return this;
    }

    public g ck(String namespace) {
        this.namespace = namespace;
        return this;
    }

    public g a(a_2[] permissions) {
        this.permissions = permissions;
        return this;
    }

    public g yd() {
        return this;
    }
}
