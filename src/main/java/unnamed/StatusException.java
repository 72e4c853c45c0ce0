/*
 * A checked exception that carries only a message, so callers must catch or declare it.
 */
package unnamed;

/** An API call failed with a status; the message is the status message (ConcurrencyUtils.toApiException). */
public class StatusException extends Exception {
    public StatusException(String message) {
        super(message);
    }
}
