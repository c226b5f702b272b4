package com.calnotix.audiorecord;

import android.util.Log;

/**
 * Logcat shortcut.
 */
public class LogUtils {

    public static void e(String tag, String msg) {
        // valueOf turns a null message into "null", so it can still be logged.
        Log.e(tag, String.valueOf(msg));
    }
}
