/*
 * An immutable result whose toString prints it as a ConnectionResult. Nothing here requires the
 * resolution or the message to be non-null.
 */
package unnamed;

import android.app.PendingIntent;

/** The outcome of connecting to a Play services API: 0 success, any other code a failure. */
public final class ConnectionStatus {
    public final int statusCode;
    public final PendingIntent resolution;
    public final String message;

    public ConnectionStatus(int statusCode, PendingIntent resolution, String message) {
        this.statusCode = statusCode;
        this.resolution = resolution;
        this.message = message;
    }

    @Override
    public String toString() {
        return "ConnectionResult{statusCode=" + statusCode + ", resolution=" + resolution + ", message=" + message + "}";
    }
}
