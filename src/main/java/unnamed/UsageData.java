/*
 * Plain mutable holder with no checks; a field that was never set stays 0.
 */
package unnamed;

/**
 * Data usage and limits of one adapter, as the engine reports them (bytes): the monthly usage and
 * limit, the daily usage and limit, and the daily boost still pending.
 */
public final class UsageData {
    public long monthlyUsed;
    public long monthlyLimit;
    public long dailyUsed;
    public long dailyLimit;
    public long dailyPending;
}
