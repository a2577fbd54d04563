package com.garvetro.zenify.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garvetro.zenify.app.data.texts.LanguageHelper;
import com.garvetro.zenify.app.data.texts.TextResources;
import com.garvetro.zenify.app.ui.SplashScreenActivity;
import com.garvetro.zenify.app.ui.login.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends AppHarness {

    @Test
    public void splashLoadsLanguagesAndTextsThenOpensLogin() {
        addGoogleAccount("start@phone.example");
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        waitFor("login screen", splash::isFinishing);

        assertEquals(2, LanguageHelper.getLanguages(app).size());
        assertEquals("Settings", TextResources.getText(app, "Settings"));
        startNext(LoginActivity.class);
    }
}
