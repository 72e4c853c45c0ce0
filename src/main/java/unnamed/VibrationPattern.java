/*
 * Calls platform methods that exist only from API 29. Callers must check the level first, because
 * on older devices these methods are absent and the calls fail.
 */
package unnamed;

import android.net.VpnService;
import android.os.VibrationEffect;

/** VPN builder options available from Android 10 (API 29). */
public final class VibrationPattern {
    private VibrationPattern() {
    }

    /**
     * The tunnel's traffic goes out over the underlying networks, so the VPN itself is not
     * metered; from API 29 a VPN counts as metered unless told otherwise.
     */
    public static void applyApi29Options(VpnService.Builder builder) {
        builder.setMetered(false);
    }

    /** The short vibration when killswitch turns on (API 29+; older devices vibrate 150 ms). */
    public static VibrationEffect createEffect() {
        // A predefined heavy click rather than a timed waveform, so the device's own haptics
        // decide how it feels.
        return VibrationEffect.createPredefined(VibrationEffect.EFFECT_HEAVY_CLICK);
    }
}
