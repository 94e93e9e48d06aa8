package com.bestringtonesapps.motorcyclesounds;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the app in Robolectric, its host here, and prints the log: the README's start command.
 * Its name keeps it out of the plain test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartGlavnaActivity {

    @Test
    public void start() {
        ShadowLog.stream = System.out;
        Robolectric.buildActivity(GlavnaActivity.class).setup();
        shadowOf(getMainLooper()).idle();
    }
}
