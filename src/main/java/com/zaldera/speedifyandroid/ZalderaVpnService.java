/*
 * VpnService that builds the tunnel interface, reports its file descriptor to the daemon through
 * the Websocket service, and keeps the tunnel up until it is closed. onStartCommand guards with
 * the static running flag, builds the list of excluded ranges and starts a worker thread running
 * run(). run() either reuses a still-open static tun or builds a new one, then polls every second
 * until closeTun sets tunInterface to null, and finally clears running and stops the service.
 * Socket fds passed to protectSocket are kept in a static list: they are protected right away when
 * a tun exists and again, all together, when a new tun is established. One receiver handles both
 * the close-tunnel and the protect-socket broadcasts.
 */
package com.zaldera.speedifyandroid;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.VpnService;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import android.util.Log;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

import com.zaldera.speedifysdk.RouteHelper;
import unnamed.CIDR;

/*====================================================================
* filename:     ZalderaVpnService
* function:     The Zaldera VPN Service class
*===================================================================*/
public class ZalderaVpnService extends VpnService implements Runnable {
    static String logTag = ZalderaVpnService.class.getName();

    /**
     * Raw Vector of CIDR entries; it stays null when the start intent was null, in which case
     * run() uses the default route.
     */
    private Vector excludedRoutes;

    /**
     * Static and shared across service instances; every access locks on the list itself.
     * Duplicates are kept, so the same fd added twice is protected twice.
     */
    private static List protectedSockets = new LinkedList();
    /**
     * Static and volatile: it outlives a service instance so a later run() can reuse it. Setting
     * it to null is what ends the one-second wait loops in run().
     */
    private static volatile ParcelFileDescriptor tunInterface;
    /**
     * Set true before the worker starts and reset only at the end of run(). A second start while
     * it is true is ignored, even with new exclusions.
     */
    private static volatile boolean running = false;
    private Thread vpnThread;

    boolean stopRequested = false;

    public ZalderaVpnService() {
        Log.d(logTag, "Constructor");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(logTag, "onStartcommand");

        if (running) {
            Log.d(logTag, "VPN already running, ignoring start request");
        } else {
            // The flag is raised before the routes are built, so a start request arriving in the
            // meantime is already rejected.
            running = true;
            String addrs[] = null;
            if (intent != null) {
                addrs = intent.getStringArrayExtra("excludeAddr");
                // Four fixed ranges (multicast and the three private blocks) are always added
                // first, and each excludeAddr entry follows as a single-host /32. For example, two
                // addresses give six entries.
                excludedRoutes = new Vector();
                // exclude the multicast ip range
                excludedRoutes.add(new CIDR("224.0.0.0", 4));
                // exclude private network ranges
                excludedRoutes.add(new CIDR("10.0.0.0", 8));
                excludedRoutes.add(new CIDR("172.16.0.0", 12));
                excludedRoutes.add(new CIDR("192.168.0.0", 16));

                if (addrs != null) {
                    for (int i = 0; i < addrs.length; i++) {
                        excludedRoutes.add(new CIDR(addrs[i], 32));
                    }
                } else {
                    Log.e(logTag, "addrs is NULL in VPN start command");
                }
            } else {
                Log.e(logTag, "Got null intent for VPNService onStartCommand");
            }

            // Any previous worker is interrupted before a new one starts; its sleep loop then ends
            // and it runs its own cleanup.
            if (vpnThread != null) {
                vpnThread.interrupt();
            }
            vpnThread = new Thread(this, "ZalderaVpnThread");
            vpnThread.start();
        }

        // don't restart the service if it dies
        return START_NOT_STICKY;
    }

    /*--------------------------------------------------------
    * function:		onCreate
    * purpose:		starts the VPN service
    *-------------------------------------------------------*/
    @Override
    public void onCreate() {
        super.onCreate();

        IntentFilter filter = new IntentFilter(this.getString(R.string.BROADCAST_CLOSE_TUNNEL));
        // The DEFAULT category is required on the close-tunnel filter, so broadcasts for that
        // action must carry it to match.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        ContextCompat.registerReceiver(this, stopReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);

        filter = new IntentFilter("zaldera-protect-socket");
        // The same receiver also takes the protect-socket action. The single unregisterReceiver in
        // onDestroy removes both registrations.
        ContextCompat.registerReceiver(this, stopReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /*--------------------------------------------------------
    * function:		onDestroy
    * purpose:		stops the VPN service
    *-------------------------------------------------------*/
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(logTag, "onDestroy");
        unregisterReceiver(stopReceiver);

        // Interrupting breaks the worker's sleep loop, so run() clears running and calls stopSelf.
        if (vpnThread != null) vpnThread.interrupt();
    }

   static {
        System.loadLibrary("ndkWrapper");
    }
    /*--------------------------------------------------------
    * function:		run
    * purpose:		runs the VPN service
    *-------------------------------------------------------*/
    @Override
    public void run() {
        try {
            Log.d(logTag, "run:openingTunnel");
            Log.d(logTag, "Calling OpenTun");

            Log.d(logTag, "Opening Tunnel");
            // Labelled block so the reuse path can skip building a new interface and go straight
            // to the shared cleanup below.
            openTunnel:
            {
                if (tunInterface != null) {
                    try {
                        Log.d(logTag, "mInterface is not null, checking if still usable");
                        // throws exception if it fails
                        Log.d(logTag, "mInterface Status: " + tunInterface.describeContents() + "stat size: " + tunInterface.getStatSize());
                        // getFd() throws on a closed descriptor; the catch below then drops the
                        // stale interface and its protected sockets and falls through to building
                        // a new one.
                        int fd = tunInterface.getFd();
                        Log.d(logTag, "mInterface already opened with fd " + fd);
                        onTunOpened();
                        try {
                            // the reused tun stays open, so wait here until it is closed, as for a new one
                            while (tunInterface != null) {
                                Thread.sleep(1000);
                            }
                        } catch (InterruptedException ie) {
                            Log.e(logTag, "ZalderaVpnService thread interrupted: " + ie.toString());
                        }
                        break openTunnel;
                    } catch (Exception e) {
                        Log.e(logTag, "mInterface is already closed, setting to null", e);
                        e.printStackTrace();
                        tunInterface = null;
                        clearProtectedSockets();
                    }
                }
                Builder tunBuilder = new Builder();
                tunBuilder.setMtu(1300);
                tunBuilder.addAddress("10.202.0.2", 24); // internal IP
                // Fixed MTU, one internal /24 address and a single DNS server; these are the same
                // on every build of the tun.
                tunBuilder.addDnsServer("8.8.8.8");

                // With no exclusions, everything is routed through the tun with a single default
                // route.
                if (excludedRoutes == null || excludedRoutes.size() <= 0) {
                    Log.d(logTag, "No route exclusion, using normal default route");
                    tunBuilder.addRoute("0.0.0.0", 0);
                } else {
                    try {
                        Log.d(logTag, "Using route exclusion for " + excludedRoutes.toString());
                        // Each CIDR returned by RouteHelper is added as a route, and the tun's own
                        // /24 is added after them. If anything throws, the builder falls back to
                        // the default route, so a route error never leaves the tun without routes.
                        Vector routes = RouteHelper.collapseRoutes(excludedRoutes);

                        for (int i = 0; i < routes.size(); i++) {

                            CIDR entry = (CIDR)routes.elementAt(i);

                            Log.d(logTag, "Adding route: " + entry.address + "/" + entry.bits);
                            tunBuilder.addRoute(entry.address, entry.bits);
                        }

                        // route the tun's internal subnet
                        tunBuilder.addRoute("10.202.0.0", 24);
                    } catch (Exception e) {
                        Log.e(logTag, "Exception finding routes for " + excludedRoutes.toString(), e);
                        tunBuilder.addRoute("0.0.0.0", 0);
                    }
                }

                // Applied before establish(), since the Builder's app rules must be set before the
                // interface is created.
                applyAppBlockerSettings(tunBuilder);

                Log.d(logTag, "Creating Interface...");
                // establish() returns null when the app does not hold VPN permission; that case is
                // reported as a tun error and run() goes on to cleanup.
                tunInterface = tunBuilder.setSession("Zaldera")
                        .setConfigureIntent(null)
                        .establish();

                Log.d(logTag, "Done!");

                Log.d(logTag, "mInterface = " + tunInterface + ", this = " + this);
                if (tunInterface == null) {
                    Log.d(logTag, "interface Null");
                    signalTunError("Failed to create interface");
                } else {

                    // Pending sockets are protected before the fd is reported, so any socket
                    // registered early is already outside the tun when the daemon starts using it.
                    protectPendingSockets();
                    onTunOpened();

                    try {
                        // wait here until the tun is closed
                        while (tunInterface != null) {
                            Thread.sleep(1000);
                        }
                    } catch (InterruptedException e) {
                        Log.e(logTag, "ZalderaVpnService thread interrupted: " + e.toString());
                    }

                    Log.d(logTag, "ZalderaVpnService interface is down, service stopping");
                }
            }

            Log.d(logTag, "Cleaning up VPN Service");
            // Reached on every path: after reuse, after a failed establish and after the tun
            // closes. The exception branch below does the same, so running is always reset before
            // the service stops.
            running = false;
            stopSelf();
        } catch (Exception e) {
            Log.e(logTag, "Hit exception running VPN service" + e);
            running = false;
            stopSelf();
        }
    }

    /*--------------------------------------------------------
* function:		ProtectSocket
* purpose:		calls the protect command on the given socket
*-------------------------------------------------------*/
    public final void protectSocket(int socket) {
        Log.d(logTag, "ZalderaVpnService:ProtectSocket " + socket);

        synchronized (protectedSockets) {
            // The fd is always recorded, even when it cannot be protected yet, so
            // protectPendingSockets can protect it once a tun exists.
            protectedSockets.add(socket);
        }

        if (tunInterface != null) {
            Log.d(logTag, "Protecting socket: " + socket);
            // A false return from protect() is only logged; the fd stays in the list and is tried
            // again when a new tun is established.
            if (!protect(socket)) {
                Log.e(logTag, "Failed to protect socket: " + socket);

            }
        } else {
            Log.d(logTag, "mInterface is NULL, not protecting socket: " + this);
        }
    }

    private void protectPendingSockets() {
        synchronized (protectedSockets) {
            // Holds the list lock for the whole pass, so protectSocket calls from other threads
            // wait until every fd has been tried.
            Iterator i = protectedSockets.iterator();
            while (i.hasNext()) {
                Object obj = i.next();
                Log.d(logTag, "Protecting socket: " + (Integer)obj);
                if (!protect((Integer)obj)) {
                    Log.e(logTag, "Failed to protect socket: " + (Integer)obj);
                }
            }
        }
    }

    /**
     * Called whenever the tun is found or made closed, so fds from one tunnel are not protected
     * again on the next.
     */
    private static void clearProtectedSockets() {
        synchronized (protectedSockets) {
            protectedSockets.clear();
        }
    }

    /*--------------------------------------------------------
    * function:		onTunOpened
    * purpose:		called when tunnel opens and sends status to speedifyd
    *-------------------------------------------------------*/
    private void onTunOpened() {
        Log.d(logTag, "Tun Open!");

        int tunFd = -1;

        try {
            // getFd() throws IllegalStateException once the descriptor is closed; that branch
            // clears the interface, which also ends run()'s wait loop.
            tunFd = tunInterface.getFd();

            Log.d(logTag, "Tun Fd: " + tunFd);

            // The fd is sent as a string and "null" as the literal error text; for fd 42 this is
            // ["report_tun_fd", { "tunfd": "42", "error": "null" }].
            String message = "[\"report_tun_fd\", { \"tunfd\": \"" + tunFd + "\", \"error\": \"null\" }]";
            Intent sendIntent = new Intent(this, Websocket.class);
            sendIntent.putExtra(this.getString(R.string.WEBSOCK_MSG_PAYLOAD), message);
            startService(sendIntent);
        } catch (IllegalStateException e) {
            Log.e(logTag, "mInterface is already closed, setting to null");
            tunInterface = null;
            clearProtectedSockets();
        } catch (Exception e) {
            Log.e(logTag, "Exception calling TunOpened callback: " + e.toString());
        }
    }

    /*--------------------------------------------------------
    * function:		onTunClosed
    * purpose:		reports that the VPN tunnel was closed
    *-------------------------------------------------------*/
    final void onTunClosed() {
        Log.d(logTag, "Tun Closed!");

        try {
            Intent control_message;
            // MobileController is stopped before the daemon is told the tun closed.
            control_message = new Intent(ZalderaVpnService.this, MobileController.class);
            stopService(control_message);


            String jsonMsg = "[\"tun_closed\", {}]";

            Intent intent = new Intent(this, Websocket.class);
            intent.putExtra(this.getString(R.string.WEBSOCK_MSG_PAYLOAD), jsonMsg);

            startService(intent);

        } catch (Exception e) {
            Log.e(logTag, "Exception calling TunClosed callback: " + e.toString());
        }
    }

    /*--------------------------------------------------------
* function:		SignalTunError
* purpose:		this signals a VPN tunnel error
*-------------------------------------------------------*/
    private void signalTunError(String error) {
        Log.d(logTag, "Tun Error: " + error);

        try {
            // Uses the same message name as a successful open, with fd "-1" and the error text
            // placed between quotes as is.
            String message = "[\"report_tun_fd\", { \"tunfd\": \"-1\", \"error\": \"" + error + "\" }]";
            Intent sendIntent = new Intent(this, Websocket.class);
            sendIntent.putExtra(this.getString(R.string.WEBSOCK_MSG_PAYLOAD), message);
            startService(sendIntent);
        } catch (Exception e) {
            Log.e(logTag, "Exception calling SignalTunError callback: ", e);
        }

    }

    /*--------------------------------------------------------
    * function:		closeTun
    * purpose:		this closes the tunnel
    *-------------------------------------------------------*/
    public final void closeTun() {
        Log.d(logTag, "CloseTun");

        try {
            if (tunInterface != null) {
                // Setting the field to null afterwards is what lets run()'s wait loop end and the
                // service stop.
                tunInterface.close();
                tunInterface = null;
            }
        } catch (Exception e) {
            Log.e(logTag, "Exception closing tun: " + e.toString());
        }

        // Runs even when close() throws, so the socket list is always emptied.
        clearProtectedSockets();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        stopRequested = true;
    }

    /*--------------------------------------------------------
    * function:		onRevoke (OVERRIDDEN)
    * purpose:		this stops the VPN service
    *-------------------------------------------------------*/
    @Override
    public void onRevoke () {
        Log.d(logTag, "VPN permission revoked");
        super.onRevoke();

        // Posts to the "VPN" channel that RunZalderaService.configureForeground creates.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "VPN")
                .setSmallIcon(android.R.drawable.ic_menu_info_details)
                .setContentTitle(getString(R.string.notification_vpn_revoked_title))
                .setContentText(getString(R.string.notification_vpn_revoked_text));

        NotificationManager mNotificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(R.integer.VPN_REVOKED_NOTIFICATION_ID, builder.build());

        // Closes the tun first, so run()'s wait loop ends, and then tells the daemon the tunnel is
        // gone.
        closeTun();

        onTunClosed();
    }

    @SuppressLint("NewApi")
	private void applyAppBlockerSettings(Builder tunBuilder) {
        // only Android 5.0 or above supports per-app network blocking
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            Log.d(logTag, "AppBlockSettings: Not doing Android settings because API version " + Build.VERSION.SDK_INT);
        } else {
            try {
                String result = getAppBlockerSettings();
                BufferedReader bufReader = new BufferedReader(new StringReader(result));

                // Each line is split into at most three fields, so commas in the third field stay
                // part of it. For example, "block,1,com.example.app" disallows com.example.app,
                // while "allow,..." lines and lines with fewer than three fields are skipped. The
                // middle field is never read.
                for (String line = bufReader.readLine(); line != null; line = bufReader.readLine() )
                {
                    String parts[] = line.split(",", 3);
                    if (parts.length == 3 && ( parts[0].equals("block") || parts[0].equals("ignore") )) {
                        String packageName = parts[2];
                        try {
                            // Disallowed apps bypass the tun. An unknown package is skipped
                            // silently, and other errors are logged per line so later lines are
                            // still applied.
                            tunBuilder.addDisallowedApplication(packageName);
                        } catch (PackageManager.NameNotFoundException e) {
                            //continue
                        } catch (Exception e) {
                            Log.e(logTag, e.toString());
                        }
                    }
                }
            } catch (Exception e) {
                Log.e(logTag, e.toString());
            }
        }
    }
    private native String getAppBlockerSettings();

    /*--------------------------------------------------------
    * function:		stopReceiver
    * purpose:		receives the close tunnel and protect socket broadcasts
    *-------------------------------------------------------*/
    private BroadcastReceiver stopReceiver = new VpnServiceReceiver(this);

}
