/*
 * Creates a client that runs its work through a SerialExecutor, and first makes sure the
 * process-wide TransportRegistry runtime exists. The runtime is created while holding
 * TransportRegistry.lock and is tied to the application context when one is available. Each time a
 * runtime is built, initCount goes up by one. The executor is created only after that setup has
 * finished.
 */
package unnamed;

import android.content.Context;

public final class ApiClientHolder extends ClientBase {
    public final SerialExecutor serialExecutor;

    public ApiClientHolder(Context context) {
        super();

        // The owner is built from the context as passed in, before the switch to the application
        // context below, so it keeps the caller's context.
        SerialExecutorOwner owner = new SerialExecutorOwner(context, ApiRegistry.clientApi, DefaultApiOptions.INSTANCE, ClientSettings.DEFAULT);
        // set up the shared runtime once, rebuilding it if it belongs to another context
        if (TransportRegistry.runtime == null) {
            Object lock = TransportRegistry.lock;
            synchronized (lock) {
                // Checked again under the lock because another thread may have set the runtime
                // between the unlocked check and taking the lock; the inner synchronized on the
                // same lock is reentrant.
                if (TransportRegistry.runtime == null) {
                    synchronized (lock) {
                        RuntimeComponent current = TransportRegistry.runtime;
                        Context applicationContext = context.getApplicationContext();
                        // Falls back to the given context when getApplicationContext returns null.
                        if (applicationContext != null) {
                            context = applicationContext;
                        }
                        if (current == null || current.context != context) {
                            // Both clocks are initialized before the runtime is constructed.
                            EventClock.initialize();
                            UptimeClock.initialize();
                            IndexedFactory factory = new IndexedFactory(26);
                            RuntimeConfig config = new RuntimeConfig();
                            config.factory = factory;
                            TransportRegistry.runtime = new RuntimeComponent(context, config);
                            TransportRegistry.initCount.incrementAndGet();
                        }
                    }
                }
            }
        }
        serialExecutor = new SerialExecutor(owner);
    }
}
