/*
 * Per-Class lookup of a MessageInfo provider, with an existence check.
 */
package unnamed;

public interface ClassRegistry {
    public boolean hasProvider(Class paramClass);

    public MessageInfo getProvider(Class paramClass);
}
