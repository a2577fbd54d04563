/*
 * Gives Gson the full generic type needed to read stored patterns back from preferences.
 */
package com.garvetro.zenify.app.data.notifications;

import android.util.SparseArray;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

final class PatternsTypeToken extends TypeToken<SparseArray<ArrayList<Boolean>>> {}
