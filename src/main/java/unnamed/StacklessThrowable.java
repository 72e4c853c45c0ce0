/*
 * Throwable that records no stack trace on creation, because fillInStackTrace returns this without
 * capturing frames.
 */
package unnamed;

class StacklessThrowable extends Throwable {
    @Override
    public final Throwable fillInStackTrace() {
        return this;
    }

    public StacklessThrowable(String s) {
        super(s);
    }
}
