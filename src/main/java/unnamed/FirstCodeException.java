/*
 * Only passes its message on to StatusException and adds no state of its own.
 */
package unnamed;

/** The API exception of status code 17510 (ConcurrencyUtils.toApiException). */
public final class FirstCodeException extends StatusException {
    public FirstCodeException(String message) {
        super(message);
    }
}
