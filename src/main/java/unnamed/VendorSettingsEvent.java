/*
 * Event object queued for listeners: accept is called once per listener and routes the settings by
 * listener type and by kind.
 */
package unnamed;

import org.json.JSONObject;

/**
 * The vendor settings the engine reports, queued for the client's listeners: kind 1 the remote
 * settings, 0 the local ones.
 */
public final class VendorSettingsEvent implements Acceptor {
    public final JSONObject settings;
    public final int kind;

    public VendorSettingsEvent(JSONObject settings, int kind) {
        this.settings = settings;
        this.kind = kind;
    }

    @Override
    public final void accept(Object listener) {
        // A listener may implement both interfaces, and then it gets both calls for kind 0. Any
        // kind other than 1, for example 2, takes the local path for StateListener but skips
        // CallbackHandler.
        if (listener instanceof StateListener) {
            if (kind == 1) {
                ((StateListener) listener).applyRemoteSettings(settings);
            } else {
                ((StateListener) listener).applyLocalSettings(settings);
            }
        }
        if (kind == 0 && listener instanceof CallbackHandler) {
            ((CallbackHandler) listener).onAlreadySeenPasText(settings);
        }
    }
}
