/*
 * Sorts rows by title in case-insensitive order.
 */
package unnamed;

import java.util.Comparator;

/**
 * Orders application rows. Kind 1: by title, ignoring case.
 */
public final class ListComparator implements Comparator<NotificationContent> {
    public final int kind;

    public ListComparator(int kind) {
        this.kind = kind;
    }

    @Override
    public final int compare(NotificationContent a, NotificationContent b) {
        // A null title is read as an empty string, so rows without a title sort before all others.
        String first = a.title == null ? "" : a.title;
        String second = b.title == null ? "" : b.title;
        return first.compareToIgnoreCase(second);
    }
}
