/*
 * Shows the about text from the app's text resources and logs a timed analytics event for the
 * screen's lifetime. The view is inflated and bound in onCreateView and filled in onViewCreated,
 * and the host's action-bar title is set on attach.
 */
package com.garvetro.zenify.app.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.flurry.android.FlurryAgent;
import com.garvetro.zenify.app.R;
import com.garvetro.zenify.app.data.texts.TextResources;
import com.garvetro.zenify.app.ui.main.MainActivity;

public class AboutFragment extends Fragment {

    @InjectView(R.id.about_text)
    TextView mAboutText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_about, container, false);
        // Binding has to happen here, before onViewCreated writes to mAboutText.
        ButterKnife.inject(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // true makes this a timed event, which endTimedEvent in onDestroy closes.
        FlurryAgent.logEvent("About Screen", true);

        mAboutText.setText(TextResources.getText(getActivity(), "aboutscreen"));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        FlurryAgent.endTimedEvent("About Screen");
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Only a MainActivity host gets the title. Any other host throws ClassCastException, which
        // is dropped.
        try {
            ((MainActivity) activity).setActionBarTitle(TextResources.getText(activity, "About"));
        } catch (ClassCastException e) {

        }
    }
}
