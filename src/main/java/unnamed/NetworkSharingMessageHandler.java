/*
 * Subscribes to the native layer's network-sharing raw messages and turns each one into an event
 * queued on the current client's listenersA queue. handleRawMessage narrows the message type by
 * its hash and confirms it with equals. It then parses the JSON object, or the array for the
 * shares list, and enqueues a MultiHandler, PeerEvent, NewPeer or PeerConnectionChange. Each
 * recognised branch catches and logs its own exceptions. When EngineRegistry has no client, the
 * parsed data is dropped. The shares-available branch still broadcasts its active-client count to
 * the foreground notification in that case.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

import com.zaldera.speedifyandroid.R;
import com.zaldera.speedifysdk.NativeCalls;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class NetworkSharingMessageHandler implements MessageHandler
{
    /**
     * Application context taken from the constructor argument; it is used only by the
     * shares-available branch to resolve the broadcast action and send the intent.
     */
    public final Context context;

    /**
     * Shared logger used by every catch block in handleRawMessage.
     */
    public static final ClassLogger LOG = new ClassLogger(NetworkSharingMessageHandler.class);

    public NetworkSharingMessageHandler(Context context)
    {
        this.context = context.getApplicationContext();
    }

    @Override
    public final void subscribeToRawMessages()
    {
        // Registers the same eight message types that handleRawMessage has branches for; a type
        // added here needs a matching case below to have any effect.
        NativeCalls.subscribeRawMessage("report_networksharing_settings");
        NativeCalls.subscribeRawMessage("report_networksharing_sharesavailable");
        NativeCalls.subscribeRawMessage("report_networksharing_discovery");
        NativeCalls.subscribeRawMessage("report_networksharing_local_network_blocked");
        NativeCalls.subscribeRawMessage("report_networksharing_peer_status_change");
        NativeCalls.subscribeRawMessage("report_networkshare_auth_request");
        NativeCalls.subscribeRawMessage("report_networksharing_new_peer_available");
        NativeCalls.subscribeRawMessage("report_networksharing_peer_pair_change");
    }

    @Override
    public final void handleRawMessage(String messageType, JSONObject json, JSONArray array)
    {
        // A null message type throws here, outside any try block, so the exception reaches the
        // caller instead of being logged.
        messageType.getClass();
        // The hash only picks a candidate string; each case confirms with equals, and a different
        // string sharing the hash falls to break and is ignored.
        switch(messageType.hashCode())
        {
            case -2099147359:
            {
                if(messageType.equals("report_networksharing_local_network_blocked"))
                {
                    try
                    {
                        // The client lookup may return null, in which case no event is queued and
                        // nothing else happens in this branch.
                        ZalderaClientBase client = EngineRegistry.getClient(null);
                        if(client != null)
                        {
                            EventQueue queue = client.listenersA;
                            // This message carries no payload, so the event is built from the code
                            // 16 alone and the json argument is not read.
                            MultiHandler event = new MultiHandler(16);
                            queue.getClass();
                            queue.enqueue(event, false);
                        }
                    }
                    catch(Exception e)
                    {
                        LOG.errorWithException("Exception in report_networksharing_local_network_blocked handler", e);
                    }
                    return;
                }
                break;
            }
            case -771544389:
            {
                if(messageType.equals("report_networkshare_auth_request"))
                {
                    try
                    {
                        ZalderaClientBase client = EngineRegistry.getClient(null);
                        // A null json object throws here inside the try, so it is logged rather
                        // than propagated.
                        json.getClass();
                        // optString does not throw on a missing key, so a message without uuid or
                        // display_name still produces an event.
                        String uuid = json.optString("uuid");
                        // Every peer branch builds the peer identity the same way, from the uuid
                        // and the value 3.
                        CallbackLogger peerInfo = new CallbackLogger(uuid, 3);
                        String peerAlias = json.optString("display_name");
                        if(client != null)
                        {
                            EventQueue queue = client.listenersA;
                            // The event pairs the peer identity with the value 3 and the peer's
                            // display name.
                            PeerEvent event = new PeerEvent(peerInfo, 3, peerAlias);
                            queue.getClass();
                            queue.enqueue(event, false);
                        }
                    }
                    catch(Exception e)
                    {
                        LOG.errorWithException("Exception in report_networkshare_auth_request handler", e);
                    }
                    return;
                }
                break;
            }
            case -441409666:
            {
                if(messageType.equals("report_networksharing_peer_pair_change"))
                {
                    try
                    {
                        // The client is looked up before parsing, but a parse failure below still
                        // skips the enqueue and goes to the log.
                        ZalderaClientBase client = EngineRegistry.getClient(null);
                        json.getClass();
                        String uuid = json.optString("uuid");
                        CallbackLogger peerInfo = new CallbackLogger(uuid, 3);
                        String peerAlias = json.optString("display_name");
                        // have_auth_token falls back to false when the key is absent.
                        boolean haveAuthToken = json.optBoolean("have_auth_token", false);
                        if(client != null)
                        {
                            EventQueue queue = client.listenersA;
                            // Pair changes reuse MultiHandler through its peer, alias and flag
                            // constructor rather than a numeric code.
                            MultiHandler event = new MultiHandler(peerInfo, peerAlias, haveAuthToken);
                            queue.getClass();
                            queue.enqueue(event, false);
                        }
                    }
                    catch(Exception e)
                    {
                        LOG.errorWithException("Exception in report_networksharing_peer_pair_change handler", e);
                    }
                    return;
                }
                break;
            }
            case 380376559:
            {
                if(messageType.equals("report_networksharing_sharesavailable"))
                {
                    // This branch reads the array argument, not json; a null array yields an empty
                    // list and an active-client count of 0.
                    Context context = this.context;
                    try
                    {
                        ArrayList result = new ArrayList();
                        int activeClients = 0;
                        if(array != null)
                        {
                            int n = array.length();
                            for(int index = 0; index < n; ++index)
                            {
                                // Each element is handed to the parser as an object; optJSONObject
                                // gives null for a non-object element.
                                ResultCallback entry = ResponseParser.parseNetworkSharingPeer(array.optJSONObject(index));
                                NetworkPeer peer = entry.clientConnection;
                                // Only peers connected as client (status 3) with tunnel status 2 are counted. For example,
                                // three peers with one match broadcast 1.
                                if(peer != null && peer.peerStatus == 3 && peer.tunnelStatus == 2)
                                {
                                    ++activeClients;
                                }
                                // Every parsed entry is kept whether or not it counted, so the
                                // event carries the full peer list.
                                result.add(entry);
                            }
                        }

                        ZalderaClientBase client = EngineRegistry.getClient(null);
                        if(client != null)
                        {
                            EventQueue queue = client.listenersA;
                            // The event is queued before the broadcast, and the broadcast below is
                            // sent even when no client exists.
                            MultiHandler event = new MultiHandler(15, result);
                            queue.getClass();
                            queue.enqueue(event, false);
                        }

                        // The active-client count reaches the foreground notification as the extra
                        // network_share_active_clients; an exception while parsing skips both the
                        // event and the broadcast.
                        String action = context.getString(R.string.BROADCAST_UPDATE_FOREGOUND_NOTIFICATION);
                        Intent intent = new Intent(action);
                        intent.putExtra("network_share_active_clients", activeClients);
                        BroadcastUtil.send(context, intent);
                    }
                    catch(Exception e)
                    {
                        LOG.errorWithException("Exception in report_networksharing_sharesavailable handler", e);
                    }
                    return;
                }
                break;
            }
            case 845764170:
            {
                if(messageType.equals("report_networksharing_discovery"))
                {
                    try
                    {
                        json.getClass();
                        // optBoolean without a default gives false when discovering is missing.
                        boolean discover = json.optBoolean("discovering");
                        ZalderaClientBase client = EngineRegistry.getClient(null);
                        if(client != null)
                        {
                            EventQueue queue = client.listenersA;
                            MultiHandler event = new MultiHandler(13, discover);
                            queue.getClass();
                            queue.enqueue(event, false);
                        }
                    }
                    catch(Exception e)
                    {
                        LOG.errorWithException("Exception in report_networksharing_discovery handler", e);
                    }
                    return;
                }

                break;
            }

            case 911634505:
            {
                if(messageType.equals("report_networksharing_settings"))
                {
                    try
                    {
                        // Settings are parsed before the client lookup, so a parse failure is
                        // logged and nothing is queued.
                        NetworkSettings networkSettings = ResponseParser.parseNetworkSharingSettings(json);
                        ZalderaClientBase client = EngineRegistry.getClient(null);
                        if(client != null)
                        {
                            EventQueue queue = client.listenersA;
                            MultiHandler event = new MultiHandler(14, networkSettings);
                            queue.getClass();
                            queue.enqueue(event, false);
                        }
                    }
                    catch(Exception e)
                    {
                        LOG.errorWithException("Exception in report_networksharing_settings handler", e);
                    }
                    return;
                }
                break;
            }

            case 1041971494:
            {
                if(messageType.equals("report_networksharing_peer_status_change"))
                {
                    try
                    {
                        ZalderaClientBase client = EngineRegistry.getClient(null);
                        json.getClass();
                        String peerRoleString = json.optString("peer_role");
                        peerRoleString.getClass();
                        // host maps to 1; any other role, including a missing one, maps to 2.
                        int peerRole = peerRoleString.equals("host") ? 1 : 2;
                        String uuid = json.optString("uuid");
                        CallbackLogger peerInfo = new CallbackLogger(uuid, 3);
                        // Native status 1 maps to 2, 2 maps to 3, anything else to 1
                        int rawPeerStatus = json.optInt("peerStatus");
                        // optInt gives 0 for a missing peerStatus, so an absent status ends up as
                        // 1.
                        int peerStatus = rawPeerStatus != 1 ? rawPeerStatus != 2 ? 1 : 3 : 2;
                        // The tunnel status goes through mapTunnelStatus, while type and msg are
                        // passed on exactly as read.
                        int tunnelStatus = ResponseParser.mapTunnelStatus(json.optInt("tunnelStatus"));
                        int peerType = json.optInt("type");
                        String msg = json.optString("msg");
                        if(client != null)
                        {
                            EventQueue queue = client.listenersA;
                            // The role, peer, mapped statuses, type and message are all bundled
                            // into one connection-change event.
                            PeerConnectionChange event = new PeerConnectionChange(peerRole, peerInfo, peerStatus, tunnelStatus, peerType, msg);
                            queue.getClass();
                            queue.enqueue(event, false);
                        }
                    }
                    catch(Exception e)
                    {
                        LOG.errorWithException("Exception in report_networksharing_peerhost_connection_error handler", e);
                    }
                    return;
                }

                break;
            }

            case 1456320849:
            {
                if(messageType.equals("report_networksharing_new_peer_available"))
                {
                    try
                    {
                        ZalderaClientBase client = EngineRegistry.getClient(null);
                        json.getClass();
                        String uuid = json.optString("uuid");
                        CallbackLogger peerInfo = new CallbackLogger(uuid, 3);
                        String peerAlias = json.optString("display_name");
                        if(client != null)
                        {
                            EventQueue queue = client.listenersA;
                            // A new peer is announced with only its identity and display name.
                            NewPeer event = new NewPeer(peerInfo, peerAlias);
                            queue.getClass();
                            queue.enqueue(event, false);
                        }
                    }
                    catch(Exception e)
                    {
                        LOG.errorWithException("Exception in report_networksharing_new_peer_available handler", e);
                    }
                    return;
                }

                break;
            }
            // Message types with an unrecognised hash are ignored without logging.
            default:
                break;
        }
    }

    /**
     * Does nothing, so subscriptions made in subscribeToRawMessages are not undone here.
     */
    @Override
    public final void destroy()
    {
    }
}
