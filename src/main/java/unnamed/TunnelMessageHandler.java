/*
 * Reacts to raw messages from the native SDK: opening or closing the VPN tunnel, switching the
 * mobile network controller on or off, and protecting sockets. subscribeToRawMessages registers
 * five message types, and handleRawMessage branches on the type, reading its settings from the
 * JSON object. A tunnel request checks the shared client's active flag, asks Android whether VPN
 * permission is needed, and then either starts the VPN service at once or opens a permission
 * dialog carrying the same settings. Once destroy has been called, the mobile enable and disable
 * branches stop sending their broadcasts.
 */
package unnamed;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.VpnService;
import android.os.Build;

import com.zaldera.speedifyandroid.R;
import com.zaldera.speedifysdk.NativeCalls;
import com.zaldera.speedifysdk.VPNPermissionDialog;
import com.zaldera.speedifysdk.VPNService;

import org.json.JSONArray;
import org.json.JSONObject;

public final class TunnelMessageHandler implements MessageHandler {

  /**
   * Holds the application context, so the handler does not keep a shorter-lived context such as an
   * activity alive.
   */
  public final Context context;
  /**
   * Set by destroy and read only by the mobile enable and disable branches.
   */
  public boolean destroyed;

  public static final ClassLogger log = new ClassLogger(TunnelMessageHandler.class);

  public TunnelMessageHandler(Context context) {
    this.context = context.getApplicationContext();
  }

  @Override
  public final void subscribeToRawMessages() {
    // Each type subscribed here matches one case in handleRawMessage.
    NativeCalls.subscribeRawMessage("");
    NativeCalls.subscribeRawMessage("enable_mobile");
    NativeCalls.subscribeRawMessage("disable_mobile");
    NativeCalls.subscribeRawMessage("tun_closed");
    NativeCalls.subscribeRawMessage("protect_socket");
  }

  /**
   * Handler for messages about creating and destroying the tun file for android
   */
  @Override
  public final void handleRawMessage(String type, JSONObject obj, JSONArray array){
    Context context = this.context;
    switch (type) {
        // The empty type carries the tunnel settings.
        case "": {
          log.debug("Processing Tun Fd Msg");
          String[] excludeAddrs = new String[0];
          String[] dnsAddrs = new String[0];
          // A missing array leaves the empty array in place; missing fields take their defaults,
          // such as an empty ipv4 and a subnet of 24.
          JSONArray excludeJsonArray = obj.optJSONArray("excludeAddr");
          JSONArray dnsJsonArray = obj.optJSONArray("dnsAddrs");
          String ipv4 = obj.optString("ipv4", "");
          String ipv6 = obj.optString("ipv6");
          int ipv4_subnet = obj.optInt("ipv4_subnet", 24);
          int mtu = obj.optInt("", 14800);
          boolean includeSysDns = obj.optBoolean("includeSysDns", false);

          if(excludeJsonArray != null) {
            excludeAddrs = new String[excludeJsonArray.length()];
            for(int i=0; i < excludeAddrs.length; i++) {
              String s = excludeJsonArray.optString(i);
              excludeAddrs[i] = s;
            }
          }

          if(dnsJsonArray != null) {
            dnsAddrs = new String[dnsJsonArray.length()];
            for(int i=0; i < dnsAddrs.length; i++) {
              String s = dnsJsonArray.optString(i);
              dnsAddrs[i] = s;
            }
          }

          // Makes sure ipv4 is never null when it is passed on.
          if(ipv4 == null || "".equals(ipv4)) {
            ipv4 = "";
          }

          log.debug("Spawning VPN Service!");
          ZalderaClientBase client = EngineRegistry.getClient(null);
          // With no client, or with a client that is already active, the request falls through to
          // the "ignoring" log line below.
          if(client != null) {
            boolean starting;
            synchronized (client.stateLock) {
              starting = client.active;
            }
            if(!starting) {
              // The active flag is read again under the lock, since it may have changed since the
              // check above; if it is now set, prepareIntent stays null and the code goes on as if
              // permission were granted.
              ZalderaClientBase prepareClient = EngineRegistry.getClient(null);
              Intent prepareIntent;
              checkPermission: {
                if(prepareClient != null) {
                  boolean alreadyStarting;
                  synchronized (prepareClient.stateLock) {
                    alreadyStarting = prepareClient.active;
                  }
                  if(alreadyStarting) {
                    VPNPermissionDialog.logger.debug("Already starting VPN, ignoring prepare VPN request");
                    prepareIntent = null;
                    break checkPermission;
                  }
                }
                try {
                  VPNPermissionDialog.logger.debug("Preparing VPN Service");
                  // Clears any earlier VPN-revoked notification before permission is checked.
                  MessageBuilder.cancelNotification(R.integer.VPN_REVOKED_NOTIFICATION_ID, context, "zaldera_vpn_revoked");
                  // VpnService.prepare returns null when the app already holds VPN permission, and
                  // otherwise returns the intent that asks the user for it.
                  prepareIntent = VpnService.prepare(context);
                } catch (Exception e) {
                  VPNPermissionDialog.logger.error("Exception starting VPN", e);
                  // On failure the start failure is broadcast and prepareIntent stays null, so the
                  // code below still calls startVpnService.
                  BroadcastUtil.handleStartFailure(context);
                  prepareIntent = null;
                }
              }
              if(prepareIntent == null) {
                VPNPermissionDialog.logger.debug("permission already granted, proceeding...");
                BroadcastUtil.startVpnService(context, ipv4, ipv4_subnet, ipv6, excludeAddrs, mtu, dnsAddrs, includeSysDns);
                return;
              }
              VPNPermissionDialog.logger.debug("permission required, prompting...");
              // The dialog receives the settings under the same keys they were read from in the
              // message.
              Intent dialogIntent = new Intent(context, VPNPermissionDialog.class);
              dialogIntent.putExtra("excludeAddr", excludeAddrs);
              dialogIntent.putExtra("ipv4", ipv4);
              dialogIntent.putExtra("ipv4_subnet", ipv4_subnet);
              dialogIntent.putExtra("ipv6", ipv6);
              dialogIntent.putExtra("", mtu);
              dialogIntent.putExtra("dnsAddrs", dnsAddrs);
              dialogIntent.putExtra("includeSysDns", includeSysDns);
              // Needed to start an activity from a context that is not an activity.
              dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
              try {
                // On Android 10 and later, a notification that opens the same dialog when tapped
                // is posted as well, since activity starts from the background may be blocked
                // there.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                  ZalderaClientBase notifyClient = EngineRegistry.getClient(null);
                  if(notifyClient != null) {
                    PendingIntent activity = PendingIntent.getActivity(context, 0, dialogIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                    NotificationBuilder spec = new NotificationBuilder(notifyClient.appName + " Permissions",
                        context.getString(R.string.ZALDERA_Q_VPN_BACKGROUND_TITLE));
                    spec.channelId = "zaldera_vpn_permission";
                    spec.notificationId = R.integer.VPN_PERMISSION_NOTIFICATION_ID;
                    spec.bigText = context.getString(R.string.ZALDERA_Q_VPN_BACKGROUND_TEXT);
                    spec.contentIntent = activity;
                    MessageBuilder.show(context, true, spec);
                  }
                  VPNPermissionDialog.logger.debug("showed vpn permission notification");
                }
                context.startActivity(dialogIntent);
                return;
              } catch (Exception e) {
                VPNPermissionDialog.logger.error("failed to start our VPNPermissionDialog", e);
                ZalderaClientBase failedClient = EngineRegistry.getClient(null);
                if(failedClient != null) {
                  // If the dialog cannot be started, the client's active flag is cleared.
                  failedClient.setActive(false);
                }
                return;
              }
            }
          }
          log.debug("Ignoring open tunnel request because VPN is already starting");
        }
        break;

        case "enable_mobile": {
          log.debug("Processing Mobile Enable");
          log.debug("Mobile Enable");
          ZalderaClientBase client = EngineRegistry.getClient(null);
          if(client != null) {
            boolean starting;
            synchronized (client.stateLock) {
              starting = client.active;
            }
            // The enable broadcast is sent only when the client is not active and the handler has
            // not been destroyed.
            if(!starting) {
              if(!destroyed) {
                BroadcastUtil.send(context, new Intent("mobile-controller-enable"));
              } else {
                log.debug("not starting service as we are destroyed");
              }
              return;
            }
          }
          log.debug("Ignoring enable mobile request because VPN is starting");
        }
        break;
        case "disable_mobile": {
          log.debug("Processing Mobile Disable");
          log.debug("Mobile Disable");
          ZalderaClientBase client = EngineRegistry.getClient(null);
          if(client != null) {
            boolean starting;
            synchronized (client.stateLock) {
              starting = client.active;
            }
            // The disable broadcast follows the same rule: client not active and handler not
            // destroyed.
            if(!starting) {
              log.debug("Disabling mobile controller");
              new Intent(context, MobileController.class).setAction("disable");
              if(!destroyed) {
                BroadcastUtil.send(context, new Intent("mobile-controller-disable"));
              } else {
                log.debug("not stopping service as we are destroyed");
              }
              return;
            }
          }
          log.debug("Ignoring disable mobile request because VPN is starting");
        }

        break;
        case "protect_socket":
          log.debug("Processing protect socket message");
          // A message without an fd passes -1 on.
          VPNService.protectSocket(obj.optInt("fd", -1));
        break;
        case "tun_closed":
          log.debug("");
          // The tunnel closure goes out as a broadcast whose action string comes from resources.
          BroadcastUtil.send(context, new Intent(context.getString(R.string.BROADCAST_CLOSE_TUNNEL)));
        break;
      }
    }

  @Override
  public final void destroy() {
    // Only stops later mobile enable and disable broadcasts; other message types are still
    // handled.
    this.destroyed = true;
  }
}
