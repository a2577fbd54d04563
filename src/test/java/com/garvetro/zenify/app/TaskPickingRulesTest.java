package com.garvetro.zenify.app;

import static com.garvetro.zenify.app.BuyReminderTest.markDoneOnServer;
import static org.junit.Assert.*;

import com.garvetro.zenify.app.data.helpers.DbHelper;
import com.garvetro.zenify.app.data.models.Task;
import com.garvetro.zenify.app.data.notifications.TaskManager;
import com.garvetro.zenify.app.data.notifications.TaskPatternStore;

import com.j256.ormlite.dao.Dao;

import org.junit.Test;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

public class TaskPickingRulesTest extends AppHarness {

    /**
     * Keeps distinct ids only, so it shows which tasks can come up, not how often; a null pick
     * throws here.
     */
    private Set<Integer> picks(int count) {
        Set<Integer> ids = new HashSet<>();
        for (int i = 0; i < count; i++) {
            ids.add(TaskManager.getInstance().pickNextTask(app).get_id());
        }
        return ids;
    }

    @Test
    public void patternSlotsPickAnUndoneTaskThenRepeatingTasksButNotTheLastDone() {
        signedInUser("pick@phone.example");
        markDoneOnServer(app, 101, "2024-01-01 10:00");
        markDoneOnServer(app, 102, "2024-01-02 10:00");
        // 102 carries the later date, so it is the last done task.
        loadLevels();
        assertEquals(102, TaskManager.getInstance().findLastDoneTask(app).get_id());

        // level 1 has 3 tasks: 3 slots for an undone task of the current level (not of levels 2, 3)
        assertEquals(new HashSet<>(Arrays.asList(103)), picks(3));
        // then repeating tasks of the levels up to the current one, never the last done task
        assertEquals(new HashSet<>(Arrays.asList(101, 103)), picks(40));
    }

    @Test
    public void endOfGamePicksALoneLastDoneTaskAgainAndNothingWhenNoTaskIsInReach() throws Exception {
        signedInUser("alone@phone.example");
        markDoneOnServer(app, 101, "2024-01-01 10:00");
        loadLevels();
        Dao<Task, Integer> tasks = DbHelper.getHelper(app).getTaskDao();
        tasks.deleteIds(Arrays.asList(102, 103)); // level 1 holds just its done task: the end of the game
        assertEquals(101, TaskManager.getInstance().findLastDoneTask(app).get_id());
        assertEquals(101, pickInTime().get_id());
        // With no task in reach, the pick must end with null; pickInTime fails the test if it
        // never ends.
        tasks.deleteById(101);
        assertNull(pickInTime());
    }

    /** The next pick, made on another thread, so that a pick that never ends fails the test. */
    private Task pickInTime() throws Exception {
        FutureTask<Task> pick = new FutureTask<>(() -> TaskManager.getInstance().pickNextTask(app));
        Thread picker = new Thread(pick);
        // A daemon thread, so a pick still stuck after the timeout does not hold the JVM open.
        picker.setDaemon(true);
        picker.start();
        return pick.get(10, TimeUnit.SECONDS);
    }

    @Test
    public void patternPositionsAdvanceRetreatAndFreezeAtTheEndOfTheGame() throws Exception {
        signedInUser("pattern@phone.example");
        TaskPatternStore.loadPatterns(app);
        assertEquals(Arrays.asList(false, false, false), TaskPatternStore.getPattern(app, 1));
        assertEquals(0, TaskPatternStore.takeNextPosition(app, 1));
        assertEquals(1, TaskPatternStore.takeNextPosition(app, 1));
        // Retreat gives back the last taken position.
        TaskPatternStore.retreatPosition(app, 1);
        assertEquals(1, TaskPatternStore.takeNextPosition(app, 1));
        // Retreats stop at 0: four steps back from 2 still give 0.
        for (int i = 0; i < 4; i++) {
            TaskPatternStore.retreatPosition(app, 1);
        }
        assertEquals(0, TaskPatternStore.takeNextPosition(app, 1));

        // stored: a new process reads the same pattern and position
        setStatic(TaskPatternStore.class.getName(), "patterns", null);
        setStatic(TaskPatternStore.class.getName(), "positions", null);
        TaskPatternStore.loadPatterns(app);
        assertEquals(Arrays.asList(false, false, false), TaskPatternStore.getPattern(app, 1));
        // 1, since the take of 0 above was stored.
        assertEquals(1, TaskPatternStore.takeNextPosition(app, 1));

        // level 1 done and nothing bought: the end of the game
        markDoneOnServer(app, 101, "2024-01-01 10:00");
        markDoneOnServer(app, 102, "2024-01-02 10:00");
        markDoneOnServer(app, 103, "2024-01-03 10:00");
        loadLevels();
        assertTrue(TaskManager.isEndOfGame(app));
        assertEquals(Arrays.asList(true, true, true), TaskPatternStore.getPattern(app, 2));
        // Frozen at 2: takes no longer advance.
        assertEquals(2, TaskPatternStore.takeNextPosition(app, 1));
        assertEquals(2, TaskPatternStore.takeNextPosition(app, 1));
        // random picks among the done tasks of level 1, never the last done one
        assertEquals(103, TaskManager.getInstance().findLastDoneTask(app).get_id());
        assertEquals(new HashSet<>(Arrays.asList(101, 102)), picks(40));
        // The forty picks left the frozen position unchanged.
        assertEquals(2, TaskPatternStore.takeNextPosition(app, 1));
    }
}
