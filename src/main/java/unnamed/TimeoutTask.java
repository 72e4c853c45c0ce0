/*
 * Sweeps the SDKWrapper's pending request list on each run. Every entry at least TIMEOUT_MS old
 * gets a timeout response carrying the wrapper's current state code and last error, then leaves
 * the list.
 */
package unnamed;

import android.os.SystemClock;

import com.zaldera.speedifyandroid.R;
import com.zaldera.speedifyandroid.SDKWrapper;

import java.util.Iterator;

/**
 * Kind 0: answers the URL-API requests of the SDKWrapper that have waited 30 seconds or more with
 * the timeout code, and drops them.
 */
public final class TimeoutTask implements Runnable {
    public static final long TIMEOUT_MS = 30000L;

    public final SDKWrapper sdk;
    public final int kind;

    public TimeoutTask(SDKWrapper sdk, int kind) {
        this.sdk = sdk;
        this.kind = kind;
    }

    @Override
    public final void run() {
        // elapsedRealtime is monotonic and counts deep sleep, so changing the wall clock cannot
        // shift an entry's age.
        long now = SystemClock.elapsedRealtime();
        // Removal goes through the iterator while the list's monitor is held, which avoids
        // ConcurrentModificationException.
        synchronized (sdk.pendingRequests) {
            Iterator<CallbackEntry> iterator = sdk.pendingRequests.iterator();
            while (iterator.hasNext()) {
                CallbackEntry entry = iterator.next();
                // Example: timestamp 10000 and now 39999 gives 29999, so the entry is kept; at now
                // 40000 the age is 30000 and it expires.
                if (now - entry.timestamp < TIMEOUT_MS) {
                    continue;
                }
                try {
                    SDKWrapper.log.info("DEBUG URL API: timed out command : " + entry.command);
                    ApiResponseSender.sendResponse(sdk.getContext(), entry.callbackId,
                            sdk.getContext().getResources().getInteger(R.integer.API_CODE_TIMEOUT), sdk.stateCode, sdk.lastError);
                } catch (Exception e) {
                    SDKWrapper.log.errorWithException("Failed to process callback information", e);
                }
                // Runs after the catch, so an entry whose response failed is still dropped and
                // never retried.
                iterator.remove();
            }
        }
    }
}
