package unnamed;

/** A holder with two slots: c the value, d the next holder or the owner. */
public class pl0 {
    public Object c;
    public Object d;
}
