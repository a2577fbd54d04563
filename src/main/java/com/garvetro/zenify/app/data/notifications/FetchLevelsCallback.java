/*
 * Handles the level download that follows a sync. On success the list is cached on the manager
 * and, when a context is present, saved in the background with a SaveLevelsCallback. On failure
 * the error goes to the listener held by the parent.
 */
package com.garvetro.zenify.app.data.notifications;

import com.garvetro.zenify.app.data.models.Level;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

class FetchLevelsCallback implements Callback<ArrayList<Level>>{
    /**
     receives the levels fetched after a sync and saves them

     */
    final FetchAfterSyncListener parent;

    FetchLevelsCallback(FetchAfterSyncListener parent) {
        this.parent = parent;
    }

    @Override
    public void success(ArrayList<Level> levels, Response response) {
        parent.manager.levels = levels;

        // With a null context the save is skipped and the listener is never told of the success.
        if (parent.context != null){

            TaskManager.saveLevelsAsync(levels, parent.context, new SaveLevelsCallback
                    (this, levels));
        }
    }

    @Override
    public void failure(RetrofitError error) {
        if (parent.listener != null) {
            parent.listener.onLevelsError(error);
        }
    }
}
