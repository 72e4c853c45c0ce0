/*
 * Signals a timeout with only a message, keeping construction cheap.
 */
package unnamed;

import java.util.concurrent.TimeoutException;

/**
 * Timeout exception that carries no stack trace.
 */
final class LightweightTimeoutException extends TimeoutException {
    public LightweightTimeoutException(String message) {
        super(message);
    }

    @Override
    public synchronized Throwable fillInStackTrace() {
        // The Throwable constructor calls this, so no call frames are captured and an empty trace
        // stands in.
        setStackTrace(new StackTraceElement[0]);
        return this;
    }
}
