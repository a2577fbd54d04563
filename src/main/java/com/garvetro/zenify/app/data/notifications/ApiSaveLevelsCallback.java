/*
 * Runs once the background save started by ApiLevelsCallback finishes. It reads the context and
 * listener through its parent, starts the level file downloads and then reports the saved levels.
 */
package com.garvetro.zenify.app.data.notifications;

import com.garvetro.zenify.app.data.DataLoader;

import java.util.ArrayList;

class ApiSaveLevelsCallback implements SaveCompleteListener {
    final ApiLevelsCallback parent;
    final ArrayList levels;

    ApiSaveLevelsCallback(ApiLevelsCallback parent, ArrayList levels) {
        this.parent = parent;
        this.levels = levels;
    }

    @Override
    public void onSaved() {
        DataLoader.downloadLevelFiles(parent.context, levels);

        if (parent.listener != null)
            parent.listener.onLevelsReceived(levels);
    }
}
