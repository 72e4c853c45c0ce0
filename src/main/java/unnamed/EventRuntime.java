/*
 * Keeps a lazily created process-wide runtime that holds two clocks, an event store and a config,
 * and builds event contexts from payloads. initialize must run before getInstance. It sets the
 * volatile holder once under a class lock, and getInstance reads the runtime from that holder's
 * lazy provider. Creating a runtime also submits an InitTask to the executor of the builder it is
 * given.
 */
package unnamed;

import android.content.Context;

import java.nio.charset.Charset;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.Executor;

public final class EventRuntime {

    public static volatile InstanceHolder instance;
    public final Config config;
    public final EventStore eventStore;
    public final NetworkSettings monotonicClock;
    public final NetworkSettings wallClock;

    /**
     * The init task goes to that executor inside the constructor, so it may start before the
     * constructor returns.
     */
    public EventRuntime(
            NetworkSettings eventClock,
            NetworkSettings uptimeClock,
            EventStore eventStore,
            Config config,
            BillingFlowParamsBuilder billingFlowParamsBuilder) {
        this.wallClock = eventClock;
        this.monotonicClock = uptimeClock;
        this.eventStore = eventStore;
        this.config = config;
        Executor referenceCleanerExecutor = (Executor) billingFlowParamsBuilder.executor;
        referenceCleanerExecutor.execute(new InitTask(6, billingFlowParamsBuilder));
    }

    public static EventRuntime getInstance() {
        InstanceHolder holder = instance;
        // Reading the holder once into a local means the null test and the use see the same
        // reference.
        if (holder != null) {
            return (EventRuntime) ((LazyProvider) holder.runtimeProvider).get();
        }
        ErrorUtils.fail("Not initialized!");
        return null;
    }

    public static void initialize(Context applicationContext) {
        // The first check skips the lock once the holder is set. The second check, under the lock,
        // stops two racing callers from both building a holder.
        if (instance == null) {
            synchronized (EventRuntime.class) {
                if (instance == null) {
                    Builder builder = new Builder();
                    // getClass throws NullPointerException for a null context before anything is
                    // stored.
                    applicationContext.getClass();
                    builder.applicationContext = applicationContext;
                    instance = builder.build();
                }
            }
        }
    }

    public final AccountingData buildEvent(EventPayload payload) {
        Set set;
        // For any non-null payload this test holds, so the codec set is an unmodifiable view of
        // EventPayload.PROTO_CODECS.
        if (payload instanceof EventPayload) {
            set = Collections.unmodifiableSet(EventPayload.PROTO_CODECS);
        } else {
            set = Collections.singleton(new ProtoEncoding("proto"));
        }
        AccountingData builder = EventContext.builder();
        payload.getClass();
        builder.backendName = "cct";
        // Extras are the UTF-8 bytes of 1$, then the tag, a single backslash, and the name or an
        // empty string. For example, tag a with a null name gives 1$a\.
        byte[] bytes = ("1$" + payload.tag + "\\" + (payload.name == null ? "" : payload.name)).getBytes(Charset.forName("UTF-8"));
        builder.extras = bytes;
        EventContext transportContext = builder.build();
        return new AccountingData(set, transportContext, this, 17, false);
    }
}
