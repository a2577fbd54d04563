/*
 * Supplies Gson the type used when reading task positions back from preferences.
 */
package com.garvetro.zenify.app.data.notifications;

import android.util.SparseIntArray;

import com.google.gson.reflect.TypeToken;

final class PositionsTypeToken extends TypeToken<SparseIntArray> {}
