/*
 * A ConcurrentHashMap, so it allows concurrent updates but rejects null keys and null values.
 */
package unnamed;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The API manager: apiStates maps each API key to its connection state. */
public class GoogleApiManager {
    public final Map apiStates = new ConcurrentHashMap();
}
