package com.mediatek.oobe.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public class Utils {
    /**
     * A device without telephony has Wi-Fi as its only network.
     */
    public static boolean isWifiOnly(Context context) {
        return !context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
    }

    /**
     * Starts the home screen.
     */
    public static void startLauncher(Context context) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
