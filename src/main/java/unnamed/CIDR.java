package unnamed;

/**
 * One route: a network address and its prefix length in bits, e.g. 10.0.0.0/8. RouteHelper builds
 * and splits these, VPNService adds them to the tunnel.
 */
public final class CIDR {
    public final String address;
    public final int bits;

    public CIDR(String address, int bits) {
        this.address = address;
        this.bits = bits;
    }

    @Override
    public String toString() {
        return address + "/" + bits;
    }
}
