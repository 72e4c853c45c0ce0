package unnamed;

/**
 * One port rule (port, range end, protocol) of a settings report.
 */
public final class PortRule {
}
