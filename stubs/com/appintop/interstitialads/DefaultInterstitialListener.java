// Stand-in for AdToApp's interstitial callbacks, each doing nothing until overridden.
package com.appintop.interstitialads;

public class DefaultInterstitialListener {
    public void onInterstitialStarted(String adType, String provider) {
    }

    public void onInterstitialClosed(String adType, String provider) {
    }

    public void onInterstitialClicked(String adType, String provider) {
    }

    public void onFirstInterstitialLoad(String adType, String provider) {
    }

    public boolean onInterstitialFailedToShow(String reason) {
        return false;
    }
}
