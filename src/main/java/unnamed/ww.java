package unnamed;

/** Told when a task completes. */
public interface ww {
    void h(vw task);
}
