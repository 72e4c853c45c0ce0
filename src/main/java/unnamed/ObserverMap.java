/*
 * Pairs an insertion-ordered entry map with a WeakHashMap, whose keys are held weakly and
 * disappear once nothing else references them.
 */
package unnamed;

import java.util.LinkedHashMap;
import java.util.WeakHashMap;

/** The observers of an ObservableValue in the order they were added, and the iterators walking them. */
public class ObserverMap {
    public final LinkedHashMap entries = new LinkedHashMap();
    public final WeakHashMap iterators = new WeakHashMap();
}
