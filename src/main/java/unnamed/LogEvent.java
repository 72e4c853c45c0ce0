/*
 * The constructor used fixes the detail type, and accept routes by it. UsageData goes to the
 * over-limit and usage callbacks, and a String goes to onNamedEvent.
 */
package unnamed;

/**
 * An engine report of a name, a number and a detail, queued for the client's listeners: a log
 * upload result (message, priority, ticket id) or an adapter over its data limit (guid, adapter
 * type, usage).
 */
public final class LogEvent implements Acceptor {
    public final String name;
    public final int code;
    public final Object detail;

    public LogEvent(String name, int code, String detail) {
        this.name = name;
        this.code = code;
        this.detail = detail;
    }

    public LogEvent(String name, int code, UsageData detail) {
        this.name = name;
        this.code = code;
        this.detail = detail;
    }

    @Override
    public final void accept(Object listener) {
        // A listener implementing both interfaces gets both UsageData calls.
        if (detail instanceof UsageData) {
            if (listener instanceof StateListener) {
                ((StateListener) listener).onOverlimit(name, code, (UsageData) detail);
            }
            if (listener instanceof ClientEventListener) {
                ((ClientEventListener) listener).onUsageData(name, code, (UsageData) detail);
            }
        } else {
            // String events reach only StateListener. A null detail from the String constructor
            // also lands here, and the cast lets null through.
            if (listener instanceof StateListener) {
                ((StateListener) listener).onNamedEvent(name, code, (String) detail);
            }
        }
    }
}
