package com.garvetro.zenify.app.ui.drawer;

import android.app.ActionBar;
import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.garvetro.zenify.app.R;

/**
 * Fragment used for managing interactions for and presentation of a navigation drawer.
 */
public class NavigationDrawerFragment extends Fragment {

    /**
     * Helper component that ties the action bar to the navigation drawer.
     */
    ActionBarDrawerToggle drawerToggle;
    /**
     * The host activity, set in onAttach and cleared in onDetach, so it is null whenever the
     * fragment is detached.
     */
    private NavigationDrawerCallbacks callbacks;
    private DrawerLayout drawerLayout;
    private ListView drawerListView;
    private View drawerView;
    private boolean fromSavedInstanceState;
    /**
     * Survives recreation through onSaveInstanceState and onCreate under the key
     * "selected_navigation_drawer_position"; both places must use the same key.
     */
    private int selectedPosition = 0;
    private DrawerAdapterProvider drawerAdapterProvider;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onAttach has already run here, so the selectItem call below reaches the host callbacks
        // even though the list and drawer views do not exist yet.
        if (savedInstanceState != null) {
            selectedPosition = savedInstanceState.getInt("selected_navigation_drawer_position");
            fromSavedInstanceState = true;
        }

        // Select either the default item (0) or the last selected item.
        selectItem(selectedPosition);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Indicate that this fragment would like to influence the set of actions in the action bar.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root of R.layout.fragment_drawer must be a ListView, or this cast fails.
        drawerListView = (ListView) inflater.inflate(R.layout.fragment_drawer, container, false);


        return drawerListView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Returns the process-wide instance, its adapter built anew with this activity.
        drawerAdapterProvider = DrawerAdapterProvider.getInstance(getActivity());
        drawerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectItem(position);
            }
        });

        // false reuses the cached adapter; reloadList passes true to rebuild it.
        updateList(false);
    }

    private void updateList(boolean rebuild){
        drawerListView.setAdapter(drawerAdapterProvider.getAdapter(getActivity(), rebuild));
        // Re-applies the highlight after each adapter swap so it matches selectedPosition.
        drawerListView.setItemChecked(selectedPosition, true);
    }

    /**
     * Users of this fragment must call this method to set up the navigation drawer interactions.
     *
     * @param fragmentId   The android:id of this fragment in its activity's layout.
     * @param drawerLayout The DrawerLayout containing this fragment's UI.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout) {
        // Must be called after the activity's content view exists, since fragmentId is looked up
        // in it.
        drawerView = getActivity().findViewById(fragmentId);
        this.drawerLayout = drawerLayout;

        drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);

        android.app.ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        // ActionBarDrawerToggle ties together the proper interactions
        // between the navigation drawer and the action bar app icon.
        drawerToggle = new ActionBarDrawerToggle(
                getActivity(),
                drawerLayout,
                R.drawable.ic_drawer,
                R.string.navigation_drawer_open,
                R.string.navigation_drawer_close) {

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                // These drawer callbacks can fire after the fragment is removed, when
                // getActivity() is not usable.
                if (!isAdded()) {
                    return;
                }

                // Rebuilds the options menu so its items can follow the drawer's open or closed
                // state.
                getActivity().invalidateOptionsMenu();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                if (!isAdded()) {
                    return;
                }

                getActivity().invalidateOptionsMenu();
            }
        };

        // Posted so the call runs on a later pass of the UI thread, after the current setup has
        // finished.
        drawerLayout.post(new Runnable() {
            @Override
            public void run() {
                drawerToggle.syncState();
            }
        });

        // Registers the toggle so the overridden callbacks above are invoked.
        drawerLayout.setDrawerListener(drawerToggle);
    }

    /**
     * Each step is guarded because this runs from onCreate before any views exist, and it can also
     * run after detach.
     */
    final void selectItem(int position) {
        selectedPosition = position;
        // Null until onCreateView.
        if (drawerListView != null) {
            drawerListView.setItemChecked(position, true);
        }
        // Null until setUp.
        if (drawerLayout != null) {
            drawerLayout.closeDrawer(drawerView);
        }
        if (callbacks != null) {
            callbacks.onDrawerItemSelected(position);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must implement NavigationDrawerCallbacks; otherwise attaching fails with a
        // clearer message.
        try {
            callbacks = (NavigationDrawerCallbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callbacks = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // drawerToggle is created in setUp, so setUp must run before any menu event or
        // configuration change reaches this fragment.
        return drawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("selected_navigation_drawer_position", selectedPosition);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Forward the new configuration the drawer toggle component.
        drawerToggle.onConfigurationChanged(newConfig);
    }

    private ActionBar getActionBar() {
        return getActivity().getActionBar();
    }

    /**
     * Builds a fresh DrawerAdapter so texts re-read from TextResources appear in the list.
     */
    public void reloadList(){
        updateList(true);
    }
}
