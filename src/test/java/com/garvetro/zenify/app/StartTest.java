/*
 * Checks the splash screen's start-up loading. Languages and texts are fetched before login opens,
 * texts are fetched again when the stored language lacks the server's version, and an offline
 * start keeps the stored texts and still reaches login.
 */
package com.garvetro.zenify.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.garvetro.zenify.app.data.texts.Language;
import com.garvetro.zenify.app.data.texts.LanguageHelper;
import com.garvetro.zenify.app.data.texts.TextResources;
import com.garvetro.zenify.app.ui.SplashScreenActivity;
import com.garvetro.zenify.app.ui.login.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class StartTest extends AppHarness {

    @Test
    public void splashLoadsLanguagesAndTextsThenOpensLogin() {
        addGoogleAccount("start@phone.example");
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        waitFor("login screen", splash::isFinishing);

        // The server's two languages and the English text for Settings are stored by the time
        // login opens.
        assertEquals(2, LanguageHelper.getLanguages(app).size());
        assertEquals("Settings", TextResources.getText(app, "Settings"));
        startNext(LoginActivity.class);
    }

    @Test
    public void textsAreFetchedAgainWhenTheServerRaisesTheLanguageVersion() {
        HashMap<String, String> stored = new HashMap<>();
        stored.put("Settings", "Stored settings");
        TextResources.setTexts(app, stored);
        // Because the stored language carries no version, the server's version counts as raised,
        // so the stored text is replaced by the fetched one.
        LanguageHelper.setLanguages(app, new ArrayList<>(Arrays.asList(new Language(1, "English", "en")))); // no version yet
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        waitFor("login screen", splash::isFinishing);

        assertEquals("Settings", TextResources.getText(app, "Settings"));
    }

    @Test
    public void offlineStartWithStoredTextsGoesStraightToLogin() throws Exception {
        HashMap<String, String> stored = new HashMap<>();
        stored.put("Settings", "Stored settings");
        TextResources.setTexts(app, stored);
        // Every request fails, yet the language list stays empty, the stored texts remain, and
        // login still opens.
        failRequests(".*");
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        waitFor("login screen", splash::isFinishing);

        assertTrue(LanguageHelper.getLanguages(app).isEmpty());
        assertEquals("Stored settings", TextResources.getText(app, "Settings"));
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
