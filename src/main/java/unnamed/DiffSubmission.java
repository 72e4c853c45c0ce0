/*
 * An immutable record that ties a new list to its differ and to the generation number it was
 * submitted under.
 */
package unnamed;

import java.util.List;

/** A diff submitted to differ for a generation, bringing the new list. */
public class DiffSubmission {
    public final AsyncListDiffer differ;
    public final int generation;
    public final List newList;

    public DiffSubmission(AsyncListDiffer differ, int generation, List newList) {
        this.differ = differ;
        this.generation = generation;
        this.newList = newList;
    }
}
