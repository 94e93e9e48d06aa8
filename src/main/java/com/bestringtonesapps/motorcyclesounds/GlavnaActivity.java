package com.bestringtonesapps.motorcyclesounds;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import com.bradavex.helper.InterstitialHelper;
import com.helper.userpermissions.UserPermisionsHelper;
import com.helper.writesettings.UserWriteSettingsHelper;

/**
 * The app's start: joins the ad, permission and write-settings helpers. Each of the four buttons
 * stores its token as the pending set action and walks the permission chain; when all is held,
 * the set ad is asked for. Setting the sound itself belongs to the larger app.
 */
public class GlavnaActivity extends Activity {

    InterstitialHelper interstitialHelper;
    UserPermisionsHelper userPermisionsHelper;
    UserWriteSettingsHelper userWriteSettingsHelper;

    // The pending set action, one of the four tokens; null when none is pending.
    String whatWasLastClicked = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_glavna);

        interstitialHelper = new InterstitialHelper(this, true);
        userPermisionsHelper = new UserPermisionsHelper(this);
        userWriteSettingsHelper = new UserWriteSettingsHelper(this);

        setSetButton(R.id.ringtone_button, "sRingtoneClikedLast");
        setSetButton(R.id.contact_ringtone_button, "sContactRingtoneClikedLast");
        setSetButton(R.id.sms_notification_button, "sSmsNotificationClikedLast");
        setSetButton(R.id.alarm_tone_button, "sAlarmToneClikedLast");

        interstitialHelper.CallInterstitial(this, InterstitialHelper.INTERSTITIAL_ON_ENTRY);
    }

    private void setSetButton(int buttonId, final String token) {
        findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                whatWasLastClicked = token;
                continueSetAction();
            }
        });
    }

    /**
     * Asks for the first thing the pending action still lacks, or for the set ad when all is held.
     */
    private void continueSetAction() {
        if (whatWasLastClicked == null) {
            return;
        }
        if (!userPermisionsHelper.CheckIfUserPermmisionGranted(UserPermisionsHelper.sPERMISSIONS_WRITE_EXTERNAL_STORAGE_CONST)) {
            userPermisionsHelper.RequestUserPermission(UserPermisionsHelper.sPERMISSIONS_WRITE_EXTERNAL_STORAGE_CONST, whatWasLastClicked);
        } else if (whatWasLastClicked.equals("sContactRingtoneClikedLast")
                && !userPermisionsHelper.CheckIfUserPermmisionGranted(UserPermisionsHelper.sPERMISSIONS_READ_CONTACTS_REQUEST_CONST)) {
            userPermisionsHelper.RequestUserPermission(UserPermisionsHelper.sPERMISSIONS_READ_CONTACTS_REQUEST_CONST, whatWasLastClicked);
        } else if (!userWriteSettingsHelper.doesAppHasWritePermissions()) {
            userWriteSettingsHelper.ShowExplenationDialogForRequest(whatWasLastClicked);
        } else {
            interstitialHelper.CallInterstitial(this, InterstitialHelper.INTERSTITIAL_ON_SET);
        }
    }

    /**
     * Called by InterstitialHelper when an ad opens: back to the screen's default state.
     */
    public void setujDefaultStanje() {
        whatWasLastClicked = null;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if ((requestCode == UserPermisionsHelper.sPERMISSIONS_WRITE_EXTERNAL_STORAGE_CONST
                || requestCode == UserPermisionsHelper.sPERMISSIONS_READ_CONTACTS_REQUEST_CONST)
                && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            continueSetAction();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == UserWriteSettingsHelper.sWRITE_SETTINGS_PERMISSION_REQUEST_CODE) {
            userWriteSettingsHelper.setWriteSettingsCurrentState();
            if (userWriteSettingsHelper.doesAppHasWritePermissions()) {
                continueSetAction();
            }
        } else if ((requestCode == UserPermisionsHelper.sPERMISSIONS_WRITE_EXTERNAL_STORAGE_CONST
                || requestCode == UserPermisionsHelper.sPERMISSIONS_READ_CONTACTS_REQUEST_CONST)
                && userPermisionsHelper.CheckIfUserPermmisionGranted(requestCode)) {
            continueSetAction();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        interstitialHelper.onStart(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        interstitialHelper.CallInterstitial(this, InterstitialHelper.INTERSTITIAL_ON_RESUME);
    }

    @Override
    protected void onResume() {
        super.onResume();
        interstitialHelper.onResume(this);
    }

    @Override
    protected void onPause() {
        interstitialHelper.onPause(this);
        super.onPause();
    }

    @Override
    protected void onStop() {
        interstitialHelper.onStop(this);
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        // A visible Chartboost ad takes the back press; only otherwise does the screen go back.
        if (!interstitialHelper.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        interstitialHelper.onDestroy();
        super.onDestroy();
    }
}
