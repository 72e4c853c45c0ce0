/*
 * Holds one adapter's identity, connection state, type and provider, read from the engine's
 * networks report.
 */
package unnamed;

import org.json.JSONObject;

/**
 * One network adapter of the engine's networks report.
 */
public final class AdapterInfo {
    public String guid;
    public String name;
    public String sharedName;
    public int connectionState;
    /** Adapter type as ResponseParser.mapAdapterType gives it. */
    public int type;
    public String isp;
    /** The raw isp_stats object, or null. */
    public JSONObject details;
}
