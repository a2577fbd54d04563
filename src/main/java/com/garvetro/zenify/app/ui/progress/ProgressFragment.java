/*
 * Builds the progress screen. After the title and the row container are bound, onViewCreated sets
 * the title and adds one inflated row per level of the current user, each with a label and a bar.
 * A timed analytics event covers the fragment's lifetime, and the host's action-bar title is set
 * on attach.
 */
package com.garvetro.zenify.app.ui.progress;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.flurry.android.FlurryAgent;
import com.garvetro.zenify.app.R;
import com.garvetro.zenify.app.data.User;
import com.garvetro.zenify.app.data.models.Level;
import com.garvetro.zenify.app.data.texts.TextResources;
import com.garvetro.zenify.app.ui.main.MainActivity;

/**
 * Shows, per level, how much of it is complete.
 */
public class ProgressFragment extends Fragment {

    @InjectView(R.id.progress_title)
    TextView mProgressTitle;

    @InjectView(R.id.progress_levels)
    LinearLayout mProgressLevels;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_progress, container, false);
        ButterKnife.inject(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FlurryAgent.logEvent("Progress Screen", true);

        mProgressTitle.setText(TextResources.getText(getActivity(), "MyProgress"));
        // Runs after binding, because the rows go into mProgressLevels.
        addLevelRows();
    }

    private void addLevelRows() {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // Rows follow the order of getLevels; an empty list leaves only the title.
        for (Level level : User.getUser(getActivity()).getLevels()) {
            // Inflating with the container as parent but attachToRoot false gives the row that
            // container's layout params; addView below attaches it.
            View row = inflater.inflate(R.layout.row_progress, mProgressLevels, false);
            // The same number is shown as a percent and set as the bar's value. Example: a level
            // titled Calm at 40 reads as the LEVEL text, then " Calm: 40% ", then the Complete
            // text.
            int progress = level.getProgress();
            ((TextView) row.findViewById(R.id.progress_level_name)).setText(TextResources.getText(getActivity(), "LEVEL")
                    + " " + level.getTitle() + ": " + progress + "% " + TextResources.getText(getActivity(), "Complete"));
            ((ProgressBar) row.findViewById(R.id.progress_level_bar)).setProgress(progress);
            // The container comes from a freshly inflated view each time, so rows from an earlier
            // view are not added twice.
            mProgressLevels.addView(row);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the timed event opened in onViewCreated.
        FlurryAgent.endTimedEvent("Progress Screen");
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Only a MainActivity host gets the title. Any other host throws ClassCastException, which
        // is dropped.
        try {
            ((MainActivity) activity).setActionBarTitle(TextResources.getText(activity, "Progress"));
        } catch (ClassCastException e) {

        }
    }
}
