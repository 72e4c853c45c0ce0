/*
 * Checks the app's engine client. Each test waits for the client created at application start,
 * recognised by its set_app_name reaching the Engine. It then drives the client through connect,
 * disconnect or emitted engine reports and waits for the effect on the engine, the shared store or
 * the notification manager. Tests that need stored state end the first client, reset the Engine
 * and build a second client flagged as the VPN-service process.
 */
package com.zaldera.speedifyandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import java.util.List;

import org.junit.Test;

import standin.Engine;
import unnamed.EngineRegistry;
import unnamed.ZalderaClientBase;

/** Jobs of the current client: it names itself to the engine, connects, disconnects and acts on the engine's reports. */
public class ClientTest extends AppTest {
    /**
     * Returns the client through EngineRegistry only after the instance exists and its name has
     * reached the engine, so commands sent next go over a live channel.
     */
    private ZalderaClientBase client() {
        await("the client and its channel", () -> ZalderaClientBase.instance != null
                && !Engine.get().received("set_app_name").isEmpty());
        return EngineRegistry.getClient(app);
    }

    @Test
    public void theApplicationCreatesTheClientWhichNamesItselfToTheEngine() {
        client();
        assertEquals("Zaldera", Engine.get().received("set_app_name").get(0).json().optString("name"));
    }

    @Test
    public void connectAndDisconnectReachTheEngineAndTheStateComesBackToListeners() {
        ZalderaClientBase client = client();
        // codes collects the state codes the client's listeners receive, in order.
        List<Integer> codes = stateCodes(client);

        client.connectAuto(6);
        tunnelUp(client);
        // The awaits name engine state 6 as connected and state 2 as disconnected.
        await("connected", () -> Engine.get().state == 6 && codes.size() >= 3);
        assertEquals("auto", Engine.get().received("server_auto_connect").get(0).json().optString("server"));
        // Keeps the last code seen while connected, so the disconnect wait can detect that a new
        // code has arrived.
        int connected = codes.get(codes.size() - 1);

        client.disconnect("");
        await("disconnected", () -> Engine.get().state == 2 && codes.get(codes.size() - 1) != connected);
        assertEquals(1, Engine.get().received("server_disconnect").size());
    }

    @Test
    public void inTheVpnServiceProcessTheStateIsStored() {
        client();
        // the first client's event thread must be up before it ends, or it starts late on the next engine
        await("the channel's event thread", () -> Engine.get().isEventThreadRunning());
        // Ends the first client and clears instance so that getClient builds a new one. That
        // client is flagged as running in the VPN-service process, and Engine.reset gives it a
        // fresh engine.
        ZalderaClientBase.instance.destroyInternal();
        ZalderaClientBase.instance = null;
        ZalderaClientBase.vpnServiceProcess = Boolean.TRUE;
        Engine.reset();
        EngineRegistry.getClient(app);
        ZalderaClientBase client = client();

        client.connectAuto(6);
        tunnelUp(client);
        // Only the VPN-service process's client writes vpnState to the store.
        await("stored connected state", () -> EngineRegistry.getInt(-1, "vpnState") == 6);
    }

    @Test
    public void featureFlagsStoreTheSentrySettings() {
        client();
        // A null dsn alongside an environment still stores the environment.
        Engine.get().emit("report_feature_flags", "{\"sentrySettings\":{\"dsn\":null,\"environment\":\"staging\"}}");
        await("stored sentry environment", () -> "staging".equals(EngineRegistry.getString("sentry_environment", null)));
    }

    @Test
    public void aUsageNagIsShownOnceWithinTwelveHours() {
        List<Integer> codes = stateCodes(client());
        // 750 of 1000 bytes is the 75% the notification title reports.
        String nag = "{\"type\":\"usage75\",\"accounting\":{\"bytesUsed\":750,\"bytesAvail\":1000}}";
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Engine.get().emit("report_nag", nag);
        await("the usage notification", () -> shadowOf(nm).size() == 1);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("You have used 75% of your data", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());

        // Clearing all notifications leaves only whatever the second nag might post.
        nm.cancelAll();
        Engine.get().emit("report_nag", nag);
        // reports reach the app in order: once the next one is seen, the second nag has been handled
        Engine.get().emit("report_current_state", "{\"state\":1}");
        await("the report after the nag", () -> !codes.isEmpty());
        // Within twelve hours the repeated nag posts nothing.
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
    }
}
