/*
 * Only the key decides whether two items are the same item.
 */
package unnamed;

/** An item of a diffed list; two items are the same item when their keys are equal. */
public interface ListItem {
    Object getKey();
}
