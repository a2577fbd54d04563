/*
 * Checks the rules behind stored settings by calling the static UserSettings, TextResources and
 * GeneralSettings APIs directly on the harness's app context and then reading back what they
 * stored. It covers three rules: reminder settings are kept apart for each user, text lookups fall
 * back from the server's map to string resources and can be restored from storage, and the
 * server's task count decides when the notification pattern is made anew.
 */
package com.garvetro.zenify.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.garvetro.zenify.app.data.User;
import com.garvetro.zenify.app.data.UserSettings;
import com.garvetro.zenify.app.data.api.GeneralSettings;
import com.garvetro.zenify.app.data.texts.TextResources;
import com.google.gson.Gson;

import org.junit.Test;

import java.util.HashMap;

public class SettingsRulesTest extends AppHarness {

    @Test
    public void userSettingsAreKeptPerUser() {
        // Saving user 501 makes it the user that loadSettingsForLastUser picks, as the later
        // asserts on 502 show, so the setters below write into 501's settings.
        new User(501, "rules-a@phone.example").save(app);
        UserSettings.loadSettingsForLastUser(app);
        UserSettings.setReminderHours(app, 7, 12);
        UserSettings.setRemindersPerDay(app, 4);
        UserSettings.setReminderDays(app, new boolean[] {true, false, true, false, true, false, false});

        // A second user starts from defaults: not set, 9 to 21 hours and 7 reminders a day, with
        // nothing carried over from user 501.
        new User(502, "rules-b@phone.example").save(app);
        UserSettings.loadSettingsForLastUser(app);
        assertEquals(502, UserSettings.getUserId());
        assertFalse(UserSettings.areSettingsSet(app));
        assertEquals(9, UserSettings.getReminderStartHour());
        assertEquals(21, UserSettings.getReminderEndHour());
        assertEquals(7, UserSettings.getRemindersPerDay());
        // This is written for 502 only, so reloading 501 next must not see 15 to 18.
        UserSettings.setReminderHours(app, 15, 18);

        // Loading by id restores each of 501's values, the weekday array included, and marks them
        // as set.
        UserSettings.loadSettingsForUser(app, 501);
        assertTrue(UserSettings.areSettingsSet(app));
        assertEquals(7, UserSettings.getReminderStartHour());
        assertEquals(12, UserSettings.getReminderEndHour());
        assertEquals(4, UserSettings.getRemindersPerDay());
        assertArrayEquals(new boolean[] {true, false, true, false, true, false, false}, UserSettings.getReminderDays());
        // Switching back to 502 shows that the start hour written before 501 was loaded was stored
        // for 502.
        UserSettings.loadSettingsForUser(app, 502);
        assertEquals(15, UserSettings.getReminderStartHour());
    }

    @Test
    public void textResourcesFallBackAndAreRestored() throws Exception {
        // The server texts hold one real translation and two empty values that exercise the
        // fallback.
        HashMap<String, String> texts = new HashMap<>();
        texts.put("Settings", "Einstellungen");
        texts.put("app_name", "");
        texts.put("NoSuchResource", "");
        TextResources.setTexts(app, texts);

        // A key absent from the map and the empty key both give the empty string.
        assertEquals("", TextResources.getText(app, "UnknownKey"));
        assertEquals("", TextResources.getText(app, ""));
        // An empty server value for a key that names a string resource falls back to that
        // resource's text, while an empty value with no such resource stays empty.
        assertEquals("Zenify", TextResources.getText(app, "app_name"));
        assertEquals("", TextResources.getText(app, "NoSuchResource"));

        // After the static map is emptied, getText still finds the translation and hasTexts is
        // true, so setTexts must have kept the texts outside that field too.
        setStatic("com.garvetro.zenify.app.data.texts.TextResources", "texts", new HashMap<String, String>());
        assertEquals("Einstellungen", TextResources.getText(app, "Settings"));
        assertTrue(TextResources.hasTexts(app));
    }

    @Test
    public void notificationPatternIsRegeneratedOnlyWhenTaskCountChanges() {
        // These are the preferences that hold the generated plan, which saving a changed task
        // count is expected to drop.
        SharedPreferences plan = app.getSharedPreferences("notification_plan", Context.MODE_PRIVATE);
        // Parsed the way a server reply is, with only count_tasks set.
        GeneralSettings fromServer = new Gson().fromJson("{\"count_tasks\":3}", GeneralSettings.class);
        // With nothing stored yet, any count counts as a change.
        assertTrue("first save", fromServer.shouldRegenerateNotificationPattern(app));
        fromServer.save(app);
        assertFalse("same count", fromServer.shouldRegenerateNotificationPattern(app));

        // A plan stored under the same count survives a repeated save.
        plan.edit().putString("plan", "[0,1]").commit();
        fromServer.save(app);
        assertTrue("plan kept", plan.contains("plan"));

        // Going from 3 to 5 asks for regeneration, and saving 5 removes the stored plan; after
        // that, 5 is the stored count and no longer counts as a change.
        GeneralSettings changed = new Gson().fromJson("{\"count_tasks\":5}", GeneralSettings.class);
        assertTrue("changed count", changed.shouldRegenerateNotificationPattern(app));
        changed.save(app);
        assertFalse("plan made anew", plan.contains("plan"));
        assertFalse(changed.shouldRegenerateNotificationPattern(app));
    }
}
