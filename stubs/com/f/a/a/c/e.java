package com.f.a.a.c;

/**
 * Stand-in for the publish listener of the Facebook sharing library, which cannot be had here:
 * completed, exception and failure callbacks, to be overridden.
 */
public class e {

    public void ag(Object result) {
    }

    public void i(Throwable throwable) {
    }

    public void cr(String reason) {
    }
}
