package unnamed;

import java.util.Collections;
import java.util.List;

/** The shared empty list handed to listeners when a query finds nothing. */
public final class EmptyListHolder {
    public static final List EMPTY_LIST = Collections.emptyList();

    private EmptyListHolder() {
    }
}
