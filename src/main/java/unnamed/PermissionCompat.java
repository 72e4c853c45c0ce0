/*
 * Static wrappers for process-level Android tasks: permission checks and requests, marking the
 * service process, finding a network by its handle, ending a foreground service, and creating its
 * notification channel. Most helpers take a context from the caller. findNetwork reads the
 * application context kept by ContextHelpers, so it returns null until that context is set.
 */
package unnamed;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationChannelCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.zaldera.speedifysdk.ContextHelpers;

/** Runtime permission check and request (androidx.core). */
public final class PermissionCompat {

    private PermissionCompat() {
    }

    public static int checkPermission(Context context, String permission) {
        // Returns PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED.
        return ContextCompat.checkSelfPermission(context, permission);
    }

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        // The user's answer arrives later, through the activity's permission result callback with
        // the same requestCode.
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    /**
     * Run first in DaemonService.onCreate, before the service process creates its client: settles
     * that this is the service process (ContextHelpers.initialize), so the client does not try to
     * start the service it runs in.
     */
    public static void initPermissions(Context context) {
        ContextHelpers.initialize(context);
    }

    /** The network whose handle (Network.getNetworkHandle, as a decimal string) is given, or null. */
    public static Network findNetwork(String handle) {
        Context context = ContextHelpers.getApplicationContext();
        // A missing context or handle ends the search with null instead of an exception.
        if (context == null || handle == null) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return null;
        }
        try {
            for (Network network : cm.getAllNetworks()) {
                // Handles are compared as decimal text, so the caller's string must match
                // String.valueOf exactly; for example, a handle of 100 matches "100" but not
                // "0100".
                if (handle.equals(String.valueOf(network.getNetworkHandle()))) {
                    return network;
                }
            }
        } catch (SecurityException e) {
            // Listing networks without the needed permission throws SecurityException; it is
            // logged and treated as no match.
            NetworkHelper.logger.warn("findNetwork: missing permission to list networks");
        }
        return null;
    }

    /**
     * The service is shutting down: instead of a new foreground notification it leaves the
     * foreground, removing the notification, and stops.
     */
    public static void shutdown(Service service) {
        // Leaving the foreground first removes the notification before stopSelf ends the service.
        service.stopForeground(Service.STOP_FOREGROUND_REMOVE);
        service.stopSelf();
    }

    /** Creates the "VPN" channel of the foreground notification, named name, if it is missing. */
    public static void ensureChannel(NotificationManagerCompat manager, String name) {
        // For a channel that already exists, creating it again only updates the name, so repeated
        // calls keep the importance the user chose.
        manager.createNotificationChannel(new NotificationChannelCompat.Builder("VPN",
                NotificationManagerCompat.IMPORTANCE_LOW).setName(name).build());
    }
}
