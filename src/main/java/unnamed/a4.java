package unnamed;

import java.util.List;

/** A diff submitted to differ f for generation e, bringing the new list d. */
public class a4 {
    public final c4 f;
    public final int e;
    public final List d;

    public a4(c4 f, int e, List d) {
        this.f = f;
        this.e = e;
        this.d = d;
    }
}
