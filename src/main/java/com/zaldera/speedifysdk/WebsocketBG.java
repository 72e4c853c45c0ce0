/*
 * Background websocket service that subscribes to nine raw native message types and turns each one
 * into an Android action. It can launch the tunnel dialog activity, start or stop mobile mode
 * through MobileController, or broadcast close-tunnel and protect-socket intents. It can also
 * report a uid's package name back through SdkInstance. Tunnel and mobile requests are dropped
 * when no SdkInstance exists or it reports that it is starting.
 */
package com.zaldera.speedifysdk;

import com.zaldera.speedifyandroid.R;

import unnamed.BroadcastUtil;
import unnamed.ClassLogger;

import android.content.Intent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebsocketBG extends Websocket {
    @Override
    public void onCreate() {
        // Both fields are set before super.onCreate() so they already hold these values when the
        // base class's creation logic runs.
        isBackground = true;
        logger = new ClassLogger(WebsocketBG.class);
        super.onCreate();
    }

    @Override
    protected void subscribeToRawMessages() {
        // Each type subscribed here has a matching case in dispatchRawMessage, so adding a message
        // needs both.
        NativeCalls.subscribeRawMessage("request_tun_fd");
        NativeCalls.subscribeRawMessage("enable_mobile");
        NativeCalls.subscribeRawMessage("disable_mobile");
        NativeCalls.subscribeRawMessage("protect_socket");
        NativeCalls.subscribeRawMessage("tun_closed");
        NativeCalls.subscribeRawMessage("report_connected_server");
        NativeCalls.subscribeRawMessage("report_current_state");
        NativeCalls.subscribeRawMessage("report_connection_settings");
        NativeCalls.subscribeRawMessage("request_app_uid_to_pkg");
    }

    @Override
    protected void dispatchRawMessage(String msgType, JSONObject msgPacket, JSONArray msgData) {
        switch (msgType) {
            case "request_tun_fd":
                handleRequestTunFd(msgPacket);
                break;
            case "enable_mobile":
                handleEnableMobile(msgPacket);
                break;
            case "disable_mobile":
                handleDisableMobile();
                break;
            case "protect_socket":
                handleProtectSocket(msgPacket);
                break;
            case "tun_closed":
                handleTunClosed();
                break;
            case "report_connected_server":
                handleConnectedServer(msgPacket);
                break;
            case "report_current_state":
                handleCurrentState(msgPacket);
                break;
            case "report_connection_settings":
                handleConnectionSettings(msgPacket);
                break;
            case "request_app_uid_to_pkg":
                handleAppUidRequest(msgPacket);
                break;
            // Unrecognized types are silently ignored.
            default:
                break;
        }
    }

    private void handleRequestTunFd(JSONObject msgPacket) {
        logger.error("Processing Tun Fd Msg");
        JSONArray addrJArray;
        JSONArray dnsJArray;

        // These defaults are what reach spawnVpnService for any field that was not parsed before a
        // JSONException.
        String[] excludeAddrs = new String[0];
        String[] dnsAddrs = new String[0];
        int mtu = 0;
        String ipv4 = "";
        String ipv6 = "";

        // The fields are read in order, and the tunnel is still spawned after a parse failure. For
        // example, if "mtu" is missing, ipv4 and ipv6 are set, but mtu stays 0 and both address
        // arrays stay empty because the copy loops never run.
        try {
            addrJArray = msgPacket.getJSONArray("excludeAddr");
            dnsJArray = msgPacket.getJSONArray("dnsAddrs");

            ipv4 = msgPacket.getString("ipv4");
            ipv6 = msgPacket.getString("ipv6");
            mtu = msgPacket.getInt("mtu");

            excludeAddrs = new String[addrJArray.length()];

            for (int i = 0; i < addrJArray.length(); i++) {
                // optString converts each entry to a string rather than throwing on a non-string
                // entry.
                excludeAddrs[i] = addrJArray.optString(i);
            }

            dnsAddrs = new String[dnsJArray.length()];

            for (int i = 0; i < dnsJArray.length(); i++) {
                dnsAddrs[i] = dnsJArray.optString(i);
            }
        } catch (JSONException e) {
            logger.error("JSON ERROR: ", e);
        }

        spawnVpnService(ipv4, ipv6, excludeAddrs, mtu, dnsAddrs);
    }

    private void handleEnableMobile(JSONObject msgPacket) {
        logger.error("Processing Mobile Enable");
        String serverIp = "";

        try {
            // If "mobileIp" is missing, getString throws, and mobile mode is still enabled with an
            // empty IP.
            serverIp = msgPacket.getString("mobileIp");
        } catch (JSONException e) {
            logger.error("JSON ERROR: ", e);
        }

        // never pass a null server IP on to the mobile controller
        enableMobile(serverIp == null ? "" : serverIp);
    }

    private void handleDisableMobile() {
        logger.error("Processing Mobile Disable");
        disableMobile();
    }

    private void handleProtectSocket(JSONObject msgPacket) {
        try {
            logger.error("Processing protect socket message: " + msgPacket.getInt("fd"));
            // If "fd" is missing, the exception is caught on the log line, so nothing is
            // broadcast.
            broadcastProtectSocket(msgPacket.getInt("fd"));
        } catch (JSONException e) {
            logger.error("JSON ERROR: ", e);
        }
    }

    private void handleTunClosed() {
        closeVpnTun();
    }

    private void handleAppUidRequest(JSONObject msgPacket) {
        try {
            int uid = msgPacket.getInt("uid");
            try {
                String pkg;
                // uid 0 is answered without the package manager lookup.
                if(uid == 0)
                    pkg = "root"; //root process
                else {
                    pkg = getApplicationContext().getPackageManager().getNameForUid(uid);

                }
                // getNameForUid returns null for an unknown uid, which is reported as an empty
                // name.
                if(pkg == null)
                    pkg = "";

                // Keeps only the part before the first colon. For example,
                // "android.uid.system:1000" is reported as "android.uid.system".
                if(pkg.contains(":"))
                    pkg = pkg.substring(0, pkg.indexOf(":"));

                JSONObject payload = new JSONObject();
                payload.put("uid", uid);
                payload.put("pkg", pkg);
                SdkInstance inst = SdkInstance.get();


                // Without an SdkInstance, the result is silently dropped.
                if(inst!=  null) {
                    inst.sendCommand("set_app_uid_pkg", payload);
                }
            } catch(Exception e) {
                logger.error("failed to lookup package name for uid "+uid, e);
            }
        } catch (Exception e) {
            // The outer catch handles a request with no readable "uid", and the inner catch
            // handles failures during lookup or sending.
            logger.error("Malformed app uid request: ", e);
        }

    }

    private void spawnVpnService(String ipv4, String ipv6, String[] excludeAddrs, int mtu, String[] dnsAddrs) {
        logger.error("Spawning VPN Service!");
        SdkInstance inst = SdkInstance.get();
        // The same guard is used for mobile enable and disable, so no tunnel or mobile action is
        // taken while the SDK is starting.
        if(inst != null && !inst.isStarting()) {
            Intent tunnelIntent = new Intent(this, HeadlessDialogs.class);
            tunnelIntent.putExtra("action", "open-tunnel");
            tunnelIntent.putExtra("excludeAddr", excludeAddrs);
            tunnelIntent.putExtra("ipv4", ipv4);
            tunnelIntent.putExtra("ipv6", ipv6);
            tunnelIntent.putExtra("mtu", mtu);
            tunnelIntent.putExtra("dnsAddrs", dnsAddrs);


            // Starting an activity from a Service context requires FLAG_ACTIVITY_NEW_TASK.
            tunnelIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            try {
                startActivity(tunnelIntent);
            } catch (Exception e) {
                logger.error("failed to start our HeadlessDialog", e);
            }

        } else {
            logger.error("Ignoring open tunnel request because VPN is already starting");
        }
    }

    private void closeVpnTun() {
        logger.error("Closing VPN Tun!");

        Intent closeIntent = new Intent(getString(R.string.BROADCAST_CLOSE_TUNNEL));
        BroadcastUtil.send(this, closeIntent);
    }

    private void enableMobile(String serverIp) {
        logger.error("Mobile Enable "+serverIp);
        SdkInstance inst = SdkInstance.get();
        if(inst != null && !inst.isStarting()) {
            logger.error("Mobile Server IP: " + serverIp);
            Intent enableIntent = new Intent(this, MobileController.class);
            enableIntent.putExtra("serverIp", serverIp);
            enableIntent.setAction("enable");
            if (isDestroyed) {
                logger.error("not starting service as we are destroyed");
            } else {
                try {
                    startService(enableIntent);
                } catch (Exception e) {
                    logger.error("failed to startservice", e);
                }
            }
        } else {
            logger.error("Ignoring enable mobile request because VPN is starting");
        }
    }

    private void disableMobile() {
        logger.error("Mobile Disable");
        SdkInstance inst = SdkInstance.get();
        if(inst != null && !inst.isStarting()) {
            logger.error("Disabling mobile controller");
            Intent disableIntent = new Intent(this, MobileController.class);
            // Disabling also goes through startService, with the "disable" action telling
            // MobileController what to do instead of stopping the service.
            disableIntent.setAction("disable");
            // A destroyed service does not start other services.
            if (isDestroyed) {
                logger.error("not stopping service as we are destroyed");
            } else {
                try {
                    startService(disableIntent);
                } catch (Exception e) {
                    logger.error("failed to stopservice", e);
                }
            }
        } else {
            logger.error("Ignoring disable mobile request because VPN is starting");
        }
    }

    private void broadcastProtectSocket(int fd) {
        logger.error("Broadcasting protect socket message: " + fd);
        Intent protectIntent = new Intent(getString(R.string.BROADCAST_PROTECT_SOCKET));
        // The descriptor number travels as the "fd" int extra for whichever receiver handles the
        // protect-socket broadcast.
        protectIntent.putExtra("fd", fd);
        BroadcastUtil.send(this, protectIntent);
    }
}
