/*
 * Wires SettingsTwoFragment to its inflated layout: inject looks up nineteen views by resource id,
 * casts each to its field's type and stores it on the fragment, and gives the seven day toggles a
 * click listener that calls onDayClicked. reset clears those same fields. inject must therefore
 * run once the layout exists, and reset once the view is torn down; the fragment's
 * ButterKnife.inject call in onCreateView and its ButterKnife.reset call in onDestroyView lead
 * here.
 */
package com.garvetro.zenify.app.ui.settings;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife.Finder;
import butterknife.internal.DebouncingOnClickListener;

import com.garvetro.zenify.app.R;
import com.garvetro.zenify.app.ui.widgets.CheckableLinearLayout;
import com.garvetro.zenify.app.ui.widgets.rangebar.RangeBar;

public class SettingsTwoFragment$$ViewInjector {
  /**
   * source is the inflated root view. findRequiredView searches it for each id and fails with the
   * quoted description naming the field if the id is missing. Each cast fails if the layout uses a
   * different widget type for that id. The single view variable is reused for every lookup.
   */
  public static void inject(Finder finder, final SettingsTwoFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.days_of_week, "field 'mDaysOfWeek'");
    target.mDaysOfWeek = (TextView) view;
    view = finder.findRequiredView(source, R.id.monday, "field 'mMonday'");
    target.mMonday = (TextView) view;
    view = finder.findRequiredView(source, R.id.tuesday, "field 'mTuesday'");
    target.mTuesday = (TextView) view;
    view = finder.findRequiredView(source, R.id.wednesday, "field 'mWednesday'");
    target.mWednesday = (TextView) view;
    view = finder.findRequiredView(source, R.id.thursday, "field 'mThursday'");
    target.mThursday = (TextView) view;
    view = finder.findRequiredView(source, R.id.friday, "field 'mFriday'");
    target.mFriday = (TextView) view;
    view = finder.findRequiredView(source, R.id.saturday, "field 'mSaturday'");
    target.mSaturday = (TextView) view;
    view = finder.findRequiredView(source, R.id.sunday, "field 'mSunday'");
    target.mSunday = (TextView) view;
    // The day toggles both fill a field and get a listener, which is why their description names
    // onDayClicked as well.
    view = finder.findRequiredView(source, R.id.mon, "field 'mMon' and method 'onDayClicked'");
    target.mMon = (CheckableLinearLayout) view;
    view.setOnClickListener(new MondayClickListener(target));
    view = finder.findRequiredView(source, R.id.tue, "field 'mTue' and method 'onDayClicked'");
    target.mTue = (CheckableLinearLayout) view;
    view.setOnClickListener(new TuesdayClickListener(target));
    view = finder.findRequiredView(source, R.id.wed, "field 'mWed' and method 'onDayClicked'");
    target.mWed = (CheckableLinearLayout) view;
    view.setOnClickListener(new WednesdayClickListener(target));
    view = finder.findRequiredView(source, R.id.thu, "field 'mThu' and method 'onDayClicked'");
    target.mThu = (CheckableLinearLayout) view;
    view.setOnClickListener(new ThursdayClickListener(target));
    view = finder.findRequiredView(source, R.id.fri, "field 'mFri' and method 'onDayClicked'");
    target.mFri = (CheckableLinearLayout) view;
    view.setOnClickListener(new FridayClickListener(target));
    view = finder.findRequiredView(source, R.id.sat, "field 'mSat' and method 'onDayClicked'");
    target.mSat = (CheckableLinearLayout) view;
    view.setOnClickListener(new SaturdayClickListener(target));
    view = finder.findRequiredView(source, R.id.sun, "field 'mSun' and method 'onDayClicked'");
    target.mSun = (CheckableLinearLayout) view;
    view.setOnClickListener(new SundayClickListener(target));
    view = finder.findRequiredView(source, R.id.start_and_stop_time, "field 'mStartAndStopTime'");
    target.mStartAndStopTime = (TextView) view;
    view = finder.findRequiredView(source, R.id.min_value, "field 'mMinValue'");
    target.mMinValue = (TextView) view;
    view = finder.findRequiredView(source, R.id.max_value, "field 'mMaxValue'");
    target.mMaxValue = (TextView) view;
    view = finder.findRequiredView(source, R.id.rangebar, "field 'mRangeBar'");
    target.mRangeBar = (RangeBar) view;
  }

  /**
   * Nulls every field that inject filled, so the fragment keeps no view references after
   * onDestroyView. It removes no listeners; those stay on the discarded views.
   */
  public static void reset(SettingsTwoFragment target) {
    target.mDaysOfWeek = null;
    target.mMonday = null;
    target.mTuesday = null;
    target.mWednesday = null;
    target.mThursday = null;
    target.mFriday = null;
    target.mSaturday = null;
    target.mSunday = null;
    target.mMon = null;
    target.mTue = null;
    target.mWed = null;
    target.mThu = null;
    target.mFri = null;
    target.mSat = null;
    target.mSun = null;
    target.mStartAndStopTime = null;
    target.mMinValue = null;
    target.mMaxValue = null;
    target.mRangeBar = null;
  }

  /**
   * All seven listener classes are identical. Each keeps the fragment it was built with, and
   * DebouncingOnClickListener turns a click into doClick, which calls onDayClicked. The clicked
   * view is not passed on, since that method rereads all seven toggles itself.
   */
  static final class MondayClickListener extends DebouncingOnClickListener {
    MondayClickListener(SettingsTwoFragment fragment) {
      this.fragment = fragment;
    }

    final SettingsTwoFragment fragment;

    @Override
    public void doClick(View view) {
      fragment.onDayClicked();
    }
  }

  /**
   * Same pattern as MondayClickListener, attached to the tue toggle.
   */
  static final class TuesdayClickListener extends DebouncingOnClickListener {
    TuesdayClickListener(SettingsTwoFragment fragment) {
      this.fragment = fragment;
    }

    final SettingsTwoFragment fragment;

    @Override
    public void doClick(View view) {
      fragment.onDayClicked();
    }
  }

  /**
   * Same pattern, attached to the wed toggle.
   */
  static final class WednesdayClickListener extends DebouncingOnClickListener {
    WednesdayClickListener(SettingsTwoFragment fragment) {
      this.fragment = fragment;
    }

    final SettingsTwoFragment fragment;

    @Override
    public void doClick(View view) {
      fragment.onDayClicked();
    }
  }

  /**
   * Same pattern, attached to the thu toggle.
   */
  static final class ThursdayClickListener extends DebouncingOnClickListener {
    ThursdayClickListener(SettingsTwoFragment fragment) {
      this.fragment = fragment;
    }

    final SettingsTwoFragment fragment;

    @Override
    public void doClick(View view) {
      fragment.onDayClicked();
    }
  }

  /**
   * Same pattern, attached to the fri toggle.
   */
  static final class FridayClickListener extends DebouncingOnClickListener {
    FridayClickListener(SettingsTwoFragment fragment) {
      this.fragment = fragment;
    }

    final SettingsTwoFragment fragment;

    @Override
    public void doClick(View view) {
      fragment.onDayClicked();
    }
  }

  /**
   * Same pattern, attached to the sat toggle.
   */
  static final class SaturdayClickListener extends DebouncingOnClickListener {
    SaturdayClickListener(SettingsTwoFragment fragment) {
      this.fragment = fragment;
    }

    final SettingsTwoFragment fragment;

    @Override
    public void doClick(View view) {
      fragment.onDayClicked();
    }
  }

  /**
   * Same pattern, attached to the sun toggle.
   */
  static final class SundayClickListener extends DebouncingOnClickListener {
    SundayClickListener(SettingsTwoFragment fragment) {
      this.fragment = fragment;
    }

    final SettingsTwoFragment fragment;

    @Override
    public void doClick(View view) {
      fragment.onDayClicked();
    }
  }
}
