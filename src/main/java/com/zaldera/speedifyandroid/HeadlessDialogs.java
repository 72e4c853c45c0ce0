/*
 * Runs one of three user prompts, chosen by the intent's action extra, on behalf of background
 * services. For open-tunnel, it asks for VPN consent through VpnService.prepare. The result comes
 * back in onActivityResult, which either starts ZalderaVpnService with the excluded addresses or
 * reports the refusal to the Websocket service. For the write-settings action, it shows an
 * explanation dialog. It also tracks a return from the settings screen and broadcasts
 * retry-60-enable if permission was granted. For the security-error action, it shows an error
 * dialog. The application's starting-VPN flag, shared with other components, keeps concurrent
 * consent flows from overlapping.
 */
package com.zaldera.speedifyandroid;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.VpnService;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import java.util.Arrays;

public class HeadlessDialogs extends Activity {

    /**
     * Kept from the open-tunnel intent so that onActivityResult, which may run in a later
     * callback, can forward the list to ZalderaVpnService.
     */
    private String[] excludeAddrs;
    private String action = null;
    /**
     * Package-private and never set to true in this class; when true, the next onResume handles
     * the resume as a return from the settings screen.
     */
    boolean waitingForSettings = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("HeadlessDialog", "onResume.");

        if (waitingForSettings) {
            Log.d("HeadlessDialog", "Back from Settings Screen");

            // retry-60-enable is sent only if write permission is now granted; MobileController
            // registers a receiver for that action. Either way the flag is cleared and the
            // activity finishes.
            if (Settings.System.canWrite(this)) {
                Log.d("HeadlessDialog", "Permission Granted");
                Intent writeSettingsRetry = new Intent("retry-60-enable");
                sendBroadcast(writeSettingsRetry);
            } else {
                Log.d("HeadlessDialog", "Permission Denied");
            }

            waitingForSettings = false;
            finish();
        }

        // The action is read on every resume, not only on create, but not once the activity is
        // finishing (back from Settings, or the consent result handled), so it is not run again.
        if (isFinishing()) {
            return;
        }
        final Intent i = getIntent();
        if (i == null) {
            return;
        }

        // A null action or an action that matches none of the three branches does nothing, and the
        // activity stays open.
        action = i.getStringExtra("action");
        if (action != null) {
            Log.d("HeadlessDialog", "action:" + action);
            if (action.equals("open-tunnel")) {
                excludeAddrs = i.getStringArrayExtra("excludeAddr");

                // A missing or empty exclusion list is only logged; the VPN still starts, and
                // onActivityResult then adds no extra.
                if (excludeAddrs != null && excludeAddrs.length > 0) {
                    Log.d("HeadlessDialog", "excludeAddrs: " + Arrays.toString(excludeAddrs));
                } else {
                    Log.e("HeadlessDialog", "No excludeAddrs specified");
                }

                final Zaldera zalderaApp = ((Zaldera) getApplication());
                // The application-wide flag stops a second open-tunnel request from starting
                // another consent flow; onActivityResult clears it on both grant and refusal.
                if (zalderaApp.isStartingVpn()) {
                    Log.d("HeadlessDialog", "Already starting VPN, ignoring prepare VPN request");
                } else {
                    zalderaApp.setStartingVpn(true);
                    try {

                        Log.d("HeadlessDialog", "Preparing VPN Service");
                        NotificationManager notificationManager = (NotificationManager) getSystemService(Activity.NOTIFICATION_SERVICE);
                        // Clears any notification posted under this id before consent is requested
                        // again.
                        notificationManager.cancel(R.integer.VPN_REVOKED_NOTIFICATION_ID);

                        // prepare returns an intent only when the user has not yet consented.
                        // Request code 1002 links the dialog's result to onActivityResult. When
                        // consent already exists, that method is called directly with RESULT_OK,
                        // so both paths end in the same place.
                        Intent prepareIntent = VpnService.prepare(this);
                        if (prepareIntent != null) {
                            // Not prepared, so start the permission dialog
                            startActivityForResult(prepareIntent, 1002);
                        } else {
                            // already prepared, so just call onActivityResult
                            onActivityResult(1002, Activity.RESULT_OK, null);
                        }
                    } catch (Exception e) {
                        Log.e("HeadlessDialog", "Exception starting VPN", e);
                        // An exception from prepare or from starting the dialog is shown to the
                        // user; VpnErrorListener handles the OK button.
                        AlertDialog errorDialog = new AlertDialog.Builder(this)
                                .create();
                        errorDialog.setTitle("Alert");
                        errorDialog.setMessage("Zaldera is not able to start the VPN on your device");
                        errorDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
                                new VpnErrorListener(this));

                        errorDialog.show();

                    }
                }
            } else if (action.equals(getString(R.string.BROADCAST_REQUEST_WRITE_SETTINGS))) {
                handleWriteSettingsPermission();
            } else if (action.equals(getString(R.string.BROADCAST_SHOW_SECURITY_ERROR))) {
                showSecurityError();

            }
        }
    }

    /**
     * The dialog appears only while the app lacks permission to modify system settings. It cannot
     * be cancelled, so the OK handler in WriteSettingsListener is the only way to leave it.
     */
    private void handleWriteSettingsPermission() {
        Log.d("HeadlessDialog", "handleWriteSettingsPermission");
        if (!Settings.System.canWrite(this)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setMessage(R.string.settings_permission_alert);
            builder.setCancelable(false);

            builder.setPositiveButton("OK", new WriteSettingsListener(this));

            // Records which thread runs this, since dialogs are created and shown here.
            Log.d("HeadlessDialog","Checking UI Thread: " + (Looper.getMainLooper().getThread() == Thread.currentThread() ? "UI" : "OTHER"));
            Log.d("HeadlessDialog", "Thread Info: " + Thread.currentThread().getName());
            AlertDialog dialog = builder.create();
            dialog.show();

        }
    }

    private void showSecurityError() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Error");
            // Not cancellable; the dialog closes only through the OK button and
            // SecurityErrorListener.
            builder.setCancelable(false);
            builder.setMessage("Unable to connect to Zaldera service. Make sure INTERNET permission is available.").setPositiveButton("OK",
                    new SecurityErrorListener(this));
            AlertDialog dialog = builder.create();
            dialog.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        Log.d("HeadlessDialog", "onPause.");
        super.onPause();
    }

    @Override
    @SuppressLint("NewApi")
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("HeadlessDialog", "onActivityResult." + resultCode);
        // Only request code 1002 is handled, and data is never read, so the direct call from
        // onResume can pass null.
        if (requestCode == 1002) {
            final Zaldera zalderaApp = ((Zaldera) getApplication());
            if (resultCode == Activity.RESULT_OK) {
                // After consent, the VPN service starts with the exclusion list when one was
                // given, the starting flag is cleared, and the activity finishes.
                final Intent intent = new Intent(this, ZalderaVpnService.class);
                if (excludeAddrs != null) {
                    intent.putExtra("excludeAddr", excludeAddrs);
                }
                startService(intent);
                zalderaApp.setStartingVpn(false);

                Log.d("HeadlessDialog", "finishing activity");
                finish();
            } else {
				zalderaApp.setStartingVpn(false);
                Log.d("HeadlessDialog", "VPN Permission denied");

                // report the failed tunnel setup through the websocket service
                try {
                    // After a refusal, the Websocket service is started with a JSON payload under
                    // the WEBSOCK_MSG_PAYLOAD key that reports a tunnel fd of -1 and the error
                    // text.
                    final Intent reportIntent = new Intent(this, Websocket.class);
                    reportIntent.putExtra(
                            getString(R.string.WEBSOCK_MSG_PAYLOAD),
                            "[\"report_tun_fd\", { \"tunfd\": \"-1\", \"error\": \"Permission denied\" }]");
                    startService(reportIntent);
                } catch (Exception e) {
                    Log.e("HeadlessDialog",
                            "Exception calling SignalTunError callback: ", e);
                }

                finish();
            }
        }
    }
}
