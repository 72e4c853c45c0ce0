package unnamed;

public final class UnimplementedError extends Error {

    public UnimplementedError(int i) {
        super("An operation is not implemented.");
    }

    public UnimplementedError(String str) {
        super(str);
    }
}
