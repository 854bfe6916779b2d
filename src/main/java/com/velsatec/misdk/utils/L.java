package com.velsatec.misdk.utils;

import android.util.Log;

/**
 * Logging for the SDK; messages without a tag go under "misdk".
 */
public class L {
    private static final String TAG = "misdk";

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
