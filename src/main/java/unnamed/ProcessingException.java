/*
 * Package-private checked exception that carries only a message string.
 */
package unnamed;

final class ProcessingException extends Exception {
    public ProcessingException(String message) {
        super(message);
    }
}
