package com.f.a.a.b;

/**
 * Stand-in for a feed post of the Facebook sharing library, which cannot be had here.
 */
public class a_2 {

    public final String name;
    public final String caption;
    public final String description;
    public final String picture;
    public final String link;

    a_2(String name, String caption, String description, String picture, String link) {
        this.name = name;
        this.caption = caption;
        this.description = description;
        this.picture = picture;
        this.link = link;
    }
}
