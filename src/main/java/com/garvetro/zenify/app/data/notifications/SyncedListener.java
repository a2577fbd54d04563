/*
 * Called by TaskSyncTask on the main thread after its pass over the tasks ends.
 */
package com.garvetro.zenify.app.data.notifications;

public interface SyncedListener {
    void onSynced();
}
