/*
 * Sends the user from the write-settings dialog to the system screen that grants WRITE_SETTINGS to
 * this package. waitingForSettings is set before that screen opens, so HeadlessDialogs knows on
 * its next resume that the user is coming back from it.
 */
package com.zaldera.speedifyandroid;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * OK of the write-settings dialog: opens the system screen for this app's write-settings permission;
 * HeadlessDialogs checks the result when it resumes.
 */
public class WriteSettingsListener implements DialogInterface.OnClickListener {
    private final HeadlessDialogs activity;

    public WriteSettingsListener(HeadlessDialogs activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
        // The package: URI opens the settings screen for this app rather than the full list of
        // apps.
        intent.setData(Uri.parse("package:" + activity.getPackageName()));
        activity.waitingForSettings = true;
        dialog.dismiss();
        activity.startActivity(intent);
    }
}
