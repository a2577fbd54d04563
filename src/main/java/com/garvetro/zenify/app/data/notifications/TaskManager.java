/*
 * Caches the user's levels and picks the next task to offer. A load either sends offline
 * completions first and then fetches the levels, or fetches them directly, and saveLevels writes
 * what arrives to the database, replacing each level's stored tasks. pickNextTask reloads the
 * levels, asks TaskPatternStore whether this turn repeats an earlier task or offers an undone one,
 * and then draws at random. The pick helpers read the levels field, so pickNextTask must fill it
 * first.
 */
package com.garvetro.zenify.app.data.notifications;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.garvetro.zenify.app.data.User;
import com.garvetro.zenify.app.data.UserSettings;
import com.garvetro.zenify.app.data.api.Api;
import com.garvetro.zenify.app.data.helpers.DbHelper;
import com.garvetro.zenify.app.data.models.Level;
import com.garvetro.zenify.app.data.models.Task;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;
import java.util.Random;

public class TaskManager {
    /**
     * Id of the task findLastDoneTask last found; the repeat and random draws avoid it. Stays 0
     * until a done task is found.
     */
    private int lastDoneTaskId;
    private static TaskManager instance;

    /**
     * Creates the shared instance on first use; after reset the next call builds a fresh one.
     */
    public static TaskManager getInstance() {
        if (instance == null) {
            instance = new TaskManager();
        }

        return instance;
    }

    /**
     * Package-visible so the callbacks and the sync task can replace it; null until loaded and
     * after clearLevels.
     */
    ArrayList<Level> levels;

    public static void saveLevelsAsync(ArrayList<Level> levels, Context context, SaveCompleteListener listener) {
        new SaveLevelsTask(levels, context, listener).execute();
    }

    /**
     * Blocks, so it runs off the main thread. For each level the stored tasks and their dates are
     * deleted before the incoming ones are written, so repeated saves do not pile up rows.
     */
    public static void saveLevels(ArrayList<Level> levels, Context context) {
        getInstance().levels = levels;

        for (Level level : levels) {
            deleteTasksOfLevel(context, level);

            ArrayList<Task> tasks = level.getTasks();
            // A level without a task list still has its old tasks deleted, and none are saved for
            // it.
            if (tasks != null) {

                for (Task task : tasks) {
                    ArrayList<Task.DateWrapper> datesDone = task.getDatesDone();
                    if (datesDone != null) {
                        for (Task.DateWrapper dateWrapper : datesDone) {

                            // tag dateWrapper to be part of current task scope
                            dateWrapper.save(task, context);
                        }
                    }
                }

                Task.saveAll(level, context, tasks);
            }
        }

        UserSettings.loadSettingsForLastUser(context);

        Level.saveAll(User.getUser(context), context, levels);

        // Only a signed-in user gets the levels attached and saved; the level rows were saved
        // above either way.
        if (User.isSignedIn(context)) {
            User.getUser(context).setLevels(levels);
            User.getUser(context).save(context);
        }
    }

    /**
     * Deletes the date wrappers before their tasks, so no wrapper points at a removed task. A
     * SQLException is printed and swallowed, and saveLevels carries on.
     */
    private static void deleteTasksOfLevel(Context context, Level level) {
        DbHelper helper = DbHelper.getHelper(context);
        try {
            Dao<Task, Integer> tasksDao = helper.getTaskDao();
            Collection<Task> tasks = tasksDao.queryForEq("level_id", level.get_id());

            if (tasks != null) {
                for (Task task : tasks) {
                    deleteDateWrappersOfTask(context, task);
                }
                tasksDao.delete(tasks);
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    private static void deleteDateWrappersOfTask(Context context, Task task) {
        DbHelper helper = DbHelper.getHelper(context);
        try {
            Dao<Task.DateWrapper, Integer> dateWrapperDao = helper.getDateWrapperDao();
            List<Task.DateWrapper> dateWrappers = dateWrapperDao.queryForEq("task_id",
                    task.get_id());

            if (dateWrappers != null) {
                dateWrapperDao.delete(dateWrappers);
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * True when the last done level is 1 and no levels were bought, or when it is 10. The answer
     * switches picks to random, makes new patterns all true and stops positions from advancing.
     */
    public static boolean isEndOfGame(Context context) {
        return ((User.getUser(context).getLastLevelDoneInt(context) == 1) && (!User.getUser
                (context).boughtLevels())) || (User.getUser(context).getLastLevelDoneInt
                (context) == 10);
    }

    /**
     * Reloads the levels so picks see current done flags. takeNextPosition advances the slot as a
     * side effect, and the result is null when no task fits.
     */
    public Task pickNextTask(Context context) {
        User.getUser(context).retrieveLevelsFromDb(
                context);

        levels = User.getUser(context).getLevels();
        boolean isTaskRepeating;

        if (!TaskPatternStore.isLoaded()) TaskPatternStore.loadPatterns(context);

        int levelTitle = User.getUser(context).getCurrentLevel(context).getTitle();

        ArrayList<Boolean> pattern = TaskPatternStore.getPattern(context, levelTitle);
        int position = TaskPatternStore.takeNextPosition(context, levelTitle);

        // A position past the end of the pattern means repeat. Example: a new pattern of three
        // falses gives undone picks at positions 0, 1 and 2, and repeating picks from position 3
        // on; an empty pattern repeats from the start.
        isTaskRepeating = (pattern.size() > position) ? pattern.get(position) : true;

        Task nextTask;

        // End of game overrides the pattern, and takeNextPosition then leaves the position
        // unchanged.
        if (isEndOfGame(context)) {
            nextTask = pickRandomTask(context, levelTitle);
        } else if (isTaskRepeating) {
            Log.e("isTaskRepeating", "true");
            nextTask = pickRepeatingTask(levelTitle);
        } else {
            Log.e("isTaskRepeating", "false");
            nextTask = pickUndoneTask(levelTitle);
        }

        return nextTask;
    }

    /**
     * Draws from every task in levels titled up to the current one, using the levels field that
     * pickNextTask filled.
     */
    private Task pickRepeatingTask(int currentLevelTitle) {
        // gather all tasks from all levels up to the current one
        Task nextTask;
        ArrayList<Task> tasks = new ArrayList<>();
        for (Level level : levels) {
            if (level.getTitle() <= currentLevelTitle) {
                tasks.addAll(level.getTasks());
            }
        }

        if (tasks.size() == 0) return null;

        log("picking a repeating task from " + tasks.size() + " tasks");
        // Redraws until the pick differs from the last done task, unless that task is the only one
        // in reach.
        do {
            // Example: with ids 4 and 7 and 7 last done, it redraws until 4 comes up; a lone task
            // 7 is returned anyway.
            nextTask = tasks.get(new Random().nextInt(tasks.size()));
            log("picked repeating task " + nextTask.get_id());
        } while (tasks.size() > 1 && isLastDoneTask(nextTask.get_id()));
        log("returning repeating task " + nextTask.get_id());
        return nextTask;
    }

    private Task pickRandomTask(Context context, int currentLevelTitle) {
        Task nextTask;

        // Falls back to the user's levels when none are loaded. Like the repeat pick, it returns
        // null when no tasks are in reach.
        if ((levels == null) || (levels.isEmpty())) {
            levels = User.getUser(context).getLevels();
        }

        // gather all tasks from all levels up to the current one
        ArrayList<Task> tasks = new ArrayList<>();
        for (Level level : levels) {
            if (level.getTitle() <= currentLevelTitle) {
                tasks.addAll(level.getTasks());
            }
        }

        if (tasks.size() == 0) return null;

        log("picking a random task from " + tasks.size() + " tasks (current level is "+
                currentLevelTitle +")");
        do {
            nextTask = tasks.get(new Random().nextInt(tasks.size()));
            log("picked random task " + nextTask.get_id());
        } while (tasks.size() > 1 && isLastDoneTask(nextTask.get_id()));
        log("returning random task " + nextTask.get_id());

        return nextTask;
    }

    private boolean isLastDoneTask(int taskId) {
        return (taskId == lastDoneTaskId);
    }

    /**
     * Draws among the tasks not yet done in the first level whose title matches. It returns null
     * when that level is missing or fully done, and older levels are not consulted.
     */
    private Task pickUndoneTask(int currentLevelTitle) {
        Task nextTask = null;

        log("current level = " + currentLevelTitle);
        Level currentLevel = null;
        for (Level level : levels) {
            if (level.getTitle() == currentLevelTitle) {
                currentLevel = level;
                break;
            }
        }

        ArrayList<Task> undoneTasks = new ArrayList<>();

        if (currentLevel != null) {
            for (Task task : currentLevel.getTasks()) {
                if (!task.isDone()) {
                    log("!task.isDone() " +task.get_id());
                    undoneTasks.add(task);
                }
            }
        }

        if (undoneTasks.size() != 0) {
            nextTask = undoneTasks.get(new Random().nextInt(undoneTasks.size()));
        }

        return nextTask;
    }

    /**
     * Keeps the task with the latest done time and records its id for the redraw checks. Strict
     * greater-than keeps the first task found on a tie, and a time at or below 0 never qualifies.
     * When nothing is done it returns null and the earlier id stays.
     */
    public Task findLastDoneTask(Context context) {
        if (levels == null) {
            levels = User.getUser(context).getLevels();
        }

        Task lastDoneTask = null;
        long lastDoneTimestamp = 0;
        Calendar lastTimeDone;

        for (Level level : levels) {
            for (Task task : level.getTasks()) {
                if ((task != null) && (task.isDone())) {
                    lastTimeDone = task.getLastTimeDone();
                    if (lastTimeDone.getTimeInMillis() > lastDoneTimestamp) {
                        lastDoneTimestamp = lastTimeDone.getTimeInMillis();
                        lastDoneTask = task;
                    }
                }
            }
        }
        if (lastDoneTask != null) {
            lastDoneTaskId = lastDoneTask.get_id();
        }
        return lastDoneTask;
    }

    /**
     * Drops the shared instance and the pattern state, so the next getInstance and pickNextTask
     * start over from preferences. This object's cache and last id are cleared as well.
     */
    public void reset() {
        instance = null;
        lastDoneTaskId = 0;

        clearLevels();
        TaskPatternStore.reset();
    }

    public void clearLevels() {
        levels = null;
    }

    final void log(String logMessage) {
        Log.e("TaskManager", logMessage);
    }

    /**
     * The listener hears back only through the callbacks. When connected, pending completions are
     * sent before the fetch.
     */
    public void loadLevels(boolean isConnected, Context context, LevelsListener listener) {
        if (isConnected) {
        syncTasks(context, new FetchAfterSyncListener(this, context, listener));
        } else {
            Api.getLevels(context, new ApiLevelsCallback(this, context, listener));
        }
    }

    /**
     * The background sync reloads the levels from the database anyway, and the listener runs on
     * the main thread when it ends.
     */
    public void syncTasks(Context context, SyncedListener listener) {

        log("syncing");

        if (levels == null) {
            levels = User.getUser(context).getLevels();
        }

        new TaskSyncTask(this, context, listener).execute();
    }
}
