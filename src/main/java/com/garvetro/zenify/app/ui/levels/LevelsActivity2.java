package com.garvetro.zenify.app.ui.levels;

/**
 * Activities hosting LevelsFragment must implement this; the fragment casts its host in
 * onViewCreated.
 */
public interface LevelsActivity2 {
    public void onBuyClicked();
}
