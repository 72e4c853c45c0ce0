/*
 * Prepares each process of the app when it starts. onCreate publishes the instance for
 * getAppContext, installs StrictMode policies in debuggable builds, initializes EngineRegistry,
 * submits InitTask in the background and names ZalderaUI as the notification class. Where
 * ContextHelpers.isServiceRunning is true, the process also turns off WebView. The volatile flags
 * are written through setters so other threads see the new values, and the remaining callbacks
 * only log memory and termination events.
 */
package com.zaldera.speedifyandroid;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.StrictMode;
import android.webkit.WebView;

import com.zaldera.speedifysdk.ContextHelpers;

import java.util.concurrent.Executors;

import unnamed.ConcurrencyUtils;
import unnamed.NotificationConstants;
import unnamed.EngineRegistry;
import unnamed.InitTask;
import unnamed.VmPolicyHelper;
import unnamed.ThreadPenaltyListener;
import unnamed.VmPenaltyListener;
import unnamed.ClassLogger;

public final class Zaldera extends Application {
    public static final ClassLogger log = new ClassLogger(Zaldera.class);

    /** The application, for code without a context of its own (set first in onCreate). */
    private static Zaldera appContext;
    /** One flag for the oldest version's VPN start: set while HeadlessDialogs prepares the VPN. */
    private volatile boolean startingVpn = false;
    /** Set once StartZalderaBackground has started the oldest version's services. */
    private volatile boolean started = false;

    public static Zaldera getAppContext() {
        return appContext;
    }

    public final boolean isStartingVpn() {
        return startingVpn;
    }

    public final void setStartingVpn(boolean startingVpn) {
        this.startingVpn = startingVpn;
    }

    public final void setStarted(boolean started) {
        this.started = started;
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        appContext = this;

        // StrictMode is installed only in debuggable builds; other builds skip both the thread and
        // VM policies.
        if ((this.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            StrictMode.ThreadPolicy.Builder threadBuilder = new StrictMode.ThreadPolicy.Builder();
            threadBuilder.detectAll();
            // Thread violations go to ThreadPenaltyListener on a single-thread executor of its
            // own, so the listener never runs on the thread that broke the policy.
            threadBuilder.penaltyListener(Executors.newSingleThreadExecutor(), new ThreadPenaltyListener());
            StrictMode.setThreadPolicy(threadBuilder.build());

            StrictMode.VmPolicy.Builder vmBuilder = new StrictMode.VmPolicy.Builder();
            if (Build.VERSION.SDK_INT >= 37){
                VmPolicyHelper.applyNewPolicies(vmBuilder);
            }
            vmBuilder.detectAll();
            // VM violations are delivered the same way, to VmPenaltyListener on a separate
            // single-thread executor.
            vmBuilder.penaltyListener(Executors.newSingleThreadExecutor(), new VmPenaltyListener());
            StrictMode.setVmPolicy(vmBuilder.build());
        }

        // EngineRegistry is initialized on this thread before InitTask is submitted, so the
        // background task starts only after init has returned.
        EngineRegistry.init(this);
        ConcurrencyUtils.runInBackground(new InitTask(this, 1));
        // notificationClass is assigned after InitTask is submitted, so that task may run before
        // the value is set.
        synchronized (NotificationConstants.lock) {
            NotificationConstants.notificationClass = ZalderaUI.class;
        }

        // determine once whether this is the VPN service process
        boolean inVpnServiceProcess = ContextHelpers.isServiceRunning(this);

        if (inVpnServiceProcess) {
            // After disableWebView, any WebView use in this process throws; the suffix from
            // Application.getProcessName() gives this process a WebView data directory of its own.
            WebView.disableWebView();
            WebView.setDataDirectorySuffix(Application.getProcessName());
        }
    }

    @Override
    public final void onLowMemory() {
        super.onLowMemory();
        log.info("onLowMemory");
    }

    @Override
    public final void onTerminate() {
        super.onTerminate();
        log.info("onTerminate");
    }

    @Override
    public final void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Logs the raw trim level, producing text such as "onTrimMemory(20)".
        String message = "onTrimMemory(" + level + ")";
        log.info(message);
    }


}
