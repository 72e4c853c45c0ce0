package unnamed;

public final class ValueFuture extends BaseFuture {

    @Override
    public final boolean setException(Throwable th) {
        throw null;
    }

    public final boolean setValue(Object obj) {
        // null is stored as NULL_VALUE because a null slot means unset. Only the first successful
        // compare-and-set completes.
        if (obj == null) {
            obj = BaseFuture.NULL_VALUE;
        }
        if (!BaseFuture.valueUpdater.compareAndSetValue(this, null, obj)) {
            return false;
        }
        BaseFuture.complete(this);
        return true;
    }
}
