/*
 * Builds and holds the VPN tun interface from the addresses, MTU, excluded routes and DNS servers
 * given in the start intent, and reports its file descriptor to the SDK controller. onStartCommand
 * starts a worker thread whose run calls openTunnel. openTunnel establishes the interface,
 * protects the recorded sockets, reports the fd, then sleeps until mInterface becomes null, after
 * which the service stops itself. closeReceiver closes the tunnel on the close-tunnel broadcast
 * and records sockets on the protect-socket broadcast. The static fields running, mInterface and
 * protectedSockets are shared across threads.
 */
package com.zaldera.speedifysdk;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.VpnService;
import android.os.Build;
import android.os.ParcelFileDescriptor;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

import com.zaldera.speedifyandroid.R;

import org.json.JSONObject;

import unnamed.BroadcastUtil;
import unnamed.CIDR;
import unnamed.ClassLogger;
import unnamed.ConcurrencyUtils;
import unnamed.EngineRegistry;
import unnamed.MessageBuilder;
import unnamed.NotificationBuilder;
import unnamed.RouteParser;

/**
 * The service is also the Runnable that the tunnel thread runs.
 */
public class ZalderaVpnService extends VpnService implements Runnable {

    private static ClassLogger LOG = new ClassLogger(ZalderaVpnService.class);

    /**
     * Static and guarded by synchronizing on the set itself. File descriptors are kept so each new
     * interface can protect them again, and the set is cleared whenever the interface is found
     * closed or is closed.
     */
    private static Set<Integer> protectedSockets = new HashSet<>();

    /**
     * True from an accepted start until run finishes; while it is true, another start request only
     * reports the current fd again.
     */
    private static volatile boolean running = false;

    /** Volatile, because the tunnel thread polls it while closeTun nulls it on another thread. */
    private static volatile ParcelFileDescriptor mInterface;
    /**
     * Set by handleTaskRemoved on an executor thread. When it is true, a tunnel-close broadcast
     * closes the tunnel without sending tun_closed.
     */
    private boolean closing = false;

    /**
     * These settings come from the last start intent that carried them; a null intent leaves the
     * previous values in place.
     */
    private String ipv4Address;
    private String ipv6Address;
    private int mtu;

    /**
     * Rebuilt from "excludeAddr" on each start, and openTunnel may add the private ranges to it.
     */
    private Vector<CIDR> excludedRoutes;
    private String[] dnsServers;

    private PendingIntent configureIntent;

    private Thread vpnThread;

    public ZalderaVpnService() {
        super();
        LOG.debug("Constructor");
    }

    @Override
    public int onStartCommand(Intent intent, int startFlags, int startMode) {

        LOG.debug("onStartcommand");

        // A repeated start does not build a second interface; it sends the existing fd to the
        // controller again.
        if(running) {
            LOG.debug("VPN already running, ignoring start request");
            reportTunFd();
            return START_NOT_STICKY;
        }
        running = true;

        if (intent != null) {
            String action = intent.getAction();
            // This is the action the system uses to start a VPN service, for example for Always-on
            // VPN. No tunnel is opened here, so running is reset. Instead the controller is asked
            // to auto-connect to any server and to enable connect-on-startup; each command's
            // failure is logged on its own.
            if (action != null && action.equals("android.net.VpnService")) {
                // started by the system through Always-on VPN
                running = false;
                LOG.debug("starting via Always On VPN");
                try {
                    SdkInstance controller = SdkInstance.getInstance();
                    if(controller != null) {
                        JSONObject obj = new JSONObject();
                        obj.put("server", "auto");
                        controller.sendCommandWithArgs("server_auto_connect", obj);
                    }
                } catch (Exception e) {
                    LOG.debugWithException("Exception calling triggering connect from always on", e);
                }
                try {
                    SdkInstance controller = SdkInstance.getInstance();
                    if(controller != null) {
                        JSONObject obj = new JSONObject();
                        obj.put("connect", true);
                        controller.sendCommandWithArgs("set_startup_connect", obj);
                    }
                } catch (Exception e) {
                    LOG.debugWithException("Exception calling triggering connect from always on", e);
                }
                return START_NOT_STICKY;
            }

            ipv4Address = intent.getStringExtra("ipv4");
            ipv6Address = intent.getStringExtra("ipv6");
            // The MTU defaults to 1280 when the intent carries none.
            mtu = intent.getIntExtra("mtu", 1280);
            excludedRoutes = new Vector<>();
            String[] addrs = intent.getStringArrayExtra("excludeAddr");
            if (addrs != null) {
                for (int i = 0; i < addrs.length; i++) {
                    excludedRoutes.add(RouteParser.parse(addrs[i]));
                }
            }
            else {
                LOG.info("addrs is NULL in VPN start command");
            }
            dnsServers = intent.getStringArrayExtra("dnsAddrs");

        } else {
            LOG.info("Got null intent for VPNService onStartCommand");
        }
        // Interrupting the previous thread ends its wait loop in openTunnel, and then its run
        // stops the service.
        if (vpnThread != null) {
            vpnThread.interrupt();
        }
        vpnThread = new Thread(this, "ZalderaVpnThread");
        vpnThread.start();
        return START_NOT_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        LOG.debug("onCreate");

        // Register receivers
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(getString(R.string.BROADCAST_PROTECT_SOCKET));
        intentFilter.addAction(getString(R.string.BROADCAST_CLOSE_TUNNEL));
        // One receiver handles both the protect-socket and close-tunnel actions and dispatches on
        // the action.
        BroadcastUtil.registerReceiver(closeReceiver, intentFilter);

        // This is the same exit action RunZalderaService registers, so the notification exit
        // reaches both services.
        IntentFilter filter = new IntentFilter(getApplicationContext().getPackageName() + ".onNotificationExitAction");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(exitReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(exitReceiver, filter);
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        LOG.debug("onDestroy");

        BroadcastUtil.unregisterReceiver(closeReceiver);

        // The interrupt ends the tunnel thread's wait loop.
        if (vpnThread != null) {
            vpnThread.interrupt();
        }

        unregisterReceiver(exitReceiver);
    }

    /**
     * Clears running and stops the service whether openTunnel returns or throws.
     */
    public void run() {
        try {
            LOG.debug("run:openingTunnel");
            LOG.debug("Calling OpenTun");
            openTunnel(false);

            LOG.debug("Cleaning up VPN Service");
            running = false;
            stopSelf();
        } catch (Exception e) {
            LOG.debugWithException("Hit exception running VPN service", e);
            running = false;
            stopSelf();
        }
    }

    /**
     * The fd is recorded first, so a later interface protects it through protectAllSockets. It is
     * protected right away only while an interface exists, and a failed protect is only logged.
     */
    public void protectSocket(int socketNumber) {
        // Add to socket list

        LOG.debug("ZalderaVpnService:ProtectSocket " +  socketNumber);

        synchronized (protectedSockets) {
            protectedSockets.add(socketNumber);
        }
        if(mInterface != null) {
            LOG.debug("Protecting socket: " + socketNumber);
            if(!protect(socketNumber)) {
                LOG.info("Failed to protect socket: " + socketNumber);
            }
        } else {
            LOG.debug("mInterface is NULL, not protecting socket: " + this);
        }
    }

    /**
     * Called after establish, so sockets recorded before the interface existed are protected too.
     */
    private void protectAllSockets() {
        synchronized (protectedSockets) {
            for (Integer socketNumber : protectedSockets) {
                LOG.debug("Protecting socket: " + socketNumber);
                if(!protect(socketNumber)) {
                    LOG.info("Failed to protect socket: " + socketNumber);
                }
            }
        }
    }

    private void clearProtectedSockets() {
        synchronized (protectedSockets) {
            protectedSockets.clear();
        }
    }

    /**
     * With useLegacyBehavior true, no IPv6 address is added. This is used for the single retry
     * after establish fails with IPv6.
     */
    public void openTunnel(boolean useLegacyBehavior) {

        LOG.debug("Opening Tunnel");

        // getFd throws once the descriptor is closed. A working interface is reported again and
        // reused, and a closed one is dropped along with the recorded sockets so a new one is
        // built below.
        if (mInterface != null) {
            // Check interface
            try {
                LOG.debug("mInterface is not null, checking if still usable");
                LOG.debug("mInterface Status: " + mInterface.describeContents() + "stat size: " +  mInterface.getStatSize());
                int existingFd = mInterface.getFd();
                LOG.debug("mInterface already opened with fd " + existingFd);
                reportTunFd();

            } catch (Exception e) {
                LOG.debugWithException("mInterface is already closed, setting to null", e);
                mInterface = null;
                clearProtectedSockets();
            }
        }
        if (mInterface == null) {

            Builder builder = new Builder();

            // Any MTU of 0 or below falls back to 1280.
            if (mtu > 0) {
                builder.setMtu(mtu);
                LOG.debug("Setting MTU " + mtu);
            } else {
                // Default to 1280
                builder.setMtu(1280);
                LOG.debug("Setting default MTU 1280");
            }

            // /dev/tun0 is a logical interface
            if(ipv4Address != null && ipv4Address.length() != 0) {
                // The IPv4 address always gets a /24 prefix.
                builder.addAddress(ipv4Address, 24);
                LOG.debug("Adding IPv4 address " + ipv4Address);
            }

            boolean addedIpv6 = false;
            if(!useLegacyBehavior && ipv6Address != null && ipv6Address.length() != 0) {
                // The prefix is read from an "address/length" value. For example, "fd00::5/64"
                // adds fd00::5 with prefix 64. A value without '/' or with an unparsable length
                // keeps 80.
                int prefix = 80;
                String[] parts = ipv6Address.split("/");
                if (parts.length > 1) {
                    try {
                        prefix = Integer.parseInt(parts[1]);
                    } catch (Exception e) {
                        LOG.debugWithException("Error parsing prefix from " + ipv6Address, e);
                    }
                }
                builder.addAddress(parts[0], prefix);
                LOG.debug("Adding IPv6 address " + ipv6Address);
                addedIpv6 = true;
            }

            // no DNS servers are given when the start carried none (or no intent)
            if (dnsServers != null) {
                for (String dnsServer : dnsServers) {
                    builder.addDnsServer(dnsServer);
                }
            }

            // Add rules for private ip exclusion
            boolean excludePrivate = EngineRegistry.getBoolean("exclude_private_ip", true);
            // This is on unless the registry says otherwise. It adds the IPv4 multicast range and
            // the three private ranges to the exclusions.
            if(excludePrivate) {
                if(excludedRoutes == null) {
                    excludedRoutes = new Vector<>();
                }
                excludedRoutes.add(new CIDR("224.0.0.0", 4));
                excludedRoutes.add(new CIDR("10.0.0.0", 8));
                excludedRoutes.add(new CIDR("172.16.0.0", 12));
                excludedRoutes.add(new CIDR("192.168.0.0", 16));
            }

            // This path is taken whenever the private ranges were added or the intent listed
            // exclusions. Otherwise the else branch routes everything through the tunnel.
            if (excludedRoutes != null && excludedRoutes.size() > 0) {

                try{

                    LOG.debug("Using route exclusion for " + excludedRoutes.toString());
                    // The excluder returns the routes that remain after removing the excluded
                    // ranges. Those routes are added, and the IPv6 default route when the tunnel
                    // has an IPv6 address (the excluded ranges are IPv4).
                    Vector<CIDR> allowedRoutes = RouteHelper.collapseRoutes(excludedRoutes);

                    for(int i=0;i<allowedRoutes.size();i++) {
                        CIDR r = allowedRoutes.elementAt(i);
                        LOG.debug("Adding route: " + r.address + "/" + r.bits);
                        builder.addRoute(r.address, r.bits);
                    }

                    // This fixed /24 is added on top of the computed routes in the exclusion path
                    // only.
                    builder.addRoute("10.202.0.0", 24);
                    if (addedIpv6) {
                        builder.addRoute("::", 0);
                    }
                } catch (Exception e2) {
                    // If route computation fails, only the IPv4 default route is added; no IPv6
                    // default route is added here.
                    LOG.debugWithException("Exception finding routes for " + excludedRoutes.toString(), e2);

                    // Default to full tunnel
                    builder.addRoute("0.0.0.0", 0);
                }
            }
            else {

                LOG.debug("No route exclusion, using normal default route");

                // Create default route
                builder.addRoute("0.0.0.0", 0);

                // ipv6 default route
                builder.addRoute("::", 0);
            }

            // App rules are added to the builder before establish, so they apply to the interface
            // it creates.
            applyAppRules(builder);

            LOG.debug("Creating Interface...");
            try {

                SdkInstance controller = SdkInstance.getInstance();
                // The session name is the controller's sdkName when it is set, and "ZalderaSDK"
                // otherwise.
                String sdkName = "ZalderaSDK";
                if (controller != null && controller.sdkName != null) {
                    sdkName = controller.sdkName;
                }

                // establish returns null when the app is not prepared for VPN use; that case is
                // handled below.
                mInterface = builder.setSession(sdkName).setConfigureIntent(configureIntent).establish();
            } catch (IllegalStateException exception) {
                // Only a failure with an IPv6 address gets a retry: openTunnel(true) rebuilds the
                // interface without IPv6 and runs its own wait loop, so this call returns right
                // after. Other failures are rethrown and handled in run.
                if (useLegacyBehavior || !addedIpv6) {
                    throw exception;
                }
                LOG.info("failed to establish vpn, retrying without IPv6...");
                openTunnel(true);
                return;
            }

            LOG.debug("Done!");

            LOG.debug( "mInterface = " + mInterface + ", this = " + this);

            // A null interface is reported to the controller as fd "-1" with the error text, and
            // the thread then ends.
            if (mInterface == null) {
                LOG.debug("interface Null");
                reportTunError(getString(R.string.ZALDERA_VPN_INTERFACE_ERROR));
                return;
            }

            protectAllSockets();
            reportTunFd();
        }

        // Loop in a sleep wait
        try {

            // Checks once a second until closeTun sets mInterface to null or the thread is
            // interrupted.
            while(mInterface != null) {
                Thread.sleep(1000);
            }

        } catch (InterruptedException e) {

            LOG.debugWithException("ZalderaVpnService thread interrupted: ", e);

        }

        LOG.debug("ZalderaVpnService interface is down, service stopping");

    }

    private void reportTunFd() {
        LOG.debug("Tun Open!");
        try {
            // getFd throws IllegalStateException once the descriptor is closed; that case drops
            // the interface and the recorded sockets.
            int tunfd = mInterface.getFd();
            LOG.debug("Tun Fd: " + tunfd);

            SdkInstance controller = SdkInstance.getInstance();
            if(controller != null) {

                JSONObject tunObj = new JSONObject();
                // The fd is sent as a string, with the literal text "null" as the error for
                // success.
                tunObj.put("tunfd", String.valueOf(tunfd));
                tunObj.put("error", "null");

                controller.sendCommandWithArgs("report_tun_fd", tunObj);
            }
        } catch (IllegalStateException exp) {
            LOG.info("mInterface is already closed, setting to null");
            mInterface = null;
            clearProtectedSockets();
        } catch ( Exception e) {

            LOG.debugWithException("Exception calling TunOpened callback: ", e);

        }
    }

    private void reportTunClosed() {
        LOG.debug("Tun Closed!");
        try {
            SdkInstance controller = SdkInstance.getInstance();
            if(controller != null) {
                controller.sendCommand("tun_closed");
            }
        } catch ( Exception e) {
            LOG.debugWithException("Exception calling TunClosed callback: ", e);
        }
    }

    private void reportTunError(String error) {
        LOG.debug("Tun Error: " + error);
        try {
            SdkInstance controller = SdkInstance.getInstance();
            if (controller != null) {
                JSONObject obj = new JSONObject();
                // Errors use the same command as success, with fd "-1" and the error text.
                obj.put("tunfd", "-1");
                obj.put("error", error);

                controller.sendCommandWithArgs("report_tun_fd", obj);
            }
        } catch (Exception e) {
            LOG.debugWithException("Exception calling SignalTunError callback: ", e);

        }
    }

    private BroadcastReceiver closeReceiver = new IntentReceiver() {

        @Override
        public void handleIntent(Context context, Intent intent) {

            String action = intent.getAction();

            LOG.debug("Got action: " + action);

            // The tunnel is closed first, and tun_closed is sent unless an exit has set closing.
            if (action.equals(getString(R.string.BROADCAST_CLOSE_TUNNEL))) {
                LOG.debug("Calling CloseTun");
                closeTun();
                if(!closing) {
                    reportTunClosed();
                }
            } else if (action.equals(getString(R.string.BROADCAST_PROTECT_SOCKET))) {
                // A missing "fd" extra reads as 0, and only positive numbers are protected.
                int socketNumber = intent.getIntExtra("fd", 0);
                LOG.debug("Got protect-socket message for fd: " + socketNumber);
                if (socketNumber > 0) {
                    protectSocket(socketNumber);
                }
            }
        }
    };

    // Broadcast Receiver
    private BroadcastReceiver exitReceiver = new IntentReceiver() {

        @Override
        public void handleIntent(final Context context, Intent intent) {
            // Override true means handleTaskRemoved sets closing without checking the intent.
            handleTaskRemoved(intent, true);
        }
    };

    /**
     * Setting mInterface to null ends the wait loop in openTunnel, which then stops the service.
     * The recorded sockets are cleared even when close throws.
     */
    public void closeTun() {

        LOG.debug("CloseTun");

        try {
            if (mInterface != null) {
                mInterface.close();
                mInterface = null;
            }
        } catch ( Exception e) {

            LOG.debugWithException("Exception closing tun: ", e);

        }

        clearProtectedSockets();

    }


    @Override
    public void onTaskRemoved(Intent rootIntent) {
        handleTaskRemoved(rootIntent, false);
    }

    /**
     * Here the exit only sets closing; the tunnel itself is closed when the close-tunnel broadcast
     * arrives.
     */
    public void handleTaskRemoved(Intent rootIntent, boolean override) {
        super.onTaskRemoved(rootIntent);

        ConcurrencyUtils.postToExecutor(new Runnable() {
            @Override
            public void run() {

                if(override || StopIntentChecker.isStopIntent(rootIntent)) {
                    LOG.debug("onTaskRemoved: exiting");
                    closing = true;
                }
            }
        });
    }

    /**
     * The controller may handle the revocation itself. When it does not, or when no controller
     * exists or it throws, an alert notification is shown. The tunnel is closed and reported as
     * closed in every case.
     */
    @Override
    public void onRevoke() {
        LOG.debug("VPN permission revoked");
        super.onRevoke();

        SdkInstance controller = SdkInstance.getInstance();
        boolean handled = false;
        if (controller != null) {
            try {
                handled = controller.controller.handleInterruptedError();
            } catch (Exception e) {
                LOG.debugWithException("failed in OnServiceInterruptedError", e);
            }
        }

        if (!handled) {
            // The alert channel name falls back to "ZalderaSDK" when there is no controller.
            String sdkName = controller != null ? controller.sdkName : "ZalderaSDK";
            NotificationBuilder revoked = new NotificationBuilder(sdkName + " Alerts", getString(R.string.ZALDERA_ERROR_VPN_REVOKED_TITLE));
            revoked.notificationId = R.integer.VPN_REVOKED_NOTIFICATION_ID;
            revoked.text = getString(R.string.ZALDERA_ERROR_VPN_REVOKED_TEXT);
            MessageBuilder.show(this, true, revoked);
        }

        closeTun();
        reportTunClosed();
    }

    @SuppressLint("NewApi")
    private void applyAppRules(Builder builder) {
        try {
            String settings = NativeCalls.getAppBlockerSettings();
            // Read as VPNService reads it: a first line of "allow" makes the following package
            // names the only apps in the VPN, any other first line keeps them out of it. An
            // exception stops processing of the remaining lines.
            BufferedReader reader = new BufferedReader(new StringReader(settings));
            String packageName = reader.readLine();
            boolean isAllow = "allow".equals(packageName);
            // The first line is the mode, not a package. Empty settings give null here, so no
            // rules are applied.
            packageName = packageName == null ? null : reader.readLine();
            while (packageName != null) {
                if (isAllow) {
                    allowApp(builder, packageName);
                } else {
                    disallowApp(builder, packageName);
                }
                packageName = reader.readLine();
            }
        } catch (Exception e) {
            LOG.debugWithException("failed to set app rules", e);
        }
    }

    /**
     * Packages that are not installed throw NameNotFoundException and are skipped without logging.
     */
    private void allowApp(Builder builder, String pkg) {
        try {
            builder.addAllowedApplication(pkg);
        } catch (PackageManager.NameNotFoundException e) {
            // not installed
        } catch (Exception e2) {
            LOG.debugWithException("could not allow app", e2);
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void disallowApp(Builder builder, String pkg) {
        try {
            // As with allowApp, a package that is not installed is skipped; other failures are
            // logged.
            builder.addDisallowedApplication(pkg);
        } catch (PackageManager.NameNotFoundException e) {
            // do nothing
        } catch (Exception e2) {
            LOG.debugWithException("could disallow app", e2);
        }
    }
}
