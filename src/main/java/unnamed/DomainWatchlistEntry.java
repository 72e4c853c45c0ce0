/*
 * A mutable record; proxiedApplications stays null until it is set.
 */
package unnamed;

import java.util.List;

/**
 * One entry of the local proxy's domain watchlist: whether it is enabled and the applications it
 * proxies.
 */
public final class DomainWatchlistEntry {
    public boolean enabled;
    public List<String> proxiedApplications;
}
