package com.calnotix.audiorecord.app;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.calnotix.audiorecord.BuildConfig;
import com.calnotix.audiorecord.CrashDialog;
import com.calnotix.audiorecord.StaticConfig;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * The application: sets the build's area and opens CrashDialog on an uncaught exception.
 */
public class MyApplication extends Application {
    private static MyApplication instance;
    private PrefsManager prefsManager;

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // The area is set from the build flavor before any activity starts.
        StaticConfig.setAreaVerson(BuildConfig.FLAVOR);
        // The default handler is replaced, not chained. The trace is logged, CrashDialog opens in
        // a fresh task, and the process is killed.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                StringWriter sw = new StringWriter();
                e.printStackTrace(new PrintWriter(sw));
                Log.e("MyApplication", sw.toString());
                Intent intent = new Intent(instance, CrashDialog.class);
                intent.putExtra("ERROR_STR", sw.toString());
                // NEW_TASK is needed to start an activity from the application context.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        });
    }

    public PrefsManager getPrefsManager() {
        if (prefsManager == null) {
            // Created on first use over the private "prefs" file.
            prefsManager = new PrefsManager(getSharedPreferences("prefs", Context.MODE_PRIVATE));
        }
        return prefsManager;
    }

    public static class PrefsManager {
        private final SharedPreferences prefs;

        PrefsManager(SharedPreferences prefs) {
            this.prefs = prefs;
        }

        public void putString(String key, String value) {
            // apply() writes in the background.
            prefs.edit().putString(key, value).apply();
        }

        public String getString(String key) {
            // A missing key reads as "", so use containsWithKey to tell it from a stored "".
            return prefs.getString(key, "");
        }

        public boolean containsWithKey(String key) {
            return prefs.contains(key);
        }
    }
}
