/*
 * Listens for five JSON reports from the native layer and turns them into stored settings and
 * broadcasts. subscribeToRawMessages registers the report names, and handleRawMessage dispatches
 * on the same names, so a new report must be added in both places; any other name is ignored.
 * Values go to EngineRegistry under fixed keys. UI updates go out as visible, sticky broadcasts
 * that all share one action from resources and differ only in their extras.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

import com.zaldera.speedifyandroid.R;
import com.zaldera.speedifysdk.NativeCalls;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class RawMessageDispatcher implements MessageHandler {

    public static final ClassLogger logger = new ClassLogger(RawMessageDispatcher.class);

    public final Context appContext;

    /**
     * Keeps the application context rather than the caller's, so the dispatcher does not hold a
     * shorter-lived context such as an activity.
     */
    public RawMessageDispatcher(Context context) {
        appContext = context.getApplicationContext();
    }

    @Override
    public void subscribeToRawMessages() {
        NativeCalls.subscribeRawMessage("report_connected_server");

        NativeCalls.subscribeRawMessage("report_current_state");

        NativeCalls.subscribeRawMessage("report_connection_settings");

        NativeCalls.subscribeRawMessage("report_privacy_settings");

        NativeCalls.subscribeRawMessage("report_networks");

    }

    @Override
    public void handleRawMessage(String messageType, JSONObject message, JSONArray messageArr) {
        // Each case catches its own failures and logs them at debug level, so one malformed report
        // does not escape to the caller; report_current_state catches only JSONException.
        switch (messageType) {
            case "report_connected_server":
                try {
                    ServerInfo server = ResponseParser.parseServerInformation(message);

                    Intent sendBroadcast = new Intent(appContext.getString(R.string.BROADCAST_UPDATE_FOREGOUND_NOTIFICATION));
                    // A null parse result still sends a broadcast, with an empty server name.
                    if (server != null) {
                        sendBroadcast.putExtra("server_name", server.toString());
                    } else {
                        sendBroadcast.putExtra("server_name", "");
                    }

                    BroadcastUtil.visibleAndSticky(appContext, sendBroadcast);
                } catch (Exception e) {
                    logger.debugWithException("Exception in report_connected_server handler", e);
                }
                break;
            case "report_current_state":
                try {
                    // getInt throws JSONException when state is missing or not numeric, which
                    // skips all the stores and the broadcast below.
                    int vpnState = message.getInt("state");
                    EngineRegistry.putValue(vpnState, "vpnState");
                    // the daily reminder counts from the last connect, armed once connected
                    if (vpnState >= com.zaldera.speedifysdk.ServiceStatus.State.CONNECTED.getValue()) {
                        EngineRegistry.putLong(System.currentTimeMillis(), "last_connect_time");
                        com.zaldera.speedifyandroid.DailyAlertHandler.scheduleDailyAlert(appContext);
                    }
                    if (message.has("sessionUUID")) {
                        // The session id is recorded only from AUTO_CONNECTING upward, so reports
                        // in lower states leave the last stored id in place.
                        if (vpnState >= com.zaldera.speedifysdk.ServiceStatus.State.AUTO_CONNECTING.getValue()) {
                            EngineRegistry.putValue(message.getString("sessionUUID"), "lastSessionUUID");
                        }
                    }
                    Intent notif = new Intent(appContext.getString(R.string.BROADCAST_UPDATE_FOREGOUND_NOTIFICATION));
                    notif.putExtra("state", vpnState);
                    BroadcastUtil.visibleAndSticky(appContext, notif);

                } catch (JSONException e) {
                    logger.debugWithException("Exception in report_current_state handler", e);
                }
                break;
            case "report_connection_settings":
                try {
                    // first and second map to the default-route and disconnect-on-exit keys;
                    // nothing is broadcast for these settings.
                    FlagHolder flagHolder = ResponseParser.parseTransportSettings(message);
                    EngineRegistry.putValue(flagHolder.first, "enable_default_route");
                    EngineRegistry.putValue(flagHolder.second, "disconnect_on_exit");
                } catch (Exception e) {
                    logger.debugWithException("Failed to process report_connection_settings error", e);
                }
                break;
            case "report_privacy_settings":
                try {
                    FlagHolder privacy = ResponseParser.parsePrivacySettings(message);
                    EngineRegistry.putValue(privacy.first, "killswitch");
                    EngineRegistry.putValue(privacy.second, "ip_leak_protection");

                    Intent notif = new Intent(appContext.getString(R.string.BROADCAST_UPDATE_FOREGOUND_NOTIFICATION));
                    // Only the killswitch flag goes into the broadcast; IP leak protection is
                    // stored but not sent.
                    notif.putExtra("killswitch", privacy.first);
                    BroadcastUtil.visibleAndSticky(appContext, notif);
                } catch (Exception e) {
                    logger.debugWithException("Failed to process privacy settings", e);
                }
                break;
            case "report_networks":

                try {
                    ArrayList<String> adapters = new ArrayList<>();
                    ArrayList<String> shared_networks = new ArrayList<>();//shared names of combined adapters

                    // Adapters arrive in messageArr rather than message; a null array or a
                    // non-object element throws and is caught below, dropping the whole report.
                    for (int i = 0, count = messageArr.length(); i < count; i++) {
                        JSONObject adapter = (JSONObject) messageArr.get(i);
                        // The combined check runs before the display filter, so a combined
                        // adapter's shared name is collected even when it is sleeping or not in
                        // state 3.
                        AdapterInfo adapterInfo = ResponseParser.parseAdapterInfo(adapter);

                        //update the shared_networks variable for combined adapters
                        if (adapterInfo.type == 8 && adapterInfo.name.startsWith("combined\\"))
                            shared_networks.add(adapterInfo.sharedName);

                        //only display adapters in state 3 that are not of type 7
                        if (adapterInfo.type != 7
                                && adapterInfo.connectionState == 3
                                && !adapter.optBoolean("sleeping")//not sleeping
                                ) {
                            String friendly_name; //the string that we will display in network list
                            // Types 8 and 3 show the report's description, which optString turns
                            // into an empty string when absent; other types show the parsed name.
                            if (adapterInfo.type == 8) {
                                friendly_name = adapter.optString("description"); //description from the adapter report
                            } else if (adapterInfo.type == 3) {
                                friendly_name = adapter.optString("description");
                            } else {
                                friendly_name = adapterInfo.name;
                            }
                            adapters.add(friendly_name);
                        }
                    }
                    Intent sendBroadcast = new Intent(appContext.getString(R.string.BROADCAST_UPDATE_FOREGOUND_NOTIFICATION));

                    // Names are joined with a comma and a space, so A and B give "A, B"; with no
                    // combined adapters the extra is an empty string.
                    sendBroadcast.putExtra("network_share_shared_networks", String.join(", ", shared_networks));

                    BroadcastUtil.visibleAndSticky(appContext, sendBroadcast);
                    // Names are passed in message order, one per displayed adapter.
                    ExecutorLogger.displayList(adapters);

                } catch (Exception e) {
                    logger.debugWithException("Failed to process networks", e);
                }
                break;
        }
    }

    @Override
    public void destroy() {

    }
}
