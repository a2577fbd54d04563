/*
 * Keeps only the name; caption, description, picture and link setters ignore their arguments.
 */
package com.sromku.simple.fb.entities;

/**
 * Stand-in for a feed post of the Facebook sharing library, which cannot be had here.
 */
public class Feed {

    public final String name;

    Feed(String name) {
        this.name = name;
    }

    public static class Builder {

        private String name;

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setCaption(String caption) {
            return this;
        }

        public Builder setDescription(String description) {
            return this;
        }

        public Builder setPicture(String picture) {
            return this;
        }

        public Builder setLink(String link) {
            return this;
        }

        public Feed build() {
            return new Feed(name);
        }
    }
}
