/*
 * Keeps, per level title, a list of booleans saying whether each turn repeats an earlier task,
 * plus a position into that list. Both maps are static and loaded by loadPatterns from the
 * task_pattern preferences. They are written back as JSON after each change. The other methods use
 * the maps directly, so loadPatterns must run first, as TaskManager.pickNextTask ensures through
 * isLoaded.
 */
package com.garvetro.zenify.app.data.notifications;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.util.SparseArray;
import android.util.SparseIntArray;

import com.google.gson.Gson;
import com.garvetro.zenify.app.data.User;
import com.garvetro.zenify.app.data.models.Level;

import java.util.ArrayList;
import java.util.Collections;

public class TaskPatternStore {

    /**
     * Keyed by level title; true at index i means turn i repeats a task.
     */
    private static SparseArray<ArrayList<Boolean>> patterns;
    private static SparseIntArray positions;

    /**
     * A null parse result becomes an empty container, so later gets and puts have a map to use.
     */
    public static void loadPatterns(Context context) {
        Gson gson = new Gson();
        patterns = gson.fromJson(getPreferences(context).getString("patterns", ""),
                new PatternsTypeToken().getType());
        positions = gson.fromJson(getPreferences(context).getString("positions", ""),
                new PositionsTypeToken().getType());

        if (patterns == null) patterns = new SparseArray<>();
        if (positions == null) positions = new SparseIntArray();
    }

    public static boolean isLoaded() {
        return (patterns != null) && (positions != null);
    }

    /**
     * Returns the stored list itself, not a copy. A missing pattern is created, sized to the
     * level, and saved.
     */
    public static ArrayList<Boolean> getPattern(Context context, int levelTitle) {
        ArrayList<Boolean> pattern;
        if (patterns.get(levelTitle) != null) {
            ArrayList<Boolean> storedPattern = patterns.get(levelTitle);
            String s = "";
            for (Boolean b : storedPattern) {
                s += b + " ";
            }
            Log.e("pattern", "for level "+levelTitle+" is "+s);
            pattern = patterns.get(levelTitle);
        } else {
            pattern = createPattern(context, levelTitle, countTasksInLevel(context, levelTitle));
        }
        return pattern;
    }

    /**
     * All true at end of game, otherwise all false, so each task in the level gets an undone pick
     * before repeats begin.
     */
    private static ArrayList<Boolean> createPattern(Context context, int levelTitle, int
            levelSize) {
        return (TaskManager.isEndOfGame(context)) ?
                createTruePattern(context, levelTitle, levelSize) :
                createFalsePattern(context, levelTitle, levelSize);
    }

    private static ArrayList<Boolean> createTruePattern(Context context, int levelTitle, int levelSize) {
        ArrayList<Boolean> pattern = new ArrayList<>(Collections.nCopies(levelSize, true));
        storePattern(context, levelTitle, pattern);

        return pattern;
    }

    private static ArrayList<Boolean> createFalsePattern(Context context, int levelTitle, int levelSize) {
        ArrayList<Boolean> pattern = new ArrayList<>(Collections.nCopies(levelSize, false));
        storePattern(context, levelTitle, pattern);

        return pattern;
    }

    private static void storePattern(Context context, int levelTitle, ArrayList<Boolean> pattern) {
        patterns.put(levelTitle, pattern);

        save(context);
    }

    /**
     * The loop does not stop early, so the last matching level counts. An unknown title gives 0
     * and so an empty pattern.
     */
    private static int countTasksInLevel(Context context, int levelTitle) {

        Level currentLevel = null;
        for (Level level : User.getUser(context).getLevels()) {
            if (level.getTitle() == levelTitle) {
                currentLevel = level;
            }
        }

        return (currentLevel != null) ? currentLevel.getTasks().size() : 0;
    }

    /**
     * Returns the current slot, which is 0 for a new level, and then moves it on. Example: a
     * stored 2 returns 2 and stores 3; at end of game 2 is returned and 2 remains.
     */
    public static int takeNextPosition(Context context, int levelTitle) {
        int position = positions.get(levelTitle);

        advancePosition(context, levelTitle);

        return position;
    }

    public static void advancePosition(Context context, int levelTitle) {
        int position;
        if (!TaskManager.isEndOfGame(context)) {
            position = positions.get(levelTitle);
            Log.e("TaskPattern", "increment position " +
                    "for levelTitle = " +
                    levelTitle +" from " + position + " to " + (position + 1));
            positions.put(levelTitle, ++position);
            save(context);
        }
    }

    /**
     * Steps back one slot but never below 0, so a stored 0 stays 0. It saves either way.
     */
    public static void retreatPosition(Context context, int levelTitle) {
        int position = positions.get(levelTitle);
        Log.e("TaskPattern", "decrement " +
                "position for levelTitle = " +
                levelTitle +"from " + position + " to "
                + (position - 1));
        if (--position >= 0) positions.put(levelTitle, position);
        save(context);
    }

    /**
     * Makes isLoaded false, so patterns are read again from preferences.
     */
    static void reset() {
        patterns = null;
        positions = null;
    }

    /**
     * Writes both maps in one edit with commit, which blocks until they are stored.
     */
    private static void save(Context context) {
        Gson gson = new Gson();
        getPreferences(context).edit().putString("patterns",
                gson.toJson(patterns, new PatternsSaveTypeToken().getType())).putString("positions",
                    gson.toJson(positions, new PositionsSaveTypeToken().getType())).commit();
    }

    private static SharedPreferences getPreferences (Context context) {
        return context.getSharedPreferences("task_pattern", Context.MODE_PRIVATE);
    }

}
