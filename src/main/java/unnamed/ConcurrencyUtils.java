/*
 * Collects standalone helpers: closing resources with suppressed-exception handling, index and
 * radix checks, lenient string formatting, temp-file creation and copying, read-only mapping of
 * content, parsing a tagged table directory out of mapped data, coroutine glue, and a duration
 * encoding tagged in its low bit. Few methods call each other: runInBackground delegates to
 * postToExecutor, safeToString uses identityHashHex, toDurationSafe builds on encodeShifted,
 * lenientFormat renders every argument through lenientToString, and closeFinally rethrows checked
 * close failures via sneakyThrow. The abstract compare-and-set and setter hooks are the only
 * instance members and are left to subclasses.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.TypedArray;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.os.Process;
import android.os.StrictMode;
import android.util.Log;
import android.webkit.WebView;

import com.google.android.gms.common.api.Status;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Collection;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.CoroutineExceptionHandler;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.DisposableHandle;
import kotlinx.coroutines.ExecutorsKt;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.JobCancellingNode;
import kotlinx.coroutines.internal.DispatchedContinuation;

public abstract class ConcurrencyUtils {
    public static ExecutorService executorService;
    public static final Object lock = new Object();
    public static final MessagingHelper dispatcherPool = new MessagingHelper(2);
    public static final byte[] headerTagD = {48, 49, 53, 0};
    public static final byte[] headerTagE = {48, 49, 48, 0};
    public static final byte[] headerTagF = {48, 48, 57, 0};
    public static final byte[] headerTagG = {48, 48, 53, 0};
    public static final byte[] headerTagH = {48, 48, 49, 0};
    public static final byte[] headerTagI = {48, 48, 49, 0};
    public static final byte[] headerTagJ = {48, 48, 50, 0};

    /**
     * Runs list.prepare() and marks the shared state active before reading count, so the state is
     * flagged active even when Handle.inactive is returned; the original handle comes back only
     * when count is above zero.
     */
    public static Handle requireActive(Handle handle) {
        ObservableList list = handle.state;
        list.prepare();
        list.active = true;
        return (list.count > 0) ? handle : Handle.inactive;
    }

    /**
     * Accepts 2 through 36 inclusive; any other value, such as 1 or 37, is handed with a message
     * and the range 2..36 to MultiHandler.throwIllegalArgumentBuilt.
     */
    public static void checkRadix(int radix) {
        if (2 <= radix && radix < 37) {
            return;
        }
        MultiHandler.throwIllegalArgumentBuilt(new StringBuilder("radix ").append(radix).append(" was not in valid range "), new IntProgression(2, 36, 1));
    }

    /**
     * The size check runs first, so fromIndex -1 with toIndex -2 gives an
     * IndexOutOfBoundsException rather than the ordering error; equal indices describe an empty
     * range and pass.
     */
    public static void checkFromToIndex(int fromIndex, int toIndex, int size) {
        if (fromIndex < 0 || toIndex > size) {
            StringBuilder sb = new StringBuilder("fromIndex: ");
            sb.append(fromIndex);
            sb.append(", toIndex: ");
            sb.append(toIndex);
            sb.append(", size: ");
            sb.append(size);
            throw new IndexOutOfBoundsException(sb.toString());
        }
        if (fromIndex > toIndex) {
            MultiHandler.throwIllegalArgumentMessage("fromIndex: " + fromIndex + " > toIndex: " + toIndex);
        }
    }

    /**
     * Closes one of four supported kinds of resource; null does nothing. With a cause, the close
     * runs through the cause-free path, and whatever it throws, including the
     * IllegalArgumentException for an unsupported type, is added to cause as suppressed rather
     * than thrown.
     */
    public static final void closeFinally(Object resource, Throwable cause) {
        if (resource != null) {
            if (cause != null) {
                try {
                    closeFinally(resource, null);
                    return;
                } catch (Throwable th) {
                    cause.addSuppressed(th);
                    return;
                }
            }
            if (resource instanceof AutoCloseable) {
                try {
                    ((AutoCloseable) resource).close();
                } catch (Exception ex) {
                    // Checked close failures escape unwrapped through sneakyThrow even though this
                    // method declares none.
                    throw sneakyThrow(ex);
                }
                return;
            }
            if (resource instanceof ExecutorService) {
                ExecutorService executorService = (ExecutorService) resource;
                // The common pool is left running.
                if (executorService != ForkJoinPool.commonPool()) {
                    boolean isTerminated = executorService.isTerminated();
                    if (!isTerminated) {
                        executorService.shutdown();
                        int count = 0;
                        // Waits in one-day slices until termination; the first interrupt escalates
                        // to shutdownNow, and later interrupts are absorbed so the wait continues.
                        while (true) {
                            if (isTerminated) {
                                break;
                            }
                            try {
                                isTerminated = executorService.awaitTermination(1L, TimeUnit.DAYS);
                            } catch (InterruptedException ex) {
                                if (count == 0) {
                                    executorService.shutdownNow();
                                    count = 1;
                                }
                            }
                        }
                        // Restores the interrupt flag that the caught InterruptedException
                        // cleared, once waiting is over.
                        if (count != 0) {
                            Thread.currentThread().interrupt();
                        }
                    }
                }
                return;
            }
            if (resource instanceof TypedArray) {
                ((TypedArray) resource).recycle();
                return;
            }
            if (resource instanceof MediaMetadataRetriever) {
                try {
                    ((MediaMetadataRetriever) resource).release();
                } catch (java.io.IOException ex) {
                    throw sneakyThrow(ex);
                }
                return;
            }
            // Any other non-null type is rejected.
            throw new IllegalArgumentException();
        }
    }

    /**
     * Overwrites temp with everything left in source, 1 KB at a time, and returns false if
     * opening, reading or writing throws IOException; source itself is never closed here.
     */
    public static boolean copyStreamToFile(File temp, InputStream source) {
        // Disk writes are permitted for the copy only; the previous StrictMode policy is restored
        // in finally on every path.
        StrictMode.ThreadPolicy oldPolicy = StrictMode.allowThreadDiskWrites();
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(temp, false);
            byte[] buffer = new byte[1024];
            while (true) {
                int length = source.read(buffer);
                if (length == -1) {
                    break;
                }
                fileOutputStream.write(buffer, 0, length);
            }
            return true;
        } catch (IOException ex) {
            StringBuilder sb = new StringBuilder("Error copying resource contents to temp file: ");
            sb.append(ex.getMessage());
            Log.e("TypefaceCompatUtil", sb.toString());
            return false;
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException ex) {
                    // a failed close is ignored
                }
            }
            StrictMode.setThreadPolicy(oldPolicy);
        }
    }

    /**
     * True when str equals s, or when str is one parenthesized group spanning the whole string
     * whose trimmed inside StringUtil.sameText matches with s. For "( a )" and "a" the depth
     * returns to 0 only at the last index, so "a" is compared; "(a)(b)" fails when depth hits 0 at
     * index 2, and "x(a)" fails at its first character.
     */
    public static final boolean matchesParenthesized(String str, String s) {
        if (str.equals(s)) {
            return true;
        }
        int depth = 0;
        if (str.length() != 0) {
            int index = 0;
            while (true) {
                if (index >= str.length()) {
                    // Unbalanced input such as "((a)" ends with depth 1 and is rejected; the
                    // substring drops exactly the outer pair.
                    if (depth == 0) {
                        return StringUtil.sameText(kotlin.text.StringsKt.trim((CharSequence) str.substring(1, str.length() - 1)).toString(), s);
                    }
                    return false;
                }
                char ch = str.charAt(index);
                int next = index + 1;
                if (depth != 0 || ch == '(') {
                    if (ch == '(') {
                        depth++;
                    } else if (ch == ')') {
                        depth--;
                        if (depth == 0 && index != str.length() - 1) {
                            return false;
                        }
                    }
                    index = next;
                } else {
                    return false;
                }
            }
        } else {
            return false;
        }
    }

    /**
     * Shifts value up one bit and sets the lowest bit, e.g. 3 becomes 7; the top bit is lost,
     * which toDurationSafe avoids by clamping to ±(2^62 - 1) first.
     */
    public static final long encodeShifted(long value) {
        return (value << 1) + 1;
    }

    public static void postToExecutor(Runnable runnable) {
        ExecutorHolder.SCHEDULER.execute(runnable);
    }

    /** Runs the task on the shared executor, off the caller's thread. */
    public static void runInBackground(Runnable runnable) {
        postToExecutor(runnable);
    }

    /**
     * Loads the class through WebView's own class loader without initializing it at lookup, then
     * calls its static no-argument method; any reflection failure propagates to the caller.
     */
    public static InvocationHandler getWebViewProviderFactory() throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        return (InvocationHandler) Class.forName("org.chromium.support_lib_glue.SupportLibReflectionUtil", false,
                WebView.getWebViewClassLoader()).getDeclaredMethod("createWebViewProviderFactory").invoke(null);
    }

    /**
     * A non-empty collection puts each element on its own line, joined by commas, with every line
     * indented four spaces and "}," appended; an empty one gives just " }". The -1 limit means no
     * element is cut off into "...".
     */
    public static final String collectionToString(Collection collection) {
        if (!collection.isEmpty()) {
            String str = kotlin.collections.CollectionsKt.joinToString(collection, ",\n", "\n", "\n", -1, "...", null);
            return kotlin.text.StringsKt.prependIndent(str, "    ") + "},";
        }
        return " }";
    }

    /**
     * Adapts the executor into a coroutine dispatcher, so coroutines dispatched on it run as tasks
     * on that executor.
     */
    public static final CoroutineDispatcher toDispatcher(Executor executor) {
        return ExecutorsKt.from(executor);
    }

    /**
     * Uses the identity hash, so an overridden hashCode does not change the text.
     */
    public static final String identityHashHex(Object obj) {
        return Integer.toHexString(System.identityHashCode(obj));
    }

    /**
     * Returns a new empty file in the cache directory named .font<pid>-<tid>-<n>, trying n from 0
     * to 99; e.g. process 1234, thread 5678 first tries .font1234-5678-0. createNewFile only
     * succeeds when the name is free, so an existing file or an IOException moves on to the next
     * n; null when there is no cache directory or all 100 names fail.
     */
    public static File createTempFontFile(Context context) {
        File cacheDir = context.getCacheDir();
        if (cacheDir == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(".font");
        sb.append(Process.myPid());
        sb.append("-");
        sb.append(Process.myTid());
        sb.append("-");
        int prefixLength = sb.length();
        int index = 0;
        while (index < 100) {
            int next = index + 1;
            // Cuts the builder back to the fixed prefix so each attempt appends only its own
            // counter.
            sb.setLength(prefixLength);
            sb.append(index);
            File candidate = new File(cacheDir, sb.toString());
            try {
                if (candidate.createNewFile()) {
                    return candidate;
                }
                index = next;
            } catch (IOException e) {
                index = next;
            }
        }
        return null;
    }

    /**
     * If the handler lookup throws something other than e, e is suppressed into a wrapper and the
     * wrapper is reported instead. When a handler is found, it gets e; this context is not a kotlin
     * CoroutineContext, so the handler is given the empty one.
     */
    public static final void handleCoroutineException(CoroutineContextOps context, Throwable e) {
        CoroutineExceptionHandler handler;
        try {
            handler = (CoroutineExceptionHandler) context.get(CoroutineExceptionHandler.Key);
        } catch (Throwable th) {
            // If the lookup threw e itself, e is reported as is instead of being wrapped around
            // itself.
            if (e != th) {
                RuntimeException runtimeException = new RuntimeException("Exception while trying to handle coroutine exception", th);
                runtimeException.addSuppressed(e);
                e = runtimeException;
            }
            Thread.currentThread().getUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
            return;
        }
        if (handler != null) {
            handler.handleException(kotlin.coroutines.EmptyCoroutineContext.INSTANCE, e);
            return;
        }
        // Without a registered handler, e goes to the current thread's uncaught-exception handler,
        // the same place used when the lookup fails.
        Thread.currentThread().getUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
    }

    public static final DisposableHandle invokeOnCompletion(Job job, boolean invokeImmediately, kotlinx.coroutines.CompletionHandlerBase handler) {
        // JobCancellingNode handlers ask to run once the job starts cancelling; all others run on
        // final completion. The returned handle can remove the registration.
        boolean onCancelling = handler instanceof JobCancellingNode;
        return job.invokeOnCompletion(onCancelling, invokeImmediately, handler);
    }

    public static final boolean isWhitespaceOrSpace(char c) {
        // Covers both definitions, e.g. the no-break space U+00A0 counts through isSpaceChar
        // though isWhitespace rejects it.
        return Character.isWhitespace(c) || Character.isSpaceChar(c);
    }

    /**
     * Maps the whole content read-only; the descriptor and stream are closed on return while the
     * mapping stays usable. A null descriptor or any IOException, including a missing file, yields
     * null.
     */
    public static MappedByteBuffer mapReadOnly(Context context, Uri uri) {
        ContentResolver contentResolver = context.getContentResolver();
        try (ParcelFileDescriptor descriptor = contentResolver.openFileDescriptor(uri, "r", null)) {
            if (descriptor == null) {
                return null;
            }
            try (FileInputStream stream = new FileInputStream(descriptor.getFileDescriptor())) {
                FileChannel channel = stream.getChannel();
                long size = channel.size();
                return channel.map(FileChannel.MapMode.READ_ONLY, 0L, size);
            }
        } catch (IOException e) {
            return null;
        }
    }

    public static EmptyLiteMessage readFontMetadata(MappedByteBuffer buffer) throws IOException {
        long metaOffset;
        // Works on a duplicate, so the caller's position and byte order are untouched; the
        // returned object keeps this duplicate.
        ByteBuffer typefaceBuffer = buffer.duplicate();
        typefaceBuffer.order(ByteOrder.BIG_ENDIAN);
        // Skips four header bytes, reads the table count as unsigned 16 bits, rejects counts above
        // 100, then skips six more bytes, so the directory starts at byte 12.
        typefaceBuffer.position(typefaceBuffer.position() + 4);
        int numTables = typefaceBuffer.getShort() & 0xffff;
        if (numTables > 100) {
            throw new IOException("Cannot read metadata.");
        }
        typefaceBuffer.position(typefaceBuffer.position() + 6);
        int i = 0;
        while (true) {
            if (i >= numTables) {
                metaOffset = -1L;
                break;
            }
            // Each 16-byte record yields its tag and its offset read as unsigned 32 bits; the
            // other two fields are skipped. With 3 tables the loop reads at most 48 bytes.
            int uniformTag = typefaceBuffer.getInt();
            typefaceBuffer.position(typefaceBuffer.position() + 4);
            metaOffset = typefaceBuffer.getInt() & 0xffffffffL;
            typefaceBuffer.position(typefaceBuffer.position() + 4);
            // tag of the metadata table
            if (1835365473 != uniformTag) {
                i++;
            } else {
                break;
            }
        }
        if (metaOffset != -1L) {
            // Moving by offset from the current position lands on metaOffset itself: after the
            // first record, position 28 and metaOffset 200 give a move of 172.
            int offset = (int) (metaOffset - typefaceBuffer.position());
            typefaceBuffer.position(typefaceBuffer.position() + offset);
            // Skips twelve bytes of the found table's header, then reads its unsigned entry count;
            // each entry is 12 bytes of tag, offset and an ignored field.
            typefaceBuffer.position(typefaceBuffer.position() + 12);
            long count = typefaceBuffer.getInt() & 0xffffffffL;
            for (int j = 0; j < count; j++) {
                int tag = typefaceBuffer.getInt();
                long entryOffset = typefaceBuffer.getInt() & 0xffffffffL;
                typefaceBuffer.getInt();
                if (1164798569 == tag || 1701669481 == tag) {
                    // Entry offsets count from the start of the found table, hence the sum.
                    typefaceBuffer.position((int) (entryOffset + metaOffset));
                    EmptyLiteMessage output = new EmptyLiteMessage();
                    // From here data is little-endian: the int at the entry start is a forward
                    // offset to the anchor, the int at the anchor is subtracted to reach a second
                    // table, and that table's first short becomes value.
                    typefaceBuffer.order(ByteOrder.LITTLE_ENDIAN);
                    int startOffset = typefaceBuffer.getInt(typefaceBuffer.position());
                    int anchor = typefaceBuffer.position() + startOffset;
                    output.buffer = typefaceBuffer;
                    output.start = anchor;
                    output.table = anchor - typefaceBuffer.getInt(anchor);
                    output.value = typefaceBuffer.getShort(output.table);
                    return output;
                }
            }
        }
        // Reached when no record or entry carries an accepted tag; truncated data fails earlier
        // with an unchecked exception from the buffer.
        throw new IOException("Cannot read metadata.");
    }

    public static final Object runBlockingUninterruptible(Function2 block) throws InterruptedException {
        // Clears any interrupt already pending on the caller so runBlocking does not fail on it at
        // once, then blocks while block runs on the default dispatcher and returns its result.
        Thread.interrupted();
        return BuildersKt.runBlocking(Dispatchers.getDefault(), block);
    }

    /**
     * Values other than a DispatchedContinuation render as toString@hash. If toString throws, it falls back to
     * class name@hash.
     */
    public static final String safeToString(Continuation printable) {
        if (printable instanceof DispatchedContinuation) {
            return ((DispatchedContinuation) printable).toString();
        }
        Object result;
        try {
            StringBuilder sb = new StringBuilder();
            sb.append(printable);
            sb.append('@');
            sb.append(identityHashHex(printable));
            result = sb.toString();
        } catch (Throwable th) {
            // The failure is kept as a value so the fallback below can build the text without
            // rethrowing.
            result = new FailureResult(th);
        }
        Throwable failure = result instanceof FailureResult ? ((FailureResult) result).exception : null;
        if (failure != null) {
            StringBuilder sb2 = new StringBuilder();
            sb2.append(printable.getClass().getName());
            sb2.append('@');
            sb2.append(identityHashHex(printable));
            return sb2.toString();
        }
        return (String) result;
    }

    public static final long toDurationSafe(long value, TimeUnit unit) {
        // The range check happens in the caller's unit. E.g. 5 seconds is inside the bound:
        // 5,000,000,000 ns shifted left gives 10,000,000,000 with the low bit 0.
        long limit = unit.convert(4611686018426999999L, TimeUnit.NANOSECONDS);
        if (-limit > value || value > limit) {
            // Out of range, the value is converted to milliseconds, clamped to ±(2^62 - 1) and
            // encoded with the low bit 1, so the low bit tells whether the rest holds nanoseconds
            // or milliseconds.
            return encodeShifted(MathUtils.clamp(TimeUnit.MILLISECONDS.convert(value, unit), -4611686018427387903L, 4611686018427387903L));
        }
        long nanos = TimeUnit.NANOSECONDS.convert(value, unit);
        return nanos << 1;
    }

    /**
     * The status message replaces message unless it is null or empty. Two status codes map to
     * dedicated subclasses.
     */
    public static StatusException toApiException(Status status, String message) {
        String statusMessage = status.getStatusMessage();
        if (statusMessage != null && !statusMessage.isEmpty()) {
            message = statusMessage;
        }
        int code = status.getStatusCode();
        // Every code other than the two checked here gives the base StatusException with the
        // resolved message.
        if (code != 17510) {
            if (code != 17511) {
                return new StatusException(message);
            }
            return new SecondCodeException(message);
        }
        return new FirstCodeException(message);
    }

    /**
     * Fills each %s with the next argument in order and stops when either runs out; the rest of
     * the template is copied as is and unused arguments follow in brackets. E.g. ("%s + %s", 1)
     * gives "1 + %s", and ("x=%s", 1, 2, 3) gives "x=1 [2, 3]".
     */
    public static String lenientFormat(String template, Object... args) {
        // The capacity guesses 16 characters per argument; the builder grows past that when
        // needed.
        StringBuilder sb = new StringBuilder(template.length() + (args.length * 16));
        int i = 0;
        int templateStart = 0;
        while (i < args.length) {
            int placeholder = template.indexOf("%s", templateStart);
            if (placeholder == -1) {
                break;
            }
            sb.append(template, templateStart, placeholder);
            sb.append(lenientToString(args[i]));
            templateStart = placeholder + 2;
            i++;
        }
        sb.append(template, templateStart, template.length());
        if (i < args.length) {
            sb.append(" [");
            sb.append(lenientToString(args[i]));
            for (int j = i + 1; j < args.length; j++) {
                sb.append(", ");
                sb.append(lenientToString(args[j]));
            }
            sb.append(']');
        }
        return sb.toString();
    }

    /**
     * Null becomes "null"; an Exception from toString is logged as a warning and replaced by text
     * like "<java.lang.Object@1b6d3586 threw java.lang.IllegalStateException>". Errors are not
     * caught.
     */
    public static String lenientToString(Object o) {
        String string;
        if (o == null) {
            return "null";
        }
        try {
            string = o.toString();
        } catch (Exception e) {
            String objectToString = new StringBuilder().append(o.getClass().getName()).append('@').append(Integer.toHexString(System.identityHashCode(o))).toString();
            Logger.getLogger("com.google.common.base.Strings").logp(Level.WARNING, "com.google.common.base.Strings", "lenientToString", "Exception during lenientFormat for ".concat(objectToString), e);
            string = new StringBuilder().append('<').append(objectToString).append(" threw ").append(e.getClass().getName()).append('>').toString();
        }
        return string;
    }

    /**
     * Subclasses supply these updates for futures and waiter nodes; each compareAndSet form takes
     * an expected current value and its replacement and reports the outcome as a boolean.
     */
    public abstract boolean compareAndSetHead(AbstractFuture future, Object expect, Object update);

    public abstract boolean compareAndSetNext(AbstractFuture future, Node expect, Node update);

    public abstract boolean compareAndSetTail(AbstractFuture future, Link expect, Link update);

    public abstract void setPrev(Node node, Node prev);

    public abstract void setWaiterThread(Node node, Thread thread);

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original exception is thrown; the
        // RuntimeException return type only lets callers write throw sneakyThrow(ex).
        throw (T) thrown;
    }
}
