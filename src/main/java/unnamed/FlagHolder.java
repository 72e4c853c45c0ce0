/*
 * Carries two mutable booleans and is used as the argument of the privacy and server-info
 * callbacks.
 */
package unnamed;

public final class FlagHolder {
    public boolean first;
    public boolean second;
}
