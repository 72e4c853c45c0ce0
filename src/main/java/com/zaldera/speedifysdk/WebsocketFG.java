/*
 * Receives named report messages as JSON, turns each payload into SDK model objects, and delivers
 * them to the callbacks of the current SdkInstance. subscribeToRawMessages registers the report
 * names, and dispatchRawMessage routes each incoming report by type to a single handler, passing
 * either the single-object or the array form. Every handler nests two try blocks. The outer one
 * logs a parse failure and drops that report; the inner one logs an exception thrown by the
 * callback so it does not escape the handler. When SdkInstance.getInstance() returns null, the
 * parsed result is discarded without logging.
 */
package com.zaldera.speedifysdk;

import unnamed.ClassLogger;
import unnamed.UsageData;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import com.zaldera.speedifysdk.Models.AccountInfo;
import com.zaldera.speedifysdk.Models.ConnectionState;
import com.zaldera.speedifysdk.Models.ConnectionStat;
import com.zaldera.speedifysdk.Models.ConnectionStatsReport;
import com.zaldera.speedifysdk.Models.DirectoryEntry;
import com.zaldera.speedifysdk.Models.NetworkInfo;
import com.zaldera.speedifysdk.Models.Priority;
import com.zaldera.speedifysdk.Models.PrivacySettings;
import com.zaldera.speedifysdk.Models.ResultCode;
import com.zaldera.speedifysdk.Models.AdapterType;
import com.zaldera.speedifysdk.Models.SessionStats;
import com.zaldera.speedifysdk.Models.TesterResult;
import com.zaldera.speedifysdk.Models.TesterResults;
import com.zaldera.speedifysdk.Models.TesterStatus;
import com.zaldera.speedifysdk.Models.TesterStep;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Marks itself as not background and handles the full set of report types subscribed below. Its
 * parsing helpers (parseAdapterType, parseDataUsage, parseResultCode, formatMessage) and the
 * logger field are inherited from Websocket.
 */
public class WebsocketFG extends Websocket {
    @Override
    public void onCreate() {
        // Both fields are assigned before super.onCreate(), so they already hold this instance's
        // values for anything the base setup does with them.
        isBackground = false;
        logger = new ClassLogger(WebsocketFG.class);
        super.onCreate();
    }

    /**
     * Keep this list in step with the switch in dispatchRawMessage. A subscribed name with no
     * matching case falls through the switch and is dropped without any log.
     */
    @Override
    protected void subscribeToRawMessages() {
        //  add messages want to respond to
        // they will route to dispatchRawMessage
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
        NativeCalls.subscribeRawMessage("report_network_overlimit");
        NativeCalls.subscribeRawMessage("report_tester_results");
        NativeCalls.subscribeRawMessage("report_privacy_settings");
        NativeCalls.subscribeRawMessage("report_directory_url");
        NativeCalls.subscribeRawMessage("report_account_password_change_result");
        NativeCalls.subscribeRawMessage("report_account_check_result");
        NativeCalls.subscribeRawMessage("report_account_create_result");
        NativeCalls.subscribeRawMessage("report_torrent_use");
        NativeCalls.subscribeRawMessage("report_non_vpn_apps");
    }

    @Override
    protected void dispatchRawMessage(String type, JSONObject message, JSONArray messages) {
        switch (type) {
            case "report_connected_server":
                handleConnectedServer(message);
                break;
            case "report_current_state":
                handleCurrentState(message);
                break;
            case "report_networks":
                handleNetworks(messages);
                break;
            case "report_session_stats":
                handleSessionStats(message);
                break;
            case "report_directory":
                handleDirectory(messages);
                break;
            case "report_accounting_data":
                handleAccounting(message);
                break;
            case "report_login_error":
                handleLoginError(message);
                break;
            case "report_connect_error":
                handleConnectError(message);
                break;
            case "report_connection_stats":
                handleConnectionStats(message);
                break;
            case "report_historic_connection_stats":
                handleHistoricConnectionStats(messages);
                break;
            case "report_connection_settings":
                handleConnectionSettings(message);
                break;
            case "report_new_adapter_detected":
                handleNewAdapter(message);
                break;
            case "report_network_overlimit":
                handleNetworkOverlimit(message);
                break;
            case "report_tester_results":
                handleTesterResults(message);
                break;
            case "report_privacy_settings":
                handlePrivacySettings(message);
                break;
            case "report_directory_url":
                handleDirectoryDomain(message);
                break;
            case "report_account_password_change_result":
                handlePasswordChangeResult(message);
                break;
            case "report_account_check_result":
                handleAccountCheckResult(message);
                break;
            case "report_account_create_result":
                handleAccountCreateResult(message);
                break;
            case "report_torrent_use":
                handleTorrentUse(message);
                break;
            case "report_non_vpn_apps":
                handleNonVpnApps(message);
                break;
        }
    }

    /**
     * Builds one NetworkInfo per array element and delivers the whole list in a single
     * onAdaptersList call. If any element fails to parse, the outer catch drops the entire report,
     * so no partial list is ever delivered. Failures include a missing guid, a non-object element,
     * or a state index out of range.
     */
    private void handleNetworks(final JSONArray messages) {
        try {
            final ArrayList<NetworkInfo> networks = new ArrayList<>();
            for (int i = 0; i < messages.length(); i++) {
                JSONObject val = (JSONObject) messages.get(i);
                NetworkInfo newNetwork = new NetworkInfo();
                newNetwork.guid = val.getString("guid");
                // connectionState is used as an index into ConnectionState.values(), and a missing
                // value becomes 0, the first constant. A negative or too-large index throws and
                // discards the whole report.
                int connectionStateInt = (val.has("connectionState")) ? val.getInt("connectionState") : 0;
                newNetwork.connectionState = ConnectionState.values()[connectionStateInt];

                // A missing type passes null to parseAdapterType, so that helper decides the
                // result for the absent case.
                String typeStr = val.has("type") ? val.getString("type") : null;
                newNetwork.adapterType = parseAdapterType(typeStr);

                newNetwork.ssid = val.has("ssid") ? val.getString("ssid") : null;
                newNetwork.bssid = val.has("bssid") ? val.getString("bssid") : null;
                // When limits or rateLimit are absent, those fields keep whatever NetworkInfo
                // starts with.
                if (val.has("limits")) {
                    newNetwork.limits = parseDataUsage(val.getJSONObject("limits"));
                }
                if (val.has("rateLimit")) {
                    newNetwork.rateLimit = val.getLong("rateLimit");
                }
                // Maps the numeric priority codes: 1 gives SECONDARY, 2 gives BACKUP, 99 gives
                // SPEEDTEST and 100 gives NEVER. A missing priority, 0, or any other value falls
                // to ALWAYS; for example, 3 or 50 both become ALWAYS.
                int priority = (val.has("priority")) ? val.getInt("priority") : 0;
                switch (priority) {
                    case 1:
                        newNetwork.priority = Priority.SECONDARY;
                        break;
                    case 2:
                        newNetwork.priority = Priority.BACKUP;
                        break;
                    case 99:
                        newNetwork.priority = Priority.SPEEDTEST;
                        break;
                    case 100:
                        newNetwork.priority = Priority.NEVER;
                        break;
                    default:
                        newNetwork.priority = Priority.ALWAYS;
                        break;
                }
                networks.add(newNetwork);
            }

            // The inner try keeps a throwing callback from being logged as a parse failure, so the
            // two log messages tell apart bad input and a bad listener.
            try {
                final SdkInstance sdkInstance = SdkInstance.getInstance();
                if (sdkInstance != null) {
                    sdkInstance.callbacks.onAdaptersList(networks);
                }
            } catch (Exception e) {
                logger.error("failed in OnAdaptersList", e);
            }
        } catch (Exception e) {
            logger.error("Failed to process networks", e);
        }
    }

    /**
     * Every key read here is required. A missing field throws, and the outer catch drops the stats
     * for this report.
     */
    private void handleSessionStats(final JSONObject message) {
        try {
            JSONObject down_benefit = message.getJSONObject("down_benefit");
            // The bonded gain is the combined rate minus the fastest single connection. For
            // example, combined 30.0 with fastest 18.5 yields 11.5 Mbps. With zero connections,
            // the rate fields are not read at all and the gain stays 0.
            double bonded_down_mbps = 0;
            if (down_benefit.getInt("num_connections") != 0) {
                bonded_down_mbps = down_benefit.getDouble("combined_mbps") - down_benefit.getDouble("fastest_conn_mbps");
            }

            JSONObject up_benefit = message.getJSONObject("up_benefit");
            double bonded_up_mbps = 0;
            // Computes the upload gain the same way, from up_benefit independently of the download
            // side.
            if (up_benefit.getInt("num_connections") != 0) {
                bonded_up_mbps = up_benefit.getDouble("combined_mbps") - up_benefit.getDouble("fastest_conn_mbps");
            }

            final SessionStats stats = new SessionStats();
            stats.bytesReceived = message.getLong("bytes_recv");
            stats.bytesSent = message.getLong("bytes_sent");
            stats.daysSinceFirst = message.getInt("days_since_first");
            stats.numFailovers = message.getLong("num_failovers");
            stats.numSessions = message.getLong("num_sessions");
            stats.retransBytes = message.getLong("retrans_bytes");
            stats.totalConnectedMinutes = message.getLong("total_connected_minutes");

            stats.bondedDownMbps = bonded_down_mbps;
            stats.bondedUpMbps = bonded_up_mbps;

            try {
                final SdkInstance sdkInstance = SdkInstance.getInstance();
                if (sdkInstance != null) {
                    sdkInstance.callbacks.onSessionStats(stats);
                }
            } catch (Exception e) {
                logger.error("failed in OnSessionStats", e);
            }
        } catch (Exception e) {
            logger.error("Failed to process session_stats", e);
        }
    }

    /**
     * A null array is skipped without logging. Otherwise each item must carry country, city and
     * num, or the whole directory is dropped.
     */
    private void handleDirectory(final JSONArray messages) {
        if (messages != null) {
            try {
                ArrayList<DirectoryEntry> directoryEntries = new ArrayList<>();
                for (int i = 0; i < messages.length(); i++) {
                    JSONObject item = messages.getJSONObject(i);
                    String country = item.getString("country");
                    boolean isPrivate = false;
                    // A country prefixed with "private" is flagged as private and the prefix is
                    // stripped. For example, "privateus" becomes country "us" with isPrivate true,
                    // and "us" stays as is with isPrivate false.
                    String PREFIX = "private";
                    if (country.startsWith(PREFIX)) {
                        isPrivate = true;
                        country = country.substring(PREFIX.length());
                    }

                    // num arrives as a string and is parsed with Integer.parseInt. A non-numeric
                    // value throws NumberFormatException, which drops every entry, not just this
                    // one.
                    directoryEntries.add(new DirectoryEntry(country, item.getString("city"), Integer.parseInt(item.getString("num")), isPrivate));
                }

                try {
                    final SdkInstance sdkInstance = SdkInstance.getInstance();
                    if (sdkInstance != null) {
                        sdkInstance.callbacks.onDirectory(directoryEntries);
                    }
                } catch (Exception e) {
                    logger.error("failed in OnDirectory", e);
                }
            } catch (Exception e) {
                logger.error("Failed to process directory", e);
            }
        }
    }

    /**
     * Unlike the other handlers, this one accepts a null message and still delivers an
     * AccountInfo. That object has an empty email, false flags and zero byte counts.
     */
    private void handleAccounting(final JSONObject message) {
        try {
            boolean isAutoAccount = false;
            String email = "";
            Long bytesAvail = 0L;
            Long bytesUsed = 0L;
            boolean isTeam = false;

            // Each field is read only if present, so a partial payload fills in what it carries
            // and keeps the defaults above for the rest.
            if (message != null) {
                email = message.has("email") ? message.getString("email") : "";
                isAutoAccount = message.has("isAutoAccount") ? message.getBoolean("isAutoAccount") : false;
                isTeam = message.has("isTeam") ? message.getBoolean("isTeam") : false;
                bytesAvail = message.has("bytesAvail") ? message.getLong("bytesAvail") : 0;
                bytesUsed = message.has("bytesUsed") ? message.getLong("bytesUsed") : 0;
            }

            AccountInfo accountInfo = new AccountInfo();
            accountInfo.email = email;
            accountInfo.isAutoAccount = isAutoAccount;
            accountInfo.bytesAvail = bytesAvail;
            accountInfo.bytesUsed = bytesUsed;
            accountInfo.isTeam = isTeam;

            try {
                final SdkInstance sdkInstance = SdkInstance.getInstance();
                if (sdkInstance != null) {
                    sdkInstance.callbacks.onAccountingData(accountInfo);
                }
            } catch (Exception e) {
                logger.error("failed in OnLoginError", e);
            }
        } catch (Exception e) {
            logger.error("Failed to process accounting", e);
        }
    }

    /**
     * A missing type becomes 0 before parseResultCode, and a missing msg becomes an empty string.
     * The text is passed through formatMessage before delivery.
     */
    private void handleLoginError(final JSONObject message) {
        try {
            String msg = (message.has("msg")) ? message.getString("msg") : "";
            int resultCodeInt = message.has("type") ? message.getInt("type") : 0;
            final ResultCode resultCode = parseResultCode(resultCodeInt);

            try {
                final SdkInstance sdkInstance = SdkInstance.getInstance();
                if (sdkInstance != null) {
                    sdkInstance.callbacks.onLoginError(resultCode, formatMessage(msg));
                }
            } catch (Exception e) {
                logger.error("failed in OnLoginError", e);
            }
        } catch (Exception e) {
            logger.error("Failed to process login error", e);
        }
    }

    /**
     * Uses the same decoding as handleLoginError: type 0 when absent, msg empty when absent, and
     * the text formatted by formatMessage.
     */
    private void handleConnectError(final JSONObject message) {
        try {
            String msg = (message.has("msg")) ? message.getString("msg") : "";
            int resultCodeInt = message.has("type") ? message.getInt("type") : 0;
            final ResultCode resultCode = parseResultCode(resultCodeInt);

            try {
                final SdkInstance sdkInstance = SdkInstance.getInstance();
                if (sdkInstance != null) {
                    sdkInstance.callbacks.onConnectError(resultCode, formatMessage(msg));
                }
            } catch (Exception e) {
                logger.error("failed in OnConnectError", e);
            }
        } catch (Exception e) {
            logger.error("Failed to process connect error", e);
        }
    }

    /**
     * Runs only when connections is present and not JSON null. Otherwise the report is ignored
     * without a log.
     */
    private void handleConnectionStats(final JSONObject message) {
        try {
            if ((message.has("connections") & !message.isNull("connections"))) {
                // A report without time is dropped silently by returning before any parsing. This
                // check runs before the loop, so no work is wasted on it.
                if ((!message.has("time"))) {
                    return;
                }

                ArrayList<ConnectionStat> connectionStats = new ArrayList<>();
                JSONArray connections = message.getJSONArray("connections");
                for (int i = 0; i < connections.length(); i++) {
                    JSONObject item = connections.getJSONObject(i);
                    ConnectionStat newConnectionStat = new ConnectionStat();
                    // The wire uses short keys. For example, bInF maps to bytesInFlight, bInFL to
                    // bytesInFlightLimit, cnnct to connected, zzz to sleeping, lsR and lsS to
                    // receive and send loss, and ltMs to latency. Any key left out keeps
                    // ConnectionStat's initial value.
                    if (item.has("bInF")) {
                        newConnectionStat.bytesInFlight = item.getLong("bInF");
                    }
                    if (item.has("bInFL")) {
                        newConnectionStat.bytesInFlightLimit = item.getLong("bInFL");
                    }
                    if (item.has("cnnct")) {
                        newConnectionStat.connected = item.getBoolean("cnnct");
                    }
                    if (item.has("zzz")) {
                        newConnectionStat.sleeping = item.getBoolean("zzz");
                    }
                    if (item.has("guid")) {
                        newConnectionStat.guid = item.getString("guid");
                    }
                    if (item.has("key")) {
                        newConnectionStat.key = item.getString("key");
                    }
                    if (item.has("localIp")) {
                        newConnectionStat.localIp = item.getString("localIp");
                    }
                    if (item.has("lsR")) {
                        newConnectionStat.lossReceive = item.getDouble("lsR");
                    }
                    if (item.has("lsS")) {
                        newConnectionStat.lossSend = item.getDouble("lsS");
                    }
                    if (item.has("ltMs")) {
                        newConnectionStat.latencyMs = item.getLong("ltMs");
                    }
                    if (item.has("privateIp")) {
                        newConnectionStat.privateIp = item.getString("privateIp");
                    }
                    if (item.has("protocol")) {
                        newConnectionStat.protocol = item.getString("protocol");
                    }
                    if (item.has("remoteIp")) {
                        newConnectionStat.remoteIp = item.getString("remoteIp");
                    }
                    if (item.has("totBps")) {
                        newConnectionStat.totalBps = item.getLong("totBps");
                    }
                    if (item.has("sndBps")) {
                        newConnectionStat.sendBps = item.getLong("sndBps");
                    }
                    if (item.has("rcvBps")) {
                        newConnectionStat.receiveBps = item.getLong("rcvBps");
                    }
                    if (item.has("sndEstMbps")) {
                        newConnectionStat.sendEstimateMbps = item.getDouble("sndEstMbps");
                    }
                    if (item.has("rcvEstMbps")) {
                        newConnectionStat.receiveEstimateMbps = item.getDouble("rcvEstMbps");
                    }
                    connectionStats.add(newConnectionStat);
                }

                // time is given to Date(long), so it is taken as milliseconds since the epoch. For
                // example, 0 would give the epoch instant itself.
                long time = message.getLong("time");
                final ConnectionStatsReport connectionStatsReport = new ConnectionStatsReport();
                connectionStatsReport.time = new Date(time);
                connectionStatsReport.connections = connectionStats;

                try {
                    final SdkInstance sdkInstance = SdkInstance.getInstance();
                    if (sdkInstance != null) {
                        sdkInstance.callbacks.onConnectionStats(connectionStatsReport);
                    }
                } catch (Exception e) {
                    logger.error("failed in OnConnectionStats(live)", e);
                }
            }
        } catch (Exception e) {
            logger.error("Failed to process connections", e);
        }
    }

    /**
     * Each array element is one timestamped report whose connections object maps a guid to a
     * packed string. All reports are gathered and delivered together through one
     * onHistoricConnectionStats call.
     */
    private void handleHistoricConnectionStats(final JSONArray messages) {
        try {
            final ArrayList<ConnectionStatsReport> connectionStatsReports = new ArrayList<>();

            for (int x = 0; x < messages.length(); x++) {
                JSONObject message = messages.getJSONObject(x);
                // Unlike the live handler, an unusable report here is skipped individually with
                // continue, and the rest of the batch is still delivered.
                if ((!message.has("connections")) || (!message.has("time")) || message.isNull("connections")) {
                    continue;
                }

                ArrayList<ConnectionStat> connectionStats = new ArrayList<>();
                JSONObject connections = message.getJSONObject("connections");
                Iterator<String> keys = connections.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    // each value is a packed hex string of flags and counters
                    String packedStats = (String) connections.get(key);
                    ConnectionStat newConnectionStat = new ConnectionStat();
                    newConnectionStat.guid = key;
                    // Characters 0 and 1 are flags: only "1" means true, and any other character
                    // means false.
                    newConnectionStat.connected = packedStats.substring(0, 1).equals("1");
                    newConnectionStat.sleeping = packedStats.substring(1, 2).equals("1");
                    // These 16 hex digits hold totalBps. A value of 8000000000000000 hex or above
                    // exceeds Long.MAX_VALUE, so parseLong throws and the batch is dropped.
                    newConnectionStat.totalBps = Long.parseLong(packedStats.substring(2, 18), 16);
                    newConnectionStat.bytesInFlight = Long.parseLong(packedStats.substring(18, 26), 16);
                    newConnectionStat.bytesInFlightLimit = Long.parseLong(packedStats.substring(26, 34), 16);
                    // Four hex digits hold the latency, so the maximum is ffff, which is 65535 ms.
                    // For example, "01f4" parses to 500.
                    newConnectionStat.latencyMs = Long.parseLong(packedStats.substring(34, 38), 16);
                    // Each loss field is two hex digits, parsed as a whole number from 0 to 255
                    // and widened to the double field. For example, "0a" becomes 10.0.
                    newConnectionStat.lossReceive = Long.parseLong(packedStats.substring(38, 40), 16);
                    newConnectionStat.lossSend = Long.parseLong(packedStats.substring(40, 42), 16);
                    connectionStats.add(newConnectionStat);
                }

                long time = message.getLong("time");
                ConnectionStatsReport connectionStatsReport = new ConnectionStatsReport();
                connectionStatsReport.time = new Date(time);
                connectionStatsReport.connections = connectionStats;
                connectionStatsReports.add(connectionStatsReport);
            }

            try {
                final SdkInstance sdkInstance = SdkInstance.getInstance();
                if (sdkInstance != null) {
                    sdkInstance.callbacks.onHistoricConnectionStats(connectionStatsReports);
                }
            } catch (Exception e) {
                logger.error("failed in OnConnectionStats(historic)", e);
            }
        } catch (Exception e) {
            logger.error("Failed to process connections", e);
        }
    }

    /**
     * An adapter report without a guid, or with an empty guid, is ignored without logging. type is
     * required, and its absence throws and is logged by the outer catch.
     */
    private void handleNewAdapter(final JSONObject message) {
        try {
            String guid = message.has("guid") ? message.getString("guid") : null;
            if ((guid == null) || guid.length() == 0) {
                return;
            }

            String typeStr = message.getString("type");
            final AdapterType type = parseAdapterType(typeStr);

            try {
                final SdkInstance sdkInstance = SdkInstance.getInstance();
                if (sdkInstance != null) {
                    sdkInstance.callbacks.onNewAdapter(guid, type);
                }
            } catch (Exception e) {
                logger.error("failed in OnNewAdapter()", e);
            }
        } catch (Exception e) {
            logger.error("Failed to process report_new_adapter_detected error", e);
        }
    }

    /**
     * Only a missing guid stops processing here; an empty guid is still delivered, unlike
     * handleNewAdapter. Both type and usage are required, and a missing one drops the report.
     */
    private void handleNetworkOverlimit(final JSONObject message) {
        try {
            String guid = message.has("guid") ? message.getString("guid") : null;
            if (guid == null) {
                return;
            }

            String typeStr = message.getString("type");
            final AdapterType type = parseAdapterType(typeStr);

            JSONObject usageObj = message.getJSONObject("usage");
            final UsageData usage = parseDataUsage(usageObj);

            try {
                final SdkInstance sdkInstance = SdkInstance.getInstance();
                if (sdkInstance != null) {
                    sdkInstance.callbacks.onNetworkOverlimit(guid, type, usage);
                }
            } catch (Exception e) {
                logger.error("failed in report_network_overlimit", e);
            }
        } catch (Exception e) {
            logger.error("Failed to process report_network_overlimit error", e);
        }
    }

    /**
     * Collects one TesterResult per entry of the results object and delivers them, together with
     * the overall status, in one onTesterResults call.
     */
    private void handleTesterResults(final JSONObject message) {
        try {
            TesterResults testerResults = new TesterResults();

            // Status 1 means RUNNING and 2 means COMPLETE; any other number means NOT_RUNNING.
            // When status is absent, the field keeps TesterResults' initial value.
            if (message.has("status")) {
                switch (message.getInt("status")) {
                    case 1:
                        testerResults.status = TesterStatus.RUNNING;
                        break;
                    case 2:
                        testerResults.status = TesterStatus.COMPLETE;
                        break;
                    default:
                        testerResults.status = TesterStatus.NOT_RUNNING;
                }
            }

            // results is always a non-null list, and it stays empty when the payload has no
            // results object.
            testerResults.results = new ArrayList<>();

            if (message.has("results")) {
                JSONObject results = message.getJSONObject("results");
                // The object's keys only locate the entries. The guid delivered comes from inside
                // each entry, not from its key.
                Iterator<String> keysIterator = results.keys();
                while (keysIterator.hasNext()) {
                    String key = keysIterator.next();
                    JSONObject obj = results.getJSONObject(key);
                    TesterResult result = new TesterResult();

                    if (obj.has("guid")) {
                        result.guid = obj.getString("guid");
                    }

                    if (obj.has("step")) {
                        // Step 1 is RTT, 2 is DOWNLOAD and 3 is UPLOAD; any other number is
                        // NOT_RUNNING. When step is absent, result.step keeps TesterResult's
                        // initial value.
                        switch (obj.getInt("step")) {
                            case 1:
                                result.step = TesterStep.RTT;
                                break;
                            case 2:
                                result.step = TesterStep.DOWNLOAD;
                                break;
                            case 3:
                                result.step = TesterStep.UPLOAD;
                                break;
                            default:
                                result.step = TesterStep.NOT_RUNNING;
                        }
                    }

                    if (obj.has("stepPercentage")) {
                        result.stepPercentage = obj.getDouble("stepPercentage");
                    }
                    if (obj.has("rtt_ms")) {
                        result.rttMs = obj.getDouble("rtt_ms");
                    }

                    // When no step is active, the tunnel estimate keys are read; during a step,
                    // the measured keys are read. For example, step 2 reads speedDownTunnel_bps,
                    // while step 0 reads speedDownTunnelEstimate_bps. When step was absent, the
                    // branch taken depends on TesterResult's initial step value.
                    boolean estimate = result.step == TesterStep.NOT_RUNNING;
                    if (estimate) {
                        if (obj.has("speedDownTunnelEstimate_bps")) {
                            result.speedDownBps = obj.getDouble("speedDownTunnelEstimate_bps");
                        }
                        if (obj.has("speedUpTunnelEstimate_bps")) {
                            result.speedUpBps = obj.getDouble("speedUpTunnelEstimate_bps");
                        }
                    } else {
                        if (obj.has("speedDownTunnel_bps")) {
                            result.speedDownBps = obj.getDouble("speedDownTunnel_bps");
                        }
                        if (obj.has("speedUpTunnel_bps")) {
                            result.speedUpBps = obj.getDouble("speedUpTunnel_bps");
                        }
                    }
                    testerResults.results.add(result);
                }
            }

            try {
                final SdkInstance sdkInstance = SdkInstance.getInstance();
                if (sdkInstance != null) {
                    sdkInstance.callbacks.onTesterResults(testerResults);
                }
            } catch (Exception e) {
                logger.error("failed in report_tester_results", e);
            }
        } catch (Exception e) {
            logger.error("Failed to process report_tester_results error", e);
        }
    }

    /**
     * crashReports is set only when crash_reports is present. dnsAddresses is always a list, even
     * an empty one.
     */
    private void handlePrivacySettings(final JSONObject message) {
        try {
            PrivacySettings settings = new PrivacySettings();
            if (message.has("crash_reports")) {
                settings.crashReports = message.getBoolean("crash_reports");
            }

            settings.dnsAddresses = new ArrayList<>();
            if (message.has("dns_addresses")) {
                JSONArray addresses = message.getJSONArray("dns_addresses");
                // Each address must be a string. A non-string entry makes getString throw, which
                // drops the whole settings report.
                for (int i = 0; i < addresses.length(); i++) {
                    String address = addresses.getString(i);
                    settings.dnsAddresses.add(address);
                }
            }

            try {
                final SdkInstance sdkInstance = SdkInstance.getInstance();
                if (sdkInstance != null) {
                    sdkInstance.callbacks.onPrivacySettings(settings);
                }
            } catch (Exception e) {
                logger.error("failed in OnPrivacySettings", e);
            }
        } catch (Exception e) {
            logger.error("Failed to process privacy settings", e);
        }
    }

    /**
     * A missing domain delivers an empty string rather than null, so the callback always receives
     * a non-null value.
     */
    private void handleDirectoryDomain(final JSONObject message) {
        try {
            String domainStr = "";
            if (message.has("domain")) {
                domainStr = message.getString("domain");
            }

            try {
                final SdkInstance sdkInstance = SdkInstance.getInstance();
                if (sdkInstance != null) {
                    sdkInstance.callbacks.onDirectoryDomain(domainStr);
                }
            } catch (Exception e) {
                logger.error("failed in OnDirectoryDomain", e);
            }
        } catch (Exception e) {
            logger.error("Failed to process privacy settings", e);
        }
    }

    /**
     * On OK the message is blanked, so success always reaches the callback as an empty string. Any
     * other code passes the raw msg, without the formatMessage step used for login and connect
     * errors.
     */
    private void handlePasswordChangeResult(final JSONObject message) {
        try {
            String msg = (message.has("msg")) ? message.getString("msg") : "";
            int resultCodeInt = message.has("type") ? message.getInt("type") : 0;
            final ResultCode resultCode = parseResultCode(resultCodeInt);

            try {
                final SdkInstance sdkInstance = SdkInstance.getInstance();
                if (sdkInstance != null) {
                    sdkInstance.callbacks.onPasswordResult(resultCode, (resultCode == ResultCode.OK) ? "" : msg);
                }
            } catch (Exception e) {
                logger.error("failed in OnPasswordResult", e);
            }
        } catch (Exception e) {
            logger.error("Failed to process report_account_password_change_result", e);
        }
    }

    /**
     * The result code is rewritten before delivery: a CREDENTIAL result is reported as OK.
     * readyForPassword is true for a plain OK. For CREDENTIAL, it is true only when createType is
     * "login".
     */
    private void handleAccountCheckResult(final JSONObject message) {
        try {
            String msg = (message.has("msg")) ? message.getString("msg") : "";
            int resultCodeInt = message.has("type") ? message.getInt("type") : 0;
            ResultCode resultCode = parseResultCode(resultCodeInt);

            boolean readyForPassword = resultCode == ResultCode.OK;
            // Worked cases: CREDENTIAL with createType "login" delivers OK, "" and true.
            // CREDENTIAL with any other or missing createType delivers OK, "" and false. Because
            // the code becomes OK, msg is blanked in both cases.
            if (resultCode == ResultCode.CREDENTIAL) {
                resultCode = ResultCode.OK;
                String createType = message.has("createType") ? message.getString("createType") : "";
                if ("login".equals(createType)) {
                    readyForPassword = true;
                }
            }

            try {
                final SdkInstance sdkInstance = SdkInstance.getInstance();
                if (sdkInstance != null) {
                    sdkInstance.callbacks.onAccountCheckResult(resultCode, (resultCode == ResultCode.OK) ? "" : msg, readyForPassword);
                }
            } catch (Exception e) {
                logger.error("failed in OnAccountCheckResult", e);
            }
        } catch (Exception e) {
            logger.error("Failed to process report_account_check_result", e);
        }
    }

    /**
     * Follows the same pattern as the password result: an empty message on OK and the raw msg
     * otherwise.
     */
    private void handleAccountCreateResult(final JSONObject message) {
        try {
            String msg = (message.has("msg")) ? message.getString("msg") : "";
            int resultCodeInt = message.has("type") ? message.getInt("type") : 0;
            final ResultCode resultCode = parseResultCode(resultCodeInt);

            try {
                final SdkInstance sdkInstance = SdkInstance.getInstance();
                if (sdkInstance != null) {
                    sdkInstance.callbacks.onAccountCreateResult(resultCode, (resultCode == ResultCode.OK) ? "" : msg);
                }
            } catch (Exception e) {
                logger.error("failed in OnAccountCreateResult", e);
            }
        } catch (Exception e) {
            logger.error("Failed to process report_account_create_result", e);
        }
    }

    private void handleTorrentUse(final JSONObject message) {
        try {
            // forceDisconnect defaults to false when absent. In that case the callback still
            // fires, with a detection that does not force disconnection.
            boolean forceDisconnect = message.has("forceDisconnect") ? message.getBoolean("forceDisconnect") : false;
            try {
                final SdkInstance sdkInstance = SdkInstance.getInstance();
                if (sdkInstance != null) {
                    sdkInstance.callbacks.onTorrentDetection(forceDisconnect);
                }
            } catch (Exception e) {
                logger.error("failed in OnTorrentDetection", e);
            }
        } catch (Exception e) {
            logger.error("Failed to process report_torrent_use", e);
        }
    }

    private void handleNonVpnApps(final JSONObject message) {
        try {
            // non_vpn_apps is required, and its absence drops the report. optString turns a
            // non-string entry into its string form instead of throwing, so one odd entry does not
            // lose the list.
            JSONArray array = message.getJSONArray("non_vpn_apps");
            ArrayList<String> applicationNames = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                applicationNames.add(array.optString(i));
            }
            try {
                final SdkInstance sdkInstance = SdkInstance.getInstance();
                if (sdkInstance != null) {
                    sdkInstance.callbacks.onNonVpnApplications(applicationNames);
                }
            } catch (Exception e) {
                logger.error("failed in OnNonVPNApplications", e);
            }
        } catch (Exception e) {
            logger.error("Failed to process report_non_vpn_apps", e);
        }
    }
}
