/*
 * Ignores the API key and sends nothing to Flurry's analytics service, unlike the real agent;
 * sessions and events only reach the Android log.
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Flurry analytics agent, which cannot be had here: it only writes the sessions
 * and events it is given to the log.
 */
public final class FlurryAgent {

    private static final String TAG = "FlurryAgent";
    private static boolean logEnabled = true;
    private static boolean logEvents = true;
    private static int logLevel = Log.WARN;

    private FlurryAgent() {
    }

    public static void onStartSession(Context context, String apiKey) {
        log("session started: " + context.getClass().getSimpleName());
    }

    public static void onEndSession(Context context) {
        log("session ended: " + context.getClass().getSimpleName());
    }

    public static void logEvent(String event) {
        logEvent(event, false);
    }

    public static void logEvent(String event, boolean timed) {
        if (logEvents) {
            log((timed ? "timed event started: " : "event: ") + event);
        }
    }

    public static void endTimedEvent(String event) {
        if (logEvents) {
            log("timed event ended: " + event);
        }
    }

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    public static void setLogEvents(boolean enabled) {
        logEvents = enabled;
    }

    public static void setLogLevel(int level) {
        logLevel = level;
    }

    private static void log(String message) {
        if (logEnabled) {
            Log.println(logLevel, TAG, message);
        }
    }
}
