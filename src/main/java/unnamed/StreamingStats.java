/*
 * Holds the stream list. StreamNotifier treats a null list as no save.
 */
package unnamed;

import java.util.List;

/**
 * The streams the engine reports in its streaming stats.
 */
public final class StreamingStats {
    public List<StreamInfo> streams;
}
