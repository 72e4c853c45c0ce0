/*
 * An immutable triple. flags is stored as given and not interpreted here.
 */
package unnamed;

/**
 * A downstream subnet of the connection settings: address and prefix length.
 */
public final class DownstreamSubnet {
    public final String address;
    public final int prefixLength;
    public final int flags;

    public DownstreamSubnet(String address, int prefixLength, int flags) {
        this.address = address;
        this.prefixLength = prefixLength;
        this.flags = flags;
    }
}
