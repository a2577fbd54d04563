/*
 * Shows the reminder schedule settings: seven day toggles and a two-thumb range bar for the start
 * and end hour. These are restored from UserSettings when the view is created and written back
 * whenever the user changes them. Views are bound by ButterKnife in onCreateView and released in
 * onDestroyView, so every method that touches a view field may only run between those two calls.
 * Labels come from TextResources by key and can be re-applied through refreshTexts.
 */
package com.garvetro.zenify.app.ui.settings;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.garvetro.zenify.app.R;
import com.garvetro.zenify.app.data.UserSettings;
import com.garvetro.zenify.app.data.texts.TextResources;
import com.garvetro.zenify.app.ui.widgets.CheckableLinearLayout;
import com.garvetro.zenify.app.ui.widgets.rangebar.RangeBar;
import com.garvetro.zenify.app.ui.widgets.rangebar.RangeBarChangeListener;

public class SettingsTwoFragment extends Fragment {

    @InjectView(R.id.days_of_week)TextView mDaysOfWeek;
    @InjectView(R.id.monday)
    TextView mMonday;
    @InjectView(R.id.tuesday)
    TextView mTuesday;
    @InjectView(R.id.wednesday)
    TextView mWednesday;
    @InjectView(R.id.thursday)
    TextView mThursday;
    @InjectView(R.id.friday)
    TextView mFriday;
    @InjectView(R.id.saturday)
    TextView mSaturday;
    @InjectView(R.id.sunday)
    TextView mSunday;
    @InjectView(R.id.mon)
    CheckableLinearLayout mMon;
    @InjectView(R.id.tue)
    CheckableLinearLayout mTue;
    @InjectView(R.id.wed)
    CheckableLinearLayout mWed;
    @InjectView(R.id.thu)
    CheckableLinearLayout mThu;
    @InjectView(R.id.fri)
    CheckableLinearLayout mFri;
    @InjectView(R.id.sat)
    CheckableLinearLayout mSat;
    @InjectView(R.id.sun)
    CheckableLinearLayout mSun;
    @InjectView(R.id.start_and_stop_time)
    TextView mStartAndStopTime;
    @InjectView(R.id.min_value)
    TextView mMinValue;
    @InjectView(R.id.max_value)
    TextView mMaxValue;
    @InjectView(R.id.rangebar)
    RangeBar mRangeBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {

        // The layout is inflated without attaching it to container, since the fragment system adds
        // the returned view itself.
        final View view = inflater.inflate(R.layout.fragment_settings_two, container, false);
        ButterKnife.inject(this, view);
        return view;
    }

    @Override
    public void onViewCreated(final View view, Bundle savedState) {
        super.onViewCreated(view, savedState);
        // All four steps use the injected fields, so they run here, after onCreateView has bound
        // them.
        bindTexts();
        setupRangeBarListener();
        restoreDaysChecked();
        restoreRangeBar();
    }

    @Override
    public void onDestroyView(){
        super.onDestroyView();
        ButterKnife.reset(this);
    }

    @OnClick({R.id.mon,R.id.tue,R.id.wed,R.id.thu,R.id.fri,R.id.sat,R.id.sun})
    void onDayClicked(){
        UserSettings.setReminderDays(getActivity(), new boolean[]{
                mMon.isChecked(), mTue.isChecked(), mWed.isChecked(), mThu.isChecked(),
                mFri.isChecked(), mSat.isChecked(), mSun.isChecked()
        });
    }

    private void setupRangeBarListener(){
        mRangeBar.setOnRangeBarChangeListener(new TimeRangeListener(this));
    }

     final void saveTimeRange(){
        // Reads the indexes back from the bar rather than taking them as arguments, so a span just
        // widened by onValuesChanged is what gets stored.
        Log.e("new time set", "left = " + mRangeBar.getLeftIndex() + " || right = " + mRangeBar.getRightIndex());
        UserSettings.setReminderHours(getActivity(),mRangeBar.getLeftIndex(), mRangeBar.getRightIndex());
    }

    private void restoreDaysChecked(){
        // Expects an array of at least seven entries, indexed Monday 0 through Sunday 6.
        boolean[] dayChecks = UserSettings.getReminderDays();
        mMon.setChecked(dayChecks[0]);
        mTue.setChecked(dayChecks[1]);
        mWed.setChecked(dayChecks[2]);
        mThu.setChecked(dayChecks[3]);
        mFri.setChecked(dayChecks[4]);
        mSat.setChecked(dayChecks[5]);
        mSun.setChecked(dayChecks[6]);
    }

    private void restoreRangeBar(){
        mRangeBar.setRange(
                UserSettings.getReminderStartHour(),
                UserSettings.getReminderEndHour());
    }

     /**
      * Index 0 is shown as 00:01 rather than 0:00. Other hours print unpadded, e.g. 7 gives 7:00.
      */
     final void updateMinLabel(int left) {

        if(left==0){
            mMinValue.setText("00:01");
        }else{
            mMinValue.setText(left + ":00");
        }
    }

     /**
      * Index 24 is shown as 23:59; any other value prints as hours, e.g. 18 gives 18:00.
      */
     final void updateMaxLabel(int right) {
        if(right==24){
            mMaxValue.setText("23:59");
        }else{
            mMaxValue.setText(right + ":00");
        }
    }

    private void bindTexts(){
        mDaysOfWeek.setText(TextResources.getText(getActivity(), "SetTheDaysOfTheWeekYouWishZenifyToBeActive"));
        mMonday.setText(TextResources.getText(getActivity(), "mondayShortFormat"));
        mTuesday.setText(TextResources.getText(getActivity(), "tuesdayShortFormat"));
        mWednesday.setText(TextResources.getText(getActivity(), "wednesdayShortFormat"));
        mThursday.setText(TextResources.getText(getActivity(), "thursdayShortFormat"));
        mFriday.setText(TextResources.getText(getActivity(), "fridayShortFormat"));
        mSaturday.setText(TextResources.getText(getActivity(), "saturdayShortFormat"));
        mSunday.setText(TextResources.getText(getActivity(), "sundayShortFormat"));
        mStartAndStopTime.setText(TextResources.getText(getActivity(), "SelectStartAndStopTimeOfTheDay"));
    }

    /**
     * Re-applies every label from TextResources by repeating bindTexts, so it needs the view to be
     * bound.
     */
    public void refreshTexts(){
        bindTexts();
    }

    static class TimeRangeListener implements RangeBarChangeListener{
        TimeRangeListener(SettingsTwoFragment fragment) {
            this.fragment = fragment;
        }

        final SettingsTwoFragment fragment;

        /**
         * Called while a thumb is dragged; only the two labels change and nothing is saved.
         */
        public void onValuesChanging(RangeBar r, int left, int right) {
            fragment.updateMinLabel(left);
            fragment.updateMaxLabel(right);
        }

        /**
         * When both thumbs land on one index, the range is widened to one hour. For example, 5 and
         * 5 become 5 to 6, while 24 and 24 become 23 to 24, shifting down instead of up to 25. The
         * range is saved in every case, widened or not.
         */
        public void onValuesChanged(RangeBar r, int left, int right) {
            if(left == right){
                if(left==24){
                    fragment.mRangeBar.setRange(left-1, left);
                }else{
                    fragment.mRangeBar.setRange(left, left+1);
                }
            }
            fragment.saveTimeRange();
        }
    }
}
