/*
 * Unchecked exception built from a message and the underlying cause.
 */
package unnamed;

public final class CauseException extends RuntimeException {
   public CauseException(String message, Throwable cause) {
      super(message, cause);
   }
}
