package net.hockeyapp.android;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the HockeyApp crash-report service, which no registry serves: registering only
 * logs; no crash is collected or sent.
 */
public class CrashManager {

    public static void register(Context context, String appIdentifier, CrashManagerListener listener) {
        Log.i("CrashManager", "crash reports for " + appIdentifier + ", auto upload: " + listener.shouldAutoUploadCrashes());
    }
}
