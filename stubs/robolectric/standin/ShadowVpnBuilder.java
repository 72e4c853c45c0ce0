/*
 * establish always returns a descriptor, even where the platform gives null to an app not
 * prepared; the pipe's write end is closed at once, so reads see end of stream.
 */
package standin;

import android.net.RouteInfo;
import android.net.VpnService;
import android.os.ParcelFileDescriptor;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * Stand-in for the system side of VpnService.Builder.establish (the phone's VPN manager, absent on
 * Robolectric): the interface is granted as built, its routes are kept as the phone's last VPN, and
 * the app gets a real descriptor (one end of a pipe) that carries no packets. The builder's String
 * forms parse with libcore's InetAddress.parseNumericAddress, which the JVM lacks: they hand on to
 * the InetAddress forms.
 */
@Implements(VpnService.Builder.class)
public class ShadowVpnBuilder {
    /** The routes of the last interface established, as "address/prefix". */
    public static volatile List<String> routes = new ArrayList<>();

    @RealObject
    private VpnService.Builder builder;

    @Implementation
    protected VpnService.Builder addAddress(String address, int prefixLength) throws UnknownHostException {
        return builder.addAddress(InetAddress.getByName(address), prefixLength);
    }

    @Implementation
    protected VpnService.Builder addRoute(String address, int prefixLength) throws UnknownHostException {
        return builder.addRoute(InetAddress.getByName(address), prefixLength);
    }

    @Implementation
    protected VpnService.Builder addDnsServer(String address) throws UnknownHostException {
        return builder.addDnsServer(InetAddress.getByName(address));
    }

    @Implementation
    protected ParcelFileDescriptor establish() throws IOException {
        List<String> out = new ArrayList<>();
        for (RouteInfo route : builder.routes()) {
            out.add(route.getDestination().toString());
        }
        routes = out;
        ParcelFileDescriptor[] pipe = ParcelFileDescriptor.createPipe();
        pipe[1].close();
        return pipe[0];
    }
}
