package com.zaldera.speedifysdk;

import android.app.Activity;
import android.content.Intent;
import android.net.VpnService;
import android.os.Bundle;

import com.zaldera.speedifyandroid.R;

import org.json.JSONObject;

import unnamed.BroadcastUtil;
import unnamed.ClassLogger;
import unnamed.EngineRegistry;
import unnamed.MessageBuilder;
import unnamed.NotificationConstants;
import unnamed.ZalderaClientBase;

/**
 * Android VPN dialog is used to prompt for VPN permission from calling the prepare function, which is done
 * whenever this activity is shown. Once Android prompts for the VPN use, this activity is closed
 * in onActivityResult
 */
public class VPNPermissionDialog extends Activity {
    public static boolean permissionPending;
    public static final ClassLogger logger = new ClassLogger(VPNPermissionDialog.class);
    public String mIPv4;
    public String mIPv6;
    public int mIPv4Subnet;
    public boolean mIncludeSysDns;
    public String[] mExcludeAddrs;
    public String[] mDnsAddrs;
    public int mMTU;

    public VPNPermissionDialog() {}

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public final void onStop() {
        // Clearing the client's active flag when this screen stops lets a later onResume run the
        // start path again, instead of treating it as already in progress.
        logger.debug("onStop.");
        ZalderaClientBase client  = EngineRegistry.getClient(null);
        if(client != null) {
            client.setActive(false);
        }
        super.onStop();
    }

    @Override
    public final void onResume() {
        super.onResume();
        logger.debug("onResume.");

        // finished after the consent screen's answer: the start is not made or asked for again
        if (isFinishing()) {
            return;
        }

        // Intent passed into this activity specifies how to start the VPN service
        Intent startIntent = this.getIntent();
        if (startIntent == null) {
            return;
        }

        ZalderaClientBase client  = EngineRegistry.getClient(null);
        if(client!=null){
            boolean active;
            // The active flag is read under the client's lock. If it is already set, another start
            // is under way, so this screen closes without prompting again.
            synchronized (client.stateLock) {
                active = client.active;
            }
            if(active){
                logger.debug("Already starting VPN, ending activity");
                finish();
                return;
            }
            client.setActive(true);
        }

        // The extras are kept in fields because they are only used later, in onActivityResult,
        // after the system consent screen returns.
        mExcludeAddrs = startIntent.getStringArrayExtra("excludeAddr");    // IP addresses to exclude
        mDnsAddrs = startIntent.getStringArrayExtra("dnsAddrs");            // DNS Addresses to use
        mIPv4 = startIntent.getStringExtra("ipv4");                         // IPv4 address
        mIPv6 = startIntent.getStringExtra("ipv6");                         // IPv6 address
        mIPv4Subnet = startIntent.getIntExtra("ipv4_subnet", 24);           // IPv4 subnet
        mMTU = startIntent.getIntExtra("mtu", 0);                           // maximum transmission unit for VPN interface
        mIncludeSysDns = startIntent.getBooleanExtra("includeSysDns", false); // if true, include system dns addresses in VPN interface

        try {
            // A non-null intent means the user has not yet granted VPN permission and must confirm
            // it in the system screen.
            Intent intent = VpnService.prepare(this);
            if (intent != null) {
                startActivityForResult(intent, 1002);
                return;
            }
        } catch (Exception e) {
            logger.errorWithException("Exception starting VPN intent", e);
            BroadcastUtil.handlePrepareFailure(this);
            return;
        }
        // Consent is already given (e.g. opened from the permission notification): start the
        // service and finish as after an accepted consent screen.
        onActivityResult(1002, RESULT_OK, null);
    }

    @Override
    public final void onActivityResult(int request, int result, Intent data) {
        logger.debug("onActivityResult."+result);
        // The permission notification is dismissed whatever the user chose.
        MessageBuilder.cancelNotification(R.integer.VPN_PERMISSION_NOTIFICATION_ID, VPNPermissionDialog.this.getApplicationContext(), "zaldera_vpn_permission");
        if (result == RESULT_OK) {
            BroadcastUtil.startVpnService(this, mIPv4, mIPv4Subnet, mIPv6, mExcludeAddrs, mMTU, mDnsAddrs, mIncludeSysDns);
            logger.debug("finishing activity");
            finish();
            return;
        }
        // On refusal the active flag is cleared and the engine is told through report_tun_fd with
        // tunfd "-1", the same shape VPNService.SignalTunError sends.
        ZalderaClientBase client  = EngineRegistry.getClient(null);
        if(client!=null) {
            client.setActive(false);
        }
        logger.debug("VPN Permission denied");
        // report that the VPN failed to start
        if(client!=null) {
            try {
                JSONObject error = new JSONObject();
                error.put("tunfd", "-1");
                error.put("error", "Permission denied");
                client.sendMessage(error,"report_tun_fd");
            } catch (Exception e) {
                logger.errorWithException("Exception calling SignalTunError callback: ", e);
            }
        }
        finish();
    }
}
