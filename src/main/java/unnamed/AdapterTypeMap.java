/*
 * Maps each adapter type, minus one, to the overlimit alert's label number.
 */
package unnamed;

/**
 * Adapter type (as ResponseParser.mapAdapterType numbers it, 1 Wi-Fi ... 9 unknown), indexed from
 * 0, to the label AlertHandler.onOverlimit shows: 1 ethernet, 2 Wi-Fi, 3 cellular, 4 VPN,
 * 5 loopback, 0 unknown.
 */
public final class AdapterTypeMap {
    private AdapterTypeMap() {
    }

    /**
     * E.g. type 1 sits at index 0 and gives 2; indices 5 to 8 all give 0.
     */
    public static final int[] typeMap = {2, 1, 3, 4, 5, 0, 0, 0, 0};
}
