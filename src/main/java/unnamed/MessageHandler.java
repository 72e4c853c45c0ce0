/*
 * Callers subscribe first, then receive each message; messageArr carries the payload when it is a
 * JSON array.
 */
package unnamed;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A handler of the engine's raw messages: subscribes its tags with NativeCalls.subscribeRawMessage,
 * then receives each message of those tags as (tag, object payload, array payload).
 */
public interface MessageHandler {

    void subscribeToRawMessages();

    void handleRawMessage(String messageType, JSONObject message, JSONArray messageArr);

    void destroy();
}
