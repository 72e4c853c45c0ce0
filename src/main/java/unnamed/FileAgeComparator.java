/*
 * File.lastModified returns 0 for a file that does not exist, so such files sort first;
 * Long.compare avoids the overflow that subtracting the two times could cause.
 */
package unnamed;

import java.io.File;
import java.util.Comparator;

/** Orders files oldest first, by last-modified time (MessagingHelper.cleanupOldJavalogs). */
public final class FileAgeComparator implements Comparator<File> {
    public final int kind;

    public FileAgeComparator(int kind) {
        this.kind = kind;
    }

    @Override
    public int compare(File a, File b) {
        return Long.compare(a.lastModified(), b.lastModified());
    }
}
