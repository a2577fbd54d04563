/*
 * Carries the generic ArrayList<Language> type so Gson can rebuild the stored list.
 */
package com.garvetro.zenify.app.data.texts;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

final class LanguagesTypeToken extends TypeToken<ArrayList<Language>> {
}
