/*
 * Draws one coloured bar per level of the current user, shows a level text, and offers a buy
 * button whose clicks go to the host activity through BuyClickHandler. onViewCreated builds the
 * bars and binds the texts. Then, if the user already bought levels, it calls onPurchaseConfirmed
 * to swap the text and hide the button. A timed analytics event opened there is closed in
 * onDestroy, and an FAQ menu item opens FaqActivity.
 */
package com.garvetro.zenify.app.ui.levels;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.flurry.android.FlurryAgent;
import com.garvetro.zenify.app.R;
import com.garvetro.zenify.app.data.User;
import com.garvetro.zenify.app.data.models.Level;
import com.garvetro.zenify.app.data.texts.TextResources;
import com.garvetro.zenify.app.ui.BaseFragment;
import com.garvetro.zenify.app.ui.faq.FaqActivity;
import com.garvetro.zenify.app.ui.main.MainActivity;

import java.util.ArrayList;

public class LevelsFragment extends BaseFragment {

    @InjectView(R.id.levels)
    LinearLayout mLevelsWrapper;

    @InjectView(R.id.levels_txt)
    TextView mLevelsTxt;

    @InjectView(R.id.buy)
    TextView mBuy;

    private BuyClickHandler buyClickHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call, onCreateOptionsMenu is never invoked for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.faq, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_faq) {
            // After the FAQ screen opens, the return value is still left to the superclass.
            startActivity(FaqActivity.createIntent(getActivity()));
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_levels, container, false);
        ButterKnife.inject(this, v);
        return v;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // If the host is not MainActivity, the cast failure is swallowed and the title stays
        // unchanged.
        try {
            ((MainActivity) activity).setActionBarTitle(TextResources.getText(activity, "Levels"));
        } catch (ClassCastException e) {
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // This is a timed event; it is ended in onDestroy.
        FlurryAgent.logEvent("Levels Screen", true);

        // The host must implement BuyClickHandler, or this cast throws.
        buyClickHandler = (BuyClickHandler) getActivity();

        // Bars and default texts come first, so that onPurchaseConfirmed can then override the
        // text and hide the button.
        addLevelBars();
        bindTexts();

        if (User.getUser(getActivity()).boughtLevels()) {
            onPurchaseConfirmed();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        FlurryAgent.endTimedEvent("Levels Screen");
    }

    private void addLevelBars() {
        final ArrayList<Level> levels = User.getUser(getActivity()).getLevels();

        // Each bar has width 0 and weight 1, so the bars split the wrapper's width equally, with 3
        // dp converted to pixels as the margin on each side.
        for (int i = 0; i < levels.size(); i++) {
            View levelBar = new View(getActivity());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
            int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
            lp.leftMargin = margin;
            lp.rightMargin = margin;
            levelBar.setLayoutParams(lp);

            // Bar 0 always gets "#f07e79", and the last bar gets it when its own level is done.
            // Any other bar gets it when the previous level is done, except bar 1, which stays
            // "#aaaaaa" while levels are not bought. Example with three levels, level 0 done and
            // nothing bought: bar 0 is "#f07e79", bar 1 is "#aaaaaa" by the purchase rule, and bar
            // 2 is "#aaaaaa" because level 1 is not done.
            if (i == 0) {
                levelBar.setBackgroundColor(Color.parseColor("#f07e79"));
            } else {
                if (i == (levels.size() - 1) && levels.get(i).isDone()) {
                    levelBar.setBackgroundColor(Color.parseColor("#f07e79"));
                } else {
                    if (levels.get(i - 1).isDone()) {
                        if (i == 1 && !User.getUser(getActivity()).boughtLevels()) {
                            levelBar.setBackgroundColor(Color.parseColor("#aaaaaa"));
                        } else {
                            levelBar.setBackgroundColor(Color.parseColor("#f07e79"));
                        }
                    } else {
                        levelBar.setBackgroundColor(Color.parseColor("#aaaaaa"));
                    }
                }
            }

            mLevelsWrapper.addView(levelBar);
        }
    }

    @OnClick(R.id.buy)
    void onBuyClicked() {
        FlurryAgent.logEvent("User clicked \"Add more assignments\" from Levels");
        // The handler is null after onDetach, so a click that arrives then is only logged.
        if (buyClickHandler != null) {
            buyClickHandler.onBuyClicked();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        buyClickHandler = null;
    }

    private void bindTexts() {
        // The string resource serves as the lookup key into TextResources rather than being shown
        // directly.
        mLevelsTxt.setText(TextResources.getText(getActivity(), getString(R.string.levels_text)));
        mBuy.setText(TextResources.getText(getActivity(), "AddMoreAssignments"));
    }

    @Override
    public void onPurchaseConfirmed() {
        // This is also reached from onViewCreated when the purchase was made earlier; the button
        // is both disabled and removed from the layout.
        mLevelsTxt.setText(TextResources.getText(getActivity(), getString(R.string.levels_text_bought)));
        mBuy.setEnabled(false);
        mBuy.setVisibility(View.GONE);
    }
}
