/*
 * Stores a level's task both as a Gson-mapped API object and as an ORMLite row, with one child
 * DateWrapper row per completion time. setDone writes the completion locally first, marking the
 * task unsynced and the date row offline, then reports it to the API. A created response marks
 * both as synced and re-saves them. A rejected response reloads all levels from the server
 * instead. getTrueId picks the id sent to the server from the current language, and
 * getLastTimeDone turns the stored date strings back into a Calendar.
 */
package com.garvetro.zenify.app.data.models;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;
import com.garvetro.zenify.app.data.User;
import com.garvetro.zenify.app.data.api.Api;
import com.garvetro.zenify.app.data.api.ApiAuthProvider;
import com.garvetro.zenify.app.data.api.ApiResponse;
import com.garvetro.zenify.app.data.helpers.AppUtils;
import com.garvetro.zenify.app.data.helpers.DbHelper;
import com.garvetro.zenify.app.data.notifications.LevelsListener;
import com.garvetro.zenify.app.data.notifications.NotificationSessionCleaner;
import com.garvetro.zenify.app.data.notifications.SyncedListener;
import com.garvetro.zenify.app.data.notifications.TaskManager;
import com.garvetro.zenify.app.data.texts.LanguageHelper;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;

@DatabaseTable(tableName = "task")
public class Task {

    /**
     * Called by setDone right after the local save and before the API call returns, so the UI can
     * react without waiting for the network.
     */
    public interface OnDoneCallback {
        void onDone();
    }

    @SerializedName("id")
    @DatabaseField(id = true)
    private int _id;

    @SerializedName("level")
    @DatabaseField(foreign = true)
    private Level level;

    @SerializedName("sound")
    @DatabaseField
    private String sound;

    @SerializedName("task")
    @DatabaseField
    private String text;

    @SerializedName("image_url")
    @DatabaseField
    private String image;

    /**
     * Eager foreign collection: the completion rows are loaded with the task, matched through each
     * DateWrapper's task column.
     */
    @SerializedName("time_done")
    @ForeignCollectionField(eager = true)
    private Collection<DateWrapper> datesDone;

    /**
     * Kept as an int; isDone treats only the value 1 as done.
     */
    @SerializedName("done")
    @DatabaseField
    private int done;

    /**
     * Read by getTrueId when the app language is not English.
     */
    @SerializedName("parent_id")
    @DatabaseField
    private int parentId;

    /**
     * Defaults to true for rows built from server data; setDone sets it to false until the API
     * answers with a created response.
     */
    @DatabaseField
    private boolean synced = true;

    /**
     * One row per completion; the date is kept as text and parsed again by getLastTimeDone.
     */
    @DatabaseTable(tableName = "datewrapper")
    public static class DateWrapper {

        public DateWrapper() {
        }

        /**
         * Used for a local completion, so the row starts as offline until the server confirms it.
         */
        DateWrapper(String date) {
            this.date = date;
            offline = true;
        }

        @DatabaseField(generatedId = true)
        private int _id;

        @DatabaseField
        private boolean offline = false;

        @DatabaseField
        private String date;

        @DatabaseField(foreign = true)
        private Task task;

        public String getDate() {
            return date;
        }

        public boolean isOffline() {
            return offline;
        }

        public void setOffline(boolean offline) {
            this.offline = offline;
        }

        public void setTask(Task task) {
            this.task = task;
        }

        /**
         * The foreign link is set before createOrUpdate so the row is tied to its task. A new
         * object has generated id 0 and is created, and ORMLite writes the new id back, so the
         * second save in setDone updates the same row. SQL errors are printed and swallowed.
         */
        public void save(Task task, Context context) {
            DbHelper helper = DbHelper.getHelper(context);
            try {
                Dao<DateWrapper, Integer> dateDao = helper.getDateWrapperDao();
                setTask(task);
                dateDao.createOrUpdate(this);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        public int getId() {
            return _id;
        }
    }

    public Task() {
        // required
    }

    /**
     * Returns at once; the writes run on an AsyncTask background thread. Each task gets the level
     * set before createOrUpdate so its level column is stored. An SQL error ends the loop, leaving
     * earlier tasks saved.
     */
    public static void saveAll(final Level level, Context context, final ArrayList<Task> list) {
        final DbHelper helper = DbHelper.getHelper(context);
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    Dao<Task, Integer> dao = helper.getTaskDao();
                    for (Task task : list) {
                        task.setLevel(level);
                        dao.createOrUpdate(task);
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // do nothing
            }
        }.execute();
    }

    /**
     * Returns null when no row matches or on an SQL error. After the query the foreign level holds
     * only its id, so it is refreshed to load its other fields.
     */
    public static Task getTaskById(Context context, Integer taskId) {
        DbHelper helper = DbHelper.getHelper(context);
        Task task = null;
        try {
            task = helper.getTaskDao().queryForId(taskId);
            if (task != null && task.level != null) {
                helper.getLevelDao().refresh(task.level);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return task;
    }

    public int get_id() {
        return _id;
    }

    public String getText() {
        return text;
    }

    public String getSound() {
        return sound;
    }

    public String getImage() {
        // Puts a fixed image path in front of the stored file name. The prefix is added even when
        // no image is stored, so check hasImage first.
        return "http://admin.appserver.example/images/" + image;
    }

    public String getImageRaw() {
        return image;
    }

    public boolean isDone() {
        return done == 1;
    }

    public void setDone(final Activity activity, final Context context, OnDoneCallback callback, final SyncedListener syncCallback) {
        // Local state is written before any network call, so the completion is kept even if the
        // request fails.
        this.done = 1;
        setSynced(false);
        final String date = currentDate();
        final DateWrapper dateWrapper = new DateWrapper(date);
        dateWrapper.save(this, context);
        save(context);
        if (callback != null) {
            callback.onDone();
        }
        // Sends the same date string stored in the local row, and the id chosen by getTrueId for
        // the current language.
        Api.setTaskDone(User.getUser(context).get_id(), getLevel().get_id(), getTrueId(context), date, ApiAuthProvider.getSecretKey(context), new Callback<ApiResponse>() {
            @Override
            public void success(ApiResponse apiResponse, Response response) {
                // A rejected response makes the app reload levels from the server. The loading
                // dialog is shown only when an activity was passed. syncCallback runs only after a
                // reload that returns a non-null list.
                if (apiResponse.isRejected()) {
                    if (context != null) {
                        Log.e("ZenifyCallback", "new device -> getting tasks from server");
                        final ProgressDialog dialog = activity != null ? AppUtils.showLoadingDialog(activity) : null;
                        TaskManager.getInstance().loadLevels(false, context, new LevelsListener() {
                            @Override
                            public void onLevelsReceived(ArrayList<Level> levels) {
                                if (context != null && levels != null) {
                                    NotificationSessionCleaner.getInstance(context).onLevelsReloaded(context);
                                    if (dialog != null) {
                                        // Any exception thrown by dismiss is caught and printed,
                                        // so the listener finishes normally.
                                        try {
                                            dialog.dismiss();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    if (syncCallback != null) {
                                        syncCallback.onSynced();
                                    }
                                }
                            }

                            @Override
                            public void onLevelsError(Exception error) {
                                if (dialog != null) {
                                    try {
                                        dialog.dismiss();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        });
                    }
                } else if (apiResponse.isCreated()) {
                    // On a created response the task is marked synced, and the date row goes
                    // online; both are saved only when a context exists.
                    setSynced(true);
                    if (context != null) {
                        dateWrapper.setOffline(false);
                        dateWrapper.save(Task.this, context);
                        Task.this.save(context);
                    }
                    // The task sync is started even when context is null.
                    TaskManager.getInstance().syncTasks(context, new SyncedListener() {
                        @Override
                        public void onSynced() {
                            Log.e("Tasks", "synced");
                        }
                    });
                }
            }

            // After a network failure the task stays unsynced and its date row stays offline.
            @Override
            public void failure(RetrofitError retrofitError) {
                retrofitError.printStackTrace();
            }
        });
    }

    /**
     * Example: own id 57, parent id 12. With language "de" it returns 12; with parent id 0 it
     * falls back to 57; with "en" it returns 57.
     */
    public int getTrueId(Context context) {
        int id = get_id();
        if (!"en".equals(LanguageHelper.getCurrentLanguageCode(context))) {
            id = getParentId();
        }
        if (id == 0) {
            id = get_id();
        }
        return id;
    }

    private String currentDate() {
        // Minute precision in the device's default time zone, matching the pattern getLastTimeDone
        // parses.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Calendar calendar = Calendar.getInstance();
        return format.format(calendar.getTime());
    }

    public ArrayList<DateWrapper> getDatesDone() {
        // Returns a new list, so changes to it never reach the stored collection; returns an empty
        // list when the collection is null.
        return datesDone == null ? new ArrayList<DateWrapper>() : new ArrayList<>(datesDone);
    }

    /**
     * Returns the latest completion time. Example: "2020-01-02 08:00" and "2020-01-05 09:30" give
     * the second. Returns the current time when there are no dates or when a date fails to parse.
     */
    public Calendar getLastTimeDone() {
        Date latestDate = null;
        long latest = 0L;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        ArrayList<Task.DateWrapper> dates = getDatesDone();
        if (dates != null && !dates.isEmpty()) {
            try {
                // Starts from the first entry; the loop then checks every entry and replaces the
                // latest only when a date is strictly later.
                latestDate = format.parse(dates.get(0).getDate());
                latest = latestDate.getTime();
                for (DateWrapper dateWrapper : getDatesDone()) {
                    Date date = format.parse(dateWrapper.getDate());
                    if (date.getTime() > latest) {
                        latest = date.getTime();
                        latestDate = date;
                    }
                }
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(latestDate);
                return calendar;
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return Calendar.getInstance();
    }

    public boolean isSynced() {
        return synced;
    }

    public void setSynced(boolean synced) {
        this.synced = synced;
    }

    public int getParentId() {
        return parentId;
    }

    public Level getLevel() {
        return level;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    /**
     * createOrUpdate is keyed on _id, the id that comes from the server.
     */
    public void save(Context context) {
        Log.e("Task", "saving task with id = " + this._id);
        try {
            DbHelper.getHelper(context).getTaskDao().createOrUpdate(this);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public boolean hasImage() {
        // False for both null and empty strings.
        return !TextUtils.isEmpty(image);
    }

    public boolean hasAudio() {
        return !TextUtils.isEmpty(getSound());
    }
}
