package com.bestringtonesapps.motorcyclesounds;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.os.Process;
import android.preference.PreferenceManager;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts GlavnaActivity as Android does and reads what the helpers log. The ad stand-ins call
 * back as tasks on the paused main looper, so tests pick the ready providers by running them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    static final String PACKAGE = "com.bestringtonesapps.motorcyclesounds";
    final ShadowLooper mainLooper = shadowOf(getMainLooper());
    ActivityController<GlavnaActivity> controller;
    GlavnaActivity activity;

    /** Started and shown: every provider has loaded. */
    void start() {
        controller = Robolectric.buildActivity(GlavnaActivity.class).setup();
        activity = controller.get();
    }

    /**
     * Created, started and resumed, with the loads still queued in this order: Facebook's first
     * instance (replaced by the entry call), AdMob, AdToApp, Facebook, Chartboost, Chartboost.
     */
    void startWithLoadsPending(int loadsToComplete) {
        controller = Robolectric.buildActivity(GlavnaActivity.class).create().start().resume();
        activity = controller.get();
        for (int i = 0; i < loadsToComplete; i++) {
            mainLooper.runOneTask();
        }
    }

    static int logged(String text) {
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg.contains(text)) {
                count++;
            }
        }
        return count;
    }

    /** The spacing is measured in wall-clock time from this stored close time. */
    static void lastAdClosedSecondsAgo(long seconds) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putLong("KEY_TIME_WHEN_ACTIVITY_SHOWED_LAST_AD", System.currentTimeMillis() - seconds * 1000).commit();
    }

    static long lastAdClosedTime() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getLong("KEY_TIME_WHEN_ACTIVITY_SHOWED_LAST_AD", 0);
    }

    static void grant(String... permissions) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    static void allowWriteSettings(boolean allowed) {
        AppOpsManager appOps = RuntimeEnvironment.getApplication().getSystemService(AppOpsManager.class);
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), PACKAGE,
                allowed ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
    }
}
