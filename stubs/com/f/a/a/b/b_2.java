package com.f.a.a.b;

/**
 * Stand-in for the feed builder of the Facebook sharing library, which cannot be had here.
 */
public class b_2 {

    private String name;
    private String caption;
    private String description;
    private String picture;
    private String link;

    public b_2 cm(String name) {
        this.name = name;
        return this;
    }

    public b_2 cp(String caption) {
        this.caption = caption;
        return this;
    }

    public b_2 cq(String description) {
        this.description = description;
        return this;
    }

    public b_2 co(String picture) {
        this.picture = picture;
        return this;
    }

    public b_2 cn(String link) {
        this.link = link;
        return this;
    }

    public a_2 yi() {
        return new a_2(name, caption, description, picture, link);
    }
}
