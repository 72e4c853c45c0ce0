/*
 * Watches connectivity by registering a dispatcher built from this monitor as a
 * ConnectivityManager network callback, once enableNetworkChangeMonitor is called. Static helpers
 * send a network handle report to the engine client as JSON, check whether any network has a VPN
 * transport, and handle the period after the VPN was interrupted. That handler reads the stored
 * interruption time and flag through EngineRegistry. It either asks the client to reconnect or
 * warns the user that another VPN took over, and then it signals a network change to the client.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;

import com.zaldera.speedifyandroid.R;

import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/** Monitors for network connectivity changes. */
public final class NetworkChangeMonitor {
	public static final ClassLogger LOG = new ClassLogger(NetworkChangeMonitor.class);

	public final Context context;
	public final HashMap interfaceNames;
	public final HashMap networkHandles;
	public final NetworkCallbackDispatcher callback;

	public NetworkChangeMonitor(Context context) {
		// The application context is kept, so the monitor holds no reference to a shorter-lived
		// context such as an activity.
		this.context = context.getApplicationContext();
		interfaceNames = new HashMap();
		networkHandles = new HashMap();
		callback = new NetworkCallbackDispatcher(1, this);
	}

	/**
	 * Reports this network to the service client
	 *
	 * @param handle      Network handle
	 * @param interfaceName Name of the interface
	 * @param type          Transport type
	 */
	public static void reportNetworkHandle(String handle, String interfaceName, String type) {
		final ClassLogger logger = LOG;
		try {
			// Without a client, nothing is sent and nothing is logged.
			ZalderaClientBase client = EngineRegistry.getClient(null);
			if (client != null) {
				JSONObject json = new JSONObject();
				json.put("handle", handle);
				json.put("ifname", interfaceName);
				json.put("type", type);
				logger.debug("Sending report_network_handle message with " + json);
				client.sendMessage(json, "report_network_handle");
			}
		} catch (Exception e) {
			logger.errorWithException("failed to send report network handle message", e);
		}
	}

	/**
	 * The first try block makes the decision. If more than 10 s have passed since the
	 * interruption, with no VPN active and the flag set, it reconnects. If 10 s or less have
	 * passed, with another VPN active and the flag not yet set, it sets the flag, records an event
	 * and may notify. The network-change signal is sent afterwards in its own try block, so it
	 * still runs if the first block throws.
	 */
	public static void checkReconnectAfterRevoke(NetworkChangeMonitor monitor) {
		Context context = monitor.context;
		try {
			long interrupted = 0;
			String wasInterrupted = EngineRegistry.getSetting("vpn_interrupted_at").value;
			if (wasInterrupted != null) {
				try {
					Number number = Long.valueOf(wasInterrupted);
					interrupted = number.longValue();
				} catch (ClassCastException e) {
					interrupted = Integer.valueOf(wasInterrupted).intValue();
				}
			}
			// A missing setting leaves interrupted at 0, which skips both branches.
			if (interrupted != 0) {
				boolean previouslyInterrupted = EngineRegistry.getBoolean("vpn_interrupted_by_vpn", false);
				long now = new Date().getTime();
				boolean active = hasActiveVpn(context);
				// Example: interrupted at t and now at t+15000 gives 15000, which exceeds 10000,
				// so the reconnect branch is taken. At t+4000 the notification branch is taken
				// instead.
				if (now - interrupted > 10000) {
					if (!active && previouslyInterrupted) {
						LOG.debug("no active vpn after we were revoked, reconnecting...");
						final ZalderaClientBase client = EngineRegistry.getClient(null);
						if (client != null) {
							client.connectAuto(6);
						}
					}
				} else {
					if (active && !previouslyInterrupted) {
						// The flag is set before notifying, so a later call within the window
						// fails the !previouslyInterrupted test and does not notify again.
						EngineRegistry.putValue(true, "vpn_interrupted_by_vpn");
						Utils.recordEvent(4);
						final ZalderaClientBase client = EngineRegistry.getClient(null);
						if (client != null) {
							AtomicBoolean shown = new AtomicBoolean(false);
							client.listenersB.enqueue(new RevokeCheck(shown, 0), true);
							// The notification is built only if the shown flag given to
							// RevokeCheck is still false when enqueue returns.
							if (!shown.get()) {
								NotificationBuilder builder = new NotificationBuilder(
										client.appName + " Alerts",
										context.getString(R.string.ZALDERA_ERROR_VPN_REVOKED_TITLE));
								builder.channelId = "zaldera_vpn_revoked";
								builder.notificationId = R.integer.VPN_REVOKED_NOTIFICATION_ID;
								builder.text = context.getString(R.string.ZALDERA_ERROR_VPN_REVOKED_TEXT);
								MessageBuilder.show(context, false, builder);
							}
						}
					}
				}
			}
		} catch (Exception e) {
			LOG.errorWithException("Error checking on reconnect after revoke", e);
		}
		// signal the network change to the client as well
		try {
			final ZalderaClientBase client = EngineRegistry.getClient(null);
			if (client != null) {
				client.sendMessage(null, "signal_network_change");
			}
		} catch (Exception e) {
			LOG.errorWithException("Error signaling network change", e);
		}
	}

	/**
	 * Checks mConnectivityManager for any active networks with type of TRANSPORT_VPN
	 *
	 * @return true if there is an active network with type of TRANSPORT_VPN
	 */
	public static boolean hasActiveVpn(Context context) {
		ConnectivityManager mConnectivityManager;
		mConnectivityManager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		try {
			Network[] networks = mConnectivityManager.getAllNetworks();
			for (Network network : networks) {
				// A failure on one network is logged and the loop moves on to the remaining
				// networks.
				try {
					NetworkCapabilities caps = mConnectivityManager.getNetworkCapabilities(network);
					if (caps == null)
						continue;
					// Null capabilities are skipped.
					if (caps.hasTransport(NetworkCapabilities.TRANSPORT_VPN))
						return true;
				} catch (Exception e) {
					LOG.errorWithException("Error checking for active VPN", e);
				}
			}
		} catch (SecurityException e) {
			LOG.warn("hasActiveVpn: Missing permissions to get network information.");
		}
		return false;
	}

	public void enableNetworkChangeMonitor() {
		final ClassLogger logger = LOG;
		logger.debug("Enabling network change monitor");
		try {
			// The request is built with no added capabilities or transports.
			final NetworkRequest request =
					new NetworkRequest.Builder()
							.build();
			final ConnectivityManager connectivityManager =
					(ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			connectivityManager.registerNetworkCallback(request, callback);
		} catch (Exception e) {
			// A failed registration is logged, and the callback then stays unregistered.
			logger.errorWithException("Failed to enable network change monitor", e);
		}
	}
}
