/*
 * inactive is one shared instance, built when the class loads, that wraps a fresh ObservableList.
 */
package unnamed;

/** A handle on a list state (ConcurrencyUtils.requireActive); inactive is the shared empty one. */
public final class Handle {
    public static final Handle inactive = new Handle(new ObservableList());

    public final ObservableList state;

    public Handle(ObservableList state) {
        this.state = state;
    }
}
