/*
 * An immutable pair of channel and message text, held until the message can be sent.
 */
package unnamed;

/** A message queued on the Websocket before the engine was ready, with the channel it goes to. */
public final class PendingMessage {
    public final String channel;
    public final String message;

    public PendingMessage(String channel, String message) {
        this.channel = channel;
        this.message = message;
    }
}
