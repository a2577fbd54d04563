/*
 * Finishes the post-sync load. After the background save it reaches the context and listener
 * through FetchLevelsCallback and its FetchAfterSyncListener, starts the level file downloads and
 * then reports the levels.
 */
package com.garvetro.zenify.app.data.notifications;

import com.garvetro.zenify.app.data.DataLoader;

import java.util.ArrayList;

class SaveLevelsCallback implements SaveCompleteListener {

    final FetchLevelsCallback parent;
    final ArrayList levels;

    SaveLevelsCallback(FetchLevelsCallback parent, ArrayList levels) {
        this.parent = parent;
        this.levels = levels;
    }

    @Override
    public void onSaved() {
        DataLoader.downloadLevelFiles(parent.parent.context, levels);

        if (parent.parent.listener != null)
            parent.parent.listener.onLevelsReceived(levels);
    }
}
