/*
 * Told the result of a level load: the saved levels, or the error that stopped the download.
 */
package com.garvetro.zenify.app.data.notifications;

import com.garvetro.zenify.app.data.models.Level;

import java.util.ArrayList;

public interface LevelsListener {
    void onLevelsReceived(ArrayList<Level> levels);
    void onLevelsError(Exception e);
}
