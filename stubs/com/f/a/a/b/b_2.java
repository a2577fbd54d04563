package com.f.a.a.b;

/**
 * Stand-in for the feed builder of the Facebook sharing library, which cannot be had here.
 */
public class b_2 {

    private String name;

    public b_2 cm(String name) {
        this.name = name;
        return this;
    }

    public b_2 cp(String caption) {
        return this;
    }

    public b_2 cq(String description) {
        return this;
    }

    public b_2 co(String picture) {
        return this;
    }

    public b_2 cn(String link) {
        return this;
    }

    public a_2 yi() {
        return new a_2(name);
    }
}
