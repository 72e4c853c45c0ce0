/*
 * Base for entries holding an enabled flag, a rank and an abstract check.
 */
package unnamed;

public abstract class AbstractRecordEntry {
    public boolean enabled;
    public int rank;
    public abstract boolean check();
}
