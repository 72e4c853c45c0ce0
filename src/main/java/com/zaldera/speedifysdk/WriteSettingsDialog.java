/*
 * Activity that obtains the system WRITE_SETTINGS permission and, once it is granted, asks
 * MobileController to enable itself. Each onResume either handles the return from the system
 * settings screen or calls requestWriteSettingsPermission. That method shows a non-cancelable
 * explanation dialog, or finishes at once if the permission is already held. The settingsRequested
 * flag is set by the dialog's OK handler before it launches the settings screen, and it tells
 * onResume which of the two paths to take.
 */
package com.zaldera.speedifysdk;

import com.zaldera.speedifyandroid.R;

import unnamed.ClassLogger;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;

public class WriteSettingsDialog extends android.app.Activity {

    private final static ClassLogger log = new ClassLogger(WriteSettingsDialog.class);
    /**
     * This is true only between launching the system settings screen and the next onResume that
     * handles the return.
     */
    private boolean settingsRequested = false;

    @TargetApi(Build.VERSION_CODES.M)
    private void requestWriteSettingsPermission() {

                log.info("handleWriteSettingsPermission");

                try {

                    // Below API 23 nothing happens here: the activity neither shows a dialog nor
                    // finishes.
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        //Check to see if the permission has NOT been granted
                        if (!Settings.System.canWrite(this)) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(this); // UI-Context
                            builder.setMessage(R.string.ZALDERA_DLG_WRITESETTINGS_PERMISSION);
                            // The dialog cannot be dismissed by back or an outside tap, and OK is
                            // its only button, so the user's only way out is toward the settings
                            // screen.
                            builder.setCancelable(false);

                            // Pressing the 'OK' button requests the Write Settings permission from the end-user:
                            builder.setPositiveButton(this.getString(R.string.ZALDERA_OK), new DialogInterface.OnClickListener() {


                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    try {
                                        log.info("REQUESTING WRITE_SETTINGS PERMISSION");

                                        Intent requestSettingsIntent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                        requestSettingsIntent.setData(Uri.parse("package:" + getPackageName()));
                                        requestSettingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        // The flag is set before startActivity so that the
                                        // onResume fired on return takes the result path instead
                                        // of showing the dialog again.
                                        settingsRequested = true;
                                        startActivity(requestSettingsIntent);
                                    } catch (ActivityNotFoundException e) {
                                        log.info("Activity not found requesting Write Settings Permission: " + e.getMessage());
                                    } catch (Exception e) {
                                        log.info("Error requesting Write Settings Permission: " + e.getMessage());
                                    }
                                }
                            });

                            log.info("Checking UI Thread: " + (Looper.getMainLooper().getThread() == Thread.currentThread() ? "UI" : "OTHER"));
                            log.info("Thread Info: " + Thread.currentThread().getName());

                            builder.create().show(); // launch dialogue

                        } else {
                            // already granted: nothing to ask
                            finish();
                        }
                    }
                }catch (Exception e) {
                    log.error("failed to show permission dialog",e);
                    finish();
                }
    }

    @Override
    protected void onResume() {
        super.onResume();
        log.info("onResume.");
        if(settingsRequested) {
            log.info("Back from Settings Screen");
            // canWrite is checked again because the user may leave the settings screen without
            // granting the permission. The SDK check keeps the call off devices below API 23,
            // where the method does not exist.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Settings.System.canWrite(this)) {
                log.info("Permission Granted");
                Intent intent = new Intent(this, MobileController.class);
                intent.setAction("enable"); // attempt to enable mobile controller
                startService(intent);
            } else {
                log.info("Permission Denied");
            }
            settingsRequested = false; // allow us to request permission again if we come back here
            // The activity finishes in both outcomes, so a user who denied the permission is asked
            // again only when the activity is launched anew.
            finish();
            return;
        }
        requestWriteSettingsPermission();

    }

}
