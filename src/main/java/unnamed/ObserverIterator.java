/*
 * Snapshots the map's entries into a list when constructed, so iteration yields exactly the
 * entries present then, in the map's insertion order.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

/** Walks a copy of the observer entries, so observers added or removed meanwhile do not disturb it. */
public class ObserverIterator implements Iterator {
    private final Iterator entries;

    public ObserverIterator(ObserverMap map) {
        this.entries = new ArrayList(map.entries.entrySet()).iterator();
    }

    @Override
    public boolean hasNext() {
        return entries.hasNext();
    }

    @Override
    public Map.Entry next() {
        return (Map.Entry) entries.next();
    }
}
