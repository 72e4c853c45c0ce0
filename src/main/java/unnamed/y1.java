package unnamed;

import java.util.Set;

/** An API client as the API manager drives it. */
public interface y1 {
    boolean j();

    void l(xm accessor, Set scopes);

    Set b();

    void c(String reason);
}
