/*
 * Tags a parsed engine report with its kind number. It carries no data beyond that kind.
 */
package unnamed;

/**
 * One parsed engine report of the given kind (3 connection stats, 4 stats group, 5 log settings,
 * 6 directory settings, 7 disconnect event, 8 DSCP queue, 9 firewall, 10 ISP action, 11 sharing
 * settings, 12 server settings, 13 session-stats report, 14 session stats, 15 speed test, 16
 * streaming settings).
 */
public final class NetworkSettings {
    /**
     * Listeners tell reports apart by this number, since the class is shared.
     */
    public final int kind;

    public NetworkSettings(int kind) {
        this.kind = kind;
    }
}
