/*
 * Drives GlavnaActivity through Robolectric's activity controller and checks each feature by what
 * the helpers log, the dialogs they leave, and the permission requests and for-result intents the
 * shadows record. Ad timing is steered in two ways: by how many queued loads complete before a
 * call, and by rewriting the stored close time that the resume and set ads are spaced from.
 * Permission and write-settings state is set on the shadows before the activity reads it. Results
 * come back through onRequestPermissionsResult and onActivityResult, as Android delivers them
 * after a request or a settings screen.
 */
package com.bestringtonesapps.motorcyclesounds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.Button;

import com.bradavex.helper.InterstitialHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** Each of the app's features, tested through GlavnaActivity as Android starts it. */
public class GlavnaActivityTest extends AppTestBase {

    private static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private static final String CONTACTS = Manifest.permission.READ_CONTACTS;

    /**
     * performClick runs the listener from setSetButton at once, so the pending token is set before
     * this returns; anything the ad path posts still waits on the paused main looper.
     */
    private void tap(int buttonId) {
        activity.findViewById(buttonId).performClick();
    }

    /**
     * setup drains the main looper, so every queued load runs and each provider's load is logged
     * exactly once.
     */
    @Test
    public void startShowsTheScreenLoadsEveryProviderAndForwardsTheLifecycle() {
        start();

        assertEquals("Ringtone", ((Button) activity.findViewById(R.id.ringtone_button)).getText().toString());
        assertEquals("Contact ringtone", ((Button) activity.findViewById(R.id.contact_ringtone_button)).getText().toString());
        assertEquals("SMS/notification", ((Button) activity.findViewById(R.id.sms_notification_button)).getText().toString());
        assertEquals("Alarm tone", ((Button) activity.findViewById(R.id.alarm_tone_button)).getText().toString());
        assertEquals(1, logged("Interstitial helper initialized"));
        assertEquals(1, logged("AdToApp loading"));
        assertEquals(1, logged("Ad mob loaded"));
        assertEquals(1, logged("faceInterstitial  onAdLoaded"));

        // The entry call in onCreate came before any load finished, so no ad is visible and the
        // back press reaches Activity and finishes it.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());

        // After onDestroy the helper no longer holds the activity, so a later call is expected to
        // log that instead of showing anything.
        controller.pause().stop().destroy();
        activity.interstitialHelper.CallInterstitial(activity, InterstitialHelper.INTERSTITIAL_ON_SET);
        assertEquals(1, logged("Activity instance for interstitial helper is null"));
    }

    /**
     * With no load finished, the entry call finds nothing ready and Facebook's first instance is
     * replaced and loads again, hence two loading logs. Letting the loads finish afterwards still
     * shows nothing, so the entry ad is not waited for.
     */
    @Test
    public void entryAdIsAskedOnceAtCreationAndReloadsWhenNothingIsReady() {
        startWithLoadsPending(0);

        assertEquals(1, logged("CallInterstitial called for location INTERSTITIAL_ON_ENTRY"));
        assertEquals(2, logged("faceInterstitial loading"));
        mainLooper.idle();
        assertEquals(0, logged("onInterstitialStarted"));
    }

    @Test
    public void continueDialogRefusesCallsAndItsButtonShowsAdMob() {
        // Two completed loads are the replaced Facebook instance and AdMob, leaving AdMob as the
        // only ready provider; the entry location shows it through a continue dialog.
        startWithLoadsPending(2);
        // Called from another activity than the one the dialog was first built on.
        Activity other = Robolectric.buildActivity(Activity.class).create().get();
        activity.interstitialHelper.CallInterstitial(other, InterstitialHelper.INTERSTITIAL_ON_ENTRY);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertSame(other, dialog.getOwnerActivity());
        assertTrue(dialog.isShowing());
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, dialog.getWindow().getAttributes().width);
        assertEquals(0, logged("Ad mob opened"));

        // While that dialog is up, a further call, here for the resume location, is refused with a
        // log.
        activity.interstitialHelper.CallInterstitial(activity, InterstitialHelper.INTERSTITIAL_ON_RESUME);
        assertEquals(1, logged("admobAdMobContinueDialog is active"));

        // The button opens AdMob and closes the dialog only after a 500 ms delay, so the dialog is
        // checked before and after advancing the looper clock.
        dialog.findViewById(R.id.continue_dialog_button).performClick();
        assertTrue(dialog.isShowing());
        mainLooper.idleFor(Duration.ofMillis(500));
        assertEquals(1, logged("Ad mob opened"));
        assertFalse(dialog.isShowing());
    }

    /**
     * After Chartboost's entry ad is closed by a back press, a return to the screen shows no
     * resume ad until the stored close time is more than 80 seconds old.
     */
    @Test
    public void returningToTheScreenShowsTheResumeAdOnlyAfter80Seconds() {
        start();
        // With every provider loaded, Chartboost is first in order and takes the call; its ad
        // stays visible until a back press.
        activity.interstitialHelper.CallInterstitial(activity, InterstitialHelper.INTERSTITIAL_ON_ENTRY);
        activity.onBackPressed();
        assertFalse("the back press closed Chartboost's ad instead", activity.isFinishing());

        // Just closed: no resume ad, while onStart caches Chartboost's next one.
        controller.pause().stop().restart().resume();
        assertEquals(1, logged("CallInterstitial called for location INTERSTITIAL_ON_RESUME"));
        mainLooper.idle();
        // Right after the close, the resume call shows nothing even once all queued tasks have
        // run.
        assertEquals(0, logged("onInterstitialDisplayed"));

        lastAdClosedSecondsAgo(81);
        // onRestart runs before onStart, so the resume ad shown here is the Chartboost ad cached
        // during the previous return.
        controller.pause().stop().restart().resume();
        assertTrue(activity.interstitialHelper.onBackPressed());
    }

    /**
     * The first set ad is shown even though the last close was only 10 seconds ago; later taps
     * need that time to be over 80 seconds old.
     */
    @Test
    public void setAdIsUnspacedTheFirstTimeThenSpaced() {
        grant(WRITE, CONTACTS);
        start();
        lastAdClosedSecondsAgo(10);

        tap(R.id.ringtone_button);
        // Chartboost took the first set ad and used up its cached ad, so the ad shown on the third
        // tap is Facebook's, counted by its displayed log.
        assertTrue(activity.interstitialHelper.onBackPressed());

        tap(R.id.ringtone_button);
        mainLooper.idle();
        assertEquals(0, logged("onInterstitialDisplayed"));

        lastAdClosedSecondsAgo(81);
        tap(R.id.ringtone_button);
        mainLooper.idle();
        assertEquals(1, logged("onInterstitialDisplayed"));
    }

    /**
     * Four loads leave Facebook as the ready provider, with Chartboost's loads still queued. The
     * alarm tap needs only the write permission, so it leads straight to Facebook's ad.
     */
    @Test
    public void openingAdClearsThePendingActionAndClosingFreesCallsAfter500ms() {
        grant(WRITE);
        startWithLoadsPending(4);
        // The close time already stored before this ad shows that the dismissal does not write a
        // new one at once.
        long seeded = lastAdClosedTime();

        tap(R.id.alarm_tone_button);
        // The ad opens through posted tasks, so the token is still pending until the looper runs.
        assertEquals("sAlarmToneClikedLast", activity.whatWasLastClicked);
        mainLooper.idle();
        assertEquals(1, logged("onInterstitialDisplayed"));
        assertEquals(1, logged("onInterstitialDismissed"));
        // Opening the ad called setujDefaultStanje, so continueSetAction now returns early and
        // later permission callbacks cannot repeat the set.
        assertNull(activity.whatWasLastClicked);
        // The third load is Facebook reloading after its ad was dismissed.
        assertEquals(3, logged("faceInterstitial loading"));

        // Within 500 ms of the close, further calls are refused and the close time is still the
        // old one.
        activity.interstitialHelper.CallInterstitial(activity, InterstitialHelper.INTERSTITIAL_ON_ENTRY);
        assertEquals(1, logged("Interstitial is allready shown"));
        assertEquals(seeded, lastAdClosedTime());

        long closed = System.currentTimeMillis();
        // After 500 ms the close time is stored and calls are accepted again. The entry call then
        // shows Chartboost, whose loads ran in the earlier idle, although an ad was just closed.
        mainLooper.idleFor(Duration.ofMillis(500));
        assertTrue(lastAdClosedTime() >= closed);
        activity.interstitialHelper.CallInterstitial(activity, InterstitialHelper.INTERSTITIAL_ON_ENTRY);
        assertTrue(activity.interstitialHelper.onBackPressed());
    }

    /**
     * Request code 2000 maps to write external storage and 2001 to read contacts; any other code
     * reads as not granted and logs that it is not defined.
     */
    @Test
    public void permissionCheckMapsTheTwoRequestCodes() {
        start();
        assertFalse(activity.userPermisionsHelper.CheckIfUserPermmisionGranted(2000));
        assertFalse(activity.userPermisionsHelper.CheckIfUserPermmisionGranted(2001));

        grant(WRITE, CONTACTS);
        assertTrue(activity.userPermisionsHelper.CheckIfUserPermmisionGranted(2000));
        assertTrue(activity.userPermisionsHelper.CheckIfUserPermmisionGranted(2001));
        assertFalse(activity.userPermisionsHelper.CheckIfUserPermmisionGranted(2002));
        assertEquals(1, logged("this user permison is not defined"));
    }

    /**
     * With no rationale and no earlier call, the permission is requested at once. With a
     * rationale, an explanation dialog comes first and its positive button makes the request. With
     * no rationale after earlier calls, a dialog sends the user to the app's details screen.
     */
    @Test
    public void permissionRequestAsksThenExplainsThenSendsToSettings() {
        start();
        ShadowActivity shadowActivity = shadowOf(activity);

        activity.userPermisionsHelper.RequestUserPermission(2000, "sRingtoneClikedLast");
        ShadowActivity.PermissionsRequest first = shadowActivity.getLastRequestedPermission();
        assertEquals(2000, first.requestCode);
        assertEquals(WRITE, first.requestedPermissions[0]);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE, true);
        activity.userPermisionsHelper.RequestUserPermission(2000, "sRingtoneClikedLast");
        AlertDialog explanation = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Permission required", shadowOf(explanation).getTitle().toString());
        // Each message is the token's text with {{APP_NAME}} filled in as "Sound Tones", a
        // newline, then the tap-allow line.
        assertEquals(activity.getString(R.string.write_external_storage_permission_ringtone).replace("{{APP_NAME}}", "Sound Tones")
                + "\n" + activity.getString(R.string.please_tap_allow), shadowOf(explanation).getMessage().toString());
        explanation.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        mainLooper.idle();
        assertFalse(explanation.isShowing());
        // A new request object shows that the positive button asked again.
        assertTrue(shadowActivity.getLastRequestedPermission() != first);

        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE, false);
        activity.userPermisionsHelper.RequestUserPermission(2000, "sRingtoneClikedLast");
        AlertDialog settings = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.permission_denial_of_write_external_storage_message).replace("{{APP_NAME}}", "Sound Tones"),
                shadowOf(settings).getMessage().toString());
        settings.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        mainLooper.idle();
        ShadowActivity.IntentForResult started = shadowActivity.getNextStartedActivityForResult();
        // The details screen is started for result with the permission's own code, so
        // onActivityResult re-checks that permission on return.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, started.intent.getAction());
        assertEquals("package:" + PACKAGE, started.intent.getDataString());
        assertEquals(2000, started.requestCode);
    }

    /**
     * The helper keeps the write-settings state it last read, so changing the app-op alone is not
     * seen until onActivityResult for code 50000 makes it read the state again.
     */
    @Test
    public void writeSettingsGrantIsReadAgainAfterTheSettingsScreen() {
        allowWriteSettings(false);
        start();
        assertFalse(activity.userWriteSettingsHelper.doesAppHasWritePermissions());

        activity.userWriteSettingsHelper.ShowExplenationDialogForRequest("sSmsNotificationClikedLast");
        AlertDialog explanation = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.settings_change_allow_permission_sms_notif).replace("{{APP_NAME}}", "Sound Tones")
                + "\n" + activity.getString(R.string.please_tap_settings), shadowOf(explanation).getMessage().toString());
        explanation.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        mainLooper.idle();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, started.intent.getAction());
        assertEquals(50000, started.requestCode);

        allowWriteSettings(true);
        assertFalse(activity.userWriteSettingsHelper.doesAppHasWritePermissions());
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null);
        assertTrue(activity.userWriteSettingsHelper.doesAppHasWritePermissions());
    }

    /**
     * One contact-ringtone tap with nothing held walks storage, then contacts, then write
     * settings, and ends at the set ad.
     */
    @Test
    public void setButtonWalksThePermissionChainToTheSetAd() {
        allowWriteSettings(false);
        start();
        ShadowActivity shadowActivity = shadowOf(activity);

        tap(R.id.contact_ringtone_button);
        // Storage is checked first for every token, so code 2000 is asked before 2001.
        assertEquals(2000, shadowActivity.getLastRequestedPermission().requestCode);

        // The grant is made on the shadow as well, because continueSetAction checks the held
        // permission, not grantResults.
        grant(WRITE);
        activity.onRequestPermissionsResult(2000, new String[]{WRITE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(2001, shadowActivity.getLastRequestedPermission().requestCode);
        // Contacts are requested directly, with no explanation dialog, since there is no rationale
        // and no earlier call for them.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        grant(CONTACTS);
        // Contacts come back through onActivityResult, the path used when the details screen
        // returns; it re-checks the permission and continues the chain.
        activity.onActivityResult(2001, Activity.RESULT_OK, null);
        AlertDialog explanation = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(explanation).getMessage().toString().startsWith("Sound Tones needs permission to modify system settings to set the sound as a contact's ringtone."));
        explanation.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        mainLooper.idle();

        allowWriteSettings(true);
        // The settings result makes the helper read the state again; with everything held, the set
        // ad is asked for and Chartboost shows it.
        shadowActivity.receiveResult(shadowActivity.getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        assertEquals(1, logged("CallInterstitial called for location INTERSTITIAL_ON_SET"));
        assertTrue(activity.interstitialHelper.onBackPressed());
    }
}
