package com.garvetro.zenify.app.ui.drawer;

/**
 * Callbacks interface that all activities using this fragment must implement.
 */
public interface NavigationDrawerCallbacks {
    /**
     * Called when an item in the navigation drawer is selected.
     */
    void onDrawerItemSelected(int position);
}
