/*
 * Tracks whether the app may change system settings and sends the user to the system screen that
 * grants it. The constructor reads the current state into a cached flag, and
 * doesAppHasWritePermissions only returns that cache. After the user returns from settings, the
 * caller must run setWriteSettingsCurrentState again to see a change.
 * ShowExplenationDialogForRequest shows a message chosen by what was last clicked, and its
 * settings button starts the manage-write-settings screen for result.
 */
package com.helper.writesettings;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.bestringtonesapps.motorcyclesounds.R;

public class UserWriteSettingsHelper {

    /**
     * Comes back with the activity result when the settings screen closes, letting the activity
     * recognise this flow and refresh the cached state.
     */
    public static final int sWRITE_SETTINGS_PERMISSION_REQUEST_CODE = 50000;
    private boolean appHasWritePermissions = false;
    private Activity activityInstance;

    public UserWriteSettingsHelper(Activity activityInstance) {
        this.activityInstance = activityInstance;
        setWriteSettingsCurrentState();
    }

    public boolean doesAppHasWritePermissions() {
        return appHasWritePermissions;
    }

    /**
     * From API 23 (M) changing system settings needs the special grant reported by
     * Settings.System.canWrite, which does not exist on older versions; there the code treats the
     * grant as present and sets the flag true.
     */
    public void setWriteSettingsCurrentState() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean retVal = Settings.System.canWrite(activityInstance);
            if (retVal == true) {
                //Permission Granted-System will work
                appHasWritePermissions = true;
                Log.i("test_za_write_settings", "on activity result ima write settings");
            } else {
                //Permission not Granted
                appHasWritePermissions = false;
                Log.i("test_za_write_settings", "on activity result nema write settings");
            }
        } else {
            appHasWritePermissions = true;
        }
    }

    /**
     * Points ACTION_MANAGE_WRITE_SETTINGS at this package through a URI built with Uri.fromParts.
     * If starting it fails, the exception is logged and swallowed, and the cached flag is left
     * unchanged.
     */
    private void GoToSettings() {
        try {
            Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
            Uri uri = Uri.fromParts("package", activityInstance.getPackageName(), null);
            intent.setData(uri);
            activityInstance.startActivityForResult(intent, sWRITE_SETTINGS_PERMISSION_REQUEST_CODE);
        } catch (Exception e) {
            Log.i("test_za_write_settings", "greska kod podizanja intenta " + e.toString());
        }
    }

    /**
     * Accepts the same four click identifiers as the storage explanation in the permission helper;
     * any other value returns without a dialog. Each message replaces {{APP_NAME}} with the app
     * name and appends please_tap_settings on a new line.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public void ShowExplenationDialogForRequest(String whatWasLastClicked) {

        String messageForDialog = "";

        if (whatWasLastClicked.equals("sRingtoneClikedLast")) {
            messageForDialog = activityInstance.getString(R.string.settings_change_allow_permission_ringtone);
            messageForDialog = messageForDialog.replace("{{APP_NAME}}", activityInstance.getString(R.string.app_name));
            messageForDialog = messageForDialog + "\n" + activityInstance.getString(R.string.please_tap_settings);
        } else if (whatWasLastClicked.equals("sContactRingtoneClikedLast")) {
            messageForDialog = activityInstance.getString(R.string.settings_change_allow_permission_contact_ringtone);
            messageForDialog = messageForDialog.replace("{{APP_NAME}}", activityInstance.getString(R.string.app_name));
            messageForDialog = messageForDialog + "\n" + activityInstance.getString(R.string.please_tap_settings);
        } else if (whatWasLastClicked.equals("sSmsNotificationClikedLast")) {
            messageForDialog = activityInstance.getString(R.string.settings_change_allow_permission_sms_notif);
            messageForDialog = messageForDialog.replace("{{APP_NAME}}", activityInstance.getString(R.string.app_name));
            messageForDialog = messageForDialog + "\n" + activityInstance.getString(R.string.please_tap_settings);
        } else if (whatWasLastClicked.equals("sAlarmToneClikedLast")) {
            messageForDialog = activityInstance.getString(R.string.settings_change_allow_permission_alarm);
            messageForDialog = messageForDialog.replace("{{APP_NAME}}", activityInstance.getString(R.string.app_name));
            messageForDialog = messageForDialog + "\n" + activityInstance.getString(R.string.please_tap_settings);
        } else {
            return; //if for some reason non of the buttons is clicked--shoudlnt be happening, but return to preserve future code damage
        }

        new AlertDialog.Builder(activityInstance, android.R.style.Theme_Material_Light_Dialog_Alert)
                .setTitle(activityInstance.getString(R.string.permission_required))
                .setMessage(messageForDialog)
                .setNegativeButton(activityInstance.getString(R.string.not_now), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(activityInstance.getString(R.string.open_settings), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        // The grant is not read here; it is read only when the activity receives
                        // the result with code 50000 and calls setWriteSettingsCurrentState.
                        GoToSettings();
                        dialog.dismiss();
                    }
                })
                .setIcon(R.mipmap.ic_launcher)
                .show();
    }

}
