/*
 * Stores the user as a database row and a Gson-mapped object, caches one instance for the whole
 * process, and works out level progress. getUser rebuilds the cache from the row whose id is kept
 * in preferences. save writes that id and the signed-in flag, then writes the row. logOut clears
 * the cache and, through other helpers, the alarms, timers, settings and stored levels. Level
 * queries walk the levels collection in iteration order and load it from the database when it is
 * empty.
 */
package com.garvetro.zenify.app.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;
import com.garvetro.zenify.app.data.helpers.AlarmHelper;
import com.garvetro.zenify.app.data.helpers.DbHelper;
import com.garvetro.zenify.app.data.models.Level;
import com.garvetro.zenify.app.data.notifications.BuyReminderReceiver;
import com.garvetro.zenify.app.data.notifications.NotificationSessionCleaner;
import com.garvetro.zenify.app.data.notifications.TimerService;
import com.garvetro.zenify.app.data.notifications.TaskManager;
import com.garvetro.zenify.app.ui.settings.SettingsFullFragment;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.NoSuchElementException;

@DatabaseTable(tableName = "user")
public class User {
	private static final String PREFS_TAG = "user_data";
	private static final String LAST_USER = "last_user";

	private static final String SIGNED_IN = "signed_in";

	@SerializedName(value = "id") @DatabaseField(columnName = "_id", id = true) protected int _id;

	@SerializedName(value = "email") @DatabaseField(columnName = "email") protected String email;
	@SerializedName(value = "name") @DatabaseField(columnName = "name") protected String name;
	@SerializedName(value = "surname") @DatabaseField(columnName = "surname") protected String surname;
	@SerializedName(value = "gender") @DatabaseField(columnName = "gender") protected int gender = 3;
	@SerializedName(value = "birthday") @DatabaseField(columnName = "birthday") protected String birthday = "0000-00-00";
	@SerializedName(value = "facebook_id") @DatabaseField(columnName = "facebookId") protected long facebookId;
	@SerializedName(value = "buy_done") @DatabaseField(columnName = "boughtLevels") protected int boughtLevels;

	@SerializedName(value = "mascotState") @DatabaseField(columnName = "mascotState") private int mascotState = 2;

	/**
	 * Loaded eagerly with the row, up to three nested collection levels deep.
	 */
	@SerializedName(value = "levels") @ForeignCollectionField(eager = true, maxEagerLevel = 3) private Collection<Level> levels;

	/**
	 * Process-wide cache read by getUser; logOut sets it back to null.
	 */
	private static User user;

	public User() {}

	/**
	 * Uses the email for the name and surname as well.
	 */
	public User(int id, String email) {
		this._id = id;
		this.email = email;
		this.name = email;
		this.surname = email;
	}

	public User(int id, String email, String name, String surname, int gender, String birthday) {
		this._id = id;
		this.email = email;
		this.name = name;
		this.surname = surname;
		this.gender = gender;
		this.birthday = birthday;
	}

	public User(String email, String name, String surname, int gender, String birthday, long facebookId) {
		this.email = email;
		this.name = name;
		this.surname = surname;
		this.gender = gender;
		this.birthday = birthday;
		this.facebookId = facebookId;
	}

	public static synchronized User getUser(Context context) {
		// An id of 0 means there is no real user, so the row is reloaded. restore also returns an
		// id-0 user after a database error, so the next call tries again.
		if (user == null || user.get_id() == 0) {
			user = restore(context);
		}

		// queryForId gives null when no row matches. The fallback user then takes its id from the
		// loaded settings.
		if (user == null) {
			user = new User();
			user.set_id(UserSettings.getUserId());
		}

		return user;
	}

	public void save(Context context) {
		// Marks the user as signed in and remembers its id for restore, whatever happens with the
		// database write below.
		getPreferences(context).edit().putBoolean(SIGNED_IN, true).commit();
		getPreferences(context).edit().putInt(LAST_USER, get_id()).commit();

		DbHelper dbHelper = DbHelper.getHelper(context);
		try {
			// Inserts the row or replaces it by _id. A failure is logged to Crashlytics and is not
			// thrown.
			dbHelper.getUserDao().createOrUpdate(this);
		} catch (SQLException e) {
			e.printStackTrace();
			Crashlytics.logException(e);
		}
	}

	public static User restore(Context context) {
		DbHelper dbHelper = DbHelper.getHelper(context);
		User user = null;

		try {
			user = dbHelper.getUserDao().queryForId(getLastUserId(context));
		} catch (SQLException e) {
			e.printStackTrace();
			user = new User();
		}

		return user;
	}

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFS_TAG, Context.MODE_PRIVATE);
	}

	public static int getLastUserId(Context context) {
		return getPreferences(context).getInt(LAST_USER, 0);
	}

	public static void logOut(Context context) {
		// Only the signed-in flag is cleared below. LAST_USER keeps its value, so restore can
		// still find the previous row.
		user = null;

		DbHelper.getHelper(context).clearLevels();
		AlarmHelper.cancelAlarm(context);
		BuyReminderReceiver.cancelAlarm(context);
		UserSettings.reset();
		com.garvetro.zenify.app.data.notifications.TaskManager.getInstance().reset();
		NotificationSessionCleaner.logOut(context);
		TimerService.stopTimer(context);
		SettingsFullFragment.clearPrefs(context);

		getPreferences(context).edit().putBoolean(SIGNED_IN, false).commit();
	}

	public static boolean isSignedIn(Context context) {
		return getPreferences(context).getBoolean(SIGNED_IN, false);
	}

	public int getCurrentLevelInt(Context context) {
		int lastDoneLevel = getLastLevelDoneInt(context);

		// Worked cases: nothing done gives 0 and returns 1; 3 done with a purchase returns 4, and
		// without one returns 1; 10 done returns 10.
		if (lastDoneLevel == 10) {
			return lastDoneLevel;
		}

		if (lastDoneLevel >= 1) {
			if (boughtLevels()) {
				Log.e("returning", "" + (lastDoneLevel + 1));
				return (lastDoneLevel + 1);
			} else {
				Log.e("returning", "1");
				return 1;
			}
		} else {
			Log.e("returning", "" + (lastDoneLevel + 1));
			return lastDoneLevel + 1;
		}
	}

	public Level getCurrentLevel(Context context) {
		int currentTitle = getCurrentLevelInt(context);

		// Looks for the level whose title equals that number, and otherwise falls back to the
		// first level. An empty collection ends in null.
		for (Level l : levels) {
			if (l.getTitle() == currentTitle) {
				return l;
			}
		}

		Level returning;
		try {
			returning = levels.iterator().next();
		} catch (IndexOutOfBoundsException e) {
			e.printStackTrace();
			returning = null;
		} catch (NoSuchElementException e) {
			e.printStackTrace();
			returning = null;
		}

		return returning;
	}

	public int getLastLevelDoneInt(Context context) {
		return getLastLevelDone(context) == null ? 0 : getLastLevelDone(context).getTitle();
	}

	public Level getLastLevelDone(Context context) {
		if (levels == null || levels.isEmpty()) {
			retrieveLevelsFromDb(context);
		}

		Level level = null;
		// Returns the last level of the leading run of done levels. For done, done, not done it is
		// the second level; it is null when the first level is not done.
		for (Level l : levels) {
			if (!l.isDone()) {
				return level;
			}
			level = l;
		}

		return level;
	}

	public void retrieveLevelsFromDb(Context context) {
		DbHelper dbHelper = DbHelper.getHelper(context);
		try {
			// If the query fails, the previous collection stays in place.
			levels = dbHelper.getLevelDao().queryForEq("user_id", get_id());
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public int get_id() {
		return _id;
	}

	public void set_id(int _id) {
		this._id = _id;
	}

	public String getEmail() {
		return email;
	}

	public String getName() {
		return name;
	}

	public String getSurname() {
		return surname;
	}

	public int getGender() {
		return gender;
	}

	public String getBirthday() {
		return birthday;
	}

	public long getFacebookId() {
		return facebookId;
	}


	public boolean boughtLevels() {
		// Only the stored value 1 counts as bought; 0, 2 or any other value reads as not bought.
		return boughtLevels == 1;
	}

	public int getMascotState() {
		return mascotState;
	}

	public ArrayList<Level> getLevels() {
		// Returns a new list each time, so adding to it does not change the user's collection.
		return levels != null ? new ArrayList<Level>(levels) : new ArrayList<Level>();
	}

	public void setLevels(Collection<Level> levels) {
		this.levels = levels;
	}

	/**
	 * Counted in the database, so a task marked done through another copy of it counts at once.
	 */
	public int getTasksDoneCount() {
		int tasksDone = 0;
		try {
			// Sums the per-level counts. A database error returns whatever was summed before it.
			for (Level level : DbHelper.getHelper().getLevelDao().queryForEq("user_id", get_id())) {
				tasksDone += level.tasksDoneCount();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return tasksDone;
	}

	public void setBoughtLevels(Context context, int boughtLevels) {
		// Saving also sets the signed-in flag and LAST_USER again.
		this.boughtLevels = boughtLevels;
		save(context);
	}
}
