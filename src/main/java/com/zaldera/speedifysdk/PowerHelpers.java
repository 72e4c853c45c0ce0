package com.zaldera.speedifysdk;

import android.content.Context;
import android.os.BatteryManager;

import org.json.JSONObject;

import unnamed.ClassLogger;
import unnamed.EngineRegistry;
import unnamed.PowerReceiver;
import unnamed.PowerStateReader;
import unnamed.ZalderaClientBase;

/**
 * A set of helper functions to work with power states.
 */
public final class PowerHelpers {
    public static final ClassLogger logger = new ClassLogger(PowerHelpers.class);
    public final static PowerStateReader Companion = new PowerStateReader();
    public final Context context;
    public final PowerReceiver receiver;
    public static BatteryManager batteryManager;
    /**
     * Flag indicating whether this monitor is currently registered.
     */
    public boolean registered;
    /**
     * Flag indicating whether the device is currently plugged in.
     */
    public boolean pluggedIn;

    /**
     * Constructor.
     *
     * @param context The containing application. This means we will not leak the activity context.
     */
    public PowerHelpers(Context context) {
        // Keeps the application context, not the caller's context. DaemonService registers and
        // unregisters the receiver on it.
        this.context = context.getApplicationContext();
        this.receiver = new PowerReceiver(this);
    }

    /**
     * Reads the current state directly and does not use the pluggedIn field.
     */
    public static final boolean IsPluggedIn() {
        return PowerStateReader.getPluggedIn();
    }

    /**
     * Sends the cached pluggedIn value, for example {"pluggedIn":true}. It does nothing without a
     * client, and errors are only logged.
     */
    public void signalPowerState() {
        try {
            ZalderaClientBase client = EngineRegistry.getClient(null);
            if (client != null) {
                final JSONObject message = new JSONObject();
                message.put("pluggedIn", pluggedIn);
                logger.debug("Signaling power state change: " + message);
                client.sendMessage(message, "signal_power_state");
            }
        } catch (Exception ex) {
            logger.errorWithException("Error signaling power state change", ex);
        }
    }
}
