package unnamed;

public interface CoroutineContextOps {

    CoroutineContextOps plus(CoroutineContextOps context);

    Element get(ContextKey key);

    CoroutineContextOps minusKey(ContextKey key);

    Object fold(Object initial, Operation operation);
}
