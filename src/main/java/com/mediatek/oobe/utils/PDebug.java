package com.mediatek.oobe.utils;

import android.os.Trace;

/**
 * Performance trace marks around the start-up steps; each Start is closed by an End.
 */
public class PDebug {
    public static void Start(String section) {
        Trace.beginSection(section);
    }

    public static void End(String section) {
        Trace.endSection();
    }

    public static void EndAndStart(String end, String start) {
        End(end);
        Start(start);
    }
}
