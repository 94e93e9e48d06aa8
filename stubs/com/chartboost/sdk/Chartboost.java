// Stand-in for the Chartboost ad SDK, which is not served here: only the members the app calls.
// It reaches no network; a cached location completes as a task posted on the main looper.
package com.chartboost.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

public class Chartboost {

    private static final Set<String> cachedLocations = new HashSet<>();
    private static boolean interstitialVisible = false;
    private static int session = 0;

    public static void startWithAppId(Activity activity, String appId, String appSignature) {
        session++;
        cachedLocations.clear();
        interstitialVisible = false;
    }

    public static void cacheInterstitial(final String location) {
        final int cachingSession = session;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (cachingSession == session) {
                    cachedLocations.add(location);
                }
            }
        });
    }

    public static boolean hasInterstitial(String location) {
        return cachedLocations.contains(location);
    }

    /** The cached ad stays visible until a back press closes it. */
    public static void showInterstitial(String location) {
        if (cachedLocations.remove(location)) {
            interstitialVisible = true;
        }
    }

    /** True when the press closed a visible ad. */
    public static boolean onBackPressed() {
        boolean closed = interstitialVisible;
        interstitialVisible = false;
        return closed;
    }

    public static void onCreate(Activity activity) {
    }

    public static void onStart(Activity activity) {
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static void onStop(Activity activity) {
    }

    public static void onDestroy(Activity activity) {
    }
}
