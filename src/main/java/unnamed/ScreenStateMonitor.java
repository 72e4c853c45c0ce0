/*
 * Tracks whether the screen is interactive and forwards each known state to the engine client as
 * "signal_screen_state". Registration is guarded by the registered flag, so repeated start or stop
 * calls have no further effect.
 */
package unnamed;

import android.content.Context;

import org.json.JSONObject;

public final class ScreenStateMonitor {
    public static final ClassLogger LOG = new ClassLogger(ScreenStateMonitor.class);
    public final Context context;
    public boolean registered;
    public boolean screenOn;
    public final ScreenReceiver screenReceiver;

    public ScreenStateMonitor(Context context) {
        // The application context keeps the receiver registration independent of any single
        // activity's lifetime.
        this.context = context.getApplicationContext();
        this.screenReceiver = new ScreenReceiver(this);
    }

    /** Registers for screen on/off (once) and sends the current state, as DaemonService's start does. */
    public final void start() {
        if (!this.registered) {
            LOG.debug("Enabling screen state monitor");
            this.registered = true;
            // Reads the current state first, so the engine hears it immediately instead of waiting
            // for the next screen on/off broadcast.
            this.screenOn = ((android.os.PowerManager) this.context.getSystemService(Context.POWER_SERVICE)).isInteractive();
            android.content.IntentFilter filter = new android.content.IntentFilter();
            filter.addAction("android.intent.action.SCREEN_ON");
            filter.addAction("android.intent.action.SCREEN_OFF");
            this.context.registerReceiver(this.screenReceiver, filter);
            notifyScreenState();
        }
    }

    public final void stop() {
        if (this.registered) {
            LOG.debug("Disabling screen state monitor");
            try {
                this.context.unregisterReceiver(this.screenReceiver);
            } catch (IllegalArgumentException illegalArgumentException) {
                // receiver was not registered
            } catch (Exception e) {
                LOG.errorWithException("Failed to unregisterReceiver", e);
            }
            // Cleared even when unregistering failed, so a later start registers again.
            this.registered = false;
        }
    }

    public final void notifyScreenState() {
        try {
            ZalderaClientBase client = EngineRegistry.getClient(null);
            if (client != null) {
                JSONObject object = new JSONObject();
                // Sends {"enabled": screenOn}; with no engine client the state is not sent and
                // nothing is retried.
                object.put("enabled", this.screenOn);
                client.sendMessage(object, "signal_screen_state");
            }
        } catch (Exception e) {
            LOG.errorWithException("Error signaling screen state change", e);
        }
    }
}
