/*
 * source is the LifecycleProvider whose lifecycle changed, and event is the transition.
 */
package unnamed;

/**
 * Told of each lifecycle event of its source.
 */
public interface LifecycleEventObserver extends androidx.lifecycle.LifecycleObserver {
    void onStateChanged(LifecycleProvider source, androidx.lifecycle.Lifecycle.Event event);
}
