/*
 * Runs an activity with no layout of its own that carries out the one request named by the
 * intent's "action" extra. That request can open a VPN tunnel, ask for permission to write system
 * settings, or show the VPN security error. onResume dispatches the request. For open-tunnel it
 * copies the tunnel parameters into fields and asks the system for VPN consent. onActivityResult
 * later uses those fields to start VPNService, or reports a refusal to the client. The
 * write-settings path leaves for the system settings screen and uses awaitingSettingsReturn so
 * that the following onResume checks the outcome instead of dispatching again. The client's active
 * flag, guarded by its stateLock, keeps one consent request at a time.
 */
package com.zaldera.speedifysdk;

import unnamed.ClassLogger;
import unnamed.EngineRegistry;
import unnamed.ZalderaClientBase;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.net.VpnService;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;

import java.util.Arrays;

import org.json.JSONObject;

// Use this to bring up objects that must be rendered even when the activity is destroyed.
public class HeadlessDialogs extends Activity {
    private final ClassLogger log = new ClassLogger(HeadlessDialogs.class);

    String startAction = null;
    String action = null;
    /**
     * Set just before the settings screen opens and cleared on the resume that comes back from it.
     */
    private boolean awaitingSettingsReturn = false;
    /**
     * True while the VPN start error dialog is on screen, so repeated failures do not stack
     * dialogs.
     */
    private boolean vpnDialogShown = false;

    /**
     * These fields carry the open-tunnel extras from onResume to onActivityResult, which runs
     * after the consent screen returns.
     */
    private String[] dnsAddrs;
    private String[] excludeAddrs;
    private String ipv4Addr;
    private String ipv6Addr;
    private int mtu;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();

        log.info("onResume.");

        // finished (after the consent screen or the settings screen): nothing is run again
        if (isFinishing()) {
            return;
        }

        //don't run this code on EVERY resume!!!
        if (awaitingSettingsReturn) {
            log.info("Back from Settings Screen");
            // canWrite exists only from Android M, so below it this branch always reports the
            // permission as denied.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Settings.System.canWrite(this)) {
                log.info("Permission Granted");

                Intent svc = new Intent(this, MobileController.class);
                svc.setAction("enable");
                startService(svc);
            } else {
                log.info("Permission Denied");
            }

            // The flag is cleared and the activity finished whether or not permission was granted.
            awaitingSettingsReturn = false;
            finish();
            return;
        }

        Intent intent = getIntent();
        if (intent != null) {

            // An unknown or missing action falls through every branch, and the activity stays
            // open.
            action = intent.getStringExtra("action");
            if (action != null) {
                log.info("action:" + action);

                if (action.equals("open-tunnel")) {

                    // A missing exclude list only changes logging here. onActivityResult forwards
                    // each list only when it is non-null.
                    excludeAddrs = intent.getStringArrayExtra("excludeAddr");
                    if (excludeAddrs != null && excludeAddrs.length > 0) {
                        log.info("excludeAddrs: " + Arrays.toString(excludeAddrs));
                    } else {
                        log.warn("No excludeAddrs specified");
                    }

                    dnsAddrs = intent.getStringArrayExtra("dnsAddrs");
                    if (dnsAddrs != null && dnsAddrs.length > 0) {
                        log.info("dnsAddrs: " + Arrays.toString(dnsAddrs));
                    } else {
                        // Without DNS servers in the extra, one fixed default is used, so
                        // VPNService always receives a dnsAddrs extra on this path.
                        dnsAddrs = new String[]{"8.8.8.8"};
                    }

                    ipv4Addr = intent.getStringExtra("ipv4");
                    ipv6Addr = intent.getStringExtra("ipv6");
                    // This is 0 when absent. onActivityResult forwards only values above 0, so
                    // VPNService then gets no mtu extra.
                    mtu = intent.getIntExtra("mtu", 0);

                    startVpn();
                } else if (action.equals(getString(R.string.BROADCAST_REQUEST_WRITE_SETTINGS))) {
                    requestWriteSettings();
                } else if (action.equals(getString(R.string.BROADCAST_SHOW_SECURITY_ERROR))) {
                    showSecurityError();
                }

            }
        }

    }

    @Override
    protected void onPause() {
        log.info("onPause.");
        super.onPause();
    }

    private void startVpn() {

        // The starting flag (the client's active flag) blocks a second prepare while one is in
        // progress. onActivityResult clears it on both grant and denial, the catch below on an
        // error. With no client there is no such guard.
        ZalderaClientBase client = EngineRegistry.getClient(null);
        if (client != null) {
            synchronized (client.stateLock) {
                if (client.active) {
                    log.info("Already starting VPN, ignoring prepare VPN request");
                    return;
                }
                client.active = true;
            }
        }

        try {

            log.info("Preparing VPN Service");

            int notificationId = R.integer.VPN_REVOKED_NOTIFICATION_ID;
            NotificationManager notificationManager = (NotificationManager)
                    getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            // Clears any earlier VPN-revoked notification before consent is requested again.
            notificationManager.cancel(notificationId);

            // prepare returns null when consent was already given. The result path then runs at
            // once, as if the user had accepted.
            Intent prepIntent = VpnService.prepare(HeadlessDialogs.this);
            if (prepIntent != null) {

                // 1002 is the only request code that onActivityResult handles.
                startActivityForResult(prepIntent, 1002);
            } else {
                onActivityResult(1002, Activity.RESULT_OK, null);
            }
        } catch (Exception e) {
            log.info("Exception starting VPN", e);
            // the prepare failed: a later open-tunnel may try again
            if (client != null) {
                client.setActive(false);
            }

            // The host app's onServiceStartError callback is asked only when a client exists. A
            // true return suppresses the built-in dialog.
            boolean handled = false;
            if (client != null) {
                try {
                    handled = SdkInstance.getInstance().callbacks.onServiceStartError();
                } catch (Exception e1) {
                    log.info("failed in OnServiceStartError", e1);
                }
            }
            if (!handled) {
                // The activity is not finished on this path, so the dialog stays over it until
                // dismissed. The listeners clear the flag on both the button and any other
                // dismissal.
                if (!vpnDialogShown) {
                    AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                    alertDialog.setTitle(getString(R.string.ZALDERA_ERROR_VPN_START_TITLE));
                    alertDialog.setMessage(getString(R.string.ZALDERA_ERROR_VPN_START_TEXT));
                    alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, getString(R.string.ZALDERA_OK),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    vpnDialogShown = false;

                                }
                            });
                    alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface arg0) {
                            vpnDialogShown = false;
                        }
                    });
                    alertDialog.show();
                    vpnDialogShown = true;
                }
            }
        }
    }

    @SuppressLint("NewApi")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        log.info("onActivityResult." + resultCode);

        // Reached from the consent screen, and also directly from startVpn when no consent is
        // needed.
        if (requestCode == 1002) {
            if (resultCode == Activity.RESULT_OK) {
                Intent intent = new Intent(HeadlessDialogs.this, VPNService.class);
                // Only present values become extras, so VPNService sees absent keys rather than
                // nulls or a zero MTU.
                if (excludeAddrs != null) {
                    intent.putExtra("excludeAddr", excludeAddrs);
                }
                if (ipv4Addr != null) {
                    intent.putExtra("ipv4", ipv4Addr);
                }
                if (ipv6Addr != null) {
                    intent.putExtra("ipv6", ipv6Addr);
                }
                if (mtu > 0) {
                    intent.putExtra("mtu", mtu);
                }
                if (dnsAddrs != null) {
                    intent.putExtra("dnsAddrs", dnsAddrs);
                }
                startService(intent);

                // allow the client's callback to happen.
                ZalderaClientBase client = EngineRegistry.getClient(null);
                // The active flag is cleared after startService, so a later open-tunnel request is
                // accepted again.
                if (client != null)
                    client.setActive(false);
                log.info("finishing activity");
                finish();
            } else {
                ZalderaClientBase client = EngineRegistry.getClient(null);
                if (client != null)
                    client.setActive(false);

                log.info("VPN Permission denied");

                // On refusal the client is told through report_tun_fd, with "-1" and an error text
                // where a tunnel descriptor would go.
                try {
                    if (client != null) {
                        JSONObject body = new JSONObject();
                        body.put("tunfd", "-1");
                        body.put("error", "Permission denied");
                        client.sendMessage(body, "report_tun_fd");
                    }
                } catch (Exception e) {
                    log.info("Exception calling SignalTunError callback: ", e);
                }
                finish();
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void requestWriteSettings() {
        log.info("handleWriteSettingsPermission");

        // When the permission is already granted, no dialog is shown and the activity closes.
        if (!Settings.System.canWrite(this)) {
            try {

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(R.string.ZALDERA_DLG_WRITESETTINGS_PERMISSION);
                // The dialog cannot be cancelled and has only the OK button, so the user can
                // either go on to settings or leave it open.
                builder.setCancelable(false);
                builder.setPositiveButton(
                        getString(R.string.ZALDERA_OK),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {

                                try {
                                    log.info("REQUESTING WRITE_SETTINGS PERMISSION");
                                    Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                    intent.setData(Uri.parse("package:" + getPackageName()));
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    // Set before startActivity so that the resume after the
                                    // settings screen takes the return branch in onResume.
                                    awaitingSettingsReturn = true;

                                    startActivity(intent);
                                } catch (ActivityNotFoundException anfe) {
                                    log.info("Activity not found requesting Write Settings Permission: " + anfe.getMessage());
                                } catch (Exception e) {
                                    log.info("Error requesting Write Settings Permission: " + e.getMessage());
                                }
                            }
                        }
                );

                // The thread check is only logged for diagnosis and changes nothing.
                String thread = "OTHER";
                Looper mainLooper = Looper.getMainLooper();
                if (mainLooper.getThread() == Thread.currentThread())
                    thread = "UI";

                log.info("Checking UI Thread: " + thread);
                log.info("Thread Info: " + Thread.currentThread().getName());

                builder.create().show();
            } catch (Exception e) {
                log.info("failed to show permission dialog", e);
            }
        } else {
            // already granted: nothing to ask
            finish();
        }
    }

    private void showSecurityError() {
        log.info("showSecurityErrorDialog");

        try {

            boolean handled = false;
            SdkInstance mgr = SdkInstance.getInstance();
            if (mgr != null) {
                try {
                    // A true return means the host app handled the error itself.
                    handled = mgr.callbacks.onServiceInternetPermissionError();
                } catch (Exception e1) {
                    log.info("failed in OnServiceInternetPermissionError", e1);
                }
            }

            if (!handled) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.ZALDERA_ERROR_VPN_SECURITY_TITLE));
                builder.setCancelable(false);
                builder.setMessage(getString(R.string.ZALDERA_ERROR_VPN_SECURITY_TEXT))
                        .setPositiveButton(getString(R.string.ZALDERA_OK), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                // The activity closes together with the dialog on the OK tap.
                                finish();
                            }
                        });
                builder.create().show();
            } else {
                // the host told the user itself: nothing to show
                finish();
            }
        } catch (Exception e) {
            // If showing the dialog fails, the activity is left open.
            log.info("failed to show security dialog", e);
        }
    }
}
