package unnamed;

import android.content.ServiceConnection;

/** A service connection that is bound and unbound directly, without being tracked. */
public interface ExemptConnection extends ServiceConnection {
}
