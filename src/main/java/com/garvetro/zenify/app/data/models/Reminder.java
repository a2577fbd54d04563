/*
 * ORMLite entity for a reminder text, also read from JSON, with a static in-memory list shared by
 * all callers. getAllReminders answers from that list when it is non-empty; otherwise it queries
 * the table and keeps the result. loadAndCacheAll fetches reminders from the server, clears the
 * table, replaces the list and saves the new rows in the background. getRandomReminder picks one
 * entry, loading the list first if needed.
 */
package com.garvetro.zenify.app.data.models;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.j256.ormlite.table.TableUtils;
import com.garvetro.zenify.app.data.api.Api;
import com.garvetro.zenify.app.data.helpers.DbHelper;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Random;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

@DatabaseTable(tableName = "reminder")
public class Reminder {

    @DatabaseField(id = true)
    @SerializedName("id")
    private int _id;

    @DatabaseField
    @SerializedName("reminder")
    private String text;

    /**
     * Shared by every caller and replaced whole; an empty list counts as not loaded and leads to a
     * new query.
     */
    static ArrayList<Reminder> reminders;

    public interface OnRemindersReceivedListener{
        void onReceived(ArrayList<Reminder> reminders);
    }

    public static void saveAll(final Context context, final Collection<Reminder> reminders){
        // A null context skips the save, since the database helper needs one.
        if(context == null){
            return;
        }
        final DbHelper helper = DbHelper.getHelper(context);
        new AsyncTask<Void, Void, Void>(){

            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    Dao<Reminder, Integer> dao = helper.getReminderDao();
                    // Runs in a background task; a SQLException stops the loop and the remaining
                    // reminders stay unsaved.
                    for(Reminder reminder : reminders){
                        dao.createOrUpdate(reminder);
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                return null;
            }
        }.execute();
    }

    public static ArrayList<Reminder> getAllReminders(Context context){
        if(reminders != null && !reminders.isEmpty()){
            // Returns the shared list itself, so a caller that changes it changes the cache.
            return reminders;
        }

        DbHelper helper = DbHelper.getHelper(context);
        ArrayList<Reminder> result = new ArrayList<>();
        try {
            Dao<Reminder, Integer> dao = helper.getReminderDao();
            List<Reminder> list = dao.queryForAll();
            if(list != null){
                result = new ArrayList<>(list);
                // Only a successful query replaces the cache; on a SQLException an empty list is
                // returned and the cache stays as it was.
                reminders = result;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return result;
    }

    public static void getAllRemindersAsync(final Context context, final OnRemindersReceivedListener listener){
        new AsyncTask<Void, Void, ArrayList<Reminder>>(){
            @Override
            protected ArrayList<Reminder> doInBackground(Void... params) {
                // Runs the query off the calling thread; the listener is then called on the main
                // thread in onPostExecute.
                return getAllReminders(context);
            }

            @Override
            protected void onPostExecute(ArrayList<Reminder> reminders) {
                if(listener != null){
                    listener.onReceived(reminders);
                }
            }
        }.execute();
    }

    /**
     * On success the server list replaces the table and the cache; on failure the listener
     * gets null.
     */
    public static void loadAndCacheAll(final Context context, final OnRemindersReceivedListener listener){
        Api.loadReminders(context, new Callback<ArrayList<Reminder>>() {
            @Override
            public void success(ArrayList<Reminder> loaded, Response response) {
                if(loaded != null){
                    if(context != null){
                        // Clearing first removes reminders the server no longer sends. The clear
                        // runs at once while saveAll writes later, so for a moment only the new
                        // cache holds them.
                        deleteOldReminders(context);
                    }
                    Reminder.reminders = loaded;
                    if(context != null){
                        saveAll(context, loaded);
                    }
                }
                // The listener also gets a null list when the server returned none, or failed.
                if(listener != null){
                    listener.onReceived(loaded);
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                retrofitError.printStackTrace();
                if(listener != null){
                    listener.onReceived(null);
                }
            }
        });
    }

    public static Reminder getRandomReminder(Context context){
        if(reminders == null || reminders.isEmpty()){
            reminders = getAllReminders(context);
        }
        Reminder result = null;
        try{
            // Random.nextInt throws IllegalArgumentException for a size of 0, so an empty list
            // yields null; with 5 reminders the index is 0 to 4.
            result = reminders.get(new Random().nextInt(reminders.size()));
        }catch(IllegalArgumentException e){
            // no reminders available
        }
        return result;
    }

    static void deleteOldReminders(Context context){
        DbHelper helper = DbHelper.getHelper(context);
        try {
            // Deletes every row synchronously on the calling thread; errors are only printed.
            TableUtils.clearTable(helper.getConnectionSource(), Reminder.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public int get_id() {
        return _id;
    }

    public String getText() {
        return text;
    }

    public void save(Context context){
        DbHelper helper = DbHelper.getHelper(context);
        try {
            // Inserts or updates this reminder by id on the calling thread.
            helper.getReminderDao().createOrUpdate(this);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
