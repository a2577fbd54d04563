/*
 * Links the two steps of a connected load. When the sync task reports completion, it requests the
 * levels and passes itself to FetchLevelsCallback, so the manager, context and listener given to
 * TaskManager.loadLevels reach the save and notify steps.
 */
package com.garvetro.zenify.app.data.notifications;

import android.content.Context;

import com.garvetro.zenify.app.data.api.Api;

class FetchAfterSyncListener implements SyncedListener {
    /**
        fetches the levels from the server after syncing is complete

        */
        final TaskManager manager;
        final Context context;
        final LevelsListener listener;

        FetchAfterSyncListener(TaskManager manager, Context context, LevelsListener listener) {
            this.manager = manager;
            this.context = context;
            this.listener = listener;
        }

        @Override
        public void onSynced() {
            Api.getLevels(context, new FetchLevelsCallback(this));
        }
    }
