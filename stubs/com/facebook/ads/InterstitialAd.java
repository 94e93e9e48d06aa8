// Stand-in for Facebook Audience Network's interstitial: reaches no network. The load completes,
// and a shown ad is displayed and then dismissed, as tasks posted on the main looper.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd implements Ad {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private InterstitialAdListener listener;
    private boolean loaded = false;
    private boolean destroyed = false;

    /**
     * Context and placement ID are ignored here; the real SDK requests ads for that placement.
     */
    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener adListener) {
        listener = adListener;
    }

    /**
     * Always succeeds here; the real SDK can call onError.
     */
    public void loadAd() {
        post(new Runnable() {
            @Override
            public void run() {
                loaded = true;
                listener.onAdLoaded(InterstitialAd.this);
            }
        });
    }

    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        post(new Runnable() {
            @Override
            public void run() {
                listener.onInterstitialDisplayed(InterstitialAd.this);
                post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onInterstitialDismissed(InterstitialAd.this);
                    }
                });
            }
        });
    }

    public void destroy() {
        destroyed = true;
    }

    private void post(final Runnable callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed) {
                    callback.run();
                }
            }
        });
    }
}
