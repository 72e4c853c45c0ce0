package unnamed;

public final class ValueFuture extends BaseFuture {

    @Override
    public final boolean setException(Throwable throwable) {
        throw null;
    }

    /**
     * A null value is stored as the NULL_VALUE sentinel, so it stays distinct from the unset
     * state.
     */
    public final boolean setValue(Object value) {
        if (value == null) {
            value = BaseFuture.NULL_VALUE;
        }
        // The swap succeeds only while the value is still null, so only the first setValue
        // completes the future and later calls return false.
        if (!BaseFuture.valueUpdater.compareAndSetValue(this, null, value)) {
            return false;
        }
        BaseFuture.complete(this);
        return true;
    }
}
