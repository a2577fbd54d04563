/*
 * Handles the server's reply to a level download made without a prior sync. On success the levels
 * are cached on the manager and saved in the background, and then an ApiSaveLevelsCallback
 * downloads their files and reports them. On failure the listener receives the Retrofit error.
 */
package com.garvetro.zenify.app.data.notifications;

import android.content.Context;

import com.garvetro.zenify.app.data.models.Level;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

class ApiLevelsCallback implements Callback<ArrayList<Level>> {
    final TaskManager manager;
    final Context context;
    final LevelsListener listener;

    ApiLevelsCallback(TaskManager manager, Context context, LevelsListener listener) {
        this.manager = manager;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void success(ArrayList<Level> levels, Response response) {
        manager.levels = levels;

        // Without a context nothing is saved, no files are downloaded and the listener never hears
        // of the success.
        if (context != null) {

            TaskManager.saveLevelsAsync(levels, context, new ApiSaveLevelsCallback(this, levels));
        }
    }

    @Override
    public void failure(RetrofitError error) {
        if (listener != null)
            listener.onLevelsError(error);
    }
}
