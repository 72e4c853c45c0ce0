/*
 * Callers get a plain Object from get and must cast it themselves.
 */
package unnamed;

/** Supplies an instance on request. */
public interface InstanceProvider {
    Object get();
}
