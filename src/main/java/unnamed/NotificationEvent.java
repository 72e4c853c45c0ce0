/*
 * Packs one of three engine reports into a single event object. The accept method routes it to a
 * StateListener method chosen by the event code. The meaning of name and code depends on the kind,
 * and only a settings error carries a message.
 */
package unnamed;

/**
 * An engine report queued for the client's listeners: a new adapter (guid, adapter type), a
 * watched streaming service seen by the local proxy (its title), or a settings error (setting,
 * priority, message).
 */
public final class NotificationEvent implements Acceptor {
    /**
     * These are the codes stored in event; accept sends any code other than the first two to
     * onNamedEvent.
     */
    public static final int NEW_ADAPTER = 0;
    public static final int WATCHLIST_HIT = 1;
    public static final int SETTINGS_ERROR = 2;

    public final int event;
    public final String name;
    public final int code;
    public final String message;

    public NotificationEvent(String guid, int adapterType) {
        this.event = NEW_ADAPTER;
        this.name = guid;
        this.code = adapterType;
        this.message = null;
    }

    /**
     * The byte parameter only makes this constructor's signature differ from the adapter one; its
     * value is ignored.
     */
    public NotificationEvent(String title, int code, byte unused) {
        this.event = WATCHLIST_HIT;
        this.name = title;
        this.code = code;
        this.message = null;
    }

    public NotificationEvent(String setting, int priority, String message) {
        this.event = SETTINGS_ERROR;
        this.name = setting;
        this.code = priority;
        this.message = message;
    }

    @Override
    public final void accept(Object listener) {
        // Listeners of any other type are passed over without error, so the same event can be
        // offered to every registered listener.
        if (listener instanceof StateListener) {
            StateListener l = (StateListener) listener;
            switch (event) {
                case NEW_ADAPTER: l.onNewAdapter(name); break;
                case WATCHLIST_HIT: l.showBypassNotification(name); break;
                default: l.onNamedEvent(name, code, message); break;
            }
        }
    }
}
