package unnamed;

import java.util.Set;

/** Connection callbacks of one API client: sign-in results land here. */
public class i6 {
    public Object d_2;
    public Object h;
    public Object e;
    public boolean c_2;
    public Object f;
    public Object g_2;

    /** Reports a failed connection to the API's state entry, if it is still registered. */
    public void reportFailure(ConnectionStatus result) {
        zi0 apiState = (zi0) ((fm) this.h).j.get((e2) this.e);
        if (apiState != null) {
            apiState.o(result, null);
        }
    }
}
