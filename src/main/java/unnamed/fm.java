package unnamed;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The API manager: j maps each API key to its connection state. */
public class fm {
    public final Map j = new ConcurrentHashMap();
}
