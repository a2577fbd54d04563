/*
 * ORMLite entity for a level, also filled from JSON by Gson, with price fields and an eagerly
 * loaded task collection. Completion, counts and progress are recomputed from the tasks on each
 * call. Availability comes only from the cost and buy fields. saveAll stores a server list in the
 * background and ties each level to one user; save writes a single level on the calling thread.
 */
package com.garvetro.zenify.app.data.models;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;
import com.garvetro.zenify.app.data.User;
import com.garvetro.zenify.app.data.helpers.DbHelper;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;

@DatabaseTable(tableName = "level")
public class Level {

    @DatabaseField(id = true)
    @SerializedName("id")
    private int _id;

    @DatabaseField
    @SerializedName("level_title")
    private int title;

    @DatabaseField
    @SerializedName("buy")
    private int buy;

    @DatabaseField
    @SerializedName("cost")
    private int cost;

    @DatabaseField
    @SerializedName("done")
    private boolean done;

    /**
     * Eager loading fills the tasks when the level is queried, so the counting methods need no
     * extra query; maxEagerLevel 2 also lets the tasks' own eager fields load.
     */
    @ForeignCollectionField(eager = true, maxEagerLevel = 2)
    @SerializedName("tasks")
    private Collection<Task> tasks;

    /**
     * Stored as the user's id in column user_id; saveAll overwrites whatever user the JSON
     * supplied.
     */
    @SerializedName("user")
    @DatabaseField(foreign = true, columnName = "user_id")
    private User user;

    public static void saveAll(final User user, final Context context, final ArrayList<Level> levels){
        final DbHelper helper = DbHelper.getHelper(context);
        new AsyncTask<Void, Void, Void>(){

            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    Dao<Level, Integer> dao = helper.getLevelDao();
                    // An existing id is updated and a new one inserted; a SQLException ends the
                    // loop, leaving the remaining levels unsaved.
                    for(Level level : levels){
                        level.setUser(user);
                        dao.createOrUpdate(level);
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
            }
        }.execute();
    }

    public int get_id() {
        return _id;
    }

    public int getTitle() {
        return title;
    }

    public boolean isDone() {
        // An empty task collection leaves this true, so a level without tasks counts as done.
        boolean noTasksLeftUndone = true;
        for(Task task : tasks){
            if(!task.isDone()){
                noTasksLeftUndone = false;
                break;
            }
        }
        // the level may also carry its own 'done' flag
        return done || noTasksLeftUndone;
    }

    public ArrayList<Task> getTasks(){
        // Returns a copy, so callers can reorder or edit the list without touching the level's
        // collection.
        return new ArrayList<>(tasks);
    }

    public int tasksDoneCount(){
        int doneCount = 0;
        for(Task task : tasks){
            if(task.isDone()){
                doneCount++;
            }
        }
        return doneCount;
    }

    public boolean isFree(){
        return cost == 0;
    }

    /**
     * A level counts as purchased when buy is 0, and as available when either this or a zero cost
     * holds.
     */
    public boolean isPurchased(){
        return buy == 0;
    }

    public boolean isAvailable(){
        return isFree() || isPurchased();
    }

    public void save(Context context){
        try {
            // Writes on the calling thread, unlike saveAll; errors are only printed.
            DbHelper.getHelper(context).getLevelDao().createOrUpdate(this);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public int getProgress() {
        int tasksDone = 0;
        for (Task task : tasks) {
            Log.e("checking", "task with id = " + task.get_id());
            if(task.isDone()) {
                Log.e("task", "task with id = " + task.get_id() + " is done");
                tasksDone++;
            }
        }
        Log.e("tasksDone", "" + tasksDone);
        Log.e("tasks.size()", "" + tasks.size());
        Log.e("progress", "" + ((int) (100 * (tasksDone / ((float) tasks.size())))));
        // The result is truncated toward zero: 1 of 3 done gives 33.33, returned as 33. With no
        // tasks, 0/0f is NaN, which casts to 0.
        return (int) (100 * (tasksDone / ((float) tasks.size())));
    }

    public void setUser(User user) {
        this.user = user;
    }
}
