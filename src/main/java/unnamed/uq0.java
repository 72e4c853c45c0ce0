package unnamed;

/** A listener (d) registered on a task, called while holding c. */
public class uq0 {
    public final Object c = new Object();
    public final Object d;

    public uq0(Object d) {
        this.d = d;
    }
}
