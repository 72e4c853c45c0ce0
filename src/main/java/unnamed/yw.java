package unnamed;

/** Told when a task fails. */
public interface yw {
    void e(Exception exception);
}
