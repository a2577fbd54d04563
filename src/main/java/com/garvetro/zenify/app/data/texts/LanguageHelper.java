/*
 * Keeps the language list and the selected language id in static fields, backed by the
 * language_prefs SharedPreferences file, where the list is stored as JSON under languages and the
 * id as an int under language. getCurrentLanguage is the entry point: while the id is -1 it
 * reloads the list and the stored id, and if no id is stored it picks the language whose code
 * matches the device locale, or id 1. Lookups then scan the list by id and fall back to the
 * built-in English entry when nothing matches.
 */
package com.garvetro.zenify.app.data.texts;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.util.ArrayList;

public class LanguageHelper {

    private static ArrayList<Language> languages = new ArrayList<Language>();
    /**
     * -1 means no language has been chosen or read from preferences yet in this process.
     */
    private static int selectedLanguageId = -1;

    //Returned when the selected language id is not among the loaded languages
    private static Language defaultLanguage = new Language(1, "English", "en");

    /**
     * Reads from preferences only when the cached list is empty, so a list set by setLanguages is
     * returned as is.
     */
    public static ArrayList<Language> getLanguages(Context context) {
        if (languages == null || languages.isEmpty()) {
            languages = loadLanguages(context);
        } 
        return languages;
    }

    /**
     * Replaces the cached list and persists it at once; commit blocks until the write has
     * finished.
     */
    public static void setLanguages(Context context, ArrayList<Language> languages) {
        LanguageHelper.languages = languages;
        save(context);
    }
    
    
    
    private static void save(Context context) {
        getPreferences(context).edit().putString("languages", new Gson().toJson(LanguageHelper.languages)).commit();
    }
    
    private static ArrayList<Language> loadLanguages(Context context) {
        Gson gson = new Gson();
        // With nothing stored, the default is the JSON of an empty list, so the result is an empty
        // list rather than null.
        return gson.fromJson(getPreferences(context).getString("languages", gson.toJson(new ArrayList<Language>())), new LanguagesTypeToken().getType());
    }
    
    
    
    

    public static String getCurrentLanguageCode(Context context) {
        return getCurrentLanguage(context).getCode();
    }

    public static String getCurrentLanguageName(Context context) {
        return getCurrentLanguage(context).getName();
    }

    public static int getCurrentLanguageIndex(Context context) {
        // Looked up first: on the first call it loads the list that indexOf searches.
        Language current = getCurrentLanguage(context);
        return languages.indexOf(current);
    }

    /**
     * The cache is updated immediately, while apply writes the id to disk in the background.
     */
    public static void setCurrentLanguageId(int languageId, Context context) {
        LanguageHelper.selectedLanguageId = languageId;

        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.putInt("language", languageId);
        editor.apply();
    }

    /**
     * Example: a selected id of 3 with list ids 1 and 2 returns the built-in English entry,
     * because no entry matches.
     */
    public static Language getCurrentLanguage(Context context) {
        if (LanguageHelper.selectedLanguageId == -1) {
            initLanguage(context);
        }

        for (Language language : languages) {
            if (language.get_id() == selectedLanguageId) {
                return language;
            }
        }
        return defaultLanguage;
    }

    private static void initLanguage(Context context) {
        languages = loadLanguages(context);
        // A stored -1 and a missing key both mean no choice has been made yet.
        selectedLanguageId = getPreferences(context).getInt("language", -1);
        if (selectedLanguageId == -1) {
            selectDeviceLanguage(context);
        }
    }

    private static void selectDeviceLanguage(Context context) {

        //If languages are not loaded yet
        if (languages == null || languages.isEmpty()) {
            languages = loadLanguages(context);
        }

        // Only the language part of the device locale is compared, so a German locale in any
        // country matches an entry with code de.
        String deviceLanguageCode = context.getResources().getConfiguration().locale.getLanguage();

        Language selectedLanguage = null;
        for (Language language : languages) {
            if (language.getCode().equals(deviceLanguageCode)) {
                selectedLanguage = language;
                break;
            }
        }
        if (selectedLanguage != null) {
            setCurrentLanguageId(selectedLanguage.get_id(), context);
        } else {
            // With no match, id 1 is used, which is also the id of the built-in default language.
            setCurrentLanguageId(1, context);
        }

    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("language_prefs", Context.MODE_PRIVATE);
    }

    /**
     * Returns -1 when the current language is the built-in default or came without a version.
     */
    public static int getCurrentLanguageVersion(Context context) {
        return LanguageHelper.getCurrentLanguage(context).getVersion();
    }
}
