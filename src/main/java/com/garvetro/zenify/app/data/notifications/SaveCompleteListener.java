/*
 * Called by SaveLevelsTask on the main thread after the levels are saved.
 */
package com.garvetro.zenify.app.data.notifications;

public interface SaveCompleteListener {
    void onSaved();
}
