/*
 * Sends task completions recorded offline to the server, then signals the listener. On a
 * background thread it reloads the user's levels into the manager's cache. For each task not
 * marked synced, it posts each offline date with a blocking API call, and a created response
 * clears the date's offline flag and saves it. The task's synced flag and row are then stored, and
 * onPostExecute calls the listener on the main thread.
 */
package com.garvetro.zenify.app.data.notifications;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.JsonObject;
import com.garvetro.zenify.app.data.User;
import com.garvetro.zenify.app.data.api.Api;
import com.garvetro.zenify.app.data.api.ApiAuthProvider;
import com.garvetro.zenify.app.data.models.Level;
import com.garvetro.zenify.app.data.models.Task;

public class TaskSyncTask extends AsyncTask<Void, Void, Void> {
    private Context context;
    private SyncedListener listener;
    final TaskManager manager;

    public TaskSyncTask(TaskManager manager, Context context, SyncedListener listener) {
        this.manager = manager;
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // Reloading first lets the sync see completions saved since the levels were last cached.
        User.getUser(context).retrieveLevelsFromDb(context);

        manager.levels = User.getUser(context).getLevels();
        for (Level level : manager.levels) {
            for (Task task : level.getTasks()) {
                if (!task.isSynced()) {
                    Log.e("Task", "syncing task " + task.getTrueId(context));
                    Log.e("Task", task.getDatesDone().size() + " date wrappers");
                    // A task with no offline dates keeps allSent true and is marked synced.
                    boolean allSent = true;
                    for (Task.DateWrapper dateWrapper : task.getDatesDone()) {
                        if (dateWrapper.isOffline()) {
                            Log.e("Task", "dateWrapper " + dateWrapper.getDate() + "" +
                                    " " + dateWrapper.getId() + " is from offline");
                            manager.log("task " + task.get_id() + " is NOT synced");
                            JsonObject obj = new JsonObject();
                            obj.addProperty("level_id", task.getLevel().get_id());
                            obj.addProperty("task_id", task.getTrueId(context));
                            obj.addProperty("member_id", User.getUser(context).get_id());
                            obj.addProperty("time_done", dateWrapper.getDate());
                            obj.addProperty("secret_key", ApiAuthProvider.getSecretKey(context));
                            // Example: with three offline dates where the second fails, the first
                            // and third are saved as online, the task stays unsynced, and the next
                            // sync resends only the second.
                            if (Api.sendTaskDone(User.getUser(context).get_id(),
                                    task.getLevel().get_id(),
                                    task.getTrueId(context),
                                    dateWrapper.getDate(),
                                    ApiAuthProvider.getSecretKey(context)).isCreated()) {
                                    dateWrapper.setOffline(false);
                                    dateWrapper.save(task, context);
                            } else {
                                allSent = false;
                            }
                        }
                    }
                    // The task counts as synced once every offline date was sent; a date that failed
                    // keeps the task for the next sync.
                    task.setSynced(allSent);
                    task.save(context);
                } else {
                    manager.log("task " + task.get_id() + " is synced");
                }
            }
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);

        // Runs even if some sends failed, so a connected load still goes on to fetch the levels.
        if (listener != null) listener.onSynced();
    }
}
