/*
 * Shows a help text looked up by key, with an action bar home button that goes back. The visible
 * lifetime is wrapped in an analytics session that starts in onStart and ends in onStop.
 */
package com.garvetro.zenify.app.ui.faq;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MenuItem;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.flurry.android.FlurryAgent;
import com.garvetro.zenify.app.R;
import com.garvetro.zenify.app.data.texts.TextResources;

public class FaqActivity extends FragmentActivity {

    @InjectView(R.id.faq_text)
    TextView faq;

    public static Intent createIntent(Activity a) {
        return new Intent(a, FaqActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before ButterKnife.inject, which looks up the faq view in it.
        setContentView(R.layout.activity_faq);

        ActionBar ab = getActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setHomeButtonEnabled(true);

        ButterKnife.inject(this);

        // This runs after inject, because faq is null until then.
        faq.setText(TextResources.getText(this, "helpscreen"));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Pairs with onEndSession in onStop.
        FlurryAgent.onStartSession(this, getString(R.string.flurry_api));
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        boolean ret = false;
        // Home acts as back and consumes the event; any other item goes to the default handling.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            ret = true;
        } else {
            ret = super.onMenuItemSelected(featureId, item);
        }
        return ret;
    }
}
