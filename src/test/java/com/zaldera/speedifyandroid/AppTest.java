/*
 * Base class that makes every Robolectric test behave as a fresh app process. Before each test it
 * installs the keystore and the back-callback flag, and it removes a client left by an earlier
 * test. After each test it waits for the client, destroys it, and clears the client statics, the
 * in-app broadcast bus and the engine. Helpers let tests wait on the main looper and observe state
 * codes and local broadcasts.
 */
package com.zaldera.speedifyandroid;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import standin.AndroidKeyStore;
import standin.Engine;
import unnamed.BroadcastUtil;
import unnamed.ZalderaClientBase;

/**
 * Base of the tests that run the app on Robolectric with the engine stand-in. The process's one client
 * is static, so each test ends by closing it, as the process would end.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected final Application app = RuntimeEnvironment.getApplication();

    /** The phone's keystore is there before the Application's first task stores a secret. */
    @BeforeClass
    public static void keystore() {
        AndroidKeyStore.install();
    }

    /** The manifest opts in to back callbacks (enableOnBackInvokedCallback), which Robolectric does not read. */
    @Before
    public void backCallbacks() {
        ShadowApplication.setEnableOnBackInvokedCallback(true);
    }

    /** A client a late task of an ended test made belongs to that test's process: it goes. */
    @Before
    public void startProcess() {
        // The static instance may have been created by a background task of the previous test
        // after that test's endProcess ran.
        ZalderaClientBase client = ZalderaClientBase.instance;
        if (client != null) {
            // the client registers itself before its constructor has finished
            await("the client's construction", () -> client.appContext != null);
        }
        // A client whose context is not this test's application belongs to an ended test; a client
        // of this application is kept.
        if (client != null && client.appContext.get() != app) {
            try {
                client.destroyInternal();
            } catch (RuntimeException ignored) {
                // its receivers were registered in the ended process
            }
            ZalderaClientBase.instance = null;
            // A replacement client is created for this test's application right away.
            unnamed.EngineRegistry.getClient(app);
            // its channel starts on its own: let it finish, as the end of a test does
            await("the channel's event thread", () -> Engine.get().isEventThreadRunning());
        }
    }

    @After
    public void endProcess() {
        // the Application creates the client on a background task: give it the time to finish first
        for (int i = 0; i < 50 && ZalderaClientBase.instance == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        ZalderaClientBase client = ZalderaClientBase.instance;
        if (client != null) {
            // the channel's start-up runs on its own: let it finish before the process ends
            await("the channel's event thread", () -> client.websocket == null || Engine.get().isEventThreadRunning());
            try {
                client.destroyInternal();
            } catch (RuntimeException ignored) {
                // the application context of an ended test may be gone
            }
        }
        // Cleared even when no client was found, so the next test always starts without one.
        ZalderaClientBase.instance = null;
        ZalderaClientBase.vpnServiceProcess = null;
        endBus();
        Engine.reset();
    }

    /** The in-app bus (receivers and the sticky last intents) lives in the process and ends with it. */
    private static void endBus() {
        try {
            // sticky is private, so reflection is used to reach it; if the field is renamed, this
            // throws IllegalStateException and fails the test.
            java.lang.reflect.Field sticky = BroadcastUtil.class.getDeclaredField("sticky");
            sticky.setAccessible(true);
            // Holding BroadcastUtil.lock clears the receivers and the sticky map as one step.
            synchronized (BroadcastUtil.lock) {
                BroadcastUtil.receivers.clear();
                ((java.util.Map<?, ?>) sticky.get(null)).clear();
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The state numbers the client's listeners get from now on. */
    protected static java.util.List<Integer> stateCodes(ZalderaClientBase client) {
        // The listener stays registered until the client is destroyed at the end of the test; the
        // copy-on-write list lets the test thread read while the client adds.
        java.util.List<Integer> codes = new java.util.concurrent.CopyOnWriteArrayList<>();
        client.listenersA.addListener(new unnamed.StateListener() {
            @Override
            public void onCodeChanged(int code) {
                codes.add(code);
            }
        });
        return codes;
    }

    /** Connected needs a tunnel: the VPN service hands it to the engine (report_tun_fd), as once the VPN is allowed. */
    protected static void tunnelUp(ZalderaClientBase client) {
        // Waits for engine state 4 before sending. All values are strings, including error, which
        // is the text "null".
        await("the tunnel request", () -> Engine.get().state == 4);
        client.sendMessage(new org.json.JSONObject(java.util.Map.of("tunfd", "5", "error", "null")), "report_tun_fd");
    }

    /** Runs the main looper until the condition holds, as the phone's main thread would. */
    /** The actions of the app's local broadcasts of that action, as they are sent from now on. */
    protected static List<String> localBroadcasts(String action) {
        // The receiver is never unregistered here; endBus drops it at the end of the test.
        List<String> sent = new CopyOnWriteArrayList<>();
        BroadcastUtil.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                sent.add(intent.getAction());
            }
        }, new IntentFilter(action));
        return sent;
    }

    protected static void await(String what, BooleanSupplier condition) {
        // The limit is 10 seconds. Each round idles the main looper first, so tasks posted to it
        // run before the condition is checked.
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt sets the flag again, and the loop goes on until the deadline.
                Thread.currentThread().interrupt();
            }
        }
        // The failure message lists what the engine received, what it sent and how many
        // subscribers it has, to show where the exchange stopped.
        fail("timed out waiting for " + what + "; engine got " + Engine.get().received + ", sent " + Engine.get().sent + ", subscribed " + Engine.get().subscribed.size());
    }
}
