/*
 * Supplies Gson the type used when writing task positions to preferences.
 */
package com.garvetro.zenify.app.data.notifications;

import android.util.SparseIntArray;

import com.google.gson.reflect.TypeToken;

final class PositionsSaveTypeToken extends TypeToken<SparseIntArray> {}
