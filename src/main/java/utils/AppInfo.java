/*
 * Reads the version and device values once, when an instance is created, and toString joins them
 * with the application id into one line.
 */
package utils;

import android.os.Build;

import apollo.hos.BuildConfig;

/**
 * App and device description for crash and diagnostic logs.
 */
public class AppInfo {
    private final String versionName = Utils.GetVersionName();
    private final int versionCode = Utils.GetVersionCode();
    private final String device = Build.MANUFACTURER + " " + Build.MODEL;
    private final int sdk = Build.VERSION.SDK_INT;

    @Override
    public String toString() {
        return "AppInfo{package=" + BuildConfig.APPLICATION_ID + ", versionName=" + versionName + ", versionCode=" + versionCode
                + ", device=" + device + ", sdk=" + sdk + "}";
    }
}
