package unnamed;

/** A dispatcher of tasks: Z tells whether a task must be dispatched, X dispatches it. */
public abstract class wb {
    public abstract boolean Z(Object context);

    public abstract void X(Object context, Runnable block);
}
