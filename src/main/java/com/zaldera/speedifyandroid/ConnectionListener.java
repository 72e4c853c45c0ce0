/*
 * Feeds the autobahn connection's events to the Websocket object. An opened connection broadcasts
 * "websocket-open" and then sends the messages queued while it was down. Every close adds one to
 * reconnectCount. Each text frame is parsed as a JSON array whose first element names the message,
 * and a frame that cannot be parsed adds one to errorCount and is logged with its raw text.
 */
package com.zaldera.speedifyandroid;

import android.content.Intent;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;

import de.tavendo.autobahn.WebSocketConnectionHandler;

/**
 * Handler of the daemon connection: on open it announces "websocket-open" and flushes the queued
 * messages; each text frame, a JSON array [name, payload], goes to Websocket.handleMessage.
 */
public class ConnectionListener extends WebSocketConnectionHandler {
    private final Websocket websocket;

    public ConnectionListener(Websocket websocket) {
        this.websocket = websocket;
    }

    @Override
    public void onOpen() {
        Log.d(Websocket.logTag, "Websocket connected");
        websocket.sendBroadcast(new Intent("websocket-open"));
        // Messages queued while the connection was down go out once it is open.
        websocket.sendQueuedMessages();
    }

    @Override
    public void onClose(int code, String reason) {
        // Every close is counted, clean or not, and the counter is not reset here.
        websocket.reconnectCount++;
        Log.d(Websocket.logTag, "Websocket closed: " + code + " " + reason);
    }

    @Override
    public void onTextMessage(String payload) {
        try {
            JSONArray message = new JSONArray(payload);
            // Element 0 names the message and the whole array is passed on, so the handler reads
            // the payload from index 1; e.g. ["state",{...}] calls handleMessage("state", that
            // array). A frame that is not an array, or an empty array, throws JSONException.
            websocket.handleMessage(message.getString(0), message);
        } catch (JSONException ex) {
            websocket.errorCount++;
            Log.e(Websocket.logTag, "Bad websocket message: " + payload, ex);
        }
    }
}
