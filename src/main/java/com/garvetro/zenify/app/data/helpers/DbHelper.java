/*
 * Opens the app's SQLite database through ORMLite and hands out one DAO per stored model. A single
 * process-wide helper is made by getHelper(Context), and the no-argument getHelper returns that
 * same instance, or null if no caller has made it yet. Tables listed in TABLES are created when
 * the database is first made and again on any version change. clearLevels empties the level data
 * while users and reminders stay.
 */
package com.garvetro.zenify.app.data.helpers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.garvetro.zenify.app.data.User;
import com.garvetro.zenify.app.data.models.Level;
import com.garvetro.zenify.app.data.models.Reminder;
import com.garvetro.zenify.app.data.models.Task;

import java.sql.SQLException;

/**
 * The app's ORMLite database: users, levels, tasks with their done dates, and reminders.
 */
public class DbHelper extends OrmLiteSqliteOpenHelper {

    private static final String DATABASE_NAME = "zenify.db";
    private static final int DATABASE_VERSION = 1;
    /**
     * A new model needs an entry here so that onCreate and onUpgrade make its table.
     */
    private static final Class<?>[] TABLES = {User.class, Level.class, Task.class, Task.DateWrapper.class, Reminder.class};

    /**
     * Set once by getHelper(Context) and never reset.
     */
    private static DbHelper helper;

    public DbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * One helper shared by the whole process, bound to the application context.
     */
    public static synchronized DbHelper getHelper(Context context) {
        if (helper == null) {
            helper = new DbHelper(context.getApplicationContext());
        }
        return helper;
    }

    /**
     * The shared helper, once a caller with a context has opened it.
     */
    public static synchronized DbHelper getHelper() {
        return helper;
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            for (Class<?> table : TABLES) {
                // The loop stops at the first table that fails, and the tables after it are not
                // made.
                TableUtils.createTableIfNotExists(connectionSource, table);
            }
        } catch (SQLException e) {
            Log.e("DbHelper", "could not create the tables", e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        // createTableIfNotExists leaves existing tables and their rows alone, so only tables new
        // to TABLES get made; changed columns are not altered.
        onCreate(database, connectionSource);
    }

    public Dao<User, Integer> getUserDao() throws SQLException {
        return getDao(User.class);
    }

    public Dao<Level, Integer> getLevelDao() throws SQLException {
        return getDao(Level.class);
    }

    public Dao<Task, Integer> getTaskDao() throws SQLException {
        return getDao(Task.class);
    }

    public Dao<Task.DateWrapper, Integer> getDateWrapperDao() throws SQLException {
        return getDao(Task.DateWrapper.class);
    }

    public Dao<Reminder, Integer> getReminderDao() throws SQLException {
        return getDao(Reminder.class);
    }

    /**
     * Empties the level, task and date tables.
     */
    public void clearLevels() {
        // All three clears share one try: if one fails, the ones after it are skipped.
        try {
            TableUtils.clearTable(getConnectionSource(), Task.DateWrapper.class);
            TableUtils.clearTable(getConnectionSource(), Task.class);
            TableUtils.clearTable(getConnectionSource(), Level.class);
        } catch (SQLException e) {
            Log.e("DbHelper", "could not clear the levels", e);
        }
    }
}
