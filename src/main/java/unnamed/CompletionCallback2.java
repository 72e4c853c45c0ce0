package unnamed;

/**
 * Callback that receives a request together with its result entry.
 */
public interface CompletionCallback2 extends androidx.lifecycle.LifecycleObserver {
    void onResult(LifecycleProvider request, androidx.lifecycle.Lifecycle.Event result);
}
