package b.a.a.a;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the crash-reporting kit loader, which cannot be had here: it only notes which kit
 * was started.
 */
public class e {

    public static void a(Context context, com.b.a.a_2 kit) {
        Log.i("CrashReporting", "kit " + kit.getClass().getName() + " started for " + context.getPackageName());
    }
}
