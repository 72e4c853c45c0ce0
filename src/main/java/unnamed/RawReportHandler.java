/*
 * Receives named JSON reports from the native layer, turns each into a typed event and queues it
 * on the listener queue of the client held by EngineRegistry. subscribeToRawMessages registers the
 * report names with NativeCalls, and handleRawMessage then routes each arriving name through a
 * string switch to parsing code, either inline or in the static report helpers, which mostly
 * delegate to ResponseParser. Most branches share one shape: parse the payload, look up the client
 * with getClient(null), enqueue on listenersA only if a client exists, and log rather than rethrow
 * when parsing fails. A report that arrives while no client is registered is parsed and then
 * dropped.
 */
package unnamed;

import com.zaldera.speedifysdk.NativeCalls;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has no instance state: every handler reads only its arguments and the registry, so one instance
 * can serve any number of messages.
 */
public final class RawReportHandler implements MessageHandler {
  /**
   * Shared by all handlers to log per-message failures, which are swallowed so that one bad
   * payload never escapes to the native caller.
   */
  public static final ClassLogger logger;

  static {
    logger = new ClassLogger(RawReportHandler.class);
  }

  /**
   * Parses the log settings payload and queues it as a NewPeer tagged 11; a parse exception is
   * caught here, so nothing is queued and the caller sees no error.
   */
  public static void reportLogSettings(final JSONObject obj) {
    try {
      final NetworkSettings evt = ResponseParser.parseDaemonLogSettings(obj);
      // The client is looked up after parsing, so a payload that fails to parse is rejected even
      // when no client is registered.
      final ZalderaClientBase instance = EngineRegistry.getClient(null);
      if (instance != null)
        instance.listenersA.enqueue(new NewPeer(11, evt), false);
    } catch (Exception e) {
      logger.errorWithException("failed in cb_report_disconnect_reason", e);
    }
  }

  /**
   * Parses local proxy settings and queues them as a NewPeer tagged 5; the NewPeer tags in this
   * class are all distinct, which is how consumers can tell the payload kinds apart.
   */
  public static void reportLocalProxySettings(final JSONObject obj) {
    try {
      final LocalProxySettings evt = ResponseParser.parseProxySettings(obj);
      final ZalderaClientBase instance = EngineRegistry.getClient(null);
      if (instance != null)
        instance.listenersA.enqueue(new NewPeer(5, evt), false);
    } catch (Exception e) {
      logger.errorWithException("failed in cb_report_localproxy_settings", e);
    }
  }

  /**
   * Builds one parsed group per element of the array and queues the whole list as a ListEvent
   * tagged 2, or queues nothing at all if any element fails.
   */
  public static void reportHistoricConnectionStats(final JSONArray obj) {
    try {
      final ArrayList<NetworkSettings> evt = new ArrayList<NetworkSettings>();
      // getClass() throws NullPointerException for a null array, which the catch turns into a log
      // entry, so a missing array yields no event.
      obj.getClass();
      final int length = obj.length();
      for (int i = 0; i < length; i++) {
        // getJSONObject throws for an element that is not an object, so an array such as [{...},
        // 3] aborts the loop and the partly built list is discarded.
        evt.add(ResponseParser.parseHistoricConnectionGroup(obj.getJSONObject(i)));
      }
      final ZalderaClientBase instance = EngineRegistry.getClient(null);
      if (instance != null) instance.listenersA.enqueue(new ListEvent(evt, 2), false);
    } catch (Exception e) {
      logger.errorWithException("Failed to process connections", e);
    }
  }

  /**
   * Queues the vendor user data string as a MultiHandler tagged 20; the string is null when the
   * key is absent or holds JSON null, because isNull is true in both cases.
   */
  public static void reportVendorUserData(final JSONObject obj) {
    try {
      String userData = null;
      final ZalderaClientBase instance = EngineRegistry.getClient(null);
      obj.getClass();
      // A present non-null value is read with optString, so a number such as 42 reaches listeners
      // as the string "42".
      if (!obj.isNull("vendorUserData")) userData = obj.optString("vendorUserData");
      if (instance != null)
        instance.listenersA.enqueue(new MultiHandler(20, userData), false);
    } catch (Exception e) {
      logger.errorWithException("failed in cb_report_vendor_user_data", e);
    }
  }

  /**
   * Queues a NetworkSettings built with 6 as a NewPeer tagged 15; a parsing failure in the inner
   * block is logged but still lets the event be queued.
   */
  public static void reportDirectorySettings(final JSONObject obj) {
    try {
      final NetworkSettings evt = new NetworkSettings(6);
      // The fields are read but their values are not kept
      try {
        // A null payload throws here and is caught by the inner handler, so even a null object
        // still produces the queued event below.
        obj.getClass();
        obj.optString("domain");
        obj.optBoolean("enableEsni");
        obj.optString("gatewayUri");
      } catch (Exception e) {
        ResponseParser.log.errorWithException("failed parsing directory settings", e);
      }
      final ZalderaClientBase instance = EngineRegistry.getClient(null);
      if (instance != null)
        instance.listenersA.enqueue(new NewPeer(15, evt), false);
    } catch (Exception e) {
      logger.errorWithException("Failed to process privacy settings", e);
    }
  }

  /**
   * Parses streaming settings and queues them as a NewPeer tagged 16, following the same parse,
   * look up and enqueue order as the other helpers.
   */
  public static void reportStreamingSettings(final JSONObject obj) {
    try {
      final NetworkSettings evt = ResponseParser.parseStreamingSettings(obj);
      final ZalderaClientBase instance = EngineRegistry.getClient(null);
      if (instance != null)
        instance.listenersA.enqueue(new NewPeer(16, evt), false);
    } catch (Exception e) {
      logger.errorWithException("failed in cb_report_streaming_settings", e);
    }
  }

  /**
   * There is nothing to release, since the handler keeps no resources or per-instance state.
   */
  @Override
  public final void destroy() {}

  @Override
  public final void handleRawMessage(final String messageType, final JSONObject object, final JSONArray array) {
    // A null name throws NullPointerException here, before the switch; unlike the per-branch
    // failures, this one is not caught in this method.
    messageType.getClass();
    final int hashCode = messageType.hashCode();
    // Each case value is compared against the String hash code, and the equals check inside
    // confirms the exact name because different strings can share a hash; a name in no bucket
    // falls through the switch and is ignored.
    switch (hashCode) {
      case -2083305612: {
        if (!messageType.equals("report_localproxy_settings")) {
          return;
        }
        reportLocalProxySettings(object);
        break;
      }
      case -1944912749: {
        if (!messageType.equals("report_historic_connection_stats")) {
          return;
        }
        reportHistoricConnectionStats(array);
        break;
      }
      case -1922965527: {
        if (!messageType.equals("report_log_settings")) {
          return;
        }
        reportLogSettings(object);
        break;
      }
      case -1639311712: {
        if (!messageType.equals("report_directory_settings")) {
          return;
        }
        reportDirectorySettings(object);
        break;
      }
      case -1578401717: {
        if (!messageType.equals("report_streaming_settings")) {
          return;
        }
        reportStreamingSettings(object);
        break;
      }
      case -1433361134: {
        if (!messageType.equals("report_vendor_user_data")) {
          return;
        }
        reportVendorUserData(object);
        break;
      }
      case -1425070749: {
        if (!messageType.equals("report_log_result")) {
          return;
        }
        // Maps the numeric type to a priority, then queues the message text, priority and ticket
        // id as a LogEvent; missing keys become 0 or empty strings through the opt getters rather
        // than failing.
        try {
          object.getClass();
          final int priority = ResponseParser.mapPriority(object.optInt("type"));
          final String message = object.optString("msg");
          final String ticketId = object.optString("ticket_id");
          final ZalderaClientBase instance = EngineRegistry.getClient(null);
          if (instance != null)
            instance.listenersA.enqueue(new LogEvent(message, priority, ticketId), false);
        } catch (Exception e) {
          logger.errorWithException("error handling report_log_result", e);
        }
        break;
      }
      case -1360438277: {
        if (!messageType.equals("report_dscp_settings")) {
          return;
        }
        try {
          // Parses DSCP settings and queues them as a NewPeer tagged 4.
          final DscpSettings evt = ResponseParser.parseDscpSettings(object);
          final ZalderaClientBase instance = EngineRegistry.getClient(null);
          if (instance != null)
            instance.listenersA.enqueue(new NewPeer(4, evt), false);
        } catch (Exception e) {
          logger.errorWithException("failed in cb_report_dscp_settings", e);
        }
        break;
      }
      case -1265361723: {
        if (!messageType.equals("report_speedtest_results")) {
          return;
        }
        try {
          // Collects one parsed result per array element into a ListEvent tagged 5.
          final ArrayList evt = new ArrayList();
          array.getClass();
          final int length = array.length();
          for (int i = 0; i < length; i++) {
            // optJSONObject yields null for an element that is not an object, and that null is
            // passed on to the parser rather than skipped here.
            evt.add(ResponseParser.parseSpeedTestResult(array.optJSONObject(i)));
          }
          final ZalderaClientBase instance = EngineRegistry.getClient(null);
          if (instance != null)
            instance.listenersA.enqueue(new ListEvent(evt, 5), false);
        } catch (Exception e) {
          logger.errorWithException("error in cb_report_speedtest_results", e);
        }
        break;
      }
      case -1130600196: {
        if (!messageType.equals("report_disconnect_reason")) {
          return;
        }
        try {
          // Parses the disconnect event and queues it as a NewPeer tagged 9.
          final NetworkSettings evt = ResponseParser.parseDisconnectEvent(object);
          final ZalderaClientBase instance = EngineRegistry.getClient(null);
          if (instance != null)
            instance.listenersA.enqueue(new NewPeer(9, evt), false);
        } catch (Exception e) {
          logger.errorWithException("failed in cb_report_disconnect_reason", e);
        }
        break;
      }
      case -1125729990: {
        if (!messageType.equals("report_non_vpn_apps")) {
          return;
        }
        try {
          object.getClass();
          // getJSONArray throws when non_vpn_apps is missing or not an array, so no event is
          // queued; an empty array still queues an empty list as a ListEvent tagged 4.
          final JSONArray jsonArray = object.getJSONArray("non_vpn_apps");
          final List<String> apps = new ArrayList<String>();
          final int length = jsonArray.length();
          for (int i = 0; i < length; i++) {
            // optString converts each element to text, so [1, "a"] becomes the list "1", "a".
            apps.add(jsonArray.optString(i));
          }
          final ZalderaClientBase instance = EngineRegistry.getClient(null);
          if (instance != null)
            instance.listenersA.enqueue(new ListEvent(apps, 4), false);
        } catch (Exception e) {
          logger.errorWithException("Failed to process report_non_vpn_apps", e);
        }
        break;
      }
      case -933697444: {
        if (!messageType.equals("report_new_adapter_detected")) {
          return;
        }
        try {
          object.getClass();
          // optString returns an empty string for a missing guid, and an empty guid ends the
          // branch without queueing anything or logging.
          final String guid = object.optString("guid");
          guid.getClass();
          if (guid.length() == 0 || guid.length() == 0)
            return;
          // getString throws when type is absent, so a report with a guid but no type is logged
          // and dropped.
          final int adapterType = ResponseParser.mapAdapterType(object.getString("type"));
          final ZalderaClientBase instance = EngineRegistry.getClient(null);
          if (instance != null)
            instance.listenersA.enqueue(new NotificationEvent(guid, adapterType), false);
        } catch (Exception e) {
          logger.errorWithException("Failed to process report_new_adapter_detected error", e);
        }
        break;
      }
      case -889045392: {
        if (!messageType.equals("report_vendor_remote_settings")) {
          return;
        }
        try {
          // The payload object is passed to VendorSettingsEvent as is, without parsing; the second
          // argument is 1 here and 0 for the local settings report, which keeps the two sources
          // apart.
          final ZalderaClientBase instance = EngineRegistry.getClient(null);
          if (instance != null)
            instance.listenersA.enqueue(new VendorSettingsEvent(object, 1), false);
        } catch (Exception e) {
          logger.errorWithException("failed in cb_report_vendor_remote_settings", e);
        }
        break;
      }
      case -766440627: {
        if (!messageType.equals("report_torrent_use")) {
          return;
        }
        try {
          object.getClass();
          // A missing forceDisconnect defaults to false; the value is queued as a MultiHandler
          // tagged 21.
          final boolean forceDisconnect = object.optBoolean("forceDisconnect", false);
          final ZalderaClientBase instance = EngineRegistry.getClient(null);
          if (instance != null)
            instance.listenersA.enqueue(new MultiHandler(21, forceDisconnect), false);
        } catch (Exception e) {
          logger.errorWithException("Failed to process report_torrent_use", e);
        }
        break;
      }
      case -644472192: {
        if (!messageType.equals("report_current_state")) {
          return;
        }
        try {
          object.getClass();
          // getInt throws JSONException when state is missing or not numeric, which the catch
          // logs.
          final int state = object.getInt("state");
          final ZalderaClientBase instance = EngineRegistry.getClient(null);
          if (instance != null)
            instance.listenersA.enqueue(new ContextAction(state, 1), false);
        } catch (JSONException ex) {
          logger.errorWithException("Exception in report_current_state handler", ex);
        }
        break;
      }
      case -456201673: {
        if (!messageType.equals("report_firewall_settings")) {
          return;
        }
        try {
          // Parses firewall settings and queues them as a NewPeer tagged 7.
          final NetworkSettings evt = ResponseParser.parseFirewallSettings(object);
          final ZalderaClientBase instance = EngineRegistry.getClient(null);
          if (instance != null)
            instance.listenersA.enqueue(new NewPeer(7, evt), false);
        } catch (Exception e) {
          logger.errorWithException("failed in cb_report_firewall_settings", e);
        }
        break;
      }
      case -419121369: {
        if (!messageType.equals("report_login_error")) {
          return;
        }
        try {
          // Login and connect errors share one shape, priority and message, and are queued as
          // MultiHandler events told apart only by the last argument, 18 here and 19 for connect
          // errors.
          object.getClass();
          final String message = object.optString("msg");
          final int priority = ResponseParser.mapPriority(object.optInt("type"));
          final ZalderaClientBase instance = EngineRegistry.getClient(null);
          if (instance != null)
            instance.listenersA.enqueue(new MultiHandler(priority, message, 18), false);
        } catch (Exception e) {
          logger.errorWithException("Failed to process login error", e);
        }
        break;
      }
      case -298835031: {
        if (!messageType.equals("report_connection_stats")) {
          return;
        }
        try {
          // Parses the current connection statistics and queues them as a NewPeer tagged 3; the
          // historic form of the same data arrives as an array and is handled by
          // reportHistoricConnectionStats.
          final NetworkSettings evt = ResponseParser.parseConnectionStatsGroup(object);
          final ZalderaClientBase instance = EngineRegistry.getClient(null);
          if (instance != null)
            instance.listenersA.enqueue(new NewPeer(3, evt), false);
        } catch (Exception e) {
          logger.errorWithException("Failed to process connections", e);
        }
        break;
      }
      case -164843145: {
        if (!messageType.equals("report_streaming_stats")) {
          return;
        }
        try {
          // Parses streaming statistics and queues them as a NewPeer tagged 6.
          final StreamingStats stats = ResponseParser.parseStreamingStats(object);
          final ZalderaClientBase instance = EngineRegistry.getClient(null);
          if (instance != null)
            instance.listenersA.enqueue(new NewPeer(6, stats), false);
        } catch (Exception e) {
          logger.errorWithException("failed in cb_report_streaming_stats", e);
        }
        break;
      }
      case 55165003: {
        if (!messageType.equals("report_network_overlimit")) {
          return;
        }
        try {
          object.getClass();
          final String guid = object.optString("guid");
          guid.getClass();
          // An empty or missing guid ends the branch without an event; a non-empty guid also needs
          // a type string and a usage object, or getString or getJSONObject throws and the report
          // is logged and dropped.
          if (guid.length() == 0)
            return;
          final int adapterType = ResponseParser.mapAdapterType(object.getString("type"));
          final UsageData dataUsage = ResponseParser.parseDataUsage(object.getJSONObject("usage"));
          final ZalderaClientBase instance = EngineRegistry.getClient(null);
          // This LogEvent constructor takes the guid, adapter type and usage, unlike the message,
          // priority and ticket id form used for report_log_result.
          if (instance != null)
            instance.listenersA.enqueue(new LogEvent(guid, adapterType, dataUsage), false);
        } catch (Exception e) {
          logger.errorWithException("Failed to process report_network_overlimit error", e);
        }
        break;
      }
      case 255906472: {
        if (!messageType.equals("report_connect_error")) {
          return;
        }
        try {
          object.getClass();
          final String message = object.optString("msg");
          // Same mapping as the login error branch; mapPriority receives 0 when type is absent.
          final int priority = ResponseParser.mapPriority(object.optInt("type"));
          final ZalderaClientBase instance = EngineRegistry.getClient(null);
          if (instance != null)
            instance.listenersA.enqueue(new MultiHandler(priority, message, 19), false);
        } catch (Exception e) {
          logger.errorWithException("Failed to process connect error", e);
        }
        break;
      }
      case 576545456: {
        if (!messageType.equals("report_networks")) {
          return;
        }
        try {
          // Parses every element of the array into adapter info and queues the list as a ListEvent
          // tagged 0.
          final ArrayList adapters = new ArrayList();
          array.getClass();
          final int length = array.length();
          for (int i = 0; i < length; i++) {
            final Object value = array.get(i);
            // The cast throws ClassCastException for an element that is not an object, and a JSON
            // null element throws NullPointerException at getClass(); either one discards the
            // whole list.
            value.getClass();
            adapters.add(ResponseParser.parseAdapterInfo((JSONObject) value));
          }
          final ZalderaClientBase instance = EngineRegistry.getClient(null);
          if (instance != null)
            instance.listenersA.enqueue(new ListEvent(adapters, 0), false);
        } catch (Exception e) {
          logger.errorWithException("Failed to process networks", e);
        }
        break;
      }
      case 776931556: {
        if (!messageType.equals("report_connected_server")) {
          return;
        }
        try {
          // Parses the single connected server and queues it as a NewPeer tagged 10;
          // report_directory uses the same parser for each element of its server list.
          final ServerInfo server = ResponseParser.parseServerInformation(object);
          final ZalderaClientBase instance = EngineRegistry.getClient(null);
          if (instance != null)
            instance.listenersA.enqueue(new NewPeer(10, server), false);
        } catch (Exception e) {
          logger.errorWithException("Exception in report_connected_server handler", e);
        }
        break;
      }
      case 866741260: {
        if (!messageType.equals("report_localproxy_domainwatchlist_hit")) {
          return;
        }
        try {
          object.getClass();
          // A missing title becomes an empty string, and the notification is still queued.
          final String title = object.optString("title");
          final ZalderaClientBase instance = EngineRegistry.getClient(null);
          if (instance != null)
            instance.listenersA.enqueue(new NotificationEvent(title, 2, (byte)0), false);
        } catch (Exception e) {
          logger.errorWithException("failed in cb_report_localproxy_domainwatchlist_hit", e);
        }
        break;
      }
      case 988907737: {
        if (!messageType.equals("report_connection_settings")) {
          return;
        }
        try {
          // Parses transport settings into a FlagHolder and queues it as a NewPeer tagged 14.
          final FlagHolder flags = ResponseParser.parseTransportSettings(object);
          final ZalderaClientBase instance = EngineRegistry.getClient(null);
          if (instance != null)
            instance.listenersA.enqueue(new NewPeer(14, flags), false);
        } catch (Exception e) {
          logger.errorWithException("Failed to process report_connection_settings error", e);
        }
        break;
      }
      case 1043717797: {
        if (!messageType.equals("report_privacy_settings")) {
          return;
        }
        try {
          // Parses privacy settings into a FlagHolder and queues them as a NewPeer tagged 12.
          final FlagHolder flags = ResponseParser.parsePrivacySettings(object);
          final ZalderaClientBase instance = EngineRegistry.getClient(null);
          if (instance != null)
            instance.listenersA.enqueue(new NewPeer(12, flags), false);
        } catch (Exception e) {
          logger.errorWithException("Failed to process privacy settings", e);
        }
        break;
      }
      case 1265098219: {
        if (!messageType.equals("report_session_stats")) {
          return;
        }
        try {
          // The queued event is a NetworkSettings built with 13 and sent as a NewPeer tagged 17,
          // whatever the per-key parsing produces.
          final NetworkSettings evt = new NetworkSettings(13);
          final List<NetworkSettings> list = new ArrayList<NetworkSettings>();
          object.getClass();
          // Each top-level key of the object is a session entry whose value must be an object, and
          // getJSONObject throws otherwise.
          final Iterator<String> keys = object.keys();
          while (keys.hasNext()) {
            final String next = keys.next();
            next.getClass();
            final NetworkSettings parseSessionStats = ResponseParser.parseSessionStats(object.getJSONObject(next));
            // Every key must parse as a long; a key such as "abc" throws NumberFormatException,
            // the catch logs it, and no event is queued for the whole report.
            Long.parseLong(next);
            list.add(parseSessionStats);
          }
          final ZalderaClientBase instance = EngineRegistry.getClient(null);
          if (instance != null)
            instance.listenersA.enqueue(new NewPeer(17, evt), false);
        } catch (Exception e) {
          logger.errorWithException("Failed to process session_stats", e);
        }
        break;
      }
      case 1276811370: {
        if (!messageType.equals("report_traffic_rules")) {
          return;
        }
        try {
          final ZalderaClientBase instance = EngineRegistry.getClient(null);
          // The raw array is queued unparsed as a NewPeer tagged 8, so a null array reaches
          // listeners as null.
          if (instance != null)
            instance.listenersA.enqueue(new NewPeer(8, array), false);
        } catch (Exception e) {
          logger.errorWithException("error handling report_traffic_rules", e);
        }
        break;
      }
      case 1288174740: {
        if (!messageType.equals("report_server_settings")) {
          return;
        }
        try {
          // Parses server settings and queues them as a NewPeer tagged 13.
          final NetworkSettings evt = ResponseParser.parseServerSettings(object);
          final ZalderaClientBase instance = EngineRegistry.getClient(null);
          if (instance != null)
            instance.listenersA.enqueue(new NewPeer(13, evt), false);
        } catch (Exception e) {
          logger.errorWithException("failed in cb_report_server_settings", e);
        }
        break;
      }
      case 1339476761: {
        if (!messageType.equals("report_captive_networks")) {
          return;
        }
        try {
          final ArrayList networks = new ArrayList();
          object.getClass();
          // optJSONArray returns null when networks is missing or not an array, and in that case
          // an empty list is still queued as a ListEvent tagged 3.
          final JSONArray networkArray = object.optJSONArray("networks");
          if (networkArray != null) {
            final int length = networkArray.length();
            for (int j = 0; j < length; ++j) {
              networks.add(networkArray.getString(j));
            }
          }
          final ZalderaClientBase instance = EngineRegistry.getClient(null);
          if (instance != null)
            instance.listenersA.enqueue(new ListEvent(networks, 3), false);
        } catch (Exception e) {
          logger.errorWithException("error handling report_captive_networks", e);
        }
        break;
      }
      case 1372427607: {
        if (!messageType.equals("report_settings_error")) {
          return;
        }
        try {
          object.getClass();
          // Missing setting or msg keys become empty strings, and a missing type reaches
          // mapPriority as 0.
          final String setting = object.optString("setting");
          final String message = object.optString("msg");
          final int type = object.optInt("type");
          final int priority = ResponseParser.mapPriority(type);
          final ZalderaClientBase instance = EngineRegistry.getClient(null);
          if (instance != null)
            instance.listenersA.enqueue(new NotificationEvent(setting, priority, message), false);
        } catch (Exception e) {
          logger.errorWithException("failed in cb_report_settings_error", e);
        }
        break;
      }
      case 1578548611: {
        if (!messageType.equals("report_vendor_local_settings")) {
          return;
        }
        try {
          final ZalderaClientBase instance = EngineRegistry.getClient(null);
          // The local vendor settings are queued unparsed with source flag 0; see the remote
          // settings branch, which uses 1.
          if (instance != null)
            instance.listenersA.enqueue(new VendorSettingsEvent(object, 0), false);
        } catch (Exception e) {
          logger.errorWithException("failed in cb_report_vendor_local_settings", e);
        }
        break;
      }
      case 1691057673: {
        if (!messageType.equals("report_accounting_data")) {
          return;
        }
        try {
          // The account data is parsed and queued before the isDev flag is read, so listeners
          // receive it even when reading isDev fails afterwards.
          final AccountingData account = ResponseParser.parseAccountInfo(object);
          final ZalderaClientBase instance = EngineRegistry.getClient(null);
          if (instance != null)
            instance.listenersA.enqueue(new NewPeer(2, account), false);
          // The isDev flag is stored only when the key is present, so a payload without it leaves
          // any earlier isDevUser value unchanged.
          if (object != null && object.has("isDev")) {
            final Object value = object.get("isDev");
            boolean isDev = false;
            // An Integer value counts as true when non-zero and a Boolean is used as is, while any
            // other type, such as the string "true", gives false; for example 1 gives true and 0
            // gives false.
            if (!(value instanceof Integer)) {
              if (value instanceof Boolean) isDev = (boolean)value;
            }
            else {
              isDev = !value.equals(0);
            }
            // Stores the flag in EngineRegistry under isDevUser; the return that follows ends the
            // method exactly as the break would.
            EngineRegistry.putValue(isDev, "isDevUser");
            return;
          }
        } catch (Exception e) {
          logger.errorWithException("Failed to process accounting", e);
        }
        break;
      }
      case 1962638626: {
        // A null array ends the branch before the try block, so a directory report with no array
        // is ignored silently rather than logged.
        if (!messageType.equals("report_directory") || array == null)
          return;
        try {
          final List<ServerInfo> servers = new ArrayList<ServerInfo>();
          final int length = array.length();
          for (int j = 0; j < length; ++j) {
            // getJSONObject throws for an element that is not an object, which drops the whole
            // server list; a successful parse must not be null, since getClass() would throw on
            // it.
            final ServerInfo serverInfo = ResponseParser.parseServerInformation(array.getJSONObject(j));
            serverInfo.getClass();
            servers.add(serverInfo);
          }
          final ZalderaClientBase instance = EngineRegistry.getClient(null);
          if (instance != null)
            instance.listenersA.enqueue(new ListEvent(servers, 1), false);
        } catch (Exception e) {
          logger.errorWithException("Failed to process directory", e);
        }
        break;
      }
      case 2030708665: {
        if (!messageType.equals("report_isp_actions")) {
          return;
        }
        try {
          object.getClass();
          final String guid = object.optString("guid");
          // An empty guid leaves the try block without queueing and without logging.
          if (guid != null && guid.length() != 0) {
            final JSONArray actionArray = object.optJSONArray("actions");
            NetworkSettings settings;
            JSONObject action;
            String id;
            final ArrayList<NetworkSettings> actions = new ArrayList<NetworkSettings>();
            if (actionArray != null) {
              int k = 0;
              final int length = actionArray.length();
              while (k < length) {
                // Entries that are not objects give null here and are skipped, so the action list
                // can be shorter than the array.
                action = actionArray.optJSONObject(k);
                if (action != null) {
                  settings = new NetworkSettings(10);
                  id = action.optString("id");
                  if (id != null) {
                    // Only an object with a non-empty id adds an entry; for example [{"id":"a"},
                    // {}, "x", {"id":""}] adds one entry.
                    if (id.length() != 0) {
                      actions.add(settings);
                    }
                  }
                }
                ++k;
              }
            }
            final ZalderaClientBase instance = EngineRegistry.getClient(null);
            if (instance != null) {
              // The guid and the filtered actions are queued together, and the list may be empty
              // if no entry qualified.
              instance.listenersA.enqueue(new MultiTaskRunner(guid, actions), false);
              break;
            }
          }
        } catch (Exception e) {
          logger.errorWithException("Failed to process report_isp_actions", e);
        }
        break;
      }
      case 2069292651: {
        if (!messageType.equals("report_activation_code")) {
          return;
        }
        try {
          object.getClass();
          // Queues priority, message, activation code and URL as an ActivationEvent; missing
          // strings become empty strings rather than null.
          final int priority = ResponseParser.mapPriority(object.optInt("type"));
          final String message = object.optString("msg");
          final String code = object.optString("activation_code");
          final String url = object.optString("activation_url");
          final ZalderaClientBase instance = EngineRegistry.getClient(null);
          if (instance != null) {
            instance.listenersA.enqueue(new ActivationEvent(priority, message, code, url), false);
          }
        } catch (Exception e) {
          logger.errorWithException("error handling report_activation_code", e);
        }
        break;
      }
    }
  }

  @Override
  public final void subscribeToRawMessages() {
    NativeCalls.subscribeRawMessage("report_connected_server");
    NativeCalls.subscribeRawMessage("report_current_state");
    NativeCalls.subscribeRawMessage("report_networks");
    NativeCalls.subscribeRawMessage("report_session_stats");
    NativeCalls.subscribeRawMessage("report_directory");
    NativeCalls.subscribeRawMessage("report_accounting_data");
    NativeCalls.subscribeRawMessage("report_login_error");
    NativeCalls.subscribeRawMessage("report_connect_error");
    NativeCalls.subscribeRawMessage("report_connection_stats");
    NativeCalls.subscribeRawMessage("report_historic_connection_stats");
    NativeCalls.subscribeRawMessage("report_connection_settings");
    NativeCalls.subscribeRawMessage("report_new_adapter_detected");
    NativeCalls.subscribeRawMessage("report_isp_actions");
    NativeCalls.subscribeRawMessage("report_network_overlimit");
    NativeCalls.subscribeRawMessage("report_privacy_settings");
    NativeCalls.subscribeRawMessage("report_directory_settings");
    NativeCalls.subscribeRawMessage("report_torrent_use");
    NativeCalls.subscribeRawMessage("report_non_vpn_apps");
    NativeCalls.subscribeRawMessage("report_settings_error");
    NativeCalls.subscribeRawMessage("report_vendor_remote_settings");
    NativeCalls.subscribeRawMessage("report_vendor_local_settings");
    NativeCalls.subscribeRawMessage("report_vendor_user_data");
    NativeCalls.subscribeRawMessage("report_localproxy_settings");
    NativeCalls.subscribeRawMessage("report_firewall_settings");
    NativeCalls.subscribeRawMessage("report_dscp_settings");
    NativeCalls.subscribeRawMessage("report_captive_networks");
    NativeCalls.subscribeRawMessage("report_localproxy_domainwatchlist_hit");
    NativeCalls.subscribeRawMessage("report_server_settings");
    NativeCalls.subscribeRawMessage("report_streaming_stats");
    NativeCalls.subscribeRawMessage("report_disconnect_reason");
    NativeCalls.subscribeRawMessage("report_log_settings");
    NativeCalls.subscribeRawMessage("report_streaming_settings");
    NativeCalls.subscribeRawMessage("report_speedtest_results");
    NativeCalls.subscribeRawMessage("report_activation_code");
    NativeCalls.subscribeRawMessage("report_log_result");
    NativeCalls.subscribeRawMessage("report_traffic_rules");
  }
}
