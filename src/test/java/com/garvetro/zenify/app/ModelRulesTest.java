/*
 * Builds users, levels and tasks from JSON with Gson and checks the rules their methods apply:
 * which level is current, when a level counts as done and its percentage, which id a task reports
 * in each language, and which time counts as last done. The two helpers write level and user JSON,
 * so each case fits on one line.
 */
package com.garvetro.zenify.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.garvetro.zenify.app.data.User;
import com.garvetro.zenify.app.data.models.Level;
import com.garvetro.zenify.app.data.models.Task;
import com.garvetro.zenify.app.data.texts.Language;
import com.garvetro.zenify.app.data.texts.LanguageHelper;
import com.google.gson.Gson;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

/** Rules of the models, built from JSON the way the server sends it. */
public class ModelRulesTest extends AppHarness {

    private static final Gson GSON = new Gson();

    /** A level as the server sends it; each task is done (1) or not (0). */
    private static String level(int title, boolean done, int... tasks) {
        // The title doubles as the level's id; done is written as a JSON boolean.
        StringBuilder json = new StringBuilder("{\"id\":" + title + ",\"level_title\":" + title + ",\"done\":" + done + ",\"tasks\":[");
        for (int i = 0; i < tasks.length; i++) {
            // Task ids are title * 100 plus the index, so level(2, false, 1, 0) gives tasks {id
            // 200, done 1} and {id 201, done 0}.
            json.append(i > 0 ? "," : "").append("{\"id\":").append(title * 100 + i).append(",\"done\":").append(tasks[i]).append('}');
        }
        return json.append("]}").toString();
    }

    private int currentLevel(int bought, String... levels) {
        // buy_done is the purchase flag (0 not bought, 1 bought); the levels go into one array in
        // the order given.
        String json = "{\"id\":1,\"buy_done\":" + bought + ",\"levels\":[" + String.join(",", levels) + "]}";
        return GSON.fromJson(json, User.class).getCurrentLevelInt(app);
    }

    @Test
    public void currentLevelFollowsDoneLevelsAndPurchase() {
        String open1 = level(1, false, 1, 0), done1 = level(1, false, 1, 1), open2 = level(2, false, 0, 0);
        // An unfinished level 1 keeps the user on level 1.
        assertEquals(1, currentLevel(0, open1, open2));
        // A finished level 1 still keeps a user who has not bought on level 1.
        assertEquals(1, currentLevel(0, done1, open2));
        // With the purchase, a done level 1 moves the current level on to 2.
        assertEquals(2, currentLevel(1, done1, open2));
        assertEquals(1, currentLevel(1, open1, level(2, true, 1, 1))); // only a leading run of done levels counts
        String[] ten = new String[10];
        for (int i = 0; i < 10; i++) {
            ten[i] = level(i + 1, true, 1);
        }
        // Ten done levels with the purchase give current level 10.
        assertEquals(10, currentLevel(1, ten));
    }

    @Test
    public void levelDoneAndProgress() {
        Level all = GSON.fromJson(level(1, false, 1, 1, 1), Level.class);
        Level none = GSON.fromJson(level(1, false, 0, 0, 0), Level.class);
        Level partial = GSON.fromJson(level(1, false, 1, 1, 0), Level.class);
        Level flagged = GSON.fromJson(level(1, true, 1, 0, 0), Level.class);
        Level empty = GSON.fromJson(level(1, false), Level.class);
        assertTrue(all.isDone());
        assertEquals(100, all.getProgress());
        assertFalse(none.isDone());
        assertEquals(0, none.getProgress());
        assertFalse(partial.isDone());
        // Two of three tasks done: 2 * 100 / 3 truncates to 66 rather than rounding to 67.
        assertEquals(66, partial.getProgress());
        // The level's own done flag makes it done with only one of three tasks, while progress
        // still counts tasks: 33.
        assertTrue(flagged.isDone());
        assertEquals(33, flagged.getProgress());
        // A level with no tasks counts as done, and its progress is 0.
        assertTrue(empty.isDone());
        assertEquals(0, empty.getProgress());
    }

    @Test
    public void trueIdIsParentIdOutsideEnglish() {
        // Language 1 is English and 2 is German for this test.
        LanguageHelper.setLanguages(app, new ArrayList<>(Arrays.asList(GSON.fromJson(
                "[{\"id\":1,\"name\":\"English\",\"code\":\"en\"},{\"id\":2,\"name\":\"Deutsch\",\"code\":\"de\"}]", Language[].class))));
        Task translated = GSON.fromJson("{\"id\":201,\"parent_id\":101}", Task.class);
        Task own = GSON.fromJson("{\"id\":210,\"parent_id\":0}", Task.class);
        LanguageHelper.setCurrentLanguageId(1, app);
        // In English a task keeps its own id.
        assertEquals(201, translated.getTrueId(app));
        LanguageHelper.setCurrentLanguageId(2, app);
        // In another language a translated task reports its parent's id, 101.
        assertEquals(101, translated.getTrueId(app));
        // A parent_id of 0 gives the task's own id, 210, in any language.
        assertEquals(210, own.getTrueId(app));
    }

    @Test
    public void lastTimeDoneIsLatestDateOrNow() throws Exception {
        Task task = GSON.fromJson("{\"id\":1,\"time_done\":[{\"date\":\"2024-03-05 14:07\"},"
                + "{\"date\":\"2024-06-01 09:30\"},{\"date\":\"2023-12-31 23:59\"}]}", Task.class);
        // The latest of the three dates wins whatever its place in the list; it is parsed in the
        // default zone at minute precision.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2024-06-01 09:30").getTime(),
                task.getLastTimeDone().getTimeInMillis());

        // A task with no dates, and one with an unparseable date beside a valid one, both fall
        // back to the current time.
        for (String json : new String[] {"{\"id\":2}", "{\"id\":3,\"time_done\":[{\"date\":\"2024-06-01 09:30\"},{\"date\":\"soon\"}]}"}) {
            long before = Calendar.getInstance().getTimeInMillis();
            long got = GSON.fromJson(json, Task.class).getLastTimeDone().getTimeInMillis();
            // The exact moment of now cannot be known, so the result must lie between two clock
            // reads taken around the call.
            assertTrue(json, before <= got && got <= Calendar.getInstance().getTimeInMillis());
        }
    }
}
