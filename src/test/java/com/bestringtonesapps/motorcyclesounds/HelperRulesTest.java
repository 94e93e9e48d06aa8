/*
 * Checks the helpers' rules directly: which provider takes a call, chosen by how many queued loads
 * complete first, and which text and branch each token and request code gives in the permission
 * and write-settings dialogs. Dialog messages are compared with the string resources after
 * {{APP_NAME}} is replaced by "Sound Tones".
 */
package com.bestringtonesapps.motorcyclesounds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;

import com.bradavex.helper.InterstitialHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The helpers' rules: provider order, and the texts and branches of the permission helpers. */
public class HelperRulesTest extends AppTestBase {

    /**
     * The tokens are listed in the same order as the string arrays below, so one index pairs each
     * token with its text.
     */
    private static final String[] TOKENS = {"sRingtoneClikedLast", "sContactRingtoneClikedLast", "sSmsNotificationClikedLast", "sAlarmToneClikedLast"};

    private void callInterstitial(String location) {
        activity.interstitialHelper.CallInterstitial(activity, location);
    }

    private String text(int stringId) {
        return activity.getString(stringId).replace("{{APP_NAME}}", "Sound Tones");
    }

    private String latestMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /**
     * Each block starts a new activity with fewer loads done, removing the front provider. Five
     * loads make Chartboost ready, four leave Facebook first, and two leave only AdMob.
     */
    @Test
    public void entryShowsTheFirstReadyProviderOfChartboostFacebookAdMobAdToApp() {
        startWithLoadsPending(5);
        callInterstitial(InterstitialHelper.INTERSTITIAL_ON_ENTRY);
        assertTrue(activity.interstitialHelper.onBackPressed());
        // Leftover tasks are drained before the next start, because startWithLoadsPending runs the
        // first queued tasks, and these would otherwise be consumed instead of the new activity's
        // loads.
        mainLooper.idle();

        startWithLoadsPending(4);
        callInterstitial(InterstitialHelper.INTERSTITIAL_ON_ENTRY);
        assertFalse(activity.interstitialHelper.onBackPressed());
        mainLooper.idle();
        assertEquals(1, logged("onInterstitialDisplayed"));

        startWithLoadsPending(2);
        callInterstitial(InterstitialHelper.INTERSTITIAL_ON_ENTRY);
        Dialog continueDialog = ShadowDialog.getLatestDialog();
        assertTrue(continueDialog.isShowing());
        continueDialog.dismiss();
        mainLooper.idle();

        // Resume shows AdMob without the dialog; the next call, made before that ad opens,
        // finds only AdToApp's ad loaded.
        startWithLoadsPending(2);
        // The resume location shows AdMob without a continue dialog, so the latest dialog is still
        // the one dismissed above.
        callInterstitial(InterstitialHelper.INTERSTITIAL_ON_RESUME);
        assertSame(continueDialog, ShadowDialog.getLatestDialog());
        // This task completes AdToApp's load. The entry call then skips AdMob, whose ad was
        // already claimed though not yet open, and shows AdToApp, so each opens once.
        mainLooper.runOneTask();
        callInterstitial(InterstitialHelper.INTERSTITIAL_ON_ENTRY);
        mainLooper.idle();
        assertEquals(1, logged("Ad mob opened"));
        assertEquals(1, logged("AdToApp onInterstitialStarted"));
    }

    @Test
    public void storageExplanationTextFollowsTheTokenAndContactsHaveOneText() {
        start();
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        int[] texts = {R.string.write_external_storage_permission_ringtone, R.string.write_external_storage_permission_contact_ringtone,
                R.string.write_external_storage_permission_sms_notif, R.string.write_external_storage_permission_alarm};
        for (int i = 0; i < TOKENS.length; i++) {
            // A rationale is set, so each call shows the explanation dialog with the token's own
            // storage text.
            activity.userPermisionsHelper.RequestUserPermission(2000, TOKENS[i]);
            assertEquals(text(texts[i]) + "\n" + text(R.string.please_tap_allow), latestMessage());
        }
        AlertDialog last = ShadowAlertDialog.getLatestAlertDialog();
        // An unknown token gives no storage explanation dialog.
        activity.userPermisionsHelper.RequestUserPermission(2000, "unknown");
        assertSame(last, ShadowAlertDialog.getLatestAlertDialog());

        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS, true);
        // Contacts have a single text, shown even for an unknown token.
        activity.userPermisionsHelper.RequestUserPermission(2001, "unknown");
        assertEquals(text(R.string.read_contacts_permission_contact_ringtone) + "\n" + text(R.string.please_tap_allow), latestMessage());

        // The negative button only closes the dialog. Nothing was ever requested, since the
        // rationale turned every earlier call into an explanation.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        mainLooper.idle();
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }

    /**
     * The first call only shows the explanation. After that call, a false rationale leads to the
     * contacts settings dialog, whose screen is started for result with 2001.
     */
    @Test
    public void contactsRefusalLeadsToItsSettingsDialogAndAnUnknownCodeToNothing() {
        start();
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS, true);
        activity.userPermisionsHelper.RequestUserPermission(2001, TOKENS[1]);
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS, false);
        activity.userPermisionsHelper.RequestUserPermission(2001, TOKENS[1]);
        assertEquals(text(R.string.permission_denial_of_read_contacts_message), latestMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        mainLooper.idle();
        assertEquals(2001, shadowOf(activity).getNextStartedActivityForResult().requestCode);

        // Code 7 is neither 2000 nor 2001, so it is logged as not defined and nothing is
        // requested.
        activity.userPermisionsHelper.RequestUserPermission(7, TOKENS[0]);
        assertEquals(1, logged("this user permison is not defined"));
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }

    /**
     * Each token gives its own settings text plus the tap-settings line; an unknown token shows no
     * dialog.
     */
    @Test
    public void writeSettingsExplanationTextFollowsTheToken() {
        allowWriteSettings(false);
        start();
        int[] texts = {R.string.settings_change_allow_permission_ringtone, R.string.settings_change_allow_permission_contact_ringtone,
                R.string.settings_change_allow_permission_sms_notif, R.string.settings_change_allow_permission_alarm};
        for (int i = 0; i < TOKENS.length; i++) {
            activity.userWriteSettingsHelper.ShowExplenationDialogForRequest(TOKENS[i]);
            assertEquals(text(texts[i]) + "\n" + text(R.string.please_tap_settings), latestMessage());
        }
        AlertDialog last = ShadowAlertDialog.getLatestAlertDialog();
        activity.userWriteSettingsHelper.ShowExplenationDialogForRequest("unknown");
        assertSame(last, ShadowAlertDialog.getLatestAlertDialog());
    }
}
