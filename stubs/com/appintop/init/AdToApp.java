// Stand-in for the AdToApp ad SDK, which is not served here: reaches no network. It loads an
// "image" interstitial; loads, and a shown ad's start and close, are tasks posted on the main looper.
package com.appintop.init;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.appintop.interstitialads.DefaultInterstitialListener;

public class AdToApp {

    private static final String IMAGE = "image";
    private static final String PROVIDER = "AdToApp";
    private static DefaultInterstitialListener listener;
    private static boolean imageAvailable = false;
    private static boolean firstLoadDone = false;
    private static int session = 0;

    public static void initializeSDK(Activity activity, String sdkKey, int adTypes) {
        session++;
        imageAvailable = false;
        firstLoadDone = false;
        loadImage();
    }

    public static void setInterstitialListener(DefaultInterstitialListener interstitialListener) {
        listener = interstitialListener;
    }

    public static boolean isAvailableAd(String adType) {
        return IMAGE.equals(adType) && imageAvailable;
    }

    public static void showInterstitialAd() {
        if (!imageAvailable) {
            return;
        }
        imageAvailable = false;
        post(new Runnable() {
            @Override
            public void run() {
                listener.onInterstitialStarted(IMAGE, PROVIDER);
                post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onInterstitialClosed(IMAGE, PROVIDER);
                        loadImage();
                    }
                });
            }
        });
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static void onDestroy(Activity activity) {
    }

    private static void loadImage() {
        post(new Runnable() {
            @Override
            public void run() {
                imageAvailable = true;
                if (!firstLoadDone) {
                    firstLoadDone = true;
                    listener.onFirstInterstitialLoad(IMAGE, PROVIDER);
                }
            }
        });
    }

    private static void post(final Runnable task) {
        final int postingSession = session;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (postingSession == session) {
                    task.run();
                }
            }
        });
    }
}
