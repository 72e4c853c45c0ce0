/*
 * A broadcast receiver that logs and then calls the static VPNService.closeTun. The service it
 * holds is not used for the close, so the result does not depend on which instance created it.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zaldera.speedifysdk.VPNService;

/** Closes VPNService's tunnel on BROADCAST_CLOSE_TUNNEL from the in-app bus. */
public final class CloseTunnelReceiver extends BroadcastReceiver {
    public final VPNService service;

    public CloseTunnelReceiver(VPNService service) {
        this.service = service;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        VPNService.logger.debug("close tunnel requested");
        VPNService.closeTun();
    }
}
