/*
 * Dialog button listener for the security error: it dismisses the dialog and finishes the
 * HeadlessDialogs activity, whichever button index arrives.
 */
package com.zaldera.speedifyandroid;

import android.content.DialogInterface;

/**
 * OK of the security-error dialog: closes the headless activity.
 */
public class SecurityErrorListener implements DialogInterface.OnClickListener {
    private final HeadlessDialogs activity;

    public SecurityErrorListener(HeadlessDialogs activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.finish();
    }
}
