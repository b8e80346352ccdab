// Stand-in for Crashlytics (Fabric's crash reporting service, not on Maven Central): log() writes to Logcat.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {
    public static void log(String msg) {
        // Nothing is kept for crash reports in this stub, unlike Crashlytics, whose log(String)
        // only adds the message to the next crash report.
        Log.w("Crashlytics", msg);
    }
}
