/*
 * Both native entries do nothing here, so setFdsanFatal ignores its flag.
 */
package standin;

import com.zaldera.speedifyandroid.NativeCalls;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Stand-in for the app's native library (zaldera_daemon): nothing is loaded. */
@Implements(NativeCalls.class)
public class ShadowAppNativeCalls {
    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected static void setFdsanFatal(boolean z) {
    }
}
