/*
 * Runs TaskManager.saveLevels on a background thread, because it does database work for every
 * level and task. Afterwards onPostExecute calls the completion listener on the main thread, and a
 * null listener just skips that call.
 */
package com.garvetro.zenify.app.data.notifications;

import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;

final class SaveLevelsTask extends AsyncTask<Void, Void, Void> {
    final ArrayList levels;
    final Context context;
    final SaveCompleteListener listener;

    SaveLevelsTask(ArrayList levels, Context context, SaveCompleteListener listener) {
        this.levels = levels;
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected Void doInBackground(Void... params) {
        TaskManager.saveLevels(levels, context);

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        if (listener != null) listener.onSaved();
    }
}
