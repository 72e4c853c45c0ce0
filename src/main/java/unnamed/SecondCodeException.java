/*
 * Only passes its message to StatusException and adds no fields.
 */
package unnamed;

/** The API exception of status code 17511 (ConcurrencyUtils.toApiException). */
public final class SecondCodeException extends StatusException {
    public SecondCodeException(String message) {
        super(message);
    }
}
