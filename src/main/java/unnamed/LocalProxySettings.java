/*
 * A plain holder with no defaults: matchMode starts at 0 and both lists start null.
 */
package unnamed;

import java.util.List;

/**
 * The local proxy settings: match mode (1 allowlist, 2 denylist), the proxied applications and
 * the domain watchlist.
 */
public final class LocalProxySettings {
    public int matchMode;
    public List<String> applications;
    public List<DomainWatchlistEntry> domainWatchlist;
}
