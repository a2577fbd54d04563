package com.f.a.a.b;

/**
 * Stand-in for a feed post of the Facebook sharing library, which cannot be had here.
 */
public class a_2 {

    public final String name;

    a_2(String name) {
        this.name = name;
    }
}
