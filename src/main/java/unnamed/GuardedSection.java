/*
 * The single method returns the database work's result as Object, for callers to cast.
 */
package unnamed;

/** Work run on the event store's database inside one guarded section. */
public interface GuardedSection {
    Object runDatabaseTask();
}
