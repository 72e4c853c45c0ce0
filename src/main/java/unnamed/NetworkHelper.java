/*
 * Holds only the shared ClassLogger; the private constructor prevents instances.
 */
package unnamed;

/** Logger for the network lookups done by RouteHelper and PermissionCompat.findNetwork. */
public final class NetworkHelper {
    public static final ClassLogger logger = new ClassLogger(NetworkHelper.class);

    private NetworkHelper() {
    }
}
