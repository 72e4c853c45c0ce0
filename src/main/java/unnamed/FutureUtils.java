/*
 * Picks an executor from the call's coroutine context, runs the call on it and returns the
 * runner's future without waiting for it.
 */
package unnamed;

import java.util.concurrent.Executor;

import kotlin.coroutines.ContinuationInterceptor;
import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.ExecutorsKt;

/**
 * Launches a work runner (DeferredCall kind 1) on the dispatcher of its coroutine context.
 */
public final class FutureUtils {
    private FutureUtils() {
    }

    public static FutureHolder launch(DeferredCall call) {
        CoroutineContext context = (CoroutineContext) call.first;
        CoroutineDispatcher dispatcher = (CoroutineDispatcher) context.get(ContinuationInterceptor.Key);
        // With no dispatcher in the context the call runs inline on the caller's thread, so launch
        // returns only after the call's run has returned.
        Executor executor = dispatcher != null ? ExecutorsKt.asExecutor(dispatcher) : new Executor() {
            @Override
            public void execute(Runnable command) {
                command.run();
            }
        };
        RunnerBlock block = (RunnerBlock) call.third;
        executor.execute(call);
        // The future is returned right away; with a dispatcher, the call may still be running when
        // it is returned.
        return new FutureHolder(block.runner.wrapper.getFuture());
    }
}
