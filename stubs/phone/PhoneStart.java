/*
 * The start (README), a stand-in for the phone: it starts the server replacement on a free local
 * port, points the JVM's HTTP proxy at it, gives the device a Google account, launches the app's
 * launcher activity under Robolectric (the host) and starts each screen the app opens in turn,
 * printing what it shows. Where the app waits for the user (the first settings screen's Done) it
 * presses that one button, as a new user would.
 */
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garvetro.zenify.app.R;
import com.garvetro.zenify.app.ui.SplashScreenActivity;
import com.garvetro.zenify.app.ui.main.MainActivity;
import com.garvetro.zenify.app.ui.settings.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.concurrent.TimeUnit;

import server.ZenifyServer;

@RunWith(RobolectricTestRunner.class)
public class PhoneStart {

    private static final String ACCOUNT = "new.user@phone.example";

    @Test
    public void start() throws Exception {
        ZenifyServer server = new ZenifyServer(new File("stubs/server"));
        int port = server.start(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        try {
            Application app = RuntimeEnvironment.getApplication();
            shadowOf(AccountManager.get(app)).addAccount(new Account(ACCOUNT, "com.google"));
            System.out.println("phone: Google account " + ACCOUNT + ", server on 127.0.0.1:" + port);

            Activity activity = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
            while (activity != null) {
                show(activity);
                if (activity instanceof MainActivity) {
                    break;
                }
                if (activity instanceof SettingsActivity && !activity.isFinishing()) {
                    System.out.println("phone: pressing Done with the settings as they stand");
                    activity.findViewById(R.id.done).performClick();
                }
                activity = next(app);
            }
            if (activity == null) {
                System.out.println("phone: the app opened no further screen");
            }
        } finally {
            server.stop();
        }
    }

    private static Activity next(Application app) throws InterruptedException {
        long end = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(30);
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent = shadowOf(app).getNextStartedActivity();
            if (intent != null) {
                return Robolectric.buildActivity(activityClass(intent), intent).setup().get();
            }
            Thread.sleep(50);
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void show(Activity activity) throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        System.out.println("== " + activity.getClass().getSimpleName() + " \"" + activity.getTitle() + "\"");
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        }
    }
}
