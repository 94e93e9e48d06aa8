/*
 * Manages full-screen interstitial ads from Chartboost, Facebook Audience Network, Google AdMob
 * and AdToApp for one host activity. The constructor starts each network loading, CallInterstitial
 * shows the first network with an ad ready, and the SDK open and close callbacks report back
 * through setInterstitialShown. That method keeps the shared state: the interstitialShown flag
 * blocks new requests while an ad is open, and a last-ad timestamp in default SharedPreferences
 * gates resume and set requests behind an 80 second gap. Networks that were used or had nothing
 * ready are reloaded from CallInterstitial and from the close callbacks. The lifecycle methods
 * pass the host's events on to Chartboost and AdToApp, and onDestroy ends use of the helper.
 */
package com.bradavex.helper;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.appintop.init.AdToApp;
import com.appintop.interstitialads.DefaultInterstitialListener;
import com.bestringtonesapps.motorcyclesounds.GlavnaActivity;
import com.bestringtonesapps.motorcyclesounds.R;
import com.chartboost.sdk.Chartboost;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;


public class InterstitialHelper {

    private final String LOG_TAG = "interstitial_helper_log";
    /**
     * Set from the constructor; when false, LogToConsole writes nothing.
     */
    boolean logEnabled = false;
    /**
     * Stores the time in epoch milliseconds of the last ad close, Chartboost show request or
     * helper construction.
     */
    private final String KEY_TIME_WHEN_ACTIVITY_SHOWED_LAST_AD = "KEY_TIME_WHEN_ACTIVITY_SHOWED_LAST_AD";
    /**
     * 80 000 ms is the gap CallInterstitial requires between the stored time and a resume request.
     */
    private final long MIN_TIME_BETWEEN_ADS = 80 * 1000;
    /**
     * Stays false until a resume or set request passes its gate; while it is false, a set request
     * skips the time check.
     */
    private boolean interstitialOnNonEntryLocationCalled = false;

    //interstitialShown je true kada je full skrin reklama otvorena
    private boolean interstitialShown = false;

    /**
     * The SDKs are created with this activity, and setInterstitialShown casts it to
     * GlavnaActivity, so it must be that type.
     */
    public Activity activityInstance = null;
    /**
     * Location names passed to CallInterstitial, each with its own gating rule there; any other
     * string shows nothing.
     */
    public static final String INTERSTITIAL_ON_ENTRY = "INTERSTITIAL_ON_ENTRY";
    public static final String INTERSTITIAL_ON_RESUME = "INTERSTITIAL_ON_RESUME";
    public static final String INTERSTITIAL_ON_SET = "INTERSTITIAL_ON_SET";

    /**
     * The default SharedPreferences of the activity, holding the last-ad timestamp.
     */
    SharedPreferences sp;

    public InterstitialHelper(Activity glavnaActivity, boolean logEnabledIni)
    {
        logEnabled = logEnabledIni;
        LogToConsole("----> Interstitial helper initialized");
        activityInstance = glavnaActivity;
        interstitialShown = false;
        long currentTime = System.currentTimeMillis();
        sp = PreferenceManager.getDefaultSharedPreferences(activityInstance);
        // Back-dates the last-ad time so the first resume request is not held by the cooldown: the
        // stored value is now - 80100, so a call a moment later gets a diff of about 80100, which
        // is over 80000.
        sp.edit().putLong(KEY_TIME_WHEN_ACTIVITY_SHOWED_LAST_AD, currentTime - MIN_TIME_BETWEEN_ADS - 100).apply();

        // Starts all four networks loading so that an ad may already be ready at the first
        // CallInterstitial.
        loadInterstitialsOnStart();
    }

    /**
     * Ad callbacks call this with true when an ad opens and false when it closes; true calls
     * setujDefaultStanje on the activity, and false records the close time that starts the 80
     * second cooldown.
     */
    public void setInterstitialShown(boolean show)
    {
        interstitialShown = show;

        if(interstitialShown)
        {
            ((GlavnaActivity)activityInstance).setujDefaultStanje();

        }
        else {
            long currentTime = System.currentTimeMillis();
            sp.edit().putLong(KEY_TIME_WHEN_ACTIVITY_SHOWED_LAST_AD, currentTime).apply();
        }
    }

    // region INTERSTITIAL LOADERS

    private void loadInterstitialsOnStart()
    {
        loadChartboostAppInterstitial();
        loadFacebookInterstitial();
        loadGoogleAdmobInterstitial();
        loadAdToAppInterstitial();
    }

    // region CHART BOOST

    boolean chartboostInitialized = false;
    /**
     * The first call starts the Chartboost SDK and runs its onCreate; chartboostInitialized then
     * makes every later call only cache the "Default" location, which CallInterstitial checks with
     * hasInterstitial.
     */
    private void loadChartboostAppInterstitial()
    {
        LogToConsole("----> ChartBoost loading");
        if (!chartboostInitialized) {
            Chartboost.startWithAppId(activityInstance, "YOUR_CHARTBOOST_APP_ID", "YOUR_CHARTBOOST_APP_SIGNATURE");
            setListenersForChartBoost();
            Chartboost.onCreate(activityInstance);
            chartboostInitialized = true;
        }
        else {
            Chartboost.cacheInterstitial("Default");
        }
    }

    /**
     * No Chartboost callback is attached, so CallInterstitial calls setInterstitialShown(false)
     * itself right after showInterstitial.
     */
    private void setListenersForChartBoost()
    {

    }

    // endregion

    //region ADTOAPP

    private void loadAdToAppInterstitial() {
        LogToConsole("----> AdToApp loading");
        // Called only from the constructor, so the SDK is initialized once per helper.
        AdToApp.initializeSDK(activityInstance, "YOUR_ADTOAPP_SDK_KEY", 1);
        setListenersForAdToApp();
    }

    private void setListenersForAdToApp()
    {
        AdToApp.setInterstitialListener(new DefaultInterstitialListener() {

            @Override
            public void onInterstitialStarted(String adType, String provider) {
                LogToConsole("----> AdToApp onInterstitialStarted");
                // Marks the ad as open, so CallInterstitial refuses requests until the delayed
                // close below runs.
                setInterstitialShown(true);
            }

            @Override
            public void onInterstitialClosed(String adType, String provider) {

                LogToConsole("----> AdToApp onInterstitialClosed");



                // new Handler() binds to the calling thread's Looper; the flag is cleared and the
                // close time recorded 500 ms later, and during that delay CallInterstitial still
                // sees interstitialShown as true and does nothing.
                Handler hn = new Handler();
                hn.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        setInterstitialShown(false);

                    }
                }, 500);

            }

            @Override
            public void onInterstitialClicked(String adType, String provider) {
                LogToConsole("----> AdToApp onInterstitialClicked");
            }

            @Override
            public void onFirstInterstitialLoad(String adType, String provider) {
                LogToConsole("----> AdToApp onFirstInterstitialLoad");
            }

            @Override
            public boolean onInterstitialFailedToShow(String reason) {
                LogToConsole("----> AdToApp onInterstitialFailedToShow");
                return false;
            }
        });
    }

    //endregion

    //region GOOGLE ADMOB

    private com.google.android.gms.ads.InterstitialAd ad_mob_interstitialAd;
    /**
     * Creates and configures the AdMob interstitial once, then requests an ad only when none is
     * loading or loaded, so repeated calls from CallInterstitial or onAdClosed do not stack
     * requests.
     */
    private void loadGoogleAdmobInterstitial() {
        LogToConsole("----> AdMOb loading....");

        if(ad_mob_interstitialAd == null) {
            MobileAds.initialize(activityInstance,"YOUR_ADMOB_APP_ID");
            ad_mob_interstitialAd = new com.google.android.gms.ads.InterstitialAd(activityInstance);
            ad_mob_interstitialAd.setAdUnitId("YOUR_ADMOB_INTERSTITIAL_UNIT_ID");
            setListenersForAdMobInterstitial();
        }

        if (!ad_mob_interstitialAd.isLoading() && !ad_mob_interstitialAd.isLoaded()) {
            AdRequest adRequest =  new AdRequest.Builder().build();
            ad_mob_interstitialAd.loadAd(adRequest);
        }
    }

    private void setListenersForAdMobInterstitial() {
        ad_mob_interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                LogToConsole("----> Ad mob loaded");
            }

            @Override
            public void onAdOpened() {
                setInterstitialShown(true);

                LogToConsole("----> Ad mob opened");
            }

            @Override
            public void onAdClosed() {


                // Uses the same 500 ms delayed clear as the other networks; the reload below asks
                // for the next ad at once, since a shown AdMob ad is no longer loaded.
                Handler hn = new Handler();
                hn.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        setInterstitialShown(false);

                    }
                }, 500);

                LogToConsole("----> Ad mob closed");
                loadGoogleAdmobInterstitial();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // No retry here; the next CallInterstitial that finds no ad ready calls
                // loadGoogleAdmobInterstitial again.
                LogToConsole("----> Ad mob failed to load");
            }
        });


    }


    //endregion

    //region FACEBOOK

    private InterstitialAd FBInterstitialAd;

    private void loadFacebookInterstitial()
    {
        LogToConsole("----> faceInterstitial loading....");
        // Each call destroys and replaces the instance and clears faceInterstitialLoaded until
        // this new instance reports onAdLoaded.
        if(FBInterstitialAd != null) FBInterstitialAd.destroy();
        FBInterstitialAd = new InterstitialAd(activityInstance, "YOUR_FACEBOOK_PLACEMENT_ID");
        // The listener is set before loadAd so that this instance's load result reaches it.
        setListenersForFacebookInterstitial();
        faceInterstitialLoaded = false;
        FBInterstitialAd.loadAd();
    }

    /**
     * Tested by CallInterstitial in place of asking the SDK; true only once the current instance
     * has loaded.
     */
    private boolean faceInterstitialLoaded = false;
    private void setListenersForFacebookInterstitial()
    {

        FBInterstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Interstitial ad displayed callback
                setInterstitialShown(true);
                LogToConsole("----> faceInterstitial  onInterstitialDisplayed");
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Interstitial dismissed callback

                Handler hn = new Handler();
                hn.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        setInterstitialShown(false);

                    }
                }, 500);

                LogToConsole("----> faceInterstitial  onInterstitialDismissed");
                // Dismissal replaces the shown instance with a new one that starts loading.
                loadFacebookInterstitial();
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback
                faceInterstitialLoaded = false;
                LogToConsole("----> faceInterstitial  onError: " + adError);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Only the current ad instance marks the interstitial as loaded

                if(ad == FBInterstitialAd)
                {
                    faceInterstitialLoaded = true;
                    LogToConsole("----> faceInterstitial  onAdLoaded");
                }

            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
                LogToConsole("----> faceInterstitial  onAdClicked");
            }
        });

    }

    //endregion

    // endregion

    // region INTERSTITIAL PRESENTERS

    public void CallInterstitial(final Activity actForPresentingInterstitial, String interstitialLocation)
    {
        // actForPresentingInterstitial only owns the AdMob continue dialog; the SDKs keep using
        // the activity they were built with.
        LogToConsole("----> Interstitial helper CallInterstitial called for location " + interstitialLocation);
        // Runs before the guard below, which calls isShowing on the dialog, so the dialog exists
        // even on the first call.
        initializeAdMobContinueDialog(actForPresentingInterstitial);

        // All four conditions must hold; if one fails, the else branch logs the first failing
        // reason, in the same order.
        if(!interstitialShown && admobAdMobContinueDialog.isShowing() == false && activityInstance != null && actForPresentingInterstitial != null)
        {

            long currentTime = System.currentTimeMillis();
            // The default matches the constructor's back-dated value, so a missing key also lets
            // the first resume request through.
            long timeWhenAdWasLastShown = sp.getLong(KEY_TIME_WHEN_ACTIVITY_SHOWED_LAST_AD, currentTime - MIN_TIME_BETWEEN_ADS - 100);

            long diff = currentTime - timeWhenAdWasLastShown;
            LogToConsole("----> Difference is ---> between time last shown ad was shown and current time is: " + diff);

            // Shows the first available interstitial: Chartboost, Facebook, AdMob, then AdToApp
            if(interstitialLocation.equals(INTERSTITIAL_ON_ENTRY))
            {
                // Entry requests ignore both the cooldown and the non-entry flag, so they can show
                // an ad whenever the guard above passes.
                if (Chartboost.hasInterstitial("Default")) {
                    Chartboost.showInterstitial("Default");
                    // With no Chartboost listener, the cooldown timestamp is written when the ad
                    // is requested, and interstitialShown remains false.
                    setInterstitialShown(false);
                }
                else if(faceInterstitialLoaded)
                {
                    FBInterstitialAd.show();
                }
                else if(ad_mob_interstitialAd != null && ad_mob_interstitialAd.isLoaded())
                {
                    // On entry, AdMob is not shown directly: the continue dialog appears first and
                    // its button shows the loaded ad, while Chartboost and Facebook are reloaded.
                    loadChartboostAppInterstitial();
                    loadFacebookInterstitial();
                    ShowAdMobContinueDialog();

                }
                else
                {
                    // reload all providers and fall back to AdToApp
                    loadFacebookInterstitial();
                    loadChartboostAppInterstitial();
                    loadGoogleAdmobInterstitial();

                    // AdToApp is shown only if it reports an "image" ad available; otherwise no ad
                    // is shown, and the reloads above serve later requests.
                    if(AdToApp.isAvailableAd("image")) {
                        AdToApp.showInterstitialAd();
                    }
                }
            }
            else if(interstitialLocation.equals(INTERSTITIAL_ON_RESUME) && diff > MIN_TIME_BETWEEN_ADS)
            {
                // Example: a resume request 50 s after an ad closed has a diff of 50000, which is
                // not over 80000, so it does nothing; at 81 s it goes ahead.
                interstitialOnNonEntryLocationCalled = true;

                if (Chartboost.hasInterstitial("Default")) {
                    Chartboost.showInterstitial("Default");
                    setInterstitialShown(false);
                }
                else if(faceInterstitialLoaded)
                {
                    FBInterstitialAd.show();
                }
                else if(ad_mob_interstitialAd != null && ad_mob_interstitialAd.isLoaded())
                {
                    loadFacebookInterstitial();
                    loadChartboostAppInterstitial();
                    // Unlike the entry branch, resume and set requests show the AdMob ad directly,
                    // without the continue dialog.
                    ad_mob_interstitialAd.show();
                }
                else
                {
                    // reload all providers and fall back to AdToApp
                    loadFacebookInterstitial();
                    loadChartboostAppInterstitial();
                    loadGoogleAdmobInterstitial();

                    if(AdToApp.isAvailableAd("image")) {
                        AdToApp.showInterstitialAd();
                    }
                }
            }
            else if(interstitialLocation.equals(INTERSTITIAL_ON_SET) && (diff > MIN_TIME_BETWEEN_ADS || interstitialOnNonEntryLocationCalled == false))
            {
                // Example: a set request 10 s after an entry ad closed still shows an ad if no
                // resume or set request has passed yet; after one has, it needs a diff over 80000.
                interstitialOnNonEntryLocationCalled = true;

                if (Chartboost.hasInterstitial("Default")) {
                    Chartboost.showInterstitial("Default");
                    setInterstitialShown(false);
                }
                else if(faceInterstitialLoaded)
                {
                    FBInterstitialAd.show();
                }
                else if(ad_mob_interstitialAd != null && ad_mob_interstitialAd.isLoaded())
                {
                    loadFacebookInterstitial();
                    loadChartboostAppInterstitial();
                    ad_mob_interstitialAd.show();
                }
                else
                {
                    // reload all providers and fall back to AdToApp
                    loadFacebookInterstitial();
                    loadChartboostAppInterstitial();
                    loadGoogleAdmobInterstitial();

                    if(AdToApp.isAvailableAd("image")) {
                        AdToApp.showInterstitialAd();
                    }
                }
            }

        }
        else
        {
            LogToConsole("----> Interstitial helper can't show interstitial");
            if (interstitialShown)
            {
                LogToConsole("----> Interstitial is allready shown");
            }
            else if (admobAdMobContinueDialog.isShowing())
            {
                LogToConsole("----> Interstitial admobAdMobContinueDialog is active");
            }
            else if(activityInstance == null)
            {
                LogToConsole("----> Activity instance for interstitial helper is null");
            }
            else if (actForPresentingInterstitial == null)
            {
                LogToConsole("----> Activity for presenting interstitial helper is null");
            }
        }
    }

    //endregion

    //region LIFECYCLE

    public void onStart(Activity act)
    {
        // Caches the "Default" location on each start so Chartboost.hasInterstitial can be true at
        // the next CallInterstitial.
        Chartboost.onStart(act);
        Chartboost.cacheInterstitial("Default");
    }

    public void onStop(Activity act)
    {
        Chartboost.onStop(act);
    }

    /**
     * Resume and pause go to both Chartboost and AdToApp, start and stop only to Chartboost.
     */
    public void onResume(Activity act)
    {


        Chartboost.onResume(act);
        AdToApp.onResume(act);
    }

    public void onPause(Activity act)
    {
        Chartboost.onPause(act);
        AdToApp.onPause(act);
    }

    public boolean onBackPressed()
    {
        // The value comes straight from Chartboost.onBackPressed, which reports whether Chartboost
        // handled the press, and it is returned unchanged for the caller to act on.
        boolean isCachedInterstitialVisible = Chartboost.onBackPressed();

        return isCachedInterstitialVisible;
    }

    public void onDestroy()
    {
        LogToConsole("----> Interstitial helper onDestroy called");
        // Chartboost and AdToApp are torn down with the stored activity, so this must run before
        // activityInstance is cleared below.
        Chartboost.onDestroy(activityInstance);

        if(FBInterstitialAd != null) FBInterstitialAd.destroy();
        AdToApp.onDestroy(activityInstance);

        // After this, CallInterstitial refuses every request, because its guard requires
        // activityInstance.
        activityInstance = null;
    }

    //endregion

    //region ADMOB CONTINUE DIALOG
    Dialog admobAdMobContinueDialog;

    private void initializeAdMobContinueDialog(Activity actInstanceForDialog)
    {
        // Built on the presenting activity and reused for its later calls. A hidden dialog is
        // built again when a call comes from another activity, so it never shows on one that has
        // finished or been recreated.
        if(admobAdMobContinueDialog == null || (admobAdMobContinueDialog.getOwnerActivity() != actInstanceForDialog && !admobAdMobContinueDialog.isShowing())) {
            LogToConsole("----> Initializing admobAdMobContinueDialog...");

            // It is not cancelable, so only the continue button hides it.
            admobAdMobContinueDialog = new Dialog(actInstanceForDialog, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
            admobAdMobContinueDialog.setOwnerActivity(actInstanceForDialog);
            admobAdMobContinueDialog.setContentView(R.layout.admob_continue_dialog);
            admobAdMobContinueDialog.setCancelable(false);
            admobAdMobContinueDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // The dialog starts hidden; only ShowAdMobContinueDialog, reached from the entry
            // branch of CallInterstitial, displays it.
            admobAdMobContinueDialog.dismiss();

            // The layout must contain continue_dialog_button, or setOnClickListener below fails on
            // null.
            View continueButton = admobAdMobContinueDialog.findViewById(R.id.continue_dialog_button);

            continueButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // If the AdMob ad is no longer loaded by the time of the click, the button
                    // only hides the dialog.
                    if(ad_mob_interstitialAd != null && ad_mob_interstitialAd.isLoaded())
                    {
                        ad_mob_interstitialAd.show();
                    }

                    // The dialog is dismissed 500 ms after the click; until then CallInterstitial
                    // still sees it showing and refuses requests.
                    Handler hn = new Handler();
                    hn.postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            HideAdMobContinueDialog();

                        }
                    }, 500);
                }
            });

            LogToConsole("----> admobAdMobContinueDialog initialized");
        }
    }

    /**
     * Relies on initializeAdMobContinueDialog having run, which CallInterstitial does first.
     */
    private void ShowAdMobContinueDialog()
    {
        LogToConsole("----> ShowAdMobContinueDialog called");
        admobAdMobContinueDialog.show();
    }

    private void HideAdMobContinueDialog()
    {
        LogToConsole("----> HideAdMobContinueDialog called");
        admobAdMobContinueDialog.dismiss();

    }

    //endregion

    //region DEBUG LOG TO CONSOLE

    private void LogToConsole(String stringForLog)
    {
        // Every message is written at warning level under LOG_TAG.
        if(logEnabled)
        {
            Log.w(LOG_TAG, stringForLog);
        }
    }

    //endregion
}
