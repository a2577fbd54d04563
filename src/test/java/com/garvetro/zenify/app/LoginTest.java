/*
 * Tests the login screen's paths. A new Google account registers and goes to settings. An e-mail
 * the server already knows ends up with that user's existing id. A signed-in user goes to the main
 * screen and sends a changed e-mail. Without any Google account, an error toast shows and the
 * screen stays open. Server calls are made blocking through the call helper, and the next started
 * activity is checked after each login.
 */
package com.garvetro.zenify.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;

import com.garvetro.zenify.app.data.User;
import com.garvetro.zenify.app.data.api.Api;
import com.garvetro.zenify.app.data.api.CodedUser;
import com.garvetro.zenify.app.data.api.SessionResponse;
import com.garvetro.zenify.app.data.texts.TextResources;
import com.garvetro.zenify.app.ui.login.LoginActivity;
import com.garvetro.zenify.app.ui.main.MainActivity;
import com.garvetro.zenify.app.ui.settings.SettingsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class LoginTest extends AppHarness {

    @Test
    public void newEmailRegistersAndOpensSettings() {
        addGoogleAccount("login-new@phone.example");
        login();

        User user = User.getUser(app);
        assertTrue(User.isSignedIn(app));
        assertTrue(user.get_id() > 0);
        assertEquals("login-new@phone.example", user.getEmail());
        assertNextScreen(SettingsActivity.class);
    }

    @Test
    public void emailKnownToServerTakesSignUpPathToSettings() {
        // Registers the e-mail on the server first, so the login below finds it already known.
        SessionResponse first = call(cb -> Api.register("login-known@phone.example", 1, cb));
        addGoogleAccount("login-known@phone.example");
        login();

        assertTrue(User.isSignedIn(app));
        assertEquals(first.getUserId(), User.getUser(app).get_id());
        assertEquals("login-known@phone.example", User.getUser(app).getEmail());
        assertNextScreen(SettingsActivity.class);
    }

    @Test
    public void signedInUserOpensMainAndSendsChangedEmail() {
        User user = signedInUser("login-old@phone.example");
        login();
        assertNextScreen(MainActivity.class);

        // Swapping the only account makes the second login see an e-mail different from the stored
        // one.
        shadowOf(AccountManager.get(app)).removeAllAccounts();
        addGoogleAccount("login-changed@phone.example");
        login();
        assertNextScreen(MainActivity.class);
        // the server now knows the user by the new e-mail
        CodedUser known = call(cb -> Api.signUp("login-changed@phone.example", "", "", cb));
        assertEquals(user.get_id(), known.get_id());
    }

    @Test
    public void withoutGoogleAccountShowsErrorAndStays() {
        // Texts are loaded first so the error toast shows the server's wording.
        HashMap<String, String> texts = call(cb -> Api.getTexts(app, cb));
        TextResources.setTexts(app, texts);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // No Google account was added in this test, so the login screen has none to pick.
        waitFor("error toast", () -> ShadowToast.shownToastCount() > 0);

        assertEquals("Something went wrong.", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        assertFalse(User.isSignedIn(app));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    private void login() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // A login is done when the screen finishes itself; otherwise waitFor fails after 20
        // seconds.
        waitFor("next screen", login::isFinishing);
    }

    private void assertNextScreen(Class<?> screen) {
        assertEquals(screen.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @SuppressWarnings("unchecked")
    private static <T> T call(Consumer<retrofit.Callback<T>> request) {
        AtomicReference<Object> answer = new AtomicReference<>();
        request.accept(new retrofit.Callback<T>() {
            @Override
            public void success(T t, Response r) {
                answer.set(t);
            }

            @Override
            public void failure(RetrofitError e) {
                // Wrapping the failure keeps the answer non-null, so the wait ends on failure too
                // instead of timing out.
                answer.set(new AssertionError("server call failed", e));
            }
        });
        waitFor("server answer", () -> answer.get() != null);
        if (answer.get() instanceof AssertionError) {
            throw (AssertionError) answer.get();
        }
        return (T) answer.get();
    }
}
