/*
 * A block of work taking and returning nothing.
 */
package unnamed;

/** A block of work with no argument and no result. */
public interface BackCallbackCancel {
    void run();
}
