/*
 * Drives the billing flows from the page's side. Each test posts a message to the main screen's
 * web view, then waits until reply messages reach the page, or commands reach the engine, and
 * checks their contents. Setup installs the store, opens the activity and waits until every
 * asynchronous start is done, so each test begins with a usable store and engine channel. Teardown
 * walks the activity through pause, stop and destroy. It also clears the scripts collected by
 * PageWebView, which live in a static list and would otherwise carry into the next test.
 */
package com.zaldera.speedifyandroid;

import static com.zaldera.speedifyandroid.ZalderaUITest.post;
import static com.zaldera.speedifyandroid.ZalderaUITest.received;
import static com.zaldera.speedifyandroid.ZalderaUITest.webView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.content.Intent;

import com.google.android.play.core.common.PlayCoreDialogWrapperActivity;

import java.util.concurrent.Delayed;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import standin.Engine;
import standin.PageWebView;
import standin.PlayStore;
import unnamed.ExecutorHolder;
import unnamed.ZalderaClientBase;

/** Purchases and the review from the page, through the store stand-in (which answers unpaid) and the engine's verdict. */
@Config(shadows = PageWebView.class)
public class BillingTest extends AppTest {
    /**
     * The only product id the tests load and buy.
     */
    static final String MONTHLY = "zaldera_monthly";

    PlayStore store;
    ActivityController<ZalderaUI> controller;
    ZalderaUI ui;

    @Before
    public void openMainScreen() {
        // The store is installed before the activity is built, since the activity's billing client
        // connects during setup and the wait below needs that connection.
        store = PlayStore.install(app);
        controller = Robolectric.buildActivity(ZalderaUI.class, new Intent(app, ZalderaUI.class)).setup();
        ui = controller.get();
        // The wait requires four things: a page loaded into the web view, a connected billing
        // client, a client instance, and the engine having already seen set_app_name. Without this
        // wait, an early post could reach a page or client that is not ready.
        await("the page and the store", () -> webView(ui) != null && shadowOf(webView(ui)).getLastLoadedUrl() != null
                && ui.billing != null && ui.billing.connected
                && ZalderaClientBase.instance != null && !Engine.get().received("set_app_name").isEmpty());
    }

    @After
    public void closeScreen() {
        controller.pause().stop().destroy();
        PageWebView.scripts.clear();
    }

    /**
     * Posts loadProducts for MONTHLY and blocks until the page receives populateProducts. The
     * purchase tests call it first so the product is known before a buy.
     */
    void loadProducts() throws Exception {
        JSONArray products = new JSONArray().put(new JSONObject().put("id", MONTHLY));
        post(ui, "loadProducts", new JSONObject().put("products", products));
        await("populateProducts", () -> !received("populateProducts").isEmpty());
    }

    @Test
    public void loadProductsPostsTheStoreProductsWithPrices() throws Exception {
        loadProducts();
        JSONObject product = received("populateProducts").get(0).getJSONArray("products").getJSONObject(0);
        assertEquals(MONTHLY, product.getString("id"));
        // The price comes from the store's answer; the posted request carries only the id.
        assertEquals("$9.99", product.getString("price"));
    }

    @Test
    public void buyingFromTheUnpaidStoreFails() throws Exception {
        loadProducts();
        post(ui, "buyProduct", new JSONObject().put("product", new JSONObject().put("id", MONTHLY)));
        await("purchaseComplete", () -> !received("purchaseComplete").isEmpty());
        // Idling the main looper runs any reply still queued, so a second purchaseComplete would
        // be counted by the next assertion.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // the one buy is answered once
        assertEquals(1, received("purchaseComplete").size());
        assertFalse(received("purchaseComplete").get(0).getBoolean("success"));
        // A failed buy never reaches the engine: no receipt is sent for verification.
        assertTrue(Engine.get().received("send_iap_result").isEmpty());
    }

    @Test
    public void aPurchaseGoesToTheEngineAndItsVerdictToThePage() throws Exception {
        loadProducts();
        store.setPurchase(new JSONObject().put("orderId", "GPA.1").put("productId", MONTHLY)
                .put("purchaseToken", "token-1").put("purchaseState", 1).put("acknowledged", false).toString());
        // The engine answers send_iap_result according to this type. Here 200 leads to a
        // successful verdict, while the retry test's 500 leads to failures.
        Engine.get().iapResultType = 200;
        post(ui, "buyProduct", new JSONObject().put("product", new JSONObject().put("id", MONTHLY)));

        // Two purchaseComplete messages are expected, one from the store's answer and one from the
        // engine's verdict.
        await("the engine's verdict on the page", () -> received("purchaseComplete").size() >= 2);
        JSONObject sent = Engine.get().received("send_iap_result").get(0).json().getJSONObject("data");
        assertEquals("GPA.1", sent.getString("orderId"));
        // the store's answer and the engine's verdict come from two threads, in either order
        JSONObject bought = received("purchaseComplete").stream().filter(m -> m.has("productName")).findFirst().get();
        assertTrue(bought.getBoolean("success"));
        assertEquals(MONTHLY, bought.getString("productName"));
        JSONObject verdict = received("purchaseComplete").stream().filter(m -> m.has("subscriptionRegistered")).findFirst().get();
        assertTrue(verdict.getBoolean("success"));
        assertTrue(verdict.getBoolean("subscriptionRegistered"));
    }

    /** The scheduler's delayed tasks (the receipt's retries) run now, as once their 5 s have passed. */
    static boolean runDelayedTasks() {
        // Works on a copy of the queue because tasks are removed during the loop. A task still
        // waiting (delay above zero) is handed to execute once it is removed, so it runs without
        // its delay. A task already due, or already taken by a worker, is left alone. The method
        // always returns true so it can lead an await condition and run on every poll.
        ScheduledThreadPoolExecutor scheduler = (ScheduledThreadPoolExecutor) ExecutorHolder.SCHEDULER;
        for (Runnable task : scheduler.getQueue().toArray(new Runnable[0])) {
            if (((Delayed) task).getDelay(TimeUnit.MILLISECONDS) > 0 && scheduler.remove(task)) {
                scheduler.execute(task);
            }
        }
        return true;
    }

    @Test
    public void aFailingVerdictIsRetriedFiveTimesThenReported() throws Exception {
        loadProducts();
        store.setPurchase(new JSONObject().put("orderId", "GPA.2").put("productId", MONTHLY)
                .put("purchaseToken", "token-2").put("purchaseState", 1).put("acknowledged", true).toString());
        Engine.get().iapResultType = 500;
        post(ui, "buyProduct", new JSONObject().put("product", new JSONObject().put("id", MONTHLY)));

        // Each poll pulls the pending retries forward, so the waits between attempts pass at poll
        // speed until the page gets restoreComplete.
        await("the failure after the retries", () -> runDelayedTasks() && !received("restoreComplete").isEmpty());
        // Six sends: the first attempt plus five retries, each answered by 500.
        assertEquals(6, Engine.get().received("send_iap_result").size());
        JSONObject failed = received("restoreComplete").get(0);
        assertFalse(failed.getBoolean("success"));
        // The final failure goes to the page as restoreComplete, not purchaseComplete, and carries
        // the app's verification-failed text.
        assertEquals(app.getString(R.string.purchase_verification_failed), failed.getString("resultMessage"));
    }

    @Test
    public void aReviewRequestOpensTheStoresReviewScreenThroughTheWrapper() throws Exception {
        post(ui, "requestReview", new JSONObject());
        // A one-slot array lets the lambda keep the intent it finds, because locals captured by a
        // lambda must be effectively final.
        Intent[] started = new Intent[1];
        // getNextStartedActivity consumes the intent, so it is stored at the moment it is first
        // seen.
        await("the review wrapper", () -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(PlayCoreDialogWrapperActivity.class.getName(), started[0].getComponent().getClassName());
        // The wrapper carries the review screen as a PendingIntent; its saved intent shows where
        // that screen would lead.
        PendingIntent confirmation = started[0].getParcelableExtra("confirmation_intent");
        assertEquals(PlayStore.REVIEW_SCREEN, shadowOf(confirmation).getSavedIntent().getComponent());
    }

    @Test
    public void restoringWithNothingOwnedReportsNoPurchase() throws Exception {
        post(ui, "restorePurchase", new JSONObject().put("userInitiated", true));
        await("restoreComplete", () -> !received("restoreComplete").isEmpty());
        // The page is first told that a restore is running. With nothing owned, the restore then
        // ends in failure and no purchase is reported.
        assertTrue(received("setIsRestoringPurchase").get(0).getBoolean("isRestoringPurchase"));
        assertFalse(received("restoreComplete").get(0).getBoolean("success"));
        assertTrue(received("purchaseComplete").isEmpty());
    }
}
