/*
 * Groups fixed settings for background work: two executors from BroadcastUtil.newExecutor that
 * differ only in the flag passed, a clock, helper factories, a retry policy and numeric limits,
 * all set where they are declared.
 */
package unnamed;

import java.util.concurrent.ExecutorService;

public final class ThreadPoolConfig {

    public final ExecutorService ioExecutor = BroadcastUtil.newExecutor(false);

    public final ExecutorService computeExecutor = BroadcastUtil.newExecutor(true);

    public final NetworkSettings clock = new NetworkSettings(0);

    public final HelperFactory primaryHelper = HelperFactory.DEFAULT_PRIMARY;
    public final HelperFactory secondaryHelper = HelperFactory.DEFAULT_SECONDARY;

    public final ValueHolder retryPolicy = new ValueHolder(14, (byte) 0);

    public final int maxThreads = 4;
    /**
     * Integer.MAX_VALUE leaves the queue bound effectively unlimited.
     */
    public final int maxQueue = Integer.MAX_VALUE;
    public final int keepAliveSeconds = 20;
    public final int corePoolSize = 8;

    public final boolean enabled = true;

    public final HelperFactory limits = new HelperFactory(22);

    public ThreadPoolConfig(HelperFactory impairments) {
    }
}
