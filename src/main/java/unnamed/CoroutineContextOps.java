/*
 * Mirrors Kotlin's coroutine context operations: combining contexts, looking up and removing
 * elements by key, and folding over the elements.
 */
package unnamed;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function2;

public interface CoroutineContextOps {

    CoroutineContextOps plus(CoroutineContextOps context);

    CoroutineContext.Element get(CoroutineContext.Key key);

    CoroutineContextOps minusKey(CoroutineContext.Key key);

    Object fold(Object initial, Function2 operation);
}
