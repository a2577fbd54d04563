/*
 * Gives Gson the full generic type used when writing patterns to preferences.
 */
package com.garvetro.zenify.app.data.notifications;

import android.util.SparseArray;

import com.google.gson.reflect.TypeToken;

final class PatternsSaveTypeToken extends TypeToken<SparseArray<Boolean[]>> {}
