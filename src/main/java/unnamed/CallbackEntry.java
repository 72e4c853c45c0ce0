/*
 * A mutable record of one outstanding command; unset fields stay null or zero.
 */
package unnamed;

/**
 * A URL-API command waiting for its answer: the command name, the caller's callback URI and when it
 * was sent (SystemClock.elapsedRealtime).
 */
public final class CallbackEntry {
    public String command;
    public String callbackId;
    public long timestamp;
}
