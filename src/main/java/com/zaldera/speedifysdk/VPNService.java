/*
 * Keeps the device tunnel interface open and reports it to the engine client. onStartCommand
 * decides whether a request reuses the open interface, replaces it because the address, subnet or
 * MTU changed, or starts fresh; it stores the settings under configSync and starts a thread whose
 * run calls openTunnel. openTunnel builds and establishes the interface, protects the socket fds
 * recorded in mProtect, sends the fd as report_tun_fd, then waits on mTunCondition until closeTun
 * or getTunFd clears the static mInterface. run then unpublishes the service and, unless a newer
 * start replaced its thread, clears the flags, sends tun_closed and stops the service.
 */
package com.zaldera.speedifysdk;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.VpnService;
import android.os.Build;
import android.os.ParcelFileDescriptor;

import com.zaldera.speedifyandroid.R;

import java.io.BufferedReader;
import java.io.StringReader;
import java.lang.ref.WeakReference;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONObject;

import unnamed.BroadcastUtil;
import unnamed.ClassLogger;
import unnamed.CloseTunnelReceiver;
import unnamed.ConcurrencyUtils;
import unnamed.EngineRegistry;
import unnamed.CIDR;
import unnamed.RouteParser;
import unnamed.ShutdownRunnable;
import unnamed.ZalderaClientBase;
import unnamed.VibrationPattern;

/**
 * Runs the tunnel on its own thread. run() opens the interface through openTunnel and stays there
 * until the interface is closed, then stops the service (unless a start with new settings replaced it).
 */
public class VPNService extends VpnService implements Runnable {
    public static final ClassLogger logger = new ClassLogger(VPNService.class);

    /**
     * Set by run while a tunnel thread is active and cleared when it ends; the static helpers
     * setUnderlyingNetworks and protectSocket read it under instanceLock to reach the running
     * service.
     */
    public static WeakReference<VPNService> instance;

    /**
     * serviceRunning is set when a start is accepted and cleared when an unreplaced run ends or on
     * an always-on start; vpnStarting stays true from the start request until openTunnel reaches
     * its wait loop, so a duplicate start in that window is dropped.
     */
    public static volatile boolean serviceRunning = false;
    public static volatile boolean vpnStarting = false;

    public String mIPv6;
    public String mIPv4;
    public int mIPv4Subnet;
    /**
     * Parsed exclusion entries from the start intent; openTunnel hands them to
     * RouteHelper.collapseRoutes to build the route set.
     */
    public Vector mExcludeRoutes;
    public String[] mDnsServers;
    public boolean mIncludeSysDns;
    public int mMTU;
    /**
     * The thread executing run; each start and onDestroy interrupt it and join it for up to ten
     * seconds under running_thread_lock before dropping the reference.
     */
    public Thread running_thread;
    public final Object running_thread_lock = new Object();
    /** The tunnel thread whose interface a start with new settings closed to replace it. */
    public volatile Thread replaced_thread;

    /**
     * Guards the settings fields between onStartCommand, which writes them on the calling thread,
     * and openTunnel, which reads them on the tunnel thread.
     */
    public final Object configSync = new Object();


    @Override
    public final void onCreate() {
        super.onCreate();
        logger.debug("onCreate");

        // The close-tunnel broadcast is received for the whole service lifetime; onDestroy
        // unregisters the same receiver.
        IntentFilter filter = new IntentFilter();
        filter.addAction(this.getString(R.string.BROADCAST_CLOSE_TUNNEL)); // close tunnel
        BroadcastUtil.registerReceiver(this.closeTunnelReceiver, filter);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        logger.debug("onDestroy");
        BroadcastUtil.unregisterReceiver(this.closeTunnelReceiver);

        // Interrupting ends the await in openTunnel with InterruptedException, so run falls
        // through to its cleanup; if the join times out the reference is dropped even though the
        // thread may still be running.
        synchronized(running_thread_lock){
            if(running_thread != null){
                // previous thread runningwithout being interrupted, shut it down before continuing
                logger.debug("ending previous tun thread in onDestroy");
                running_thread.interrupt();
                try {
                    running_thread.join(10000);
                } catch (Exception e) {
                    logger.errorWithException("failed to join previously running vpn thread", e);
                }
                running_thread = null;
            }
        }

        // Clears the client's active flag, which the permission dialog checks to refuse a second
        // start while one is under way.
        ZalderaClientBase client = EngineRegistry.getClient(null);
        if(client!=null) {
            client.setActive(false);
        }
    }
    @Override
    public final void onRevoke() {
        logger.debug("VPN permission revoked");
        super.onRevoke();
        // The shutdown work runs through the executor in ConcurrencyUtils, not on the thread that
        // delivers the revoke.
        ConcurrencyUtils.postToExecutor(new ShutdownRunnable(this));
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        logger.debug("onStartcommand");
        // With the service already running there are three cases: an open interface (possibly
        // reused), no interface and not starting (a dead tunnel, restarted below), and no
        // interface while starting (a duplicate request, dropped here).
        if (serviceRunning) {
            boolean is_running = false;
            mTunLock.lock();
            try {
                if (mInterface != null) {
                    is_running = true;
                } else if (!vpnStarting) {
                    logger.debug("VPN interface was gone, will restart");
                } else {
                    logger.debug("VPN in process of starting, ignoring duplicate start request");
                    return START_NOT_STICKY;
                }
            } finally {
                mTunLock.unlock();
            }

            // Defaults match those used when settings are stored below (subnet 24, MTU 1280), so a
            // request that omits a value compares equal to an earlier one that also omitted it.
            if (intent != null) {
                String mIPv4_temp = intent.getStringExtra("ipv4");
                String mIPv6_temp = intent.getStringExtra("ipv6");
                int mIPv4_subnet_temp = intent.getIntExtra("ipv4_subnet", 24);
                int mMTU_temp = intent.getIntExtra("mtu", 1280);
                boolean new_settings = false;
                // True when exactly one side is null or both are set but differ; for example a
                // stored address against a missing one counts as new settings, while both missing
                // does not.
                if ((mIPv4 == null && mIPv4_temp != null) || (mIPv4 != null && mIPv4_temp == null)
                        || (mIPv4 != null && !mIPv4.equals(mIPv4_temp))) {
                    new_settings = true;
                }
                if ((mIPv6 == null && mIPv6_temp != null) || (mIPv6 != null && mIPv6_temp == null)
                        || (mIPv6 != null && !mIPv6.equals(mIPv6_temp))) {
                    new_settings = true;
                }
                if (mIPv4Subnet != mIPv4_subnet_temp){
                    new_settings = true;
                }
                if (mMTU != mMTU_temp){
                    new_settings = true;
                }
                // Only addresses, subnet and MTU are compared, so a request differing only in
                // excluded addresses or DNS reuses the open interface. closeTun wakes the wait
                // loop in openTunnel, so the old tunnel thread ends, leaving the flags, tun_closed
                // and the service to the new one started below.
                if (new_settings) {
                    logger.debug("VPN already running, but got new settings " + mIPv4_temp+"/"+mIPv4_subnet_temp+", "+mIPv6_temp + ", mtu " + mMTU_temp);
                    // Must be set before closeTun, because closeTun wakes the old thread and its
                    // run checks replaced_thread as soon as openTunnel returns.
                    replaced_thread = running_thread;
                    closeTun();
                    is_running = false;
                }
            }
            // The engine is sent the current fd again, so a repeated start with unchanged settings
            // still gets a report_tun_fd answer.
            if (is_running) {
                // respond to reportTunOpened
                logger.debug("VPN already running, ignoring start request");
                reportTunOpened();
                return START_NOT_STICKY;
            }
        }

        serviceRunning = true;
        vpnStarting = true; // set this to true right away and set to false once tun is up

        if (intent != null) {
            // A start by the system's always-on VPN carries the VpnService action; instead of
            // opening a tunnel here, the flags are cleared, the client is asked to connect with
            // connectAuto(6), and startup connect is switched on.
            if (intent.getAction() != null && intent.getAction().equals("android.net.VpnService")) {
                vpnStarting = false;
                serviceRunning = false;
                logger.debug("starting via Always On VPN");
                try {
                    ZalderaClientBase client = EngineRegistry.getClient(null);
                    if (client != null) {
                        client.connectAuto(6);
                    }
                } catch (Exception e) {
                    logger.errorWithException("Exception calling triggering connect from always on", e);
                }
                // The client is fetched again so the set_startup_connect message is still sent
                // when connectAuto threw.
                ZalderaClientBase client;
                try {
                    client = EngineRegistry.getClient(null);
                    if (client == null) {
                        return START_NOT_STICKY;
                    }
                } catch (Exception e) {
                    logger.errorWithException("Exception calling triggering connect from always on", e);
                    return START_NOT_STICKY;
                }
                try {
                    JSONObject ret = new JSONObject();
                    ret.put("connect",true);
                    client.sendMessage(ret,"set_startup_connect");
                } catch (Exception e) {
                    logger.errorWithException("Exception setting startup connect from always on", e);
                }
                return START_NOT_STICKY;
            }
        }

        if (intent != null) {
            String[] excludeAddrs = intent.getStringArrayExtra("excludeAddr");
            // Written under configSync because openTunnel reads the same fields under this lock on
            // the tunnel thread.
            synchronized(configSync){
                mIPv4 = intent.getStringExtra("ipv4");
                mIPv6 = intent.getStringExtra("ipv6");
                mIPv4Subnet = intent.getIntExtra("ipv4_subnet", 24);
                mMTU = intent.getIntExtra("mtu", 1280);
                // Replaced rather than appended on each start; a missing excludeAddr extra leaves
                // it empty, which makes openTunnel use the plain default routes.
                mExcludeRoutes = new Vector();
                if (excludeAddrs != null) {
                    for (String addr : excludeAddrs) {
                        mExcludeRoutes.add(RouteParser.parse(addr));
                    }
                }else{
                    logger.error("addrs is NULL in VPN start command");
                }
                mDnsServers = intent.getStringArrayExtra("dnsAddrs");
                mIncludeSysDns = intent.getBooleanExtra("includeSysDns", false);
            }
        } else {
            logger.error("Got null intent for VPNService onStartCommand");
        }

        // Stopping the old thread first keeps two runs from waiting on and cleaning up the same
        // interface; the new thread is started while still holding the lock.
        synchronized(running_thread_lock) {
            if (running_thread != null) {
                // previous thread runningwithout being interrupted, shut it down before continuing
                logger.debug("ending previous tun thread in onStartCommand");
                running_thread.interrupt();
                try {
                    running_thread.join(10000);
                } catch (Exception e) {
                    logger.errorWithException("failed to join previously running vpn thread", e);
                }
                running_thread = null;
            }

            running_thread = new Thread(this, "ZalderaVpnThread");
            running_thread.start();
        }

        // With START_NOT_STICKY the system does not recreate the service with a null intent after
        // killing it.
        return START_NOT_STICKY;
    }

    @Override
    public final void run() {
        try {
            // The service is published before the tunnel opens, so protectSocket and
            // setUnderlyingNetworks reach it from the moment the interface exists.
            synchronized (instanceLock) {
                instance = new WeakReference<>(this);
            }

            logger.debug("run:openingTunnel");


            // reset the vpn interruption state
            EngineRegistry.putValue(0, "vpn_interrupted_at");
            EngineRegistry.putValue(false, "vpn_interrupted_by_vpn");

            // Clears the active flag set by the permission dialog, now that the start it requested
            // has reached the tunnel thread.
            ZalderaClientBase client = EngineRegistry.getClient(null);
            if (client != null) {
                client.setActive(false);
            }

            logger.debug("Calling OpenTun");
            // Blocks until the interface is gone or the thread is interrupted; the IPv6 retry
            // happens inside this call.
            openTunnel(false);
            logger.debug("Cleaning up VPN Service");
        } catch (Exception e) {
            logger.errorWithException("Hit exception running VPN service", e);
        }
        synchronized (instanceLock) {
            WeakReference<VPNService> inst = instance;
            // Cleared only if it still refers to this service object, so a reference published by
            // another service object is kept.
            if ((inst != null ? inst.get() : null) == this) {
                instance = null;
            }
        }
        // replaced by a start with new settings: that start goes on with the service
        if (replaced_thread == Thread.currentThread()) {
            return;
        }
        vpnStarting = false;
        serviceRunning = false;

        // Unless DaemonService.stopRequested is set, the engine is told through tun_closed that
        // the tunnel ended.
        if (DaemonService.stopRequested == false) {
            logger.debug("Tun Closed!");
            try {
                ZalderaClientBase client = EngineRegistry.getClient(null);
                if (client != null) {
                    client.sendMessage(null, "tun_closed");
                }
            } catch (Exception e) {
                logger.errorWithException("Exception calling TunClosed callback: ", e);
            }
        }
        // Every run that was not replaced ends here, also after an exception from openTunnel.
        stopSelf();
    }


    /**
     * mInterface is static and guarded by mTunLock; mTunCondition is signalled whenever it is set
     * or cleared, which wakes the wait loop at the end of openTunnel.
     */
    public static final ReentrantLock mTunLock = new ReentrantLock();
    public static final Condition mTunCondition = mTunLock.newCondition();
    public static ParcelFileDescriptor mInterface;

    /**
     * File descriptors the engine asked to protect; emptied whenever the interface is closed or
     * found closed, and protected again by openTunnel after each establish.
     */
    public static final HashSet<Integer> mProtect = new HashSet<>();
    public final CloseTunnelReceiver closeTunnelReceiver = new CloseTunnelReceiver(this);

    /**
     * Guards the instance reference.
     */
    public static final Object instanceLock = new Object();

    /**
     * Gives the running tunnel service, if there is one, these networks as its underlying
     * networks.
     */
    public static void setUnderlyingNetworks(ArrayList<Network> networks) {
        VPNService service;
        synchronized (instanceLock) {
            service = instance != null ? instance.get() : null;
        }
        if (service != null) {
            // The list is copied into an array for VpnService.setUnderlyingNetworks; nothing
            // happens when no tunnel thread has published a service.
            service.setUnderlyingNetworks(networks.toArray(new Network[0]));
        }
    }

    /**
     * The engine's protect_socket: the fd is recorded, so each new interface protects it again, and
     * the running service protects it now if its interface is open.
     */
    public static void protectSocket(int fd) {
        logger.debug("ProtectSocket " + fd);
        synchronized (mProtect) {
            mProtect.add(fd);
        }
        VPNService service;
        synchronized (instanceLock) {
            service = instance != null ? instance.get() : null;
        }
        // The fd is protected now only when an interface is open; otherwise it waits in mProtect
        // for the next establish. getTunFd may itself clear an interface it finds closed here.
        if (service != null && getTunFd() > -1 && !service.protect(fd)) {
            logger.error("Failed to protect socket: " + fd);
        }
    }

    /**
     * Closing the interface and signalling under mTunLock ends the wait in openTunnel, which lets
     * run finish; a second call finds mInterface null and only clears mProtect.
     */
    public static void closeTun() {
        logger.debug("CloseTun");
        try {
            // close the tun interface
            mTunLock.lock();
            try {
                if (mInterface != null) {
                    logger.debug("closing tun interface");
                    mInterface.close();
                    mInterface = null;
                    mTunCondition.signalAll();
                }
            } finally {
                mTunLock.unlock();
            }
        } catch (Exception e) {
            logger.errorWithException("Exception closing tun: ", e);
        }
        // mProtect is emptied even when no interface was open.
        synchronized (VPNService.mProtect) {
            VPNService.mProtect.clear();
        }
    }

    /**
     * Zeroes the host bits of an IPv4 address so it can serve as a route. The four bytes are
     * packed big-endian into an int, ANDed with a mask of netBits leading ones and unpacked; with
     * netBits 24 the mask is 0xFFFFFF00, so the last byte becomes 0. netBits 0 is special-cased
     * because Java takes int shift counts modulo 32, so a shift by 32 would leave -1. An
     * unresolvable name returns ip unchanged; a non-IPv4 address makes the cast throw, which
     * propagates to the caller.
     */
    public static String maskAddress(int netBits, String ip) {
        InetAddress addr = null;
        try {
            addr = InetAddress.getByName(ip);
            byte [] ba = ((Inet4Address)addr).getAddress();
            int nAddr = 0;

            for(int i=0; i<4; i++)
                nAddr = (nAddr << 8) + (ba[i] & 0xFF);
            int mask = netBits == 0 ? 0 : -1 << (32 - netBits);
            int aNet = nAddr & mask;


            for(int i=0; i<4; i++)
                ba[i] = (byte) (aNet >>> (24-i*8) & 0xFF);
            addr = InetAddress.getByAddress(ba);
            ip = ((Inet4Address)addr).getHostAddress();

        } catch (UnknownHostException e) {
            logger.errorWithException("failed getting masked address", e);
        }
        return ip;
    }

    /**
     * Reports a failed start as report_tun_fd with tunfd "-1" and the error text, the same message
     * the permission dialog sends when consent is denied.
     */
    public static void SignalTunError(String err) {
        logger.debug("Tun Error: " + err);
        try {
            // report that the VPN failed to start
            ZalderaClientBase client = EngineRegistry.getClient(null);
            if (client != null) {
                JSONObject error = new JSONObject();
                error.put("tunfd", "-1");
                error.put("error", err);
                client.sendMessage(error,"report_tun_fd");
            }
        } catch (Exception e) {
            logger.errorWithException("Exception calling SignalTunError callback: ", e);
        }

    }


    /**
     * Sends the open fd as a decimal string with error set to the string "null", not JSON null;
     * nothing is sent when no interface is open.
     */
    public static void reportTunOpened() {
        logger.debug("Tun Open!");
        try {
            int tunfd = VPNService.getTunFd();
            if (tunfd > -1) {
                logger.debug("Tun Fd: " + tunfd);
                ZalderaClientBase client = EngineRegistry.getClient(null);
                if (client != null) {
                    JSONObject status = new JSONObject();
                    status.put("tunfd", String.valueOf(tunfd));
                    status.put("error", "null");
                    client.sendMessage(status,"report_tun_fd");
                }
            }
        } catch (Exception e) {
            logger.errorWithException("Exception calling TunOpened callback: ", e);
        }
    }

    /**
     * Returns -1 when no interface is open. If getFd throws, the descriptor is treated as closed:
     * it is dropped, waiters are woken and mProtect is cleared, the same effects closeTun has.
     */
    public static int getTunFd() {
        int ret = -1;
        mTunLock.lock();
        try {
            if (mInterface != null) {
                try {
                    ret = mInterface.getFd();
                } catch (Exception e) {
                    // mInterface is closed, set to null
                    logger.errorWithException("mInterface is already closed, setting to null", e);
                    mInterface = null;
                    mTunCondition.signalAll();
                    synchronized (mProtect) {
                        mProtect.clear();
                    }
                }
            }
        } finally {
            mTunLock.unlock();
        }
        return ret;
    }

    /**
     * Runs on the tunnel thread. An existing interface is only reported; otherwise a new one is
     * built from the stored settings, the engine values enable_default_route and
     * ip_leak_protection and the app blocker list, then established, the recorded sockets are
     * protected and the fd reported. Either way it then waits until mInterface is cleared. isRetry
     * marks a second attempt without the IPv6 address.
     */
    public final void openTunnel(boolean isRetry) {
        logger.debug("Opening Tunnel");
        int tunfd = VPNService.getTunFd();
        if (tunfd > -1) {
            logger.debug("mInterface already opened with fd " +tunfd);
            reportTunOpened();
        } else {
            Builder builder = new Builder();

            boolean enable_default_route = EngineRegistry.getBoolean("enable_default_route", true);
            boolean ip_leak_protection = EngineRegistry.getBoolean("ip_leak_protection", true);

            boolean hasIPv6 = false;


            synchronized (configSync) {
                // A stored MTU of 0 or less, such as the permission dialog's default of 0, falls
                // back to 1280.
                if (mMTU > 0) {
                    builder.setMtu(mMTU);
                    logger.debug("Setting MTU " + mMTU);
                } else {
                    builder.setMtu(1280);
                    logger.debug("Setting default MTU 1280");
                }


                if (mIPv4 != null && mIPv4.length() != 0) {
                    builder.addAddress(mIPv4, mIPv4Subnet);
                    logger.debug("Adding IPv4 address " + mIPv4+"/"+mIPv4Subnet);

                }
                // Skipped on a retry. The IPv6 string may carry its own prefix after a slash;
                // without one, or if it does not parse, prefix 80 is used, while a suffix of /64
                // gives prefix 64.
                if (!isRetry && mIPv6 != null && mIPv6.length() != 0) {
                    String[] address_network = mIPv6.split("/");
                    int prefix = 80;
                    if (address_network.length > 1) {
                        try {
                            prefix = Integer.parseInt(address_network[1]);
                        } catch (Exception e) {
                            logger.errorWithException("Error parsing prefix from " + mIPv6, e);
                        }
                    }
                    builder.addAddress(address_network[0], prefix);
                    logger.debug("Adding IPv6 address " + mIPv6);
                    hasIPv6 = true;
                }
                // System DNS servers come from the active network's link properties and are added
                // before the explicit DNS list; any missing piece only skips them.
                if (mIncludeSysDns) {
                    logger.debug("Looking up system DNS");
                    ConnectivityManager connectivityManager = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                    if(connectivityManager != null){
                        Network activeNetwork = connectivityManager.getActiveNetwork();
                        if(activeNetwork != null){
                            LinkProperties link = connectivityManager.getLinkProperties(activeNetwork);
                            if(link != null){
                                List<InetAddress> addrs = link.getDnsServers();
                                logger.debug("Got a list of "+addrs.size()+" DNS addresses");
                                for (InetAddress address : addrs) {
                                    logger.debug("Adding system DNS server: " + address);
                                    builder.addDnsServer(address);
                                }
                            }
                        }else{
                            logger.error("Not able to get active network to check DNS");
                        }
                    }else{
                        logger.error("Not able to get ConnectivityManager to check DNS");
                    }
                }


                if (mDnsServers != null) {
                    for (String dnsServer : mDnsServers) {
                        logger.debug("Adding DNS address "+dnsServer);
                        builder.addDnsServer(dnsServer);
                    }
                }

                // With the default route disabled no routes are added. Otherwise a non-empty
                // exclusion list replaces the two default routes with the collapsed route set, and
                // if collapsing throws the full IPv4 and IPv6 defaults are added instead.
                if (enable_default_route) {
                    if (mExcludeRoutes != null && mExcludeRoutes.size() > 0) {
                        try {
                            logger.debug("Using route exclusion for " + mExcludeRoutes);
                            Vector<CIDR> exRoutes = RouteHelper.collapseRoutes(mExcludeRoutes);
                            for (int ii = 0; ii < exRoutes.size(); ii++) {
                                CIDR route = exRoutes.elementAt(ii);
                                logger.debug("Adding route: " + route.address+"/"+route.bits);
                                builder.addRoute(route.address, route.bits);
                            }
                            // The tunnel's own IPv4 subnet is routed in addition to the collapsed
                            // routes, when the tunnel has an IPv4 address.
                            if (mIPv4 != null && mIPv4.length() != 0) {
                                // Builder.addRoute rejects an address with bits set beyond the
                                // prefix, so the tunnel address is first reduced to its network
                                // address.
                                String maskedAddr = maskAddress(mIPv4Subnet, mIPv4);
                                logger.debug("Adding route: " + maskedAddr+"/"+mIPv4Subnet);
                                builder.addRoute(maskedAddr, mIPv4Subnet);
                            }
                        } catch (Exception e) {
                            logger.errorWithException("Exception finding routes for " + mExcludeRoutes, e);
                            builder.addRoute("0.0.0.0", 0);
                            builder.addRoute("::", 0);
                        }
                    } else {
                        logger.debug("No route exclusion, using normal default route");
                        builder.addRoute("0.0.0.0", 0);
                        builder.addRoute("::", 0);
                    }
                }

                // allowBypass lets apps opt out of the VPN; it is enabled only when leak
                // protection is off.
                if (!ip_leak_protection) {
                    builder.allowBypass();
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    VibrationPattern.applyApi29Options(builder);
                }
            }

            // The app blocker settings are line based: a first line of "allow" makes the remaining
            // lines an allow-list of package names, anything else makes them a block-list. A
            // per-line failure is logged and the next line tried; a failure reading the settings
            // skips app rules but still opens the interface.
            try { // check to see if we disallowed any apps
                String appSettings = NativeCalls.getAppBlockerSettings();
                StringReader str = new StringReader(appSettings);
                BufferedReader br = new BufferedReader(str);
                String line = br.readLine();
                boolean isAllow = false;
                if (line != null){
                    isAllow = "allow".equals(line);
                    line = br.readLine();
                    while(line != null){
                        try {
                            if(!isAllow){
                                builder.addDisallowedApplication(line);
                            }else{
                                builder.addAllowedApplication(line);
                            }
                        } catch (PackageManager.NameNotFoundException npe) {
                            // carry on, usually package not installed
                        } catch (Exception e) {
                            logger.errorWithException("could not configure app",e);
                        }
                        line = br.readLine();
                    }
                }

            } catch (Exception e) {
                logger.errorWithException("failed to set app rules",e);
            }

            logger.debug("Creating Interface...");
            try {
                // The session name shown by the system is the client's appName when one is set.
                String sessionName = "ZalderaSDK";
                ZalderaClientBase client = EngineRegistry.getClient(null);
                if (client != null) {
                    if (client.appName != null) sessionName = client.appName;
                }
                mTunLock.lock();
                try{
                    // Establish and signal happen together under mTunLock so waiters see the new
                    // interface at once; establish returns null when the app lacks VPN consent,
                    // which is reported below.
                    mInterface = builder.setSession(sessionName).establish();
                    mTunCondition.signalAll();
                } finally {
                    mTunLock.unlock();
                }
            } catch (IllegalStateException ise) {
                if (!isRetry && hasIPv6) {
                    logger.error("failed to establish vpn, retrying without IPv6...");
                    openTunnel(true);
                    return;
                } else {
                    throw ise;
                }
            }
            logger.debug("Done!");

            mTunLock.lock();
            try{
                // A null interface reports the error and returns without waiting, so run then
                // stops the service.
                if (mInterface == null) {
                    logger.debug("interface Null");
                    SignalTunError(getString(R.string.ZALDERA_VPN_INTERFACE_ERROR));
                    return;
                }
            } finally {
                mTunLock.unlock();
            }
            // Sockets recorded before this interface existed are protected now.
            synchronized (mProtect) {
                for (int socket : mProtect) {
                    logger.debug("Protecting socket: "+socket);
                    if (!protect(socket)) {
                        logger.error("Failed to protect socket: "+socket);
                    }
                }
            }
            reportTunOpened();
        }

        try {
            // Cleared before waiting, also on the path that only reported an already open
            // interface.
            vpnStarting = false; // vpn service now active
            mTunLock.lock();
            try {
                // The timed await rechecks every five seconds, so the loop also ends if mInterface
                // is cleared without a signal; an interrupt from onDestroy or a new start leaves
                // the loop at once.
                while (mInterface != null) {
                    mTunCondition.await(5, TimeUnit.SECONDS);
                }
            } finally {
                mTunLock.unlock();
            }
        } catch (InterruptedException ie) {
        }

        logger.debug("VPNService interface is down, service stopping");
    }
}
