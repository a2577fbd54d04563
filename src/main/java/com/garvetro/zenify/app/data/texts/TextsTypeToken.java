/*
 * Carries the generic HashMap<String, String> type so Gson can rebuild the stored texts.
 */
package com.garvetro.zenify.app.data.texts;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

final class TextsTypeToken extends TypeToken<HashMap<String, String>> {
}
