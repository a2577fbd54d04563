/*
 * Caches translated UI texts in a static map that is persisted as JSON under texts in texts_prefs.
 * getText reloads the map from preferences whenever it is empty. It returns an empty string for
 * empty or unknown keys, and for a key stored with an empty value it falls back to an Android
 * string resource of the same name.
 */
package com.garvetro.zenify.app.data.texts;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;

import java.util.HashMap;

public class TextResources {

    private static HashMap<String, String> texts = new HashMap<String, String>();

    public static boolean hasTexts(Context context) {
        // Always rereads preferences and replaces the cache before checking it.
        loadTexts(context);
        return texts != null && !texts.isEmpty();
    }

    public static String getText(Context context, String key) {
        if (TextUtils.isEmpty(key)) {
            return "";
        }
        // When nothing is stored, Gson gets an empty string and returns null, which the null check
        // below covers.
        if (texts == null || texts.isEmpty()) {
            loadTexts(context);
        }

        //In case it still is null(could not load string)
        if(texts == null){
            texts = new HashMap<String, String>();
        }

        if (!texts.containsKey(key)) {
            //Unknown key: show nothing instead of the key
            return "";
        } else {
            String value = texts.get(key);
            if (TextUtils.isEmpty(value)) {
                value = resolveTextResource(context, key);
            }
            return value;

        }
    }

    public static void setTexts(Context context, HashMap<String, String> texts) {
        TextResources.texts = texts;
        saveTexts(texts, context);
    }

    private static String resolveTextResource(Context context, String key) {
        String packageName = context.getPackageName();
        int resourceId = context.getResources().getIdentifier(key, "string", packageName);
        // getIdentifier returns 0 when no string resource has that name, which gives an empty
        // text.
        return resourceId == 0 ? "" : context.getString(resourceId);
    }


    public static void saveTexts(HashMap<String, String> texts, Context context) {
        // apply writes in the background, while the in-memory map set by setTexts is already
        // current.
        getPreferences(context).edit().putString("texts", new Gson().toJson(texts)).apply();
    }

    private static void loadTexts(Context context) {
        texts = new Gson().fromJson(getPreferences(context).getString("texts", ""), new TextsTypeToken().getType());
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("texts_prefs", Context.MODE_PRIVATE);
    }

}
