/*
 * Shows the full settings screen: two child fragments inside an observable scroll view, plus a FAQ
 * menu entry. Under SettingsActivity it shows a notice label; under MainActivity it sets the
 * action bar title. ScrollEndListener counts in private preferences how often the user scrolls to
 * the bottom. onViewCreated shows a scroll-down hint toast only while that count is below four and
 * the argument allows it. Text refreshes go to the notice and to the second child.
 */
package com.garvetro.zenify.app.ui.settings;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.flurry.android.FlurryAgent;
import com.garvetro.zenify.app.R;
import com.garvetro.zenify.app.data.texts.TextResources;
import com.garvetro.zenify.app.ui.faq.FaqActivity;
import com.garvetro.zenify.app.ui.main.MainActivity;
import com.garvetro.zenify.app.ui.widgets.ObsScrollView;
import com.garvetro.zenify.app.ui.widgets.ScrollViewListener;

public class SettingsFullFragment extends Fragment
		implements TextRefreshable {

	@InjectView(R.id.settings_notice)
	TextView settingsNotice;

	@InjectView(R.id.settings_scroll_root)
	ObsScrollView scrollView;

	public static SettingsFullFragment newInstance(boolean shouldShowToastOnScroll) {
		SettingsFullFragment fragment = new SettingsFullFragment();
		Bundle args = new Bundle();
		// onViewCreated reads this back, with true as the default when the key is absent.
		args.putBoolean("should_show_toast", shouldShowToastOnScroll);
		fragment.setArguments(args);
		return fragment;
	}

	private static SharedPreferences getPrefs(Context context) {
		return context.getSharedPreferences("scroll_settings_prefs", Context.MODE_PRIVATE);
	}

	public static void clearPrefs(Context ctx) {
		// Wipes the scroll-to-bottom count, so the hint toast can show up to four more times.
		// commit writes synchronously.
		getPrefs(ctx).edit().clear().commit();
	}

	public SettingsFullFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this, onCreateOptionsMenu is not called and the FAQ entry never appears.
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.faq, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getItemId() == R.id.action_faq) {
			startActivity(FaqActivity.createIntent(getActivity()));
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast fails under SettingsActivity. The exception is swallowed, so there no title is
		// set.
		try {
			((MainActivity) activity).setActionBarTitle(TextResources.getText(activity, "Settings"));
		} catch(ClassCastException ex) {}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_settings_full, container, false);
		ButterKnife.inject(this, view);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The notice shows only on the first-run settings screen.
		if(getActivity() instanceof SettingsActivity) {
			settingsNotice.setVisibility(View.VISIBLE);
		}
		setupScrollListener();
		FlurryAgent.logEvent("Settings Screen", true);

		// On recreation the child fragment manager restores both children, so they are added
		// only on the first creation.
		if (savedInstanceState == null) {
			addSettingsOneFragment();
			addSettingsTwoFragment();
		}

		// The count is read once per view creation, so scrolls in this session affect only later
		// visits.
		int scrolledTillEnd = getScrolledTillEnd();
		boolean shouldShowToast = getArguments().getBoolean("should_show_toast", true);
		int timesToShowToast = 4;
		// disable after 4 times
		if(shouldShowToast && scrolledTillEnd < timesToShowToast) {
			Toast.makeText(getActivity(), TextResources.getText(getActivity(), "ScrolDownForMoreSettings"), Toast.LENGTH_LONG)
					.show();
		}
		updateNoticeText();
	}

	private void setupScrollListener() {
		scrollView.setScrollViewListener(new ScrollEndListener(this));
	}

	private int getScrolledTillEnd() {
		return getPrefs(getActivity()).getInt("scrolled_till_end", 0);
	}

	/**
	 * Called once each time a scroll reaches the bottom.
	 */
	final void incrementScrolledTillEnd() {
		Log.e("settings", "incremented");
		// Reads the stored count and writes it back plus one, for example 3 becomes 4, which stops
		// the toast on later visits.
		getPrefs(getActivity()).edit().putInt("scrolled_till_end", getScrolledTillEnd() + 1).commit();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Ends the timed event started by logEvent with true in onViewCreated.
		FlurryAgent.endTimedEvent("Settings Screen");
	}

	private void updateNoticeText() {
		settingsNotice.setText(TextResources.getText(getActivity(), "SettingsNotice"));
	}

	private void addSettingsOneFragment() {
		getChildFragmentManager().beginTransaction()
		                         .add(R.id.settings_container_one, new SettingsOneFragment())
		                         .commit();
	}

	private void addSettingsTwoFragment() {
		getChildFragmentManager().beginTransaction()
		                         .add(R.id.settings_container_two, new SettingsTwoFragment())
		                         .commit();
	}

	@Override
	public void refreshTexts() {
		updateNoticeText();
		// Only the second child is refreshed. It is found by container id and may be absent, for
		// example before its add has run.
		Fragment settingsTwoFragment = getChildFragmentManager().findFragmentById(R.id.settings_container_two);
		if(settingsTwoFragment != null) {
			((SettingsTwoFragment) settingsTwoFragment).refreshTexts();
		}
	}

	/**
	 * Spots the scroll step that reaches the bottom of the scroll view's content, taken as its
	 * last child.
	 */
	static class ScrollEndListener
		implements ScrollViewListener
	{

		/**
		 * Instance of the {@link SettingsFullFragment}.
		 */
		final SettingsFullFragment fragment;

		ScrollEndListener(SettingsFullFragment fragment)
		{
			this.fragment = fragment;
		}

		@Override
		public void onScrollChanged(ObsScrollView scrollView, int x, int y, int oldX, int oldY)
		{
			View view = scrollView.getChildAt(scrollView.getChildCount() - 1);
			// diff is how far the content's bottom edge lies below the visible bottom. For
			// example, bottom 2000, height 800 and scrollY 1200 give 0, which counts as reached.
			int diff = view.getBottom() - (scrollView.getHeight() + scrollView.getScrollY());
			// Zero or negative counts as reached, covering overscroll past the end; it counts once, on the
			// scroll that reaches it.
			if (diff <= 0 && diff + y - oldY > 0) {
				// diff + y - oldY is the gap before this step. Scrolling from 1170 to 1200 turns
				// 30 into 0 and counts. A further step to 1210 turns 0 into -10 and does not
				// count.
				fragment.incrementScrolledTillEnd();
			}
		}
	}
}
