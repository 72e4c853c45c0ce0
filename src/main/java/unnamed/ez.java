package unnamed;

import java.util.HashMap;

/** Processes work: k guards the running items, c looks one up by work id. */
public class ez {
    public final Object k = new Object();
    public final HashMap running = new HashMap();

    public hi0 c(String workId) {
        return (hi0) running.get(workId);
    }
}
