package com.garvetro.zenify.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;

import com.garvetro.zenify.app.data.User;
import com.garvetro.zenify.app.data.UserSettings;
import com.garvetro.zenify.app.data.api.Api;
import com.garvetro.zenify.app.data.api.SessionResponse;
import com.garvetro.zenify.app.data.helpers.DbHelper;
import com.garvetro.zenify.app.data.models.Level;
import com.garvetro.zenify.app.data.notifications.LevelsListener;
import com.garvetro.zenify.app.data.notifications.TaskManager;
import com.garvetro.zenify.app.data.texts.TextResources;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import retrofit.RetrofitError;
import retrofit.client.Response;
import server.ZenifyServer;

/**
 * Shared set-up of the tests: the server replacement on a free local port with the JVM's proxy
 * pointed at it, the app's process-wide state cleared before each test (a new phone), and waits
 * that run the main looper while the app's background work goes on.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {

    /**
     * The server is started once per JVM and shared by all tests. Port 0 lets it take a free port,
     * which start returns.
     */
    private static int serverPort;
    /**
     * Captured at class load, before any test's routeRequests replaces the default selector.
     */
    private static final ProxySelector PROXY_PROPERTIES = ProxySelector.getDefault(); // follows http.proxyHost and http.proxyPort

    protected Application app;

    @Before
    public void startPhone() throws Exception {
        if (serverPort == 0) {
            serverPort = new ZenifyServer(new File("stubs/server")).start(0);
        }
        // Every HTTP request of the app goes through the local server as its proxy.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(serverPort));
        // This undoes a selector that an earlier test's routeRequests installed.
        ProxySelector.setDefault(PROXY_PROPERTIES);
        app = RuntimeEnvironment.getApplication();
        // Each test starts as on a new phone. Singletons and caches left by the previous test
        // would leak into it.
        clearProcessState();
        // As on a phone, a player call in a wrong state is an error (the host would post a seek without media).
        ShadowMediaPlayer.setCreateListener((p, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
    }

    @After
    public void stopPhone() {
        // Destroyed so that the next test can initialise the loader again.
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().destroy();
        }
        // Tasks still queued would otherwise run into the next test's cleared state.
        drainBackgroundWork();
    }

    private static void clearProcessState() throws Exception {
        // The database is closed before its static helper is dropped, so the next test opens a
        // fresh one.
        DbHelper helper = DbHelper.getHelper();
        if (helper != null) {
            helper.close();
        }
        setStatic("com.garvetro.zenify.app.data.helpers.DbHelper", "helper", null);
        setStatic("com.garvetro.zenify.app.data.User", "user", null);
        setStatic("com.garvetro.zenify.app.data.notifications.TaskManager", "instance", null);
        setStatic("com.garvetro.zenify.app.data.notifications.TaskPatternStore", "patterns", null);
        setStatic("com.garvetro.zenify.app.data.notifications.TaskPatternStore", "positions", null);
        setStatic("com.garvetro.zenify.app.data.notifications.NotificationSessionCleaner", "instance", null);
        setStatic("com.garvetro.zenify.app.data.notifications.NotificationChecker", "instance", null);
        // The remaining fields get their starting values rather than null: timer at 0, empty
        // texts, no languages, no selected language (-1).
        setStatic("com.garvetro.zenify.app.data.notifications.TimerService", "secondsLeft", 0);
        setStatic("com.garvetro.zenify.app.data.texts.TextResources", "texts", new HashMap<String, String>());
        setStatic("com.garvetro.zenify.app.data.texts.LanguageHelper", "languages", new ArrayList<Object>());
        setStatic("com.garvetro.zenify.app.data.texts.LanguageHelper", "selectedLanguageId", -1);
        setStatic("com.garvetro.zenify.app.data.api.GeneralSettings", "instance", null);
        setStatic("com.garvetro.zenify.app.data.models.Reminder", "reminders", null);
        setStatic("com.garvetro.zenify.app.ui.drawer.DrawerAdapterProvider", "instance", null);
        UserSettings.reset();
    }

    /**
     * A renamed class or field throws here. Every test then fails at set-up.
     */
    protected static void setStatic(String className, String field, Object value) throws Exception {
        Field f = Class.forName(className).getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** Runs the main looper until the condition holds; fails after 20 seconds. */
    protected static void waitFor(String what, Callable<Boolean> condition) {
        // The deadline follows the wall clock, not Robolectric's clock.
        long end = System.currentTimeMillis() + 20000;
        try {
            while (System.currentTimeMillis() < end) {
                // Idling each round runs the callbacks that background threads posted to the main
                // looper before the condition is checked.
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                // The sleep gives background threads time to progress.
                Thread.sleep(20);
            }
        } catch (Exception e) {
            // An exception from the condition, or an interrupt, becomes a failure labelled with
            // the wait's name.
            throw new AssertionError(what, e);
        }
        assertTrue("timed out waiting for " + what, false);
    }

    /** Waits until every AsyncTask queued so far has run (they share one serial executor). */
    protected static void drainBackgroundWork() {
        final AtomicBoolean done = new AtomicBoolean();
        // The marker runs only after everything queued before it. This covers only tasks on
        // SERIAL_EXECUTOR.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> done.set(true));
        waitFor("background work", done::get);
        // This runs the results those tasks posted back to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** From now on this phone's requests to paths matching the pattern fail, as if the network dropped. */
    protected static void failRequests(String pathPattern) throws IOException {
        // A gate with count 0 is already open, so matching requests fail at once.
        routeRequests(pathPattern, new CountDownLatch(0), true);
    }

    /** From now on this phone's requests to paths matching the pattern wait until the gate opens, then reach the server or, if they fail, nothing. */
    protected static void routeRequests(String pathPattern, CountDownLatch gate, boolean fail) throws IOException {
        // The socket is closed again before any request is made. The proxy then points at a local
        // port where nothing listens, and connections are refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            Proxy dead = new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", closed.getLocalPort()));
            ProxySelector.setDefault(new ProxySelector() {
                @Override
                public List<Proxy> select(URI uri) {
                    // String.matches needs the whole path to match the pattern, not just part of
                    // it.
                    if (!uri.getPath().matches(pathPattern)) {
                        return PROXY_PROPERTIES.select(uri);
                    }
                    try {
                        // This blocks the thread making the request, not the test thread, until
                        // the test counts the gate down.
                        gate.await();
                    } catch (InterruptedException e) {
                        throw new IllegalStateException(e);
                    }
                    return fail ? Collections.singletonList(dead) : PROXY_PROPERTIES.select(uri);
                }

                @Override
                public void connectFailed(URI uri, SocketAddress address, IOException e) {
                }
            });
        }
    }

    protected void addGoogleAccount(String email) {
        shadowOf(AccountManager.get(app)).addAccount(new Account(email, "com.google"));
    }

    /** The next activity the app started, created and resumed as the phone would. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T startNext(Class<T> expected) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertTrue("no activity started", intent != null);
        assertTrue("started " + intent.getComponent(), expected.getName().equals(intent.getComponent().getClassName()));
        // setup() creates, starts and resumes the activity.
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** A user registered on the server, signed in on this phone, with the server's texts and levels stored. */
    protected User signedInUser(String email) {
        addGoogleAccount(email);
        final AtomicReference<Object> answer = new AtomicReference<>();
        Api.register(email, 1, new retrofit.Callback<SessionResponse>() {
            @Override
            public void success(SessionResponse response, Response r) {
                answer.set(response);
            }

            @Override
            public void failure(RetrofitError error) {
                answer.set(error);
            }
        });
        // If registration failed, the answer is a RetrofitError and the cast below throws
        // ClassCastException.
        waitFor("registration", () -> answer.get() != null);
        new User(((SessionResponse) answer.get()).getUserId(), email).save(app);
        UserSettings.loadSettingsForLastUser(app);
        UserSettings.markSettingsSet(app);

        // Cleared so that the next wait does not stop on the registration answer.
        answer.set(null);
        Api.getTexts(app, new retrofit.Callback<HashMap<String, String>>() {
            @Override
            public void success(HashMap<String, String> texts, Response r) {
                // The texts are stored before the answer is set, so the wait ends only after they
                // are saved.
                TextResources.setTexts(app, texts);
                answer.set(texts);
            }

            @Override
            public void failure(RetrofitError error) {
                answer.set(error);
            }
        });
        waitFor("texts", () -> answer.get() != null);
        loadLevels();
        return User.getUser(app);
    }

    /** Loads the user's levels from the server the way the settings screen does, and waits for every save. */
    protected void loadLevels() {
        final AtomicBoolean received = new AtomicBoolean();
        TaskManager.getInstance().loadLevels(false, app, new LevelsListener() {
            @Override
            public void onLevelsReceived(ArrayList<Level> levels) {
                received.set(true);
            }

            @Override
            public void onLevelsError(Exception e) {
                throw new AssertionError(e);
            }
        });
        waitFor("levels", received::get);
        // The levels are saved on background tasks that finish after the listener is called.
        drainBackgroundWork();
    }
}
