/*
 * Which job runs depends only on whether a service was given. The VPNService constructor sets kind
 * 0, and the kind-only constructor leaves service null, so every kind built that way, not only 3,
 * just writes the log line.
 */
package unnamed;

import com.zaldera.speedifysdk.VPNService;

/**
 * Work done off the caller's thread when something stops. With a VPNService (its permission was
 * revoked) the tunnel is closed and the service stopped. Kind 3 is the main screen stopping; it
 * only records that in the log.
 */
public final class ShutdownRunnable implements Runnable {
    public final int kind;
    public final VPNService service;

    public ShutdownRunnable(int kind) {
        this.kind = kind;
        this.service = null;
    }

    public ShutdownRunnable(VPNService service) {
        this.kind = 0;
        this.service = service;
    }

    @Override
    public final void run() {
        if (this.service != null) {
            // Read by NetworkChangeMonitor.checkReconnectAfterRevoke; VPNService.run resets it.
            EngineRegistry.putValue(System.currentTimeMillis(), "vpn_interrupted_at");
            // closeTun is static, so it is called through the VPNService class rather than through
            // this service instance; stopSelf then stops the given service.
            VPNService.closeTun();
            this.service.stopSelf();
            return;
        }
        com.zaldera.speedifyandroid.ZalderaUI.logger.debug("ui stopped");
    }
}
