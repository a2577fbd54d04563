/*
 * Keeps one process-wide settings object for the current user and writes it as JSON into
 * preferences under a per-user key. Each static setter changes one field on that object and saves
 * at once. Each save also refreshes reminder notifications and schedules the first alarm.
 * loadSettingsForUser replaces the object with the stored copy or with defaults, and reset puts
 * defaults back with user id 0.
 */
package com.garvetro.zenify.app.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;
import com.garvetro.zenify.app.data.helpers.AlarmHelper;
import com.garvetro.zenify.app.data.notifications.NotificationChecker;
import com.garvetro.zenify.app.data.texts.LanguageHelper;

public class UserSettings {

	private static UserSettings instance = new UserSettings();

	private int userId = 0;

	private boolean remindersEnabled = true;
	// Stored JSON keys: the sound index, the reminders per day and the language id.
	private int maxDailyLevels = 0;
	private int minimumLevel = 7;
	private int textStyle = 1;
	/**
	 * One flag per day, seven in all, with every day enabled by default.
	 */
	private boolean[] reminderDays = new boolean[] { true,
			true, true, true,
			true, true, true };
	private int reminderStartHour = 9;
	private int reminderEndHour = 21;

	public static void loadSettingsForLastUser(Context context) {
		loadSettingsForUser(context, User.getLastUserId(context));
	}

	public static void loadSettingsForUser(Context context, int userId) {
		// A null read falls back to defaults. userId is set afterwards so it always matches the
		// requested user, whatever the stored JSON held.
		instance = readSettings(context, userId);

		if (instance == null) {
			instance = new UserSettings();
		}

		instance.userId = userId;
	}

	public static void setRemindersEnabled(Context context, boolean remindersEnabled) {
		instance.applyRemindersEnabled(context, remindersEnabled);
	}

	public static void setSoundIndex(Context context, int soundIndex) {
		instance.applySoundIndex(context, soundIndex);
	}

	public static void setRemindersPerDay(Context context, int remindersPerDay) {
		instance.applyRemindersPerDay(context, remindersPerDay);
	}

	public static void setLanguageId(Context context, int languageId) {
		instance.applyLanguageId(context, languageId);
		// After the save, the language id is also passed to LanguageHelper.
		LanguageHelper.setCurrentLanguageId(languageId, context);
	}

	public static void setReminderDays(Context context, boolean[] days) {
		instance.applyReminderDays(context, days);
	}

	public static void setReminderHours(Context context, int startHour, int endHour) {
		instance.applyReminderHours(context, startHour, endHour);
	}

	public static boolean areRemindersEnabled() {
		return instance.remindersEnabled;
	}

	public static int getSoundIndex() {
		// Reads maxDailyLevels, which setSoundIndex writes.
		return instance.maxDailyLevels;
	}

	public static int getRemindersPerDay() {
		return instance.minimumLevel;
	}

	public static boolean[] getReminderDays() {
		// Returns the live array, so edits to it change these settings in memory but are stored
		// only on the next save.
		return instance.reminderDays;
	}

	public static int getReminderStartHour() {
		return instance.reminderStartHour;
	}

	public static int getReminderEndHour() {
		return instance.reminderEndHour;
	}

	public static int getUserId() {
		return instance.userId;
	}

	private static UserSettings readSettings(Context context, int userId) {
		// Example: user 42 reads the key settings_tag42 from the settings_tag preferences file.
		String json = getPreferences(context).getString("settings_tag" + userId, "");
		return new Gson().fromJson(json, UserSettings.class);
	}

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences("settings_tag", Context.MODE_PRIVATE);
	}

	public static void markSettingsSet(Context context) {
		// Written with apply, which stores asynchronously, unlike the commit in save.
		getPreferences(context).edit().putBoolean("set" + instance.userId, true).apply();
	}

	public static boolean areSettingsSet(Context context) {
		boolean set = getPreferences(context).getBoolean("set" + instance.userId, false);
		Log.e("setting are set", set + " - for user id = " + instance.userId);
		return set;
	}

	public static void reset() {
		// After this the user id is 0, so areSettingsSet checks the key set0.
		instance = new UserSettings();
	}

	public void save(Context context) {
		// One commit writes both the set flag and the JSON. Static fields such as instance are
		// left out of the JSON by Gson.
		getPreferences(context).edit().putBoolean("set" + userId, true).putString("settings_tag" + userId, new Gson().toJson(this)).commit();
		refreshReminders(context);
	}

	private void refreshReminders(Context context) {
		NotificationChecker.refresh(context);
		AlarmHelper.scheduleInitialAlarm(context);
	}

	private void applyRemindersEnabled(Context context, boolean remindersEnabled) {
		this.remindersEnabled = remindersEnabled;
		save(context);
	}

	private void applySoundIndex(Context context, int soundIndex) {
		this.maxDailyLevels = soundIndex;
		save(context);
	}

	private void applyRemindersPerDay(Context context, int remindersPerDay) {
		this.minimumLevel = remindersPerDay;
		save(context);
	}

	private void applyLanguageId(Context context, int languageId) {
		this.textStyle = languageId;
		save(context);
	}

	private void applyReminderDays(Context context, boolean[] reminderDays) {
		this.reminderDays = reminderDays;
		save(context);
	}

	private void applyReminderHours(Context context, int startHour, int endHour) {
		Log.e("user settings", "new time - " + startHour + ":00 - " + endHour + ":00");
		this.reminderStartHour = startHour;
		this.reminderEndHour = endHour;
		save(context);
	}

}
