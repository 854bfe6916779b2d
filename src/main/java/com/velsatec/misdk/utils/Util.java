/*
 * Small helpers for the SDK: a hex MD5 digest, a network check, a timestamp string, a device line
 * that is also logged, and a progress dialog that the caller still has to show.
 */
package com.velsatec.misdk.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Util {

    /**
     * Lower-case hex MD5 of the bytes, as the server expects the login password.
     */
    public static String toMd5(byte[] bytes) {
        try {
            // The digest is 16 bytes and each byte becomes two hex digits, 32 characters in all.
            // The & 0xff turns a byte such as -1 into ff instead of a sign-extended value.
            byte[] digest = MessageDigest.getInstance("MD5").digest(bytes);
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must support MD5, so this only turns the checked exception into
            // an unchecked one.
            throw new IllegalStateException(e);
        }
    }

    public static boolean isConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null connectivity service or no active network both count as not connected.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static String getNowDate(long time) {
        // Locale.US keeps the digits ASCII whatever the device language. The time zone is the
        // device default.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date(time));
    }

    public static String getDeviceInfo(Context context) {
        String info = Build.MANUFACTURER + " " + Build.MODEL + " Android " + Build.VERSION.RELEASE;
        L.e("Util", "device " + info);
        return info;
    }

    public static ProgressDialog getDialog(Context context, String title, String message) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setIndeterminate(true);
        return dialog;
    }
}
