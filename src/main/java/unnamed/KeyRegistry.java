/*
 * Finds the manager for a template's type URL in one shared map and hands it key creation.
 */
package unnamed;

import java.security.GeneralSecurityException;
import java.util.concurrent.ConcurrentHashMap;

/** The key managers by key type URL (each a ValueHolder of type 20 over an InternalKeyManager). */
public final class KeyRegistry {
    /**
     * A concurrent map, so lookups need no lock while other threads put managers.
     */
    public static final ConcurrentHashMap<String, ValueHolder> managers = new ConcurrentHashMap<>();

    private KeyRegistry() {
    }

    /** Makes the data of a new key as the template says, through the manager of its key type. */
    public static KeyDataProto newKeyData(KeyTemplateProto template) throws GeneralSecurityException {
        ValueHolder manager = managers.get(template.typeUrl);
        // An unregistered type URL throws instead of returning null.
        if (manager == null) {
            throw new GeneralSecurityException("No key manager found for key type " + template.typeUrl);
        }
        // Only the serialized format goes to the manager, and the template's output prefix is not
        // used here.
        return manager.newKeyData(template.value);
    }
}
