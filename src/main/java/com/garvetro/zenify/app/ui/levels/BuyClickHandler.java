package com.garvetro.zenify.app.ui.levels;

/**
 * Activities hosting LevelsFragment or MainFragment must implement this; the fragments cast their
 * host to it.
 */
public interface BuyClickHandler {
    /**
     * Takes no arguments, so what is bought is decided by the host.
     */
    public void onBuyClicked();
}
