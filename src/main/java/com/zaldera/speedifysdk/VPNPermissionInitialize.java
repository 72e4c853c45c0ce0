/*
 * Asks Android for VPN consent ahead of a tunnel start, reports the outcome through
 * MathUtils.onVpnPermissionResult, then closes. onResume calls VpnService.prepare. A null intent
 * means consent already exists, so true is reported at once. Otherwise the system consent screen
 * is launched and its answer arrives in onActivityResult. If prepare throws, false is reported.
 */
package com.zaldera.speedifysdk;

import android.app.Activity;
import android.content.Intent;
import android.net.VpnService;
import android.os.Bundle;

import unnamed.ClassLogger;
import unnamed.MathUtils;

/**
 * Android VPN dialog can be used to request VPN permission ahead of time, so it's already set up
 * when we want to start the VPN service later.
 */
public class VPNPermissionInitialize extends Activity {
    public static final ClassLogger logger = new ClassLogger(VPNPermissionInitialize.class);
    public boolean permissionRequested;

    public VPNPermissionInitialize() {
        permissionRequested = false;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public final void onPause() {
        logger.debug("onPause.");
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
        logger.debug("onResume.");
        // Set once the consent screen is launched, so the resume that follows the screen, or any
        // later one, does not call prepare and launch it again.
        if(permissionRequested){
            return;
        }
        try {
            Intent intent = VpnService.prepare(this);
            if (intent != null) {
                permissionRequested = true;
                startActivityForResult(intent, 0);
            } else {
                MathUtils.onVpnPermissionResult(true);
                finish();
            }
        } catch (Exception e) {
            logger.errorWithException("Exception starting VPN intent", e);
            MathUtils.onVpnPermissionResult(false);
            finish();
            return;
        }
    }

    @Override
    public final void onActivityResult(int request, int result, Intent data) {
        logger.debug("onActivityResult."+result);
        MathUtils.onVpnPermissionResult(result == RESULT_OK);
        finish();
    }
}
