/*
 * Hosts a WebView user interface that is served from packaged assets at an https origin, and
 * connects it to native services and in-app billing. The page and native code exchange JSON
 * messages. Native events are built with MessageBuilder and sent through postToWebView, which
 * hands them to the UI thread from any calling thread. Page requests arrive as calls such as
 * startPurchase, populateProducts, restorePurchases and requestLocalNetworkPermission. onCreate
 * shows an init layout, applies one-time process WebView configuration, registers receivers and
 * builds the BillingManager, and initWebView later swaps in the real WebView. onStart and onStop
 * toggle the static uiActive flag and notify the page with onShow and onHide, and onDestroy tears
 * everything down.
 */
package com.zaldera.speedifyandroid;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.InflateException;
import android.view.View;
import android.view.Window;
import android.view.autofill.AutofillManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

import androidx.core.view.ViewCompat;
import androidx.webkit.ProcessGlobalConfig;
import androidx.webkit.WebViewAssetLoader;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Objects;
import java.util.concurrent.Executor;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import unnamed.ZalderaInsetsListener;
import unnamed.BillingManager;
import unnamed.NightModeHelper;
import unnamed.ConcurrencyUtils;
import androidx.webkit.WebViewStartUpResult;
import unnamed.InsetsAnimationCallback;
import unnamed.BillingOverrides;
import unnamed.UiMessageReceiver;
import unnamed.ValueHolder;
import unnamed.BillingClientImpl;
import unnamed.BackInvokedHandler;
import unnamed.AutomotiveDetector;
import unnamed.UiWebChromeClient;
import unnamed.BillingLog;
import unnamed.ObjectsUtil;
import unnamed.BillingFlowParamsBuilder;
import unnamed.BackDispatcherCompat;
import unnamed.ProductDetailsParams;
import unnamed.MessageBuilder;
import unnamed.ExecutorHolder;
import unnamed.SubscriptionParams;
import unnamed.EngineRegistry;
import unnamed.MessagingHelper;
import unnamed.BillingFlowParams;
import unnamed.MathUtils;
import unnamed.BillingResult;
import unnamed.AppListCallback;
import unnamed.ProductDetails;
import unnamed.PermissionCompat;
import unnamed.AssetRequestHandler;
import unnamed.AssetLoader;
import unnamed.BroadcastUtil;
import unnamed.LoggenEventListener;
import unnamed.AssetEntry;
import unnamed.WebViewCompatHolder;
import unnamed.BillingLogs;
import unnamed.PermissionChecker;
import unnamed.BillingServiceRunnable;
import unnamed.ShutdownRunnable;
import unnamed.DscpSettings;
import unnamed.MultiHandler;
import unnamed.WebViewFeatureFlags;
import unnamed.WebViewCompat;
import unnamed.BillingServiceConnector;
import unnamed.ZalderaClientBase;
import unnamed.RunnableTask;
import unnamed.BillingCallback;
import unnamed.UiWebViewClient;
import unnamed.TargetDispatchRunnable;
import unnamed.ZalderaActions;
import unnamed.BreadcrumbReceiver;
import unnamed.BillingConstants;
import unnamed.NotificationExitReceiver;
import unnamed.UiTaskRunnable;
import unnamed.ExecutorWrapper;
import unnamed.ClassLogger;

/**
 * Implements LoggenEventListener so that log generation can report back through onLogsGenerated,
 * which resets the page's log-generation state.
 */
public final class ZalderaUI extends Activity implements LoggenEventListener {
    public static final ClassLogger logger = new ClassLogger(ZalderaUI.class);
    /**
     * Static so other code can read it. It is set true at the end of a successful onCreate and in
     * every onStart, and false in onStop.
     */
    public static boolean uiActive = false;
    /** The UI activity while it exists (set in onCreate, cleared in onDestroy); GeneratorService shares logs from it. */
    public static ZalderaUI instance;
    /**
     * Process-wide guard, read and written only under the ZalderaUI class lock in
     * applyProcessConfig. Only the first activity instance in a process attempts the global
     * WebView configuration.
     */
    public static boolean webViewConfigApplied = false;
    public AssetLoader assetLoader;
    public BillingManager billing;
    public OnBackInvokedCallback backCallback;
    public volatile PermissionChecker pageChannel;
    /**
     * Listener added to the client's listenersA in onStart on API 37 and above, and removed in
     * onStop. Null means nothing is registered, which keeps repeated onStart calls from adding it
     * twice.
     */
    public AppListCallback networkSharingListener;
    /**
     * Weak reference to the WebView, set by initWebView. A live referent means the WebView already
     * exists, and initWebView then returns early; onDestroy clears it after destroying the view.
     */
    public WeakReference webView;
    public final ArrayList messageQueue = new ArrayList();
    /**
     * The three receivers are created with the activity. onDestroy sets each one to null after
     * unregistering it, so a field that is still non-null marks a receiver that is still
     * registered.
     */
    public NotificationExitReceiver notificationExitReceiver = new NotificationExitReceiver(this);
    public BreadcrumbReceiver breadcrumbReceiver = new BreadcrumbReceiver(this);
    public UiMessageReceiver appMessageReceiver = new UiMessageReceiver(this);
    /**
     * Set when the local network permission cannot be requested yet, because the
     * alreadySeenPasText preference is still false.
     */
    public boolean localNetworkPermissionPending = false;
    /**
     * Limits the ACCESS_LOCAL_NETWORK prompt to one request per activity instance, even if the
     * page asks again.
     */
    public boolean localNetworkPermissionRequested = false;
    public boolean keyboardAnimating = false;

    /**
     * Reports the keyboard height to the page in both pixels and dp. heightPx / density is float
     * division: for example 840 px at density 2.625 gives heightDp 320.0. If building the JSON
     * fails, the error is logged and nothing is posted.
     */
    public static final void postKeyboardInset(final ZalderaUI zalderaUI, final int heightPx, final boolean visible, final float density) {
        try {
            JSONObject json = new JSONObject();
            json.put("heightPx", heightPx);
            json.put("heightDp", heightPx / density);
            json.put("visible", visible);
            zalderaUI.postToWebView(MessageBuilder.build("keyboardChange", json));
        } catch (Exception e) {
            logger.errorWithException("failed to post keyboard inset", e);
        }
    }

    public static final void postNewsEvents(final ZalderaUI zalderaUI) {
        try {
            // The stored text defaults to "{}". JSONTokener.nextValue accepts any JSON value, so
            // stored data that is an array or an object is forwarded as is. A parse error lands in
            // the catch block, and no message is sent.
            String stringPref = EngineRegistry.getString("mm_message_data", "{}");
            JSONObject message = new JSONObject();
            message.put("events", new JSONTokener(stringPref).nextValue());
            zalderaUI.postToWebView(MessageBuilder.build("setNewsEvents", message));
        } catch (Exception e) {
            logger.errorWithException("failed to update messaging for ui", e);
        }
    }

    @Override
    public final void onLogsGenerated(ValueHolder state) {
        try {
            JSONObject loggenState = new JSONObject();
            loggenState.put("newState", false);
            postToWebView(MessageBuilder.build("loggen_external_setState", loggenState));
        } catch (Exception e) {
            logger.errorWithException("failed to build loggen_external_setState message", e);
        }
    }

    /**
     * Launches a purchase for the product id the page supplies. Every failure path answers with a
     * purchaseComplete message carrying success false. A launch that returns response code 0 posts
     * nothing from here.
     */
    public final void startPurchase(JSONObject params) {
        BillingManager manager = this.billing;
        // Without a BillingManager, the failure is posted straight to the WebView instead of
        // through manager.sendToUi.
        if (manager == null) {
            try {
                JSONObject purchaseFailed = new JSONObject();
                purchaseFailed.put("success", false);
                postToWebView(MessageBuilder.build("purchaseComplete", purchaseFailed));
                return;
            } catch (Exception e) {
                logger.errorWithException("failed to build purchaseComplete message", e);
                return;
            }
        }
        // getClass on a null params throws NullPointerException here, before any billing state is
        // touched.
        params.getClass();
        // optString returns an empty string when "id" is missing. That id is then not found in
        // pendingPurchases, so the request takes the failure branch.
        String purchaseId = params.optString("id");
        // Holding the manager lock keeps connected and billingClient stable for the whole launch.
        // onDestroy clears both under the same lock.
        synchronized (manager) {
            BillingClientImpl billingClient = manager.billingClient;
            if (manager.connected && billingClient != null) {
                // Only products whose ProductDetails are stored in pendingPurchases under this id
                // can be bought. An unknown id is reported as a failed purchase.
                ProductDetails productDetails = (ProductDetails) manager.pendingPurchases.get(purchaseId);
                if (productDetails == null) {
                    try {
                        JSONObject jSONObject = new JSONObject();
                        jSONObject.put("success", false);
                        manager.sendToUi(MessageBuilder.build("purchaseComplete", jSONObject));
                    } catch (Exception e2) {
                        BillingManager.LOG.errorWithException("failed to build message", e2);
                    }
                } else {
                    // restoringPurchase is set before the billing flow is launched, and it stays
                    // set even when the launch below returns an error.
                    manager.restoringPurchase = true;
                    DscpSettings settings = new DscpSettings(5, false);
                    settings.productDetails = productDetails;
                    // Defaults the offer token to the one carried by the product's offer details,
                    // when both exist.
                    if (productDetails.getOfferDetails() != null) {
                        productDetails.getOfferDetails().getClass();
                        String token = productDetails.getOfferDetails().offerToken;
                        if (token != null) {
                            settings.offerToken = token;
                        }
                    }
                    // A page-supplied offerToken replaces the default. Passing null as the
                    // fallback makes a missing key yield null. An explicit empty string throws
                    // IllegalArgumentException, and nothing in this method catches it.
                    String requestedOfferToken = params.optString("offerToken", null);
                    if (requestedOfferToken != null) {
                        if (TextUtils.isEmpty(requestedOfferToken)) {
                            throw new IllegalArgumentException("offerToken can not be empty");
                        }
                        settings.offerToken = requestedOfferToken;
                    }
                    ArrayList productDetailsParamsList = new ArrayList();
                    ProductDetails paramsProductDetails = (ProductDetails) settings.productDetails;
                    if (paramsProductDetails == null) {
                        throw new NullPointerException("ProductDetails is required for constructing ProductDetailsParams.");
                    }
                    productDetailsParamsList.add(new ProductDetailsParams(settings));
                    BillingFlowParamsBuilder paramsBuilder = new BillingFlowParamsBuilder();
                    SubscriptionParams subscriptionParams = new SubscriptionParams();
                    subscriptionParams.subscriptionRequested = true;
                    paramsBuilder.subscriptionParams = subscriptionParams;
                    paramsBuilder.productDetailsParamsList = new ArrayList(productDetailsParamsList);
                    // The device's android_id is sent only as a SHA-256 hash, and only when it is
                    // non-empty and the hash succeeds. The user_email preference is handled the
                    // same way for the profile id.
                    String androidId = Settings.Secure.getString(manager.context.getContentResolver(), "android_id");
                    if (androidId != null && !"".equals(androidId)) {
                        String hashedAndroidId = BillingManager.sha256(androidId);
                        if (hashedAndroidId != null) {
                            paramsBuilder.obfuscatedAccountId = hashedAndroidId;
                        }
                    }
                    ClassLogger classLogger = BillingLogs.logger;
                    String email = EngineRegistry.getString("user_email", null);
                    if (email != null && !"".equals(email)) {
                        String hashedEmail = BillingManager.sha256(email);
                        if (hashedEmail != null) {
                            paramsBuilder.obfuscatedProfileId = hashedEmail;
                        }
                    }
                    BillingFlowParams params2 = paramsBuilder.build();
                    // uiRef is weak. If the activity has been collected, getClass throws
                    // NullPointerException instead of launching the billing flow on a dead
                    // activity.
                    Object obj = manager.uiRef.get();
                    obj.getClass();

                    BillingResult result = billingClient.launchBillingFlow((Activity) obj, params2);
                    result.getClass();
                    // Any non-zero response code means the launch failed, and the page is told so
                    // at once.
                    if (result.responseCode != 0) {
                        try {
                            JSONObject jSONObject2 = new JSONObject();
                            jSONObject2.put("success", false);
                            manager.sendToUi(MessageBuilder.build("purchaseComplete", jSONObject2));
                        } catch (Exception e3) {
                            BillingManager.LOG.errorWithException("failed to build message", e3);
                        }
                    }
                }
            } else {
                // When billing is not connected, a reconnect is started and the failure is still
                // reported at once. The page has to retry the purchase once the connection is up.
                manager.startConnection();
                try {
                    JSONObject jSONObject3 = new JSONObject();
                    jSONObject3.put("success", false);
                    manager.sendToUi(MessageBuilder.build("purchaseComplete", jSONObject3));
                } catch (Exception e4) {
                    BillingManager.LOG.errorWithException("failed to build message", e4);
                }
            }
        }
    }

    /**
     * Delivers what the current intent carries to the page. A VIEW intent with data becomes a
     * handleDeepLink message marked isNative. Any other intent has its post-ui-message extra
     * forwarded verbatim. onStart calls this, and onNewIntent replaces the intent it reads.
     */
    public final void handleIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            if (!"android.intent.action.VIEW".equals(intent.getAction())) {
                if (intent.hasExtra("post-ui-message")) {
                    String msg = intent.getStringExtra("post-ui-message");
                    if (msg != null) {
                        postToWebView(msg);
                    }
                    // The extra is removed after forwarding, so a later onStart with the same
                    // intent does not deliver the message again.
                    intent.removeExtra("post-ui-message");
                    return;
                }
                return;
            }
            Uri data = intent.getData();
            if (data != null) {
                try {
                    JSONObject json = new JSONObject();
                    json.put("url", data.toString());
                    json.put("isNative", true);
                    postToWebView(MessageBuilder.build("handleDeepLink", json));
                } catch (Exception e) {
                    logger.errorWithException("failed to build handleDeepLink message", e);
                }
                // The data is cleared for the same reason, so each deep link is posted only once.
                intent.setData(null);
            }
        }
    }

    /**
     * Applies the async WebView startup configuration once per process, then always schedules a
     * RunnableTask on the shared scheduler executor with this activity and the application
     * context.
     */
    public final void applyProcessConfig() {
        // The flag is set before the attempt. A failed configuration is therefore logged once and
        // never retried, and startup continues in the default mode.
        synchronized (ZalderaUI.class) {
            if (!webViewConfigApplied) {
                webViewConfigApplied = true;
                try {
                    if (PermissionChecker.shouldApplyGlobalConfig(this)) {
                        ProcessGlobalConfig processGlobalConfig = new ProcessGlobalConfig();
                        // If the installed WebView lacks startup-mode support, the thrown
                        // exception is caught just below and logged.
                        if (!WebViewFeatureFlags.startupMode.isSupported(this)) {
                            throw new UnsupportedOperationException("This method is not supported by the current version of the framework and the current WebView APK");
                        }
                        processGlobalConfig.setUiThreadStartupMode(this, ProcessGlobalConfig.UI_THREAD_STARTUP_MODE_ASYNC);
                        ProcessGlobalConfig.apply(processGlobalConfig);
                    }
                } catch (Exception e) {
                    logger.errorWithException("failed to apply ProcessGlobalConfig, continuing with default startup mode", e);
                }
            }
        }
        // This step runs even when configuration was skipped or failed, so every activity instance
        // schedules the task.
        Context context = getApplicationContext();
        Executor executor = ExecutorHolder.SCHEDULER;
        ExecutorWrapper executorWrapper = new ExecutorWrapper(executor);
        executor.execute(new RunnableTask(executorWrapper, this, context, 5));
    }

    /**
     * Listens for window insets on the decor view. The density is read from the WebView's
     * resources so that pixel values can be converted to dp.
     */
    public final void setupInsetsListeners(WebView webView) {
        Window window = getWindow();
        View rootView = window.getDecorView();
        rootView.getClass();
        float density = webView.getResources().getDisplayMetrics().density;
        ZalderaInsetsListener insetsListener = new ZalderaInsetsListener(this, density);
        ViewCompat.setOnApplyWindowInsetsListener(rootView, insetsListener);
        // The insets animation callback is attached only on API 30 and above. Older devices get
        // only the plain insets listener.
        if (Build.VERSION.SDK_INT >= 30) {
            InsetsAnimationCallback animationCallback = new InsetsAnimationCallback(this, rootView, density);
            ViewCompat.setWindowInsetsAnimationCallback(rootView, animationCallback);
        }
    }

    /**
     * Loads store details for the products listed by the page. With no manager, the list is echoed
     * back unchanged in a populateProducts message. When billing is not connected, a reconnect is
     * started and an error is returned. Otherwise the ids are queried as subscriptions and then as
     * one-time products.
     */
    public final void populateProducts(JSONArray products) {
        BillingManager manager = this.billing;
        if (manager == null) {
            try {
                JSONObject response = new JSONObject();
                response.put("products", products);
                postToWebView(MessageBuilder.build("populateProducts", response));
            } catch (Exception e) {
                logger.errorWithException("failed to build populateProducts message", e);
            }
            return;
        }
        synchronized (manager) {
            // The error reply is final once connectionRetries reaches 5. For example, at 4 retries
            // errorFinal is false and the page may ask again; at 5 it is true.
            if (!manager.connected || manager.billingClient == null) {
                manager.startConnection();
                JSONObject response = new JSONObject();
                try {
                    response.put("errorText", manager.context.getString(R.string.IAB_ERROR_SETUP));
                    response.put("errorFinal", manager.connectionRetries >= 5);
                } catch (Exception e) {
                    BillingManager.LOG.errorWithException("problem creating error response", e);
                }
                try {
                    manager.sendToUi(MessageBuilder.build("populateProducts", response));
                } catch (Exception e) {
                    BillingManager.LOG.errorWithException("failed to build message", e);
                }
                return;
            }
        }
        // The lock is released before parsing. Each product object contributes its "id": for
        // example [{"id":"a"},{"id":"b"}] gives ["a","b"]. A malformed entry stops the loop, but
        // the ids collected before it are still queried.
        ArrayList skuList = new ArrayList();
        try {
            products.getClass();
            int count = products.length();
            for (int i = 0; i < count; i++) {
                skuList.add(products.getJSONObject(i).getString("id"));
            }
        } catch (Exception e) {
            BillingManager.LOG.errorWithException("failed parsing products json", e);
        }
        BillingManager.LOG.debug("Loading products");
        // Both queries receive the original products array and the same id list, first with type
        // "subs" and then with "inapp".
        manager.queryProductDetails(products, skuList, "subs");
        manager.queryProductDetails(products, skuList, "inapp");
    }

    /**
     * Requests the ACCESS_LOCAL_NETWORK permission on API 37 and above, when it is not already
     * granted. The result arrives in onRequestPermissionsResult under request code 101.
     */
    public final void requestLocalNetworkPermission() {
        if (Build.VERSION.SDK_INT < 37) {
            return;
        }
        try {
            if (PermissionCompat.checkPermission(this, "android.permission.ACCESS_LOCAL_NETWORK") == PackageManager.PERMISSION_GRANTED) {
                return;
            }
            // While the alreadySeenPasText preference is false, the request is deferred: only
            // localNetworkPermissionPending is set, and no prompt is shown.
            if (!EngineRegistry.getBoolean("alreadySeenPasText", false)) {
                this.localNetworkPermissionPending = true;
            } else {
                if (this.localNetworkPermissionRequested) {
                    return;
                }
                this.localNetworkPermissionRequested = true;
                logger.debug("requesting ACCESS_LOCAL_NETWORK permission");
                PermissionCompat.requestPermissions(this, new String[]{"android.permission.ACCESS_LOCAL_NETWORK"}, 101);
            }
        } catch (Exception e) {
            logger.errorWithException("failed to request ACCESS_LOCAL_NETWORK permission", e);
        }
    }

    /**
     * Builds the real WebView UI once. It registers the asset loader for the UI origin, swaps to
     * the WebView layout, configures settings, the message listener and the inset handling, and
     * then loads the UI URL. A failed layout inflation or a missing WebView finishes the activity.
     */
    public final void initWebView(Object arg) {
        WebViewStartUpResult msg = (WebViewStartUpResult) arg;
        WebView webView;
        if ((this.webView != null ? (WebView) this.webView.get() : null) != null) {
            return;
        }

        // This flag decides below whether remote WebView debugging is enabled.
        boolean isDebuggable = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        // Host, assets prefix and page path come from string resources. getClass makes a missing
        // value fail here with NullPointerException.
        String host = getString(R.string.zaldera_ui_host);
        host.getClass();
        String assets = getString(R.string.zaldera_ui_assets);
        assets.getClass();
        String path = getString(R.string.zaldera_ui_path);
        path.getClass();
        // The asset loader is built under the activity lock. Each AssetEntry becomes an
        // AssetRequestHandler bound to the host and its path prefix; here the only entry serves
        // the assets prefix from the APK's assets.
        synchronized (this) {
            ArrayList assetEntries = new ArrayList();
            WebViewAssetLoader.PathHandler assetsHandler = new WebViewAssetLoader.AssetsPathHandler(this);
            assetEntries.add(new AssetEntry(assets, assetsHandler));
            ArrayList pathHandlers = new ArrayList();
            int count = assetEntries.size();
            for (int i = 0; i < count; i++) {
                AssetEntry assetEntry = (AssetEntry) assetEntries.get(i);
                String assetPath = assetEntry.path;
                WebViewAssetLoader.PathHandler pathHandler = assetEntry.callback;
                pathHandlers.add(new AssetRequestHandler(host, assetPath, pathHandler));
            }
            this.assetLoader = new AssetLoader(pathHandlers);
        }
        String url = "https://" + host + assets + path + "#/?wsScheme=ws&wsHost=" + ObjectsUtil.getHost() + "&wsPort=" + ObjectsUtil.getPort();

        try {
            // Replaces the init layout shown by onCreate. If inflation fails, the activity
            // finishes without creating the WebView.
            setContentView(R.layout.activity_speedifyconnect);
        } catch (Exception e) {
            logger.errorWithException("Webview app currently updating, closing", e);
            finish();
            return;
        }
        NightModeHelper.scheduleActivityTask(this);
        try {
            webView = (WebView) findViewById(R.id.webview);
            if (webView == null) {
                logger.error("Webview was null after layout inflation, closing");
                finish();
                return;
            }
            this.webView = new WeakReference(webView);
            logger.debug("Initializing Webview");
            try {
                WebSettings settings = webView.getSettings();
                settings.getClass();
                settings.setJavaScriptEnabled(true);
                settings.setDomStorageEnabled(true);
                settings.setMediaPlaybackRequiresUserGesture(false);
                settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
                String originPattern = "https://" + host;
                HashSet allowedOrigins = new HashSet();
                allowedOrigins.add(originPattern);
                WebViewCompat.addWebMessageListener(webView, allowedOrigins, new ZalderaActions());
                // Inset listeners, the WebViewClient and the ChromeClient are all installed before
                // loadUrl, so the first navigation already goes through UiWebViewClient.
                setupInsetsListeners(webView);
                webView.setWebViewClient(new UiWebViewClient(this, host));
                webView.setWebChromeClient(new UiWebChromeClient());
                // Remote contents debugging follows the debuggable flag computed above.
                WebView.setWebContentsDebuggingEnabled(isDebuggable);
                logger.debug("Loading UI from " + url);
                webView.loadUrl(url);
            } catch (Exception e) {
                // An exception while configuring the WebView ends the whole process. The outer
                // catch handles failures in finding the view and only finishes the activity.
                logger.errorWithException("fatal exception initializing webview, killing ui process", e);
                System.exit(0);
                finish();
            }
        } catch (Exception e) {
            logger.errorWithException("failed to set webview settings, closing", e);
            finish();
        }
    }

    /**
     * Can be called from any thread. The message is wrapped in one TargetDispatchRunnable, which
     * is wrapped in a second, and the outer one is run through runOnUiThread.
     */
    public final void postToWebView(String message) {
        Runnable postRun = new TargetDispatchRunnable(this, 13, message);
        runOnUiThread(new TargetDispatchRunnable(this, 12, postRun));
    }

    /**
     * Delegates to the BillingManager when one exists. Otherwise the page gets restoreComplete
     * with success false, plus the setup error text only when showErrorMessage is true.
     */
    public final void restorePurchases(boolean showErrorMessage) {
        BillingManager manager = this.billing;
        if (manager != null) {
            manager.restorePurchases(showErrorMessage, true);
        } else {
            try {
                JSONObject json = new JSONObject();
                json.put("success", false);
                if (showErrorMessage) {
                    json.put("resultMessage", getString(R.string.IAB_ERROR_SETUP));
                }
                postToWebView(MessageBuilder.build("restoreComplete", json));
            } catch (Exception e) {
                logger.errorWithException("failed to build restoreComplete message", e);
            }
        }
    }

    /**
     * If the WebView is gone or has not loaded a URL yet, the back press is handled natively on
     * the UI thread. Otherwise the page receives a backButton message.
     */
    public final void handleBackButton() {
        WebView webView = this.webView != null ? (WebView) this.webView.get() : null;
        if (webView == null || webView.getUrl() == null) {
            runOnUiThread(new UiTaskRunnable(this, 2));
        } else {
            postToWebView(MessageBuilder.buildSimple("backButton"));
        }
    }

    @Override
    public final void onBackPressed() {
        // On API 33 and above, back presses reach handleBackButton through the
        // OnBackInvokedCallback registered in onCreate. Limiting this override to older versions
        // keeps a press from being handled twice.
        if (Build.VERSION.SDK_INT < 33) {
            handleBackButton();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        logger.debug("ui onCreate");
        // The static instance is published first, so it is set even if a later step finishes the
        // activity.
        instance = this;
        new Handler(Objects.requireNonNull(Looper.myLooper()));
        if (AutomotiveDetector.isAutomotive(this)) {
            try {
                Window window = getWindow();
                window.getClass();
                NightModeHelper.setAutomotiveInsetPolicy(window);
            } catch (Exception e) {
                logger.errorWithException("error setting automotive inset policy", e);
            }
        }
        try {
            // The init layout stays on screen until initWebView replaces it. An InflateException
            // here finishes the activity before any receiver or billing setup.
            setContentView(R.layout.activity_speedifyinit);
        } catch (InflateException e) {
            logger.errorWithException("Webview app currently updating, closing", e);
            finish();
            return;
        }
        try {
            // A failure here finishes the activity before any receivers are registered.
            applyProcessConfig();
        } catch (Exception e) {
            logger.errorWithException("Exception creating Webview, closing", e);
            finish();
            return;
        }
        // The app-message receiver takes four actions through BroadcastUtil. The notification-exit
        // and breadcrumb receivers are registered by action name through MathUtils.registerAction,
        // and onDestroy unregisters them through Context.unregisterReceiver.
        IntentFilter filter = new IntentFilter();
        filter.addAction("report-iap-result");
        filter.addAction("post-ui-message");
        filter.addAction("theme-updated");
        filter.addAction("messages-updated");
        UiMessageReceiver uiMessageReceiver = this.appMessageReceiver;
        if (uiMessageReceiver != null) {
            BroadcastUtil.registerReceiver(uiMessageReceiver, filter);
        }
        NotificationExitReceiver notificationExitReceiver = this.notificationExitReceiver;
        if (notificationExitReceiver != null) {
            MathUtils.registerAction(this, notificationExitReceiver, "onNotificationExitAction");
        }
        BreadcrumbReceiver breadcrumbReceiver = this.breadcrumbReceiver;
        if (breadcrumbReceiver != null) {
            MathUtils.registerAction(this, breadcrumbReceiver, "onBreadcrumb");
        }
        // The manager is assembled by hand. Its two maps and its application context are set
        // before the billing client is created.
        BillingManager manager = new BillingManager();
        manager.pendingPurchases = new HashMap();
        manager.purchaseDetails = new HashMap();
        Context applicationContext = getApplicationContext();
        applicationContext.getClass();
        manager.context = applicationContext;
        // The activity is held weakly, so the manager does not keep a destroyed activity
        // reachable. startPurchase and the in-app messaging request below read it back through
        // uiRef.
        WeakReference uiRef = new WeakReference(this);
        manager.uiRef = uiRef;
        BillingOverrides overrides = new BillingOverrides(this);
        overrides.purchaseManager = manager;
        overrides.billingHelper = new MessagingHelper(17);
        overrides.testingFlagCached = true;
        // Both fields are assigned just above, so the else branch is the one that runs. If either
        // check were taken, this.billing, the back callback and uiActive would all stay unset.
        if (overrides.purchaseManager == null) {
            MultiHandler.throwIllegalArgumentMessage("Please provide a valid listener for purchases updates.");
        } else if (overrides.billingHelper == null) {
            MultiHandler.throwIllegalArgumentMessage("Pending purchases for one-time products must be supported.");
        } else {
            overrides.billingHelper.getClass();

            BillingManager purchaseManager = overrides.purchaseManager;
            MessagingHelper pendingPurchasesParams = overrides.billingHelper;
            // purchaseManager is non-null here, so one of the first pair is chosen.
            // BillingServiceConnector is used when the overrides report testing enabled, and
            // BillingClientImpl otherwise.
            BillingClientImpl newClient = purchaseManager != null
                ? (!overrides.isBillingOverridesTestingEnabled()
                    ? new BillingClientImpl(pendingPurchasesParams, this, overrides.purchaseManager, overrides)
                    : new BillingServiceConnector(pendingPurchasesParams, this, overrides.purchaseManager, overrides))
                : (!overrides.isBillingOverridesTestingEnabled()
                    ? new BillingClientImpl(pendingPurchasesParams, this, overrides)
                    : new BillingServiceConnector(pendingPurchasesParams, this, overrides));
            manager.billingClient = newClient;
            // The connection is started before the in-app messaging request, which is then queued
            // on the client's handler and executor.
            manager.startConnection();

            HashSet inAppMessageCategoriesToShow = new HashSet();
            inAppMessageCategoriesToShow.add(2);
            ArrayList categoryIds = new ArrayList(inAppMessageCategoriesToShow);
            BillingClientImpl billingClient = manager.billingClient;
            billingClient.getClass();
            Object ui = uiRef.get();
            ui.getClass();
            Activity activity = (Activity) ui;
            // An unsupported feature or client only logs a warning. Billing setup still completes,
            // and this.billing is still assigned below.
            if (!billingClient.isFeatureSupported(BillingConstants.IN_APP_MESSAGING)) {
                BillingLog.warn("BillingClient", "Service disconnected.");
            } else if (!billingClient.inAppMessagesSupported) {
                BillingLog.warn("BillingClient", "Current client doesn't support showing in-app messages.");
            } else {
                // The content view's window token and its global visible bounds are packed into
                // the request bundle. A null token is only warned about, and the bundle is still
                // sent.
                View decorView = activity.findViewById(android.R.id.content);
                IBinder windowToken = decorView.getWindowToken();
                if (windowToken == null) {
                    BillingLog.warn("BillingClient", "Could not retrieve the window token from the activity instance.");
                }
                Rect rect = new Rect();
                decorView.getGlobalVisibleRect(rect);
                Bundle extraParams = new Bundle();
                extraParams.putBinder("KEY_WINDOW_TOKEN", windowToken);
                extraParams.putInt("KEY_DIMEN_LEFT", rect.left);
                extraParams.putInt("KEY_DIMEN_TOP", rect.top);
                extraParams.putInt("KEY_DIMEN_RIGHT", rect.right);
                extraParams.putInt("KEY_DIMEN_BOTTOM", rect.bottom);
                extraParams.putString("playBillingLibraryVersion", billingClient.libraryVersion);
                String wrapperVersion = billingClient.libraryWrapperVersion;
                if (wrapperVersion != null) {
                    extraParams.putString("playBillingLibraryWrapperVersion", wrapperVersion);
                }
                extraParams.putIntegerArrayList("KEY_CATEGORY_IDS", categoryIds);
                if (!TextUtils.isEmpty(null)) {
                    extraParams.putString("accountName", null);
                }
                Handler handler = billingClient.handler;
                BillingCallback billingCallback = new BillingCallback(billingClient, handler, manager);
                // The request runs with a 5000 ms timeout on the client's handler and executor,
                // and no runnable is given for the timeout case. The result goes to
                // BillingCallback together with the manager.
                BillingClientImpl.executeWithTimeout(new BillingServiceRunnable(billingClient, extraParams, activity, billingCallback), 5000L, (Runnable) null, handler, billingClient.getExecutor());
            }
            // Purchases and product queries can reach the manager only after this assignment.
            // Before it, they take the no-manager branches.
            this.billing = manager;
            try {
                // Autofill services are turned off through the system AutofillManager. A failure
                // is logged and does not stop startup.
                AutofillManager autofillManager = getApplicationContext().getSystemService(AutofillManager.class);
                if (autofillManager != null) {
                    autofillManager.disableAutofillServices();
                }
            } catch (Exception e) {
                logger.errorWithException("failed to disable autofill", e);
            }
            // On API 33 and above, back navigation is handled by this callback, paired with the
            // version check in onBackPressed. onDestroy unregisters it.
            if (Build.VERSION.SDK_INT >= 33) {
                OnBackInvokedDispatcher dispatcher = getOnBackInvokedDispatcher();
                dispatcher.getClass();
                this.backCallback = new BackInvokedHandler(this);
                BackDispatcherCompat.registerCallback(dispatcher, this.backCallback);
            }
            uiActive = true;
        }
    }

    @Override
    public final void onDestroy() {
        // The static reference is cleared only if it still points at this activity. A newer
        // instance may already have replaced it in its own onCreate.
        if (instance == this) {
            instance = null;
        }
        try {
            if (Build.VERSION.SDK_INT >= 33) {
                OnBackInvokedDispatcher dispatcher = getOnBackInvokedDispatcher();
                dispatcher.getClass();
                if (this.backCallback != null) {
                    dispatcher.unregisterOnBackInvokedCallback(this.backCallback);
                }
                this.backCallback = null;
            }
        } catch (Exception e) {
            logger.errorWithException("Exception unregistering back handler", e);
        }
        try {
            if (this.appMessageReceiver != null) {
                BroadcastUtil.unregisterReceiver(this.appMessageReceiver);
                this.appMessageReceiver = null;
            }
        } catch (Exception e) {
            logger.errorWithException("Exception unregistering receivers", e);
        }
        // The client is detached and connected cleared under the manager lock, so startPurchase
        // and populateProducts see a disconnected manager. endConnection runs after the lock is
        // released.
        if (this.billing != null) {
            BillingClientImpl detachedClient = null;
            synchronized (this.billing) {
                this.billing.connected = false;
                BillingClientImpl client = this.billing.billingClient;
                if (client != null) {
                    this.billing.billingClient = null;
                    detachedClient = client;
                }
            }
            if (detachedClient != null) {
                detachedClient.endConnection();
            }
            this.billing = null;
        }
        try {
            if (this.notificationExitReceiver != null) {
                unregisterReceiver(this.notificationExitReceiver);
                this.notificationExitReceiver = null;
            }
        } catch (Exception e) {
            logger.errorWithException("Exception unregistering receivers", e);
        }
        try {
            if (this.breadcrumbReceiver != null) {
                unregisterReceiver(this.breadcrumbReceiver);
                this.breadcrumbReceiver = null;
            }
        } catch (Exception e) {
            logger.errorWithException("Exception unregistering receivers", e);
        }
        try {
            WebView wv = this.webView != null ? (WebView) this.webView.get() : null;
            if (wv != null) {
                // The listener is removed under the name "zaldera" using the same mechanism the
                // WebView supports, and only then is the WebView destroyed.
                if (PermissionChecker.isFeatureSupported("WEB_MESSAGE_LISTENER")) {
                    if (!WebViewFeatureFlags.webMessageListener.isSupported()) {
                        throw new UnsupportedOperationException("This method is not supported by the current version of the framework and the current WebView APK");
                    }
                    WebViewCompatHolder.getCompat(wv).delegate.removeWebMessageListener("zaldera");
                } else {
                    wv.removeJavascriptInterface("zaldera");
                }
                // The WebView is destroyed only after the listener is removed, and the reference
                // is then dropped so that initWebView and handleBackButton treat the view as gone.
                wv.destroy();
                this.webView = null;
            }
        } catch (Exception e) {
            logger.errorWithException("Exception removing web message listener", e);
        }
        super.onDestroy();
    }

    @Override
    public final void onNewIntent(Intent intent) {
        intent.getClass();
        super.onNewIntent(intent);
        setIntent(intent);
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        permissions.getClass();
        grantResults.getClass();
        logger.debug("onRequestPermissionsResult " + requestCode);
        if (requestCode == 101) {
            // An empty result array, as when the request is interrupted, counts as a denial.
            // Denial sends two messages that turn off network sharing as client and as host;
            // failures there are ignored.
            if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                logger.debug("ACCESS_LOCAL_NETWORK permission denied, disabling Pair & Share");
                ZalderaClientBase clientBase = EngineRegistry.getClient(null);
                if (clientBase != null) {
                    logger.debug("disabling Pair & Share: ACCESS_LOCAL_NETWORK denied");
                    try {
                        JSONObject json = new JSONObject();
                        json.put("client_enabled", false);
                        clientBase.sendMessage(json, "set_networksharing_client_enabled");
                    } catch (Exception e) {
                        // failures are ignored
                    }
                    try {
                        JSONObject json = new JSONObject();
                        json.put("host_enabled", false);
                        clientBase.sendMessage(json, "set_networksharing_host_enabled");
                    } catch (Exception e) {
                        // failures are ignored
                    }
                }
                return;
            }
            // On a grant, network sharing discovery is started, provided a client exists.
            ZalderaClientBase clientBase = EngineRegistry.getClient(null);
            if (clientBase != null) {
                try {
                    clientBase.sendMessage(null, "start_networksharing_discovery");
                } catch (Exception e) {
                    // failures are ignored
                }
            }
            return;
        }
        try {
            JSONObject json = new JSONObject();
            json.put("permissionId", "push");
            postToWebView(MessageBuilder.build("completePermission", json));
        } catch (Exception e) {
            logger.errorWithException("failed to build completePermission message", e);
        }
    }

    /**
     * The theme task is scheduled on every resume. An exception, including one from
     * super.onResume, is logged instead of finishing the activity.
     */
    @Override public final void onResume() {
        try {
            super.onResume();
            NightModeHelper.scheduleActivityTask(this);
        } catch (Exception e) {
            logger.errorWithException("error setting theme", e);
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle bundle) {
        bundle.getClass();
    }

    @Override
    public final void onStart() {
        try {
            super.onStart();
            logger.debug("onStart");
            logger.debug(Build.BRAND + " " + Build.DEVICE + " " + Build.MODEL + " " + Build.VERSION.RELEASE);
            uiActive = true;
            ConcurrencyUtils.postToExecutor(new UiTaskRunnable(this, 3));
            // The null check keeps the listener from being registered twice, and onStop removes it
            // and clears the field. If no client exists yet, no listener is added, and a later
            // onStart tries again.
            if (Build.VERSION.SDK_INT >= 37 && this.networkSharingListener == null) {
                ZalderaClientBase clientBase = EngineRegistry.getClient(null);
                if (clientBase != null) {
                    AppListCallback sharingListener = new AppListCallback(this, 1);
                    this.networkSharingListener = sharingListener;
                    clientBase.listenersA.addListener(sharingListener);
                }
            }
            postToWebView(MessageBuilder.buildSimple("onShow"));
            ConcurrencyUtils.postToExecutor(new UiTaskRunnable(this, 0));
            handleIntent();
            NightModeHelper.scheduleActivityTask(this);
            ConcurrencyUtils.postToExecutor(new UiTaskRunnable(this, 1));
        } catch (Exception e) {
            logger.errorWithException("failed to resume", e);
            finish();
        }
    }

    @Override
    public final void onStop() {
        super.onStop();
        logger.debug("onStop");
        if (this.networkSharingListener != null) {
            ZalderaClientBase clientBase = EngineRegistry.getClient(null);
            if (clientBase != null) {
                clientBase.listenersA.removeListener(this.networkSharingListener);
            }
            this.networkSharingListener = null;
        }
        postToWebView(MessageBuilder.buildSimple("onHide"));
        ConcurrencyUtils.postToExecutor(new ShutdownRunnable(3));
        uiActive = false;
    }

    @Override
    public final void onTrimMemory(int level) {
        super.onTrimMemory(level);
        logger.debug("onTrimMemory(" + level + ")");
    }
}
