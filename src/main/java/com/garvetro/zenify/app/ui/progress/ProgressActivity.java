/*
 * Hosts ProgressFragment in the container of the levels layout, adding it only on a fresh start.
 */
package com.garvetro.zenify.app.ui.progress;

import android.os.Bundle;

import com.garvetro.zenify.app.R;
import com.garvetro.zenify.app.ui.BaseActivity;

public class ProgressActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_levels);

        // On recreation the fragment manager restores the fragment itself, so adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, new ProgressFragment())
                    .commit();
        }
    }
}
