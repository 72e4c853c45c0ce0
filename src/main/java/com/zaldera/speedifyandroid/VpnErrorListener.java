/*
 * Dialog button listener for the VPN start failure that ends the start attempt and closes the
 * HeadlessDialogs activity.
 */
package com.zaldera.speedifyandroid;

import android.content.DialogInterface;

/**
 * OK of the "not able to start the VPN" dialog: the start attempt is over, so the starting flag is
 * cleared and the headless activity closes.
 */
public class VpnErrorListener implements DialogInterface.OnClickListener {
    private final HeadlessDialogs activity;

    public VpnErrorListener(HeadlessDialogs activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ((Zaldera) activity.getApplication()).setStartingVpn(false);
        dialog.dismiss();
        activity.finish();
    }
}
