/*
 * Mutable two-slot node; both slots are untyped and start as null.
 */
package unnamed;

/** A holder with two slots: value, and link to the next holder or the owner. */
public class ValueLink {
    public Object value;
    public Object link;
}
