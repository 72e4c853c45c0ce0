/*
 * Rebuilds the client as the VPN service's process, then checks Pair & Share notifications and the
 * answers they send. Setup waits for the first client, destroys it, sets vpnServiceProcess, resets
 * Engine and builds a new client. It waits until that client has subscribed to pair requests and
 * vpnState reads 2. Each test stores the alert switches and emits engine reports. Pair requests
 * must appear as notifications tagged by peer uuid, with accept and deny actions that send
 * allow_networksharing_pair. A new peer must appear under the tag "new peer" and open the Pair &
 * Share settings through a deep link.
 */
package com.zaldera.speedifyandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.service.notification.StatusBarNotification;

import org.junit.Before;
import org.junit.Test;

import standin.Engine;
import unnamed.EngineRegistry;
import unnamed.ZalderaClientBase;

/** Pair & Share in the VPN service's process: pair requests and new peers as notifications, answers to the engine. */
public class PairAndShareTest extends AppTest {
    private NotificationManager nm;

    @Before
    public void startServiceProcess() {
        await("the client and its channel", () -> ZalderaClientBase.instance != null
                && !Engine.get().received("set_app_name").isEmpty());
        // the notifications are registered by the client of the VPN service's process
        // the first client's event thread must be up before it ends, or it starts late on the next engine
        await("the channel's event thread", () -> Engine.get().isEventThreadRunning());
        // The old client is destroyed and the static instance nulled, so that getClient builds a
        // new client that sees vpnServiceProcess as TRUE.
        EngineRegistry.getClient(app).destroyInternal();
        ZalderaClientBase.instance = null;
        ZalderaClientBase.vpnServiceProcess = Boolean.TRUE;
        // After the reset, received() counts only what the service client sends; set_app_name is
        // therefore awaited again below.
        Engine.reset();
        EngineRegistry.getClient(app);
        // The subscription must be in place first: a request emitted before it would reach no
        // listener.
        await("the service client", () -> ZalderaClientBase.instance != null
                && !Engine.get().received("set_app_name").isEmpty()
                && Engine.get().subscribed.contains("report_networkshare_auth_request")
                && EngineRegistry.getInt(-1, "vpnState") == 2);
        nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private Notification posted(String tag) {
        for (StatusBarNotification n : nm.getActiveNotifications()) {
            if (tag.equals(n.getTag())) {
                return n.getNotification();
            }
        }
        return null;
    }

    /** The alert settings as the app's process stores them from the engine's vendor settings. */
    private static void alerts(String key, boolean on) {
        // putValue takes the value first and the key second.
        EngineRegistry.putValue(on, key);
    }

    @Test
    public void aPairRequestIsAnsweredFromItsNotification() throws Exception {
        alerts("pasIncomingPairingRequests_alerts", true);
        Engine.get().emit("report_networkshare_auth_request", "{\"uuid\":\"peer-1\",\"display_name\":\"Ann's phone\"}");
        await("the pairing notification", () -> posted("peer-1") != null);
        Notification n = posted("peer-1");
        assertEquals("Pairing request", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Ann's phone wants to pair with this device.", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Two actions: index 0 accepts and index 1 denies, as the sends below show.
        assertEquals(2, n.actions.length);

        // Denying sends allow false for that uuid and removes the notification.
        n.actions[1].actionIntent.send();
        await("the denial", () -> !Engine.get().received("allow_networksharing_pair").isEmpty());
        Engine.Message deny = Engine.get().received("allow_networksharing_pair").get(0);
        assertEquals("peer-1", deny.json().getString("uuid"));
        assertFalse(deny.json().getBoolean("allow"));
        assertNull(posted("peer-1"));

        Engine.get().emit("report_networkshare_auth_request", "{\"uuid\":\"peer-2\",\"display_name\":\"Bo\"}");
        await("the second notification", () -> posted("peer-2") != null);
        posted("peer-2").actions[0].actionIntent.send();
        // A size of 2 means the acceptance arrived after the denial, which stays at index 0.
        await("the acceptance", () -> Engine.get().received("allow_networksharing_pair").size() == 2);
        Engine.Message accept = Engine.get().received("allow_networksharing_pair").get(1);
        assertEquals("peer-2", accept.json().getString("uuid"));
        assertTrue(accept.json().getBoolean("allow"));
    }

    @Test
    public void aNewPeerOpensThePairAndShareSettings() {
        alerts("pasPeerDiscovered_alerts", true);
        Engine.get().emit("report_networksharing_new_peer_available", "{\"uuid\":\"peer-3\",\"display_name\":\"Cy\"}");
        await("the new peer notification", () -> posted("new peer") != null);
        Notification n = posted("new peer");
        // 600,000 ms, so the new-peer notification times out after ten minutes.
        assertEquals(600_000L, n.getTimeoutAfter());
        // The content intent carries a post-ui-message for the UI that calls handleDeepLink toward
        // pasSettings.
        String message = shadowOf(n.contentIntent).getSavedIntent().getStringExtra("post-ui-message");
        assertTrue(message, message.contains("handleDeepLink") && message.contains("pasSettings"));
    }

    @Test
    public void withPairRequestAlertsOffNoRequestIsPosted() {
        alerts("pasIncomingPairingRequests_alerts", false);
        // Peer alerts stay on so that the later new-peer notification can serve as a marker that
        // the earlier request was handled.
        alerts("pasPeerDiscovered_alerts", true);
        Engine.get().emit("report_networkshare_auth_request", "{\"uuid\":\"peer-1\",\"display_name\":\"Ann\"}");
        // the listener gets its events in order: once the peer is posted, the request has been handled
        Engine.get().emit("report_networksharing_new_peer_available", "{\"uuid\":\"peer-3\",\"display_name\":\"Cy\"}");
        await("the new peer notification", () -> posted("new peer") != null);
        assertNull(posted("peer-1"));
    }
}
