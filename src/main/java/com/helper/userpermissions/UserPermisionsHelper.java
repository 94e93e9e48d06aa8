/*
 * Decides how to ask the user for one of two runtime permissions, writing external storage or
 * reading contacts, each identified by a request code. Callers check with
 * CheckIfUserPermmisionGranted and then call RequestUserPermission. That method maps the code to a
 * manifest permission and picks one of three routes: the plain system prompt, an explanation
 * dialog whose OK button leads to the system prompt, or a dialog that opens the app's settings
 * screen. A per-code flag in the default SharedPreferences remembers that a refusal was seen,
 * which is how the settings route is told apart from a first request.
 */
package com.helper.userpermissions;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.bestringtonesapps.motorcyclesounds.R;

public class UserPermisionsHelper {

    /**
     * These codes select the permission and are passed to the system prompt and the settings
     * screen, so results come back to the activity with the same code; they are also appended to
     * the preference key prefix.
     */
    public static final int sPERMISSIONS_WRITE_EXTERNAL_STORAGE_CONST = 2000;
    public static final int sPERMISSIONS_READ_CONTACTS_REQUEST_CONST = 2001;

    /**
     * The request code is appended to this prefix, so storage uses the key ending in 2000 and
     * contacts the key ending in 2001, giving one refusal flag per permission.
     */
    private String SP_KEY_USER_REFUSED_PERMISSION_ONCE_PREFIX = "SP_KEY_USER_REFUSED_PERMISSION_ONCE_PREFIX";
    /**
     * Sentinel meaning the request code matched neither constant; it is compared with equals, so
     * it must never equal a real manifest permission name.
     */
    private final String userPermissionNotFound;
    private Activity activityInstance;
    SharedPreferences sp;

    public UserPermisionsHelper(Activity activityInstance) {
        userPermissionNotFound = "USER_PERMISSION_NOT_FOUND";
        this.activityInstance = activityInstance;
        sp = PreferenceManager.getDefaultSharedPreferences(this.activityInstance);
    }

    /**
     * Returns true only when the code maps to a known permission and ContextCompat reports it
     * granted; an unknown code logs a warning and returns false, so false does not tell a denial
     * apart from an unsupported code.
     */
    public boolean CheckIfUserPermmisionGranted(int permissionRequestCode) {
        boolean userPermmisionGranted = false;

        String userPermission = userPermissionNotFound;

        if (permissionRequestCode == sPERMISSIONS_WRITE_EXTERNAL_STORAGE_CONST) {
            userPermission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        } else if (permissionRequestCode == sPERMISSIONS_READ_CONTACTS_REQUEST_CONST) {
            userPermission = Manifest.permission.READ_CONTACTS;
        }

        if (userPermission.equals(userPermissionNotFound)) {
            Log.w(getClass().getSimpleName(), "this user permison is not defined in userPermission helper");
        } else {
            int permissionCheck = ContextCompat.checkSelfPermission(activityInstance, userPermission);
            if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
                userPermmisionGranted = true;
            }
        }

        return userPermmisionGranted;
    }

    /**
     * Chooses the route from two signals: shouldShowRequestPermissionRationale, which Android
     * reports true after a denial without "never ask again", and the stored refusal flag. Example
     * for code 2000: on the first call both are false, so the system prompt shows; after one
     * denial the rationale is true, so the flag is stored and the explanation shows; after a
     * denial with "never ask again" the rationale is false but the flag is true, so the settings
     * dialog shows. Unknown codes only log.
     */
    public void RequestUserPermission(int permissionRequestCode, String whatWasLastClicked) {
        String userPermission = userPermissionNotFound;

        if (permissionRequestCode == sPERMISSIONS_WRITE_EXTERNAL_STORAGE_CONST) {
            userPermission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        } else if (permissionRequestCode == sPERMISSIONS_READ_CONTACTS_REQUEST_CONST) {
            userPermission = Manifest.permission.READ_CONTACTS;
        }

        if (userPermission.equals(userPermissionNotFound)) {
            Log.w(getClass().getSimpleName(), "this user permison is not defined in userPermission helper");
        } else {
            //maybe needs explenation
            //if user turned never ask again return false
            if (ActivityCompat.shouldShowRequestPermissionRationale(activityInstance, userPermission)) {
                // The flag must be written in this branch, because once "never ask again" is
                // chosen the rationale check turns false and this flag is the only remaining sign
                // that the user refused before.
                sp.edit().putBoolean(SP_KEY_USER_REFUSED_PERMISSION_ONCE_PREFIX + Integer.toString(permissionRequestCode), true).apply();
                // Show an explanation to the user *asynchronously* -- don't block
                // this thread waiting for the user's response! After the user
                // sees the explanation, try again to request the permission.
                ShowBackupDialogIfUserRefused(userPermission, permissionRequestCode, whatWasLastClicked);

            } //hasnt been turned never ask again, and has never declined, just plain be asked permission
            else if (!sp.getBoolean(SP_KEY_USER_REFUSED_PERMISSION_ONCE_PREFIX + Integer.toString(permissionRequestCode), false)) {

                // Neither signal is set, meaning no refusal has been seen yet, so the system
                // prompt is shown directly.
                ShowSystemDialogForPermission(userPermission, permissionRequestCode);

            } // if user refused a permission and on request permition dialog he checked never ask again then no request dialog apears to ask again
            else {
                // The system would now deny without showing its prompt, so only the settings
                // screen can grant the permission.
                ShowBackupDialogIfNotShownAgainChoosen(permissionRequestCode);
            }
        }
    }

    /**
     * Returns at once; the user's answer arrives later in the activity's
     * onRequestPermissionsResult with this request code.
     */
    private void ShowSystemDialogForPermission(String userPermission, int requestCode) {
        ActivityCompat.requestPermissions(activityInstance,
                new String[]{userPermission},
                requestCode);
    }

    /**
     * For storage the message depends on whatWasLastClicked, which must be one of four fixed
     * identifiers; any other value returns without showing anything, although
     * RequestUserPermission has already stored the refusal flag. For contacts whatWasLastClicked
     * is ignored.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void ShowBackupDialogIfUserRefused(String userPermission, int requestCode, String whatWasLastClicked) {

        // The final copies let the anonymous OK listener repeat the system prompt with the same
        // permission and code.
        final String finalUserPermission = userPermission;
        final int finalRequestCode = requestCode;
        String messageForDialog = "";
        if (finalRequestCode == sPERMISSIONS_WRITE_EXTERNAL_STORAGE_CONST) {

            if (whatWasLastClicked.equals("sRingtoneClikedLast")) {
                messageForDialog = activityInstance.getString(R.string.write_external_storage_permission_ringtone);
                // Each message is a template: its {{APP_NAME}} placeholder is replaced with the
                // app_name string, then a newline and the please_tap_allow line are appended.
                messageForDialog = messageForDialog.replace("{{APP_NAME}}", activityInstance.getString(R.string.app_name));
                messageForDialog = messageForDialog + "\n" + activityInstance.getString(R.string.please_tap_allow);
            } else if (whatWasLastClicked.equals("sContactRingtoneClikedLast")) {
                messageForDialog = activityInstance.getString(R.string.write_external_storage_permission_contact_ringtone);
                messageForDialog = messageForDialog.replace("{{APP_NAME}}", activityInstance.getString(R.string.app_name));
                messageForDialog = messageForDialog + "\n" + activityInstance.getString(R.string.please_tap_allow);
            } else if (whatWasLastClicked.equals("sSmsNotificationClikedLast")) {
                messageForDialog = activityInstance.getString(R.string.write_external_storage_permission_sms_notif);
                messageForDialog = messageForDialog.replace("{{APP_NAME}}", activityInstance.getString(R.string.app_name));
                messageForDialog = messageForDialog + "\n" + activityInstance.getString(R.string.please_tap_allow);
            } else if (whatWasLastClicked.equals("sAlarmToneClikedLast")) {
                messageForDialog = activityInstance.getString(R.string.write_external_storage_permission_alarm);
                messageForDialog = messageForDialog.replace("{{APP_NAME}}", activityInstance.getString(R.string.app_name));
                messageForDialog = messageForDialog + "\n" + activityInstance.getString(R.string.please_tap_allow);
            } else {
                return; //if for some reason non of the buttons is clicked--shoudlnt be happening, but return to preserve future code damage
            }

        } else if (finalRequestCode == sPERMISSIONS_READ_CONTACTS_REQUEST_CONST) {
            messageForDialog = activityInstance.getString(R.string.read_contacts_permission_contact_ringtone);
            messageForDialog = messageForDialog.replace("{{APP_NAME}}", activityInstance.getString(R.string.app_name));
            messageForDialog = messageForDialog + "\n" + activityInstance.getString(R.string.please_tap_allow);
        }

        // Not now only dismisses, so the permission stays denied and the next request takes the
        // same route; OK hands over to the system prompt.
        new AlertDialog.Builder(activityInstance, android.R.style.Theme_Material_Light_Dialog_Alert)
                .setTitle(activityInstance.getString(R.string.permission_required))
                .setMessage(messageForDialog)
                .setNegativeButton(activityInstance.getString(R.string.not_now), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(activityInstance.getString(R.string.ok_label), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        ShowSystemDialogForPermission(finalUserPermission, finalRequestCode);
                        dialog.dismiss();
                    }
                })
                .setIcon(R.mipmap.ic_launcher)
                .show();
    }

    /**
     * Used once Android no longer shows its prompt. It explains the denial and offers the app's
     * details page in settings, where the permission can be enabled by hand. Here the app name is
     * substituted but no tap hint is appended.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void ShowBackupDialogIfNotShownAgainChoosen(int requestCode) {
        final int finalRequestCode = requestCode;
        String messageForDialog = "";
        if (finalRequestCode == sPERMISSIONS_WRITE_EXTERNAL_STORAGE_CONST) {

            messageForDialog = activityInstance.getString(R.string.permission_denial_of_write_external_storage_message);
            messageForDialog = messageForDialog.replace("{{APP_NAME}}", activityInstance.getString(R.string.app_name));

        } else if (finalRequestCode == sPERMISSIONS_READ_CONTACTS_REQUEST_CONST) {

            messageForDialog = activityInstance.getString(R.string.permission_denial_of_read_contacts_message);
            messageForDialog = messageForDialog.replace("{{APP_NAME}}", activityInstance.getString(R.string.app_name));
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
                        //START PERMISSION INTENT
                        try {
                            // Opens this package's details page through a "package:" URI. It is
                            // started for result with the permission's request code so the
                            // activity can check again on return; any exception is caught and the
                            // dialog still closes.
                            Intent myAppSettings = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + activityInstance.getPackageName()));
                            myAppSettings.addCategory(Intent.CATEGORY_DEFAULT);
                            activityInstance.startActivityForResult(myAppSettings, finalRequestCode);
                        } catch (Exception e) {

                        }

                        dialog.dismiss();
                    }
                })
                .setIcon(R.mipmap.ic_launcher)
                .show();
    }
}
