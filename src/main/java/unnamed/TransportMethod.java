/*
 * Maps each algorithm constant to its lowercase name string.
 */
package unnamed;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The TCP congestion-control algorithms the engine may report as tcp_cca, by their names.
 */
public enum TransportMethod {
    RENO("reno"),
    CUBIC("cubic"),
    BBR("bbr");

    /**
     * values() returns a fresh array on every call; this read-only list is built once so callers
     * can iterate without copying or altering it.
     */
    public static final List<TransportMethod> entries = Collections.unmodifiableList(Arrays.asList(values()));

    public final String ccaName;

    TransportMethod(String ccaName) {
        this.ccaName = ccaName;
    }
}
