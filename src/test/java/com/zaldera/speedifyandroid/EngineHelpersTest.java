/*
 * Calls the SDK helpers the native engine uses, through Engine, once the app's client is up. The
 * helpers covered are sealing and opening secrets, naming a flow's owner app, collapsing routes
 * and reading the power state. Phone state is arranged first through Robolectric shadows and
 * sticky broadcasts. Flow owners come from ShadowConnectionOwners, whose static map is cleared
 * after each test.
 */
package com.zaldera.speedifyandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.IpPrefix;
import android.os.BatteryManager;
import android.system.OsConstants;
import android.util.Base64;

import com.zaldera.speedifysdk.RouteHelper;
import com.zaldera.speedifysdk.SecureStorageHelpers;

import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.spec.MGF1ParameterSpec;
import java.util.Vector;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.OAEPParameterSpec;
import javax.crypto.spec.PSource;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowVpnService;

import standin.Engine;
import standin.ShadowConnectionOwners;
import unnamed.CIDR;
import unnamed.ZalderaClientBase;

/** The SDK helpers the native engine calls into, as the engine stand-in calls them once the app's client runs. */
public class EngineHelpersTest extends AppTest {
    @Before
    public void clientUp() {
        // The helpers are reached only once the client exists and the engine's event thread runs.
        await("the app's client", () -> ZalderaClientBase.instance != null && Engine.get().isEventThreadRunning());
    }

    @After
    public void forgetConnections() {
        // owners is static, so clearing it keeps one test's flows out of the next.
        ShadowConnectionOwners.owners.clear();
    }

    @Test
    public void secretsRoundTripAndALegacyV02BlobOpens() throws Exception {
        String sealed = Engine.get().seal("login-token");
        // Current seals carry the v03. prefix.
        assertTrue(sealed, sealed.startsWith("v03."));
        assertEquals("login-token", Engine.get().open(sealed));

        // v02: the AES key wrapped by the store's RSA pair, then the AES-GCM text (IV of zeros)
        byte[] key = new byte[32];
        new java.security.SecureRandom().nextBytes(key);
        // The blob is built by hand. OAEP with SHA-256 and MGF1-SHA1 wraps a random 32-byte key
        // under the public key from SecureStorageHelpers. GCM with a 128-bit tag seals the text.
        // The wrapped key comes first and the GCM output follows, Base64 without line breaks after
        // the v02. prefix.
        Cipher rsa = Cipher.getInstance("RSA/None/OAEPWithSHA-256AndMGF1Padding");
        rsa.init(Cipher.ENCRYPT_MODE, SecureStorageHelpers.getKeyPair().getPublic(),
                new OAEPParameterSpec("SHA-256", "MGF1", MGF1ParameterSpec.SHA1, PSource.PSpecified.DEFAULT));
        Cipher aes = Cipher.getInstance("AES/GCM/NoPadding");
        aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, new byte[12]));
        ByteArrayOutputStream blob = new ByteArrayOutputStream();
        blob.write(rsa.doFinal(key));
        blob.write(aes.doFinal("old-token".getBytes("UTF-8")));
        assertEquals("old-token", Engine.get().open("v02." + Base64.encodeToString(blob.toByteArray(), Base64.NO_WRAP)));
    }

    @Test
    public void aFlowIsNamedByItsOwnersPackageAndAFailedLookupIsNotRoot() {
        // the phone knows TCP 10.0.0.2:40000 -> 93.184.216.34:443 as uid 10123's
        ShadowConnectionOwners.owners.put(ShadowConnectionOwners.key(OsConstants.IPPROTO_TCP,
                new InetSocketAddress("10.0.0.2", 40000), new InetSocketAddress("93.184.216.34", 443)), 10123);
        shadowOf(app.getPackageManager()).setNameForUid(10123, "com.example.browser");
        ShadowVpnService.setPrepareResult(null);
        // The same flow, given as 32-bit addresses plus ports. The package name comes from the uid
        // the phone reports as its owner.
        assertEquals("com.example.browser", Engine.get().appOfTcp4(0x0A000002, 40000, 0x5DB8D822, 443));

        // an app that does not hold the VPN may not ask: the lookup fails, which is no uid 0 ("root")
        ShadowVpnService.setPrepareResult(new Intent("android.net.vpn.action.CONSENT"));
        // ~|-1 is the failed-lookup answer, kept distinct from uid 0.
        assertEquals("~|-1", Engine.get().appOfTcp4(0x0A000002, 40000, 0x5DB8D822, 443));
    }

    @Test
    public void routeCollapseCoversAllButTheGivenListOnce() throws Exception {
        // Collapsing gives routes for everything outside the given list, IPv4 and IPv6 alike.
        Vector<CIDR> given = new Vector<>();
        given.add(new CIDR("10.0.0.0", 8));
        given.add(new CIDR("192.168.0.0", 16));
        given.add(new CIDR("fd00::", 8));
        Vector<CIDR> routes = RouteHelper.collapseRoutes(given);
        String[] excluded = {"10.1.2.3", "192.168.5.5", "fd00::1"};
        String[] routed = {"8.8.8.8", "11.0.0.1", "192.169.0.1", "172.16.0.1", "fc00::1", "2001:db8::1"};
        // Each excluded address must lie in no route and each other address in exactly one, so the
        // routes neither leak into the list nor overlap.
        for (String address : excluded) {
            assertEquals(address + " in " + routes, 0, covering(routes, address));
        }
        for (String address : routed) {
            assertEquals(address + " in " + routes, 1, covering(routes, address));
        }
    }

    /**
     * Counts the routes whose prefix, built with IpPrefix, contains address.
     */
    private static int covering(Vector<CIDR> routes, String address) throws Exception {
        int n = 0;
        for (CIDR route : routes) {
            n += new IpPrefix(InetAddress.getByName(route.address), route.bits).contains(InetAddress.getByName(address)) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void theEngineReadsThePhonesPowerState() throws Exception {
        // Sent sticky so that a later read of the battery state finds it.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_AC).putExtra(BatteryManager.EXTRA_TEMPERATURE, 312));
        JSONObject state = new JSONObject(Engine.get().powerState());
        assertTrue(state.getBoolean("pluggedIn"));
        // The temperature extra is in tenths of a degree: 312 reads as 31.2.
        assertEquals(31.2, state.getDouble("temperature"), 0.01);

        // The new sticky broadcast replaces the earlier one; a plugged value of 0 reads as not
        // plugged in.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_PLUGGED, 0));
        assertFalse(new JSONObject(Engine.get().powerState()).getBoolean("pluggedIn"));
    }
}
