/*
 * Android service that keeps system network requests open for Wi-Fi, Ethernet and Bluetooth, plus
 * cellular on demand, and mirrors the networks those requests deliver into a static list handed to
 * VPNService as underlying networks. An "enable" start command registers the three fixed
 * transports and cellular, and any other action drops cellular. Each TransportNetworkCallback
 * tracks its current Network and updates the shared list. On the executor it also reads the
 * interface name and sends "report_network_handle" messages to the engine client, with handle "0"
 * marking a loss. Wi-Fi capability changes report low-signal transitions, and a forced or accepted
 * stop sets stopping, drops every request and stops the service.
 */
package com.zaldera.speedifysdk;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Build;
import android.os.IBinder;
import android.util.LongSparseArray;
import android.util.SparseArray;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;

import org.json.JSONObject;

import unnamed.ClassLogger;
import unnamed.ConcurrencyUtils;
import unnamed.EngineRegistry;
import unnamed.ZalderaClientBase;

/**
 * Started-only service whose state is filled in onCreate and released in onDestroy.
 * networkCallbacks decides which transports are requested, and underlyingNetworks records which
 * delivered networks are passed to the VPN.
 */
public class MobileController extends Service {
    private static final ClassLogger logger = new ClassLogger(MobileController.class);
    /**
     * Set true in stopOnClose before the requests are removed, so callbacks that arrive during
     * teardown skip their updates and reports. It is reset only by onCreate.
     */
    private Boolean stopping;
    private Boolean stopRequested;
    // 1 = good Wi-Fi signal, 0 = low signal, -1 = not yet known
    private int lastWifiSignal;
    /**
     * Network handle to interface name. Written in onAvailable's executor task, then read and
     * removed in onLost, so a loss is reported only for networks whose link properties were read.
     */
    private LongSparseArray<String> networkInterfaces;
    /**
     * Keyed by NetworkCapabilities transport constant, holding at most one callback per transport.
     * The presence of the TRANSPORT_CELLULAR key is the sole test enableCellular and
     * disableCellular use for whether cellular is on.
     */
    private SparseArray<TransportNetworkCallback> networkCallbacks;
    /**
     * Static, so the list outlives any single service instance and is shared with VPNService.
     * The network callbacks' and the executor's threads change and read it under its own lock.
     */
    private static ArrayList underlyingNetworks = new ArrayList();

    /**
     * Cellular is deliberately not included here; it is requested separately through
     * enableCellular.
     */
    private void registerTransportCallbacks() {
        requestNetworkCallback(NetworkCapabilities.TRANSPORT_WIFI, "Wi-Fi");
        requestNetworkCallback(NetworkCapabilities.TRANSPORT_ETHERNET, "Ethernet");
        requestNetworkCallback(NetworkCapabilities.TRANSPORT_BLUETOOTH, "Bluetooth");
    }

    /**
     * Registration runs on the executor, so the map entry appears only after this method returns.
     * requestNetwork asks the system to satisfy the request rather than just listen, which can
     * keep that transport up alongside the default network.
     */
    private void requestNetworkCallback(final int transportType, final String transport) {
        ConcurrencyUtils.postToExecutor(new Runnable() {
            public void run() {
                // "connectivity" is the value of Context.CONNECTIVITY_SERVICE.
                ConnectivityManager connectivityManager = (ConnectivityManager)MobileController.this.getApplicationContext().getSystemService("connectivity");
                if(connectivityManager == null) {
                    MobileController.logger.error("ConnectivityManager is null, cannot register callback for transport type " + transportType);
                } else {
                    // Dropping any earlier callback for the same transport makes a repeated
                    // request replace it instead of stacking a second one. It also removes that
                    // callback's network from the underlying list.
                    MobileController.this.removeCallbackForTransport(transportType);
                    MobileController.logger.info("Requesting callback for transport type " + transportType);
                    NetworkRequest.Builder builder = new NetworkRequest.Builder();
                    builder.addTransportType(transportType);
                    // Only networks that claim internet access satisfy the request.
                    builder.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
                    NetworkRequest request = builder.build();
                    MobileController.TransportNetworkCallback callback = MobileController.this.new TransportNetworkCallback(transport);

                    try {
                        connectivityManager.requestNetwork(request, callback);
                        // Stored only after requestNetwork returns normally; on an exception the
                        // transport stays absent and can be requested again.
                        MobileController.this.networkCallbacks.put(transportType, callback);
                    } catch (Exception e) {
                        MobileController.logger.error("Unknown Exception", e);
                    }

                }
            }
        });
    }

    /**
     * Returns the live shared list, not a copy, which is the same object the add, remove and
     * update methods lock on.
     */
    public static ArrayList getUnderlyingNetworks() {
        return underlyingNetworks;
    }

    private void removeAllNetworkRequests() {
        logger.info("Removing all network requests");

        // Keys are read by index over the unchanged map and cleared only after the loop. Removing
        // entries inside the loop would shift the indices and skip callbacks.
        for(int i = 0; i < this.networkCallbacks.size(); ++i) {
            int transportType = this.networkCallbacks.keyAt(i);
            this.unregisterCallback(this.networkCallbacks.get(transportType));
        }

        this.networkCallbacks.clear();
    }

    /**
     * indexOfKey is negative when the transport has no callback, making this a no-op for
     * transports never requested.
     */
    private void removeCallbackForTransport(int transportType) {
        if(this.networkCallbacks.indexOfKey(transportType) > -1) {
            logger.info("Removing callback for transport " + transportType);
            this.unregisterCallback(this.networkCallbacks.get(transportType));
            this.networkCallbacks.remove(transportType);
        }

    }

    /**
     * Null callbacks are ignored. If ConnectivityManager is unavailable, neither the
     * unregistration nor the list removal happens.
     */
    private void unregisterCallback(MobileController.TransportNetworkCallback netCallback) {
        if(netCallback != null) {
            ConnectivityManager connectivityManager = (ConnectivityManager)this.getApplicationContext().getSystemService("connectivity");
            if(connectivityManager == null) {
                logger.error("ConnectivityManager is null, cannot unregister network callback");
            } else {
                try {
                    // An IllegalArgumentException here, thrown for a callback the system does not
                    // hold, is swallowed silently; only other exceptions are logged.
                    connectivityManager.unregisterNetworkCallback(netCallback);
                } catch (IllegalArgumentException e) {
                } catch (Exception e) {
                    logger.error("Exception unregistering netCallback", e);
                }

                // Runs whether or not unregistration threw, so the callback's last network always
                // leaves the VPN list once a ConnectivityManager was found.
                this.removeUnderlyingNetwork(netCallback.currentNetwork);
            }
        }
    }

    /**
     * Not a bound service; it is driven only through onStartCommand.
     */
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void disableCellular() {
        logger.info("Mobile controller disable cell request");
        // A cellular entry means cellular is currently requested.
        if(this.networkCallbacks.indexOfKey(NetworkCapabilities.TRANSPORT_CELLULAR) < 0) {
            logger.info("Cellular not enabled");
        } else {
            logger.info("Disabling mobile network request");
            // Unregistering also removes the cellular network from the underlying list via
            // unregisterCallback.
            this.removeCallbackForTransport(NetworkCapabilities.TRANSPORT_CELLULAR);

            try {
                ZalderaClientBase client = EngineRegistry.getClient(null);
                if(client != null) {
                    JSONObject mobileLostEvent = new JSONObject();
                    // Handle "0" with an empty interface name is the same shape onLost uses to
                    // tell the engine a network is gone; nothing is sent when getClient returns
                    // null.
                    mobileLostEvent.put("handle", "0");
                    mobileLostEvent.put("ifname", "");
                    mobileLostEvent.put("type", "Cellular");
                    client.sendMessage(mobileLostEvent, "report_network_handle");
                }
            } catch (Exception e) {
                logger.error("failed to send mobile lost message", e);
            }

        }
    }

    /**
     * Does nothing when a cellular callback is already stored. Otherwise the request is made
     * asynchronously with type name "Cellular", which later appears in reports.
     */
    public void enableCellular() {
        logger.info("Mobile controller enable cell request");
        if(this.networkCallbacks.indexOfKey(NetworkCapabilities.TRANSPORT_CELLULAR) > -1) {
            logger.info("Mobile network already enabled");
        } else {
            logger.info("Enabling mobile network");
            this.requestNetworkCallback(NetworkCapabilities.TRANSPORT_CELLULAR, "Cellular");
        }
    }

    /**
     * Null networks are ignored and duplicates are not added, but the full list is pushed to
     * VPNService after every non-null call, even when it did not change.
     */
    void addUnderlyingNetwork(Network network) {
        if(network != null) {
            try {
                synchronized (underlyingNetworks) {
                    if(!underlyingNetworks.contains(network)) {
                        underlyingNetworks.add(network);
                    }
                }
            } catch (Exception e) {
                logger.error("failed adding network to underlying networks", e);
            }

            this.updateVpnNetworks();
        }

    }

    /**
     * Because the argument is a Network, ArrayList.remove(Object) is chosen, not the index
     * overload.
     */
    void removeUnderlyingNetwork(Network network) {
        if(network != null) {
            try {
                synchronized (underlyingNetworks) {
                    if(underlyingNetworks.contains(network)) {
                        underlyingNetworks.remove(network);
                    }
                }
            } catch (Exception e) {
                logger.error("failed removing network from underlying networks", e);
            }

            this.updateVpnNetworks();
        }

    }

    /**
     * The lock is held during the VPNService call so no callback thread can modify the list while
     * it is being handed over.
     */
    void updateVpnNetworks() {
        synchronized (underlyingNetworks) {
            VPNService.setUnderlyingNetworks(underlyingNetworks);
        }
    }

    public void onCreate() {
        logger.info("Creating mobile controller");
        this.stopping = this.stopRequested = Boolean.valueOf(false);
        // Starting at -1 ensures the first Wi-Fi reading differs from the stored value and is
        // always reported. For example, a first reading of -60 becomes 1 and sends low_signal
        // "false".
        this.lastWifiSignal = -1;
        this.networkInterfaces = new LongSparseArray<>();
        this.networkCallbacks = new SparseArray<>();
        IntentFilter intentFilter = new IntentFilter();
        // The receiver's action is the app's package name plus ".onNotificationExitAction", so
        // each app build listens for its own exit action.
        intentFilter.addAction(this.getApplicationContext().getPackageName() + ".onNotificationExitAction");
        // Only broadcasts from this app reach the receiver.
        ContextCompat.registerReceiver(this, this.stopReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

    }

    /**
     * Undoes onCreate: every network request is released and the receiver registered there is
     * unregistered.
     */
    public void onDestroy() {
        logger.info("MobileController onDestroy");
        this.removeAllNetworkRequests();
        this.unregisterReceiver(this.stopReceiver);
    }

    public int onStartCommand(Intent intent, int flags, int startId) {
        if(intent != null) {
            String action = intent.getAction();
            // Only the exact action "enable" turns networks on; an intent with no action or any
            // other action falls to disableCellular.
            if(action != null && action.equals("enable")) {
                // Wi-Fi, Ethernet and Bluetooth are requested only when nothing is registered yet.
                // Registration runs later on the executor, so the map may still be empty just after
                // this call.
                if(this.networkCallbacks.size() == 0) {
                    this.registerTransportCallbacks();
                }

                this.enableCellular();
            } else {
                this.disableCellular();
            }
        } else {
            logger.error("MobileController received null Intent in onStartCommand");
        }

        // The system may restart the service with a null Intent, handled above.
        return START_STICKY;
    }

    /**
     * Passes the root intent unforced, so the service stops only if StopIntentChecker accepts that
     * intent.
     */
    public void onTaskRemoved(Intent rootIntent) {
        this.stopOnClose(rootIntent, false);
    }

    /**
     * Runs on the executor. Unless forced, it stops only for intents StopIntentChecker accepts,
     * dropping all network requests before stopSelf.
     */
    public void stopOnClose(final Intent intent, final boolean force) {
        ConcurrencyUtils.postToExecutor(new Runnable() {
            public void run() {
                if(force || StopIntentChecker.isStopIntent(intent)) {
                    // Set before removal so callbacks fired while unregistering do not add
                    // networks back or report them.
                    MobileController.this.stopping = Boolean.valueOf(true);
                    logger.info("Task Closed, Stopping MobileController");
                    removeAllNetworkRequests();
                    stopSelf();
                }

            }
        });
    }

    /**
     * The notification exit broadcast forces a stop without checking the intent.
     */
    private BroadcastReceiver stopReceiver = new IntentReceiver() {
        @Override
        public void onIntentReceived(Context context, Intent intent) {
            MobileController.this.stopOnClose(intent, true);
        }
    };

    /**
     * One instance per requested transport. transportName becomes the "type" field of reports, and
     * currentNetwork holds the latest available network so a replacement or unregistration can
     * remove it from the shared list.
     */
    private class TransportNetworkCallback extends ConnectivityManager.NetworkCallback {
        private String transportName;
        public Network currentNetwork;

        public TransportNetworkCallback(String name) {
            this.transportName = name;
        }

        private void reportWifiLowSignal(Boolean lowSignal) {
            try {
                ZalderaClientBase client = EngineRegistry.getClient(null);
                if(client != null) {
                    JSONObject wifiLowSignalEvent = new JSONObject();
                    // The flag is sent as the string "true" or "false", not as a JSON boolean.
                    wifiLowSignalEvent.put("low_signal", String.valueOf(lowSignal));
                    client.sendMessage(wifiLowSignalEvent, "wifi_low_signal");
                }
            } catch (Exception e) {
                logger.error("Error signaling wifi low signal", e);
            }

        }

        public void onAvailable(final Network network) {
            if(!MobileController.this.stopping.booleanValue()) {
                logger.info("Network available: network handle = " + network.toString() + ": " + network.toString());
                // Removing the previous network first keeps at most one entry per callback in the
                // list when the system switches this request to a new network.
                MobileController.this.removeUnderlyingNetwork(this.currentNetwork);
                this.currentNetwork = network;
                MobileController.this.addUnderlyingNetwork(network);
                ConcurrencyUtils.postToExecutor(new Runnable() {
                    public void run() {
                        // Link properties are read on the executor rather than on the callback
                        // thread.
                        long networkHandle = network.getNetworkHandle();
                        ConnectivityManager connectivityManager = (ConnectivityManager)MobileController.this.getApplicationContext().getSystemService("connectivity");
                        if(connectivityManager == null) {
                            MobileController.logger.error("Not able to get ConnectivityManager");
                        } else {
                            LinkProperties props = connectivityManager.getLinkProperties(network);
                            if(props == null) {
                                MobileController.logger.error("Not able to get link properties for network " + networkHandle);
                            } else {
                                MobileController.logger.info("Network " + props.getInterfaceName() + ": " + props.toString());
                                // Recording the interface name here is what lets onLost later
                                // report which interface went away.
                                MobileController.this.networkInterfaces.put(networkHandle, props.getInterfaceName());

                                try {
                                    ZalderaClientBase client = EngineRegistry.getClient(null);
                                    if(client != null) {
                                        JSONObject event = new JSONObject();
                                        // The handle is sent as a decimal string of
                                        // getNetworkHandle(), whereas losses send "0".
                                        event.put("handle", String.valueOf(networkHandle));
                                        event.put("ifname", props.getInterfaceName());
                                        event.put("type", TransportNetworkCallback.this.transportName);
                                        client.sendMessage(event, "report_network_handle");
                                    }
                                } catch (Exception e) {
                                    logger.error("failed to report modile handle", e);
                                }

                            }
                        }
                    }
                });
            }
        }

        /**
         * Removal from the VPN list happens at once on the callback thread, while the engine
         * report is deferred to the executor.
         */
        public void onLost(final Network network) {
            if(!MobileController.this.stopping.booleanValue()) {
                MobileController.logger.info("onLost: " + network.toString());
                MobileController.this.removeUnderlyingNetwork(network);
                ConcurrencyUtils.postToExecutor(new Runnable() {
                    public void run() {
                        long networkHandle = network.getNetworkHandle();
                        // Reading then removing the entry means a repeated onLost for the same
                        // network finds null and sends no second report.
                        String iname = MobileController.this.networkInterfaces.get(networkHandle);
                        MobileController.this.networkInterfaces.remove(networkHandle);
                        if(iname != null) {
                            try {
                                ZalderaClientBase client = EngineRegistry.getClient(null);
                                if(client != null) {
                                    JSONObject event = new JSONObject();
                                    event.put("handle", "0");
                                    event.put("ifname", iname);
                                    event.put("type", TransportNetworkCallback.this.transportName);
                                    client.sendMessage(event, "report_network_handle");
                                }
                            } catch (Exception e) {
                                MobileController.logger.error("failed to send mobile lost message", e);
                            }
                        }

                    }
                });
            }
        }

        /**
         * Unlike the other callbacks this does not check stopping. It only removes the last
         * available network, if any, from the list.
         */
        public void onUnavailable() {
            if(this.currentNetwork != null) {
                MobileController.logger.info("onUnavailable: " + this.currentNetwork.toString());
                MobileController.this.removeUnderlyingNetwork(this.currentNetwork);
            }
        }

        /**
         * Only logs; the network stays in the underlying list until onLost.
         */
        public void onLosing(final Network network, int maxMsToLive) {
            if(!MobileController.this.stopping.booleanValue()) {
                MobileController.logger.info("onLosing: " + network.toString() + ", " + maxMsToLive);
            }
        }

        public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
            if(!MobileController.this.stopping.booleanValue()) {
                logger.info("Network capabilities changed: " + network.toString() + ", " + networkCapabilities.toString());
                // getSignalStrength exists only from Android Q, so older releases never send Wi-Fi
                // signal reports.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    if(networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                        int previousSignalStatus = MobileController.this.lastWifiSignal;
                        // Readings strictly above -67 count as good. For example, -67 or -70 both
                        // set 0, and a later -60 sets 1.
                        if(networkCapabilities.getSignalStrength() > -67) {
                            MobileController.this.lastWifiSignal = 1;
                        } else {
                            MobileController.this.lastWifiSignal = 0;
                        }

                        MobileController.logger.info("Wi-Fi network, signal strength = " + networkCapabilities.getSignalStrength());
                        // Reports only transitions, so repeated readings on the same side of the
                        // threshold send nothing. For example, going from 1 to 0 sends low_signal
                        // "true".
                        if(previousSignalStatus != MobileController.this.lastWifiSignal) {
                            this.reportWifiLowSignal(Boolean.valueOf(MobileController.this.lastWifiSignal != 1));
                        }
                    }

                }
            }
        }

        /**
         * Only logs; interface names are recorded once in onAvailable and are not refreshed here.
         */
        public void onLinkPropertiesChanged(Network network, LinkProperties linkProperties) {
            if(!MobileController.this.stopping.booleanValue()) {
                logger.info("onLinkPropertiesChanged: " + network.toString() + ", " + linkProperties.toString());
            }
        }
    }
}
