/*
 * Maps a network flow (protocol, source and destination address and port) to the name of the app
 * that owns it. Addresses come either as strings or as IPv4 values packed into an int, most
 * significant byte first. Both forms become socket addresses for
 * ConnectivityManager.getConnectionOwnerUid, and the uid it returns is then turned into a package
 * name through PackageManager. The two system managers are static fields, filled lazily from the
 * registered client's context on first use. While no client is registered, lookups fall back to
 * INVALID_UID or the uid-derived fallback name. The four getUid methods chain these two steps for
 * each protocol and address family.
 */
package com.zaldera.speedifysdk;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.system.OsConstants;

import java.net.InetAddress;
import java.net.InetSocketAddress;

import unnamed.BackDispatcherCompat;
import unnamed.ClassLogger;
import unnamed.EngineRegistry;
import unnamed.Messages;
import unnamed.ZalderaClientBase;
import unnamed.UrlHelper;

/**
 * Helpers to find out which app owns a network connection.
 */
public final class ConnectionOwnerHelpers {

    public static final ClassLogger logger = new ClassLogger(ConnectionOwnerHelpers.class);

    /**
     * Filled on first use by the owner lookups; it stays null while no client is registered, so
     * every call retries the fetch until one is.
     */
    public static ConnectivityManager connectivityManager = null;
    /**
     * Shared by both name lookups and filled lazily the same way; while it is null, those lookups
     * return null or the fallback name.
     */
    public static PackageManager packageManager = null;
    public static final ConnectionOwnerHelpers INSTANCE = new ConnectionOwnerHelpers();

    private ConnectionOwnerHelpers() {
    }

    /**
     * Returns the uid that owns the given socket pair. A failed lookup returns Process.INVALID_UID
     * (-1), as getConnectionOwnerUid does for an unknown pair, never 0 (root).
     */
    public static int getOwnerUid(int transport, String src, int sport, String dst, int dport) {
        try {
            // A malformed address string throws inside the try, is logged by the generic catch,
            // and the method returns INVALID_UID.
            InetSocketAddress srcAddress = new InetSocketAddress(InetAddress.getByName(src), sport);
            InetSocketAddress dstAddress = new InetSocketAddress(InetAddress.getByName(dst), dport);
            // Lazy fetch of the connectivity service. If there is still no client, the method
            // skips the lookup and returns INVALID_UID.
            if (connectivityManager == null) {
                ZalderaClientBase client = EngineRegistry.getClient(null);
                if (client != null)
                    connectivityManager = (ConnectivityManager) client.getContext().getSystemService("connectivity");
            }
            if (connectivityManager != null) {
                // A SecurityException from this call is swallowed without logging, while any other
                // failure is logged; both paths end in INVALID_UID.
                return connectivityManager.getConnectionOwnerUid(transport, srcAddress, dstAddress);
            }
        } catch (SecurityException ignored) {
            // not allowed to look up the owner
        } catch (Exception ex) {
            logger.errorWithException("failed to get owner uid", ex);
        }
        return android.os.Process.INVALID_UID;
    }

    public static int getOwnerUidIpv4(int transport, int srcAddr, int sport, int dstAddr, int dport) {
        // Unpacks the int high byte first: 0xC0A80001 gives the bytes C0 A8 00 01, which is
        // 192.168.0.1. The destination is unpacked the same way.
        byte[] srcArr = new byte[]{(byte) ((srcAddr >> 24) & 0xFF), (byte) ((srcAddr >> 16) & 0xFF), (byte) ((srcAddr >> 8) & 0xFF),(byte) ((srcAddr) & 0xFF)};
        try {
            byte[] dstArr = new byte[]{(byte) ((dstAddr >> 24) & 0xFF), (byte) ((dstAddr >> 16) & 0xFF), (byte) ((dstAddr >> 8) & 0xFF),(byte) ((dstAddr) & 0xFF)};

            // getByAddress with four bytes builds an IPv4 address directly, with no name lookup.
            InetSocketAddress src = new InetSocketAddress(InetAddress.getByAddress(srcArr), sport);
            InetSocketAddress dst = new InetSocketAddress(InetAddress.getByAddress(dstArr), dport);
            // Same lazy fetch of the connectivity service as in getOwnerUid.
            if (connectivityManager == null) {
                ZalderaClientBase client = EngineRegistry.getClient(null);
                if (client != null)
                    connectivityManager = (ConnectivityManager) client.getContext().getSystemService("connectivity");
            }
            if (connectivityManager != null) {
                // Error handling matches getOwnerUid: a SecurityException is silent, anything else
                // is logged, and both fall through to INVALID_UID.
                return connectivityManager.getConnectionOwnerUid(transport, src, dst);
            }
        } catch (SecurityException ex) {
            // not allowed to look up the owner
        } catch (Exception ex) {
            logger.errorWithException("failed to get owner uid", ex);
        }
        return android.os.Process.INVALID_UID;
    }

    /**
     * get the friendly (label) name of a package
     * @param packageName - the package name
     * @return the package's friendly name or null
     */
    public static String getFriendlyNameFromPackageName(String packageName) {
        try {
            // Null or empty names return null before any manager is touched.
            if (packageName == null || packageName.length() == 0) return null;
        // If the package manager can't be fetched because no client is registered, the method
        // returns null instead of throwing.
        if (packageManager == null) {
            ZalderaClientBase client = EngineRegistry.getClient(null);
            if (client != null) {
                packageManager = client.getContext().getPackageManager();
            }
            if (packageManager == null) {
                return null;
            }
        }
        final ApplicationInfo info;
        // From API 33 (TIRAMISU) the flags-object overload is used, with flags from
        // BackDispatcherCompat; older releases take the int flag GET_META_DATA.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            info = packageManager.getApplicationInfo(packageName, BackDispatcherCompat.getApplicationInfoFlags());
        } else {
            info = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
        }
        if (info != null) {
            // The label is returned as a String. A package that is missing or hidden from this app
            // returns null without logging; other failures are logged and also return null.
            return (String) packageManager.getApplicationLabel(info);
        }
        } catch (PackageManager.NameNotFoundException ignored) {
            //app doesn't have permissions to see this package, or the package name doesn't exist, skip it
        }
        catch (Exception ex) {
            logger.errorWithException("failed to lookup friendly name for package " + packageName, ex);
        }
        return null;
    }

    /**
     * get the package name minus any process suffix from the uid
     * @param uid - the uid
     * @return the package's name or the fallback name for the uid
     */
    public static String getPackageNameFromUID(int uid) {
        // Built before the try so that every failure path returns the same uid-derived fallback.
        final String fallbackName = Messages.appendNumber(uid, "~|");
        try {
            // Uid 0 maps to "root" without asking PackageManager.
            if (uid == android.os.Process.ROOT_UID) return "root";
            if (packageManager == null) {
                ZalderaClientBase client = EngineRegistry.getClient(null);
                if (client != null) {
                    packageManager = client.getContext().getPackageManager();
                }
                if (packageManager == null) {
                    return fallbackName;
                }
            }
            // A null or empty result, for example for a uid no package claims, yields the fallback
            // name.
            String pkg =  packageManager.getNameForUid(uid);
            if (pkg == null || pkg.length() == 0) return fallbackName;
            // Names that contain a colon are cut at the colon returned by UrlHelper.indexOf, so
            // "pkg:suffix" becomes "pkg".
            if (UrlHelper.contains(pkg, ":")) {
                pkg = pkg.substring(0, UrlHelper.indexOf(pkg, ":", 0, 6));
            }
            return pkg;
        }
        catch (Exception ex) {
            logger.errorWithException("failed to lookup package name for uid " + uid, ex);
        }
        return fallbackName;
    }

    public static String getUidTcp4(int srcAddr, int sport, int dstAddr, int dport) {
            // Despite the name, each of the four getUid methods returns a package name, "root" or
            // the fallback string, not a numeric uid. A failed owner lookup feeds INVALID_UID into
            // getPackageNameFromUID.
            return getPackageNameFromUID(ConnectionOwnerHelpers.getOwnerUidIpv4(OsConstants.IPPROTO_TCP, srcAddr, sport, dstAddr, dport));
    }

    public static String getUidTcp6(String srcAddr, int sport, String dstAddr, int dport) {
        return getPackageNameFromUID(ConnectionOwnerHelpers.getOwnerUid(OsConstants.IPPROTO_TCP, srcAddr, sport, dstAddr, dport));
    }

    public static String getUidUdp4(int srcAddr, int sport, int dstAddr, int dport) {
        return getPackageNameFromUID(ConnectionOwnerHelpers.getOwnerUidIpv4(OsConstants.IPPROTO_UDP, srcAddr, sport, dstAddr, dport));
    }

    public static String getUidUdp6(String srcAddr, int sport, String dstAddr, int dport) {
        return getPackageNameFromUID(ConnectionOwnerHelpers.getOwnerUid(OsConstants.IPPROTO_UDP, srcAddr, sport, dstAddr, dport));
    }
}
