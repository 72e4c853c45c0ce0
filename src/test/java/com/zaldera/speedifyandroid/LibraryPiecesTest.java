/*
 * Exercises three library pieces directly, without any UI. A descending IntProgression must count
 * as non-empty and must differ from EMPTY. A LongObjectMap that holds itself must print a
 * placeholder instead of recursing forever in toString. ConcurrencyUtils.handleCoroutineException
 * must pass a failure to the CoroutineExceptionHandler it finds in the given context.
 */
package com.zaldera.speedifyandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import kotlin.Unit;
import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineExceptionHandler;
import kotlinx.coroutines.CoroutineExceptionHandlerKt;

import org.junit.Test;

import unnamed.ConcurrencyUtils;
import unnamed.CoroutineContextOps;
import unnamed.IntProgression;
import unnamed.LongObjectMap;

/** Library pieces of the app's own package that the program builds on: progressions, maps, coroutine failures. */
public class LibraryPiecesTest extends AppTest {

    @Test
    public void aDescendingProgressionIsNotEmpty() {
        // Counting from 10 down to 1 with step -1 gives ten values. An emptiness check that
        // compared first and last without the step's sign would call it empty.
        IntProgression down = new IntProgression(10, 1, -1);
        assertFalse(down.isEmpty());
        assertNotEquals(IntProgression.EMPTY, down);
    }

    @Test
    public void aMapHoldingItselfPrintsThatInsteadOfRecursing() {
        LongObjectMap map = new LongObjectMap();
        map.put(1L, map);
        assertEquals("{1=(this Map)}", map.toString());
    }

    @Test
    public void aCoroutineFailureGoesToTheContextsHandler() {
        List<Throwable> handled = new CopyOnWriteArrayList<>();
        CoroutineExceptionHandler handler = CoroutineExceptionHandlerKt.CoroutineExceptionHandler(
                (context, e) -> {
                    handled.add(e);
                    return Unit.INSTANCE;
                });
        // A minimal context: only get answers, and only for the handler's key. plus and minusKey
        // return the context itself and fold returns the initial value, so the handler can be
        // reached through get alone.
        CoroutineContextOps context = new CoroutineContextOps() {
            @Override
            public CoroutineContextOps plus(CoroutineContextOps other) {
                return this;
            }

            @Override
            public CoroutineContext.Element get(CoroutineContext.Key key) {
                return key == CoroutineExceptionHandler.Key ? handler : null;
            }

            @Override
            public CoroutineContextOps minusKey(CoroutineContext.Key key) {
                return this;
            }

            @Override
            public Object fold(Object initial, Function2 operation) {
                return initial;
            }
        };
        IllegalStateException failure = new IllegalStateException("failed");
        ConcurrencyUtils.handleCoroutineException(context, failure);
        // The handler must have been called exactly once, with the very same throwable. A
        // copy-on-write list keeps the check sound even if the handler runs on another thread.
        assertEquals(List.of(failure), handled);
    }
}
