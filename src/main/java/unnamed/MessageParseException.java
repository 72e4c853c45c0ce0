/*
 * Parse error that passes its Scope straight to ParentHolder.
 */
package unnamed;

public final class MessageParseException extends ParentHolder {
    public MessageParseException(Scope initError) {
        super(initError);
    }
}
