package com.garvetro.zenify.app.ui.drawer;

import android.content.Context;

/**
 * A process-wide holder of the drawer's DrawerAdapter, which getInstance builds anew.
 */
public class DrawerAdapterProvider {

    private static DrawerAdapterProvider instance;
    private DrawerAdapter adapter;

    /**
     * Synchronized so two first calls cannot create two instances. The adapter is built anew with
     * each caller's context, so a recreated screen's rows use its new activity.
     */
    public static synchronized DrawerAdapterProvider getInstance(Context c) {
        if (instance == null) {
            instance = new DrawerAdapterProvider();
        }
        instance.initAdapter(c);
        return instance;
    }

    private void initAdapter(Context c) {
        ensureAdapter(c, true);
    }

    private void ensureAdapter(Context context, boolean rebuild) {
        // When rebuild is true, the adapter is always replaced so newly loaded texts are used.
        if (adapter == null || rebuild) {
            adapter = new DrawerAdapter(context);
        }
    }

    public DrawerAdapter getAdapter(Context c, boolean rebuild) {
        ensureAdapter(c, rebuild);
        return adapter;
    }
}
