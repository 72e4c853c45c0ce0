package unnamed;

/**
 * Callback that receives a request together with its result entry.
 */
public interface CompletionCallback2 extends StateObserver {
    void onResult(LifecycleProvider request, RecordEntry result);
}
