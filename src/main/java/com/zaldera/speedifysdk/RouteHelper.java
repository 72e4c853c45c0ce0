/*
 * Computes routing data for an Android network: the gateway of a network's default route, and a
 * set of CIDR prefixes that cover an address family's whole space except for a given list of
 * routes. collapseRoutes sorts routes into IPv4 and IPv6 by their text and passes each group to
 * mergeRoutes, together with that family's zero-length prefix. mergeRoutes builds the complement
 * through repeated calls to splitCidr, which halves a prefix one bit at a time. toBits and
 * prefixMatches supply the bit arrays and prefix tests they all rely on. Every method is static
 * and no state is kept besides the logger.
 */
package com.zaldera.speedifysdk;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.RouteInfo;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Objects;
import java.util.Vector;

import unnamed.UrlHelper;
import unnamed.ResultCallback;
import unnamed.NetworkHelper;
import unnamed.CIDR;
import unnamed.RouteHelperCompanion;
import unnamed.PermissionCompat;
import unnamed.DscpSettings;
import unnamed.ClassLogger;

public final class RouteHelper {
    public static final RouteHelperCompanion Companion = new RouteHelperCompanion();
    public static final ClassLogger logger          = new ClassLogger(RouteHelper.class);

    /**
     * Returns, as text, the gateway of the first default route on the named network whose address
     * type matches family. A missing context, connectivity service, network, link properties or
     * matching route each give an empty string, never null.
     */
    public static final String GetGateway(String network, int family) {
        Context ctx = ContextHelpers.getApplicationContext();
        if (ctx != null) {
            ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService("connectivity");
            if (cm != null) {
                ClassLogger networkLogger = NetworkHelper.logger;
                Network netObj = PermissionCompat.findNetwork(network);
                if (netObj != null) {
                    LinkProperties lp = cm.getLinkProperties(netObj);
                    if (lp != null) {
                        for (RouteInfo route : lp.getRoutes()) {
                            if (route.isDefaultRoute()) {
                                InetAddress gateway = route.getGateway();
                                if (gateway != null) {
                                    // family 2 = AF_INET, 10 = AF_INET6
                                    if (family == 2 && gateway instanceof Inet4Address) {
                                        return route.getGateway().getHostAddress();
                                    }
                                    if (family == 10 && gateway instanceof Inet6Address) {
                                        return route.getGateway().getHostAddress();
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return "";
    }

    public static Vector mergeRoutes(Vector routes, CIDR route) {
        Vector mergedRoutes = new Vector();
        if (routes.size() == 0) {
            mergedRoutes.add(route);
        } else {
            for (int bi = 1; bi <= ((CIDR) routes.get(0)).bits; bi++) {
                DscpSettings result = splitCidr(((CIDR) routes.get(0)).address, route, bi - 1);
                mergedRoutes.add(result.second);
                route = (CIDR) result.first;
            }
        }
        int size = routes.size();
        // Each later route acts on every remaining prefix it overlaps: a prefix that holds it is
        // re-split around it, a prefix inside it is dropped. If none remains, as with a duplicate,
        // the route changes nothing.
        for (int i = 1; i < size; i++) {
            Vector subsume = new Vector();
            CIDR next = (CIDR) routes.get(i);
            ResultCallback arr = RouteHelper.toBits(next.address);
            for (Iterator it = mergedRoutes.iterator(); it.hasNext(); ) {
                CIDR candidate = (CIDR) it.next();
                // Two prefixes overlap exactly when they agree on the shorter of their two
                // lengths, so this test catches both a candidate that holds next and a candidate
                // that lies inside it.
                if (RouteHelper.prefixMatches(arr, RouteHelper.toBits(candidate.address), Math.min(candidate.bits, next.bits))) {
                    it.remove();
                    subsume.add(candidate);
                }
            }
            for (Object item : subsume) {
                CIDR covered = (CIDR) item;
                // Re-splits the removed prefix down to next.bits, keeping only the halves that do
                // not hold next.address. A prefix no wider than next is dropped whole.
                for (int x = covered.bits + 1; x <= next.bits; x++) {
                    DscpSettings result2 = splitCidr(next.address, covered, x - 1);
                    mergedRoutes.add(result2.second);
                    covered = (CIDR) result2.first;
                }
            }
        }
        return mergedRoutes;
    }

    public static DscpSettings splitCidr(String address, CIDR route, int bi) {
        DscpSettings out = new DscpSettings(16, false);
        try {
            InetAddress.getByName(address).getAddress();
        } catch (UnknownHostException e) {
            // an unresolvable address is ignored here
        }

        String baseAddress = route.address;
        ResultCallback flippedBits = RouteHelper.toBits(baseAddress);
        boolean[] flippedArray = (boolean[]) flippedBits.first;
        // flippedBits.first is this same array, so the write changes flippedBits; baseBits is
        // built again from the string to keep an unmodified copy.
        flippedArray[bi] = true;
        ResultCallback baseBits = RouteHelper.toBits(baseAddress);
        ResultCallback addressBits = RouteHelper.toBits(address);
        int bits = bi + 1;
        boolean flippedMatches = RouteHelper.prefixMatches(addressBits, flippedBits, bits);
        boolean baseMatches = RouteHelper.prefixMatches(addressBits, baseBits, bits);
        boolean[] flags = (boolean[]) flippedBits.first;
        // Rounds the flag count up to whole bytes: 32 flags give 4 bytes and 128 give 16, the two
        // lengths InetAddress.getByAddress accepts.
        int byteCount = (flags.length / 8) + (flags.length % 8 != 0 ? 1 : 0);
        byte[] addrBytes = new byte[byteCount];
        int bitOffset = 0;
        int limit = byteCount;
        // pack the bit flags back into address bytes, most significant bit first
        for (int byteIndex = 0; byteIndex < limit; byteIndex++) {
            int value = 0;
            for (int bit = 0; bit < 8; bit++) {
                int bitIndex = bitOffset + bit;
                if (bitIndex < flags.length && flags[bitIndex]) {
                    value++;
                }
                // Shifting after every bit but the last leaves the first flag in the top bit:
                // flags 1,1,0,0,0,0,0,0 pack to 192.
                if (bit < 7) {
                    value <<= 1;
                }
            }
            addrBytes[byteIndex] = (byte) value;
            bitOffset += 8;
        }
        CIDR flippedCidr;
        try {
            // A byte array of any other length makes getByAddress throw, which is logged and
            // leaves the upper half null.
            flippedCidr = new CIDR(Objects.requireNonNull(InetAddress.getByAddress(addrBytes).getHostAddress()), bits);
        } catch (UnknownHostException e2) {
            String message = "Returning null from createCIDRFromBytes, bytes = " + Arrays.toString(addrBytes) + ", size = " + byteCount + ", bits = " + bits;
            logger.errorWithException(message, e2);
            flippedCidr = null;
        }
        CIDR baseCidr = new CIDR(baseAddress, bits);
        // If address matches neither half, the error is logged and out comes back without either
        // half set here.
        if (true == flippedMatches) {
            out.first = flippedCidr;
            out.second = baseCidr;
        } else if (true == baseMatches) {
            out.first = baseCidr;
            out.second = flippedCidr;
        } else {
            logger.error("ERROR: neither lower nor upper match!");
        }
        return out;
    }

    public static Vector collapseRoutes(Vector routes) {
        Vector result = new Vector();
        CIDR v4routeTo = new CIDR("0.0.0.0", 0);
        CIDR v6routeTo = new CIDR("::", 0);
        Vector v4routes = new Vector();
        Vector v6routes = new Vector();
        int size = routes.size();
        for (int i = 0; i < size; i++) {
            CIDR route = (CIDR) routes.get(i);
            // Text this check finds a dot in counts as IPv4 before any colon is looked for. Text
            // with neither is logged and left out of the result.
            if (UrlHelper.indexOf(route.address, ".", 0, 6) > -1) {
                v4routes.add(route);
            } else if (UrlHelper.indexOf(route.address, ":", 0, 6) > -1) {
                v6routes.add(route);
            } else {
                logger.error("Not able to identify IP version for " + route);
            }
        }
        Vector v4collapsed = RouteHelper.mergeRoutes(v4routes, v4routeTo);
        Vector v6collapsed = RouteHelper.mergeRoutes(v6routes, v6routeTo);
        result.addAll(v4collapsed);
        result.addAll(v6collapsed);
        return result;
    }

    /**
     * Resolves address with InetAddress.getByName, giving 4 bytes for IPv4 and 16 for IPv6, and
     * wraps them in a ResultCallback whose first field callers read as a boolean bit array. An
     * unresolvable address yields an empty byte array.
     */
    public static ResultCallback toBits(String address) {
        byte[] addrBytes;
        try {
            addrBytes = InetAddress.getByName(address).getAddress();
        } catch (UnknownHostException e) {
            addrBytes = new byte[0];
        }
        return new ResultCallback(addrBytes);
    }

    /**
     * True when the first bits entries of both arrays agree, and always true for bits 0. Each
     * array needs at least bits entries or the indexing throws.
     */
    public static boolean prefixMatches(ResultCallback bitsA, ResultCallback bitsB, int bits) {
        for (int i = 0; i < bits; i++) {
            if (((boolean[]) bitsA.first)[i] != ((boolean[]) bitsB.first)[i]) {
                return false;
            }
        }
        return true;
    }
}
