/*
 * Lets one lifetime event be replayed to each queued listener. accept casts the listener to
 * NotificationController and calls the method that matches kind. Kind 0 calls onServiceDestroy and
 * kind 1 calls onNotificationDelete; any other kind, not only 2, falls through to onStop, which
 * takes no service.
 */
package unnamed;

import com.zaldera.speedifysdk.DaemonService;

/**
 * A DaemonService lifetime event for the client's service-lifetime queue (listenersB). kind 1: the
 * service was created, 0: destroyed, 2: stopped by stopDaemon.
 */
public final class ServiceEventTask implements Acceptor {
    public final DaemonService service;
    public final int kind;

    public ServiceEventTask(DaemonService service, int kind) {
        this.service = service;
        this.kind = kind;
    }

    @Override
    public final void accept(Object listener) {
        // A listener of any other type throws ClassCastException here.
        NotificationController receiver = (NotificationController) listener;
        switch (kind) {
            case 0:
                receiver.onServiceDestroy(service);
                return;
            case 1:
                // Registers the controller's swipe receiver and lets it post the notification.
                receiver.onNotificationDelete(service);
                return;
            default:
                receiver.onStop();
        }
    }
}
