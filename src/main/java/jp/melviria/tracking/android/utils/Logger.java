/*
 * Wraps android.util.Log behind one static switch that setup reads from the application meta-data.
 * Until setup runs, and whenever the flag is absent or false, every method logs nothing.
 */
package jp.melviria.tracking.android.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import jp.melviria.tracking.android.code.MetaData;

/**
 * マニフェストの ADSTORE_TRACKING_LOG が有効な場合だけ android.util.Log に出力します。
 */
public final class Logger {

    /**
     * Defaults to false and is changed only by setup.
     */
    private static boolean enabled = false;

    private Logger() { }

    public static void setup(Context context) {
        try {
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            enabled = applicationInfo.metaData.getBoolean(MetaData.Log.getText());
        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, logging is turned off instead of the call failing.
            enabled = false;
        }
    }

    public static void verbose(String tag, String message) {
        if (enabled) {
            // String.valueOf turns a null message into the text "null" before it reaches Log.
            Log.v(tag, String.valueOf(message));
        }
    }

    public static void debug(String tag, String message) {
        if (enabled) {
            Log.d(tag, String.valueOf(message));
        }
    }

    public static void info(String tag, String message) {
        if (enabled) {
            Log.i(tag, String.valueOf(message));
        }
    }

    public static void error(String tag, String message, Throwable throwable) {
        if (enabled) {
            Log.e(tag, String.valueOf(message), throwable);
        }
    }
}
