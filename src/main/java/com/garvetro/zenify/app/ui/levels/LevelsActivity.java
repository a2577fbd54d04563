/*
 * Hosts LevelsFragment in the layout's container, tagged "levels_fragment".
 */
package com.garvetro.zenify.app.ui.levels;

import android.os.Bundle;

import com.garvetro.zenify.app.R;
import com.garvetro.zenify.app.ui.BaseActivity;

public class LevelsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_levels);

        // The fragment is added only on first creation; after recreation the fragment manager
        // restores the existing one, and adding another would put two in the container.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, new LevelsFragment(), "levels_fragment")
                    .commit();
        }
    }
}
