/*
 * Plain data holder for one language: Gson fills the id, name and code from the JSON keys of the
 * same names, or the three-argument constructor sets them directly.
 */
package com.garvetro.zenify.app.data.texts;

import com.google.gson.annotations.SerializedName;

public class Language {

    @SerializedName("id")
    private int _id;

    @SerializedName("name")
    private String name;

    @SerializedName("code")
    private String code;

    /**
     * Stays -1 unless the JSON carries a version key, so a missing version compares lower than any
     * non-negative one.
     */
    private int version = -1;

    public Language() {

    }

    public Language(int languageId, String name, String code) {
        this._id = languageId;
        this.name = name;
        this.code = code;
    }

    public int get_id() {
        return _id;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    public int getVersion() {
        return version;
    }
}
