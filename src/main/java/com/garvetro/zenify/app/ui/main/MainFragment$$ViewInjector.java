/*
 * Binds MainFragment's views from a layout source into its fields and wires click handlers to its
 * methods; reset clears the fields again. Each required lookup fails with an error naming the
 * field or method when the view is missing. Several views act both as a field and as a click
 * target, while the done center area is only a click target. Every click goes through
 * ButterKnife's debouncing listener.
 */
package com.garvetro.zenify.app.ui.main;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.internal.DebouncingOnClickListener;

import com.garvetro.zenify.app.R;

public class MainFragment$$ViewInjector {
  /**
   * target is final so that the listeners created below can call its methods.
   */
  public static void inject(Finder finder, final com.garvetro.zenify.app.ui.main.MainFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.task_txt, "field 'mTaskTxt'");
    target.mTaskTxt = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.encouragement_text, "field 'mEncouragementText'");
    target.mEncouragementText = (android.widget.TextView) view;
    // One lookup serves both the field and the onLevelClicked handler.
    view = finder.findRequiredView(source, R.id.level_name, "field 'mLevelName' and method 'onLevelClicked'");
    target.mLevelName = (android.widget.TextView) view;
    // The debouncing listener drops a click that comes before the main thread has run its
    // re-enable step. That guard is shared by all such listeners, so two quick taps on different
    // views also count as one.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onLevelClicked();
        }
      });
    view = finder.findRequiredView(source, R.id.repeat_txt, "field 'mRepeatTxt' and method 'onRepeatingTaskLabelClicked'");
    target.mRepeatTxt = (android.widget.TextView) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onRepeatingTaskLabelClicked();
        }
      });
    view = finder.findRequiredView(source, R.id.completed_txt, "field 'mCompletedTxt'");
    target.mCompletedTxt = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.completed_pb, "field 'mCompletedPb'");
    target.mCompletedPb = (android.widget.ProgressBar) view;
    // The photo is both shown through mTaskPhoto and clickable through onTaskPhotoClicked.
    view = finder.findRequiredView(source, R.id.task_photo, "field 'mTaskPhoto' and method 'onTaskPhotoClicked'");
    target.mTaskPhoto = (android.widget.ImageView) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onTaskPhotoClicked();
        }
      });
    // The start_music image sends its clicks to onPlayClicked.
    view = finder.findRequiredView(source, R.id.start_music, "field 'mStartMusic' and method 'onPlayClicked'");
    target.mStartMusic = (android.widget.ImageView) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onPlayClicked();
        }
      });
    // The wrappers are bound as plain View, so the fragment can only use View methods on them
    // without a cast.
    view = finder.findRequiredView(source, R.id.timer_icon_wrapper, "field 'mTimerIconWrapper'");
    target.mTimerIconWrapper = view;
    view = finder.findRequiredView(source, R.id.timer_wrapper, "field 'mTimerWrapper'");
    target.mTimerWrapper = view;
    view = finder.findRequiredView(source, R.id.text_and_timer_wrapper, "field 'mTextAndTimerWrapper'");
    target.mTextAndTimerWrapper = view;
    view = finder.findRequiredView(source, R.id.timer_minutes, "field 'mTimerMinutes'");
    target.mTimerMinutes = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.timer_seconds, "field 'mTimerSeconds'");
    target.mTimerSeconds = (android.widget.TextView) view;
    // mButDone is the frame around the done control; its clicks arrive only through
    // but_done_center below.
    view = finder.findRequiredView(source, R.id.but_done, "field 'mButDone'");
    target.mButDone = (android.widget.FrameLayout) view;
    // No field is kept for this view: the fragment only sees it through onStartClicked.
    view = finder.findRequiredView(source, R.id.but_done_center, "method 'onStartClicked'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onStartClicked();
        }
      });
    view = finder.findRequiredView(source, R.id.but_not_now, "field 'mButNotNow' and method 'onNotNowClicked'");
    target.mButNotNow = (android.widget.FrameLayout) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onNotNowClicked();
        }
      });
    view = finder.findRequiredView(source, R.id.but_done_text, "field 'mButDoneText'");
    target.mButDoneText = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.but_not_now_text, "field 'mButNotNowText'");
    target.mButNotNowText = (android.widget.TextView) view;
    // The seek bar is bound without a listener here.
    view = finder.findRequiredView(source, R.id.seek_bar, "field 'mSeekBar'");
    target.mSeekBar = (android.widget.SeekBar) view;
    view = finder.findRequiredView(source, R.id.my_progress, "field 'mMyProgress' and method 'onMyProgressClicked'");
    target.mMyProgress = (android.widget.TextView) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onMyProgressClicked();
        }
      });
  }

  /**
   * Only the fields are nulled. The listeners stay on the old views and keep a reference to the
   * fragment until those views are gone.
   */
  public static void reset(com.garvetro.zenify.app.ui.main.MainFragment target) {
    target.mTaskTxt = null;
    target.mEncouragementText = null;
    target.mLevelName = null;
    target.mRepeatTxt = null;
    target.mCompletedTxt = null;
    target.mCompletedPb = null;
    target.mTaskPhoto = null;
    target.mStartMusic = null;
    target.mTimerIconWrapper = null;
    target.mTimerWrapper = null;
    target.mTextAndTimerWrapper = null;
    target.mTimerMinutes = null;
    target.mTimerSeconds = null;
    target.mButDone = null;
    target.mButNotNow = null;
    target.mButDoneText = null;
    target.mButNotNowText = null;
    target.mSeekBar = null;
    target.mMyProgress = null;
  }
}
