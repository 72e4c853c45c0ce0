/*
 * Lets callers first ask whether a context needs dispatching, then hand over a Runnable to run for
 * it.
 */
package unnamed;

/** A coroutine dispatcher of tasks: isDispatchNeeded tells whether a task must be dispatched, dispatch dispatches it. */
public abstract class TaskDispatcher {
    public abstract boolean isDispatchNeeded(Object context);

    public abstract void dispatch(Object context, Runnable block);
}
