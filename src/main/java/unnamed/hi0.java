package unnamed;

/** A running work item and its spec (a). */
public class hi0 {
    public final oh0 a;

    public hi0(oh0 a) {
        this.a = a;
    }
}
