/*
 * A long-running service that owns the network, screen and power monitors and a MobileController
 * for as long as the daemon runs. onCreate builds the monitors and registers the notification
 * receivers. Each onStartCommand enables any monitor that is not yet active and refreshes the
 * foreground notification. onDestroy tears these down and posts a ServiceTask to the main thread
 * 500 ms later. Lifecycle events are queued on the client's listenersB as ServiceEventTask with
 * code 1 in onCreate, 0 in onDestroy and 2 in stopDaemon. The static stopRequested flag is set by
 * onDestroy and stopDaemon and cleared by onStartCommand.
 */
package com.zaldera.speedifysdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;

import com.zaldera.speedifyandroid.R;

import java.util.Date;
import java.util.Objects;

import unnamed.BroadcastUtil;
import unnamed.ClassLogger;
import unnamed.ConcurrencyUtils;
import unnamed.TargetDispatchRunnable;
import unnamed.EngineRegistry;
import unnamed.MobileController;
import unnamed.NetworkMonitorHub;
import unnamed.NotificationExitReceiver;
import unnamed.NotificationManagerWrapper;
import unnamed.StateSnapshot;
import unnamed.PermissionCompat;
import unnamed.PowerStateReader;
import unnamed.ScreenStateMonitor;
import unnamed.ServiceEventTask;
import unnamed.ServiceTask;
import unnamed.ZalderaClientBase;
import unnamed.UpdateNotificationReceiver;
import unnamed.WifiSignalMonitor;

/**
 * A service for long-running background task.
 */
final public class DaemonService extends Service {
    public static final ClassLogger logger = new ClassLogger(DaemonService.class);
    /**
     * Set in onCreate. onTaskRemoved compares against it to ignore removals within one second of
     * creation.
     */
    public static long serviceStartTime = 0;
    /**
     * Static, so the flag is shared by every instance. It stays true after a stop until the next
     * onStartCommand clears it.
     */
    public static boolean stopRequested = false;

    /**
     * Passed to the client's config when the notification is redrawn. Its stage is 1 after
     * construction and again after stopDaemon.
     */
    public final StateSnapshot notificationState = new StateSnapshot();
    public final NotificationExitReceiver notificationExitReceiver = new NotificationExitReceiver(this);
    /**
     * Set to null once unregistered, so stopDaemon and onDestroy never unregister it twice.
     */
    public UpdateNotificationReceiver updateNotificationReceiver = new UpdateNotificationReceiver(this);

    /**
     * The monitors and the MobileController are created in onCreate, and onStartCommand and
     * onDestroy use them without null checks, so they depend on onCreate having run first.
     */
    public NetworkMonitorHub networkMonitor;
    public ScreenStateMonitor screenMonitor;
    public PowerHelpers powerMonitor;
    public Handler mainHandler;
    public long destroyTime;
    public MobileController mobileController;

    /**
     * Constructor.
     */
    public DaemonService() {
        // Initial notification stage; stopDaemon resets it to the same value.
        notificationState.stage = 1;
    }

    /**
     * Update the foreground notification.
     */
    public void updateForegroundNotification() {
        try {
            ZalderaClientBase client = EngineRegistry.getClient(this);
            if (client != null) {
                // Failures are logged and not rethrown, so the lifecycle callbacks that call this
                // continue.
                client.currentConfig.updateNotification(DaemonService.this, notificationState);
            }
        } catch (Exception ex) {
            logger.errorWithException("failed in UpdateForegroundNotification", ex);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is refused; the service is only started.
        return null;
    }

    @Override
    public void onCreate() {

        // Permissions are initialised before any receiver or monitor is set up.
        PermissionCompat.initPermissions(this);

        logger.debug("onCreate");
        mainHandler = new Handler(Looper.getMainLooper());
        // Start time used by onTaskRemoved for its one-second check.
        serviceStartTime = System.currentTimeMillis();
        logger.debug("Registering DaemonService Receivers");
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(getString(R.string.BROADCAST_UPDATE_FOREGOUND_NOTIFICATION));
        // Listens for the update-notification broadcast. The registration is undone in stopDaemon
        // or onDestroy, whichever runs first.
        BroadcastUtil.registerReceiver(updateNotificationReceiver, intentFilter);
        // requireNonNull makes onCreate throw at once if the application context is null.
        networkMonitor = new NetworkMonitorHub(Objects.requireNonNull(getApplicationContext()));
        screenMonitor = new ScreenStateMonitor(Objects.requireNonNull(getApplicationContext()));
        powerMonitor = new PowerHelpers(Objects.requireNonNull(getApplicationContext()));
        ZalderaClientBase client = EngineRegistry.getClient(this);
        if (client != null) {
            try {
                // Code 1 tells the client's listeners that the service was created; a queueing
                // failure is only logged.
                client.listenersB.enqueue(new ServiceEventTask(this, 1), false);
            } catch (Exception ex) {
                logger.errorWithException("failed in OnServiceCreate", ex);
            }
        }
        // Registered on the application context, and onDestroy unregisters it through the same
        // context.
        BroadcastUtil.registerReceiver(getApplicationContext(), notificationExitReceiver, "onNotificationExitAction");
        mobileController = new MobileController(Objects.requireNonNull(getApplicationContext()));
    }

    @Override
    public void onDestroy() {
        logger.debug("onDestroy");
        super.onDestroy();
        networkMonitor.stop();
        screenMonitor.stop();
        // Undoes the power-monitor registration made in onStartCommand. An
        // IllegalArgumentException means the receiver was not registered, so it is ignored.
        if (powerMonitor.registered) {
            PowerHelpers.logger.debug("Disabling power state monitor");
            try {
                powerMonitor.context.unregisterReceiver(powerMonitor.receiver);
            } catch (IllegalArgumentException ex) {
                // the receiver is already unregistered
            } catch (Exception ex) {
                PowerHelpers.logger.errorWithException("Failed to unregisterReceiver", ex);
            }
            // Cleared even when unregistering failed, so a later onStartCommand registers again.
            powerMonitor.registered = false;
        }
        MobileController.logger.debug("MobileController onDestroy");
        // The controller is marked destroyed before its current cellularWanted state is applied
        // one last time.
        mobileController.destroyed = true;
        mobileController.applyState(mobileController.cellularWanted);
        // The state listener is unregistered and cleared so that it is not unregistered again.
        if (mobileController.stateListener != null) {
            BroadcastUtil.unregisterReceiver(mobileController.stateListener);
            mobileController.stateListener = null;
        }
        getApplicationContext().unregisterReceiver(notificationExitReceiver);
        // still registered when the service stops without stopDaemon
        if (updateNotificationReceiver != null) {
            BroadcastUtil.unregisterReceiver(updateNotificationReceiver);
            updateNotificationReceiver = null;
        }
        ZalderaClientBase client = EngineRegistry.getClient(null);
        if (client != null) {
            try {
                // Code 0 tells the client's listeners that the service was destroyed.
                client.listenersB.enqueue(new ServiceEventTask(this, 0), false);
            } catch (Exception ex) {
                logger.errorWithException("failed in OnServiceDestroy", ex);
            }
        }
        // run the ServiceTask on the main thread after half a second
        stopRequested = true;
        // Recorded just before the delayed ServiceTask is posted.
        destroyTime = new Date().getTime();
        final ServiceTask task = new ServiceTask(this);
        // Posted to the main looper to run 500 ms after onDestroy returns.
        mainHandler.postDelayed(task, 500);
    }

    /**
     * New startCommand
     *
     * @param intent intent
     * @param flags  flags
     * @param startId starter id
     * @return
     *   START_STICKY is used for services that are explicitly started and stopped as needed.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The notification is refreshed first on every start, before any monitor work.
        updateForegroundNotification();

        logger.debug("onStartCommand(" + intent + "," + flags + "," + startId + ")");
        // Clears a stop flag left by an earlier onDestroy or stopDaemon.
        stopRequested = false;

        // Posted to an executor so it runs off the calling thread.
        ConcurrencyUtils.postToExecutor(new TargetDispatchRunnable(this, 3, this));
        // monitoring becomes true only after every enabling step succeeds. A failure midway leaves
        // it false, and the next start repeats all the steps.
        if (!networkMonitor.monitoring) {
            try {
                networkMonitor.networkChangeMonitor.enableNetworkChangeMonitor();
                networkMonitor.cellularMonitor.enable();
                WifiSignalMonitor wifiMonitor = networkMonitor.wifiSignalMonitor;
                WifiSignalMonitor.LOG.debug("Enabling wifi signal strength monitor");
                // Strength is reset to -1 before monitoring starts.
                wifiMonitor.signalStrength = -1;
                // The RSSI broadcast receiver is registered only below Android 10 (Q).
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    wifiMonitor.context.registerReceiver(wifiMonitor.receiver, new IntentFilter("android.net.wifi.RSSI_CHANGED"));
                }
                networkMonitor.monitoring = true;
            } catch (Exception ex) {
                NetworkMonitorHub.LOG.errorWithException("Failed to enable network monitor", ex);
            }
        }
        Context screenContext = screenMonitor.context;
        if (!screenMonitor.registered) {
            ScreenStateMonitor.LOG.debug("Enabling screen state monitor");
            // Marked as registered before the receiver is added, so a repeated start skips this
            // block.
            screenMonitor.registered = true;
            PowerManager powerManager = (PowerManager) screenContext.getSystemService("power");
            // The current state is read before the receiver is registered, so notifyScreenState
            // sends a real value right away.
            screenMonitor.screenOn = powerManager.isInteractive();
            IntentFilter screenFilter = new IntentFilter();
            screenFilter.addAction("android.intent.action.SCREEN_ON");
            screenFilter.addAction("android.intent.action.SCREEN_OFF");
            screenContext.registerReceiver(screenMonitor.screenReceiver, screenFilter);
            screenMonitor.notifyScreenState();
        }
        if (!powerMonitor.registered) {
            PowerHelpers.logger.debug("Enabling power state monitor");
            powerMonitor.registered = true;
            // Plugged-in state is read before the receiver is registered, so signalPowerState
            // sends the current value right away.
            powerMonitor.pluggedIn = PowerStateReader.getPluggedIn();
            IntentFilter powerFilter = new IntentFilter();
            powerFilter.addAction("android.intent.action.ACTION_POWER_CONNECTED");
            powerFilter.addAction("android.intent.action.ACTION_POWER_DISCONNECTED");
            powerMonitor.context.registerReceiver(powerMonitor.receiver, powerFilter);
            powerMonitor.signalPowerState();
        }
        // START_STICKY lets the system recreate the service after it is killed and call
        // onStartCommand again, which re-enables the monitors.
        return START_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        final long currentTime = System.currentTimeMillis();

        // if onTaskRemoved is received within 1 second of creating, ignore it
        final long delta = currentTime - serviceStartTime;
        // For example, created at 10000 ms and removed at 10400 ms gives a delta of 400, so the
        // removal is ignored. Removed at 11500 ms gives 1500, so a ServiceTask is posted instead.
        if (delta < 1000) {
            logger.debug("onTaskRemoved too soon after onCreate, ignoring");
            ZalderaClientBase client = EngineRegistry.getClient(null);
            if (client != null) {
                try {
                    // cancel the foreground notification
                    new NotificationManagerWrapper(this).manager.cancel(null, 55501);
                } catch (Exception ex) {
                    logger.errorWithException("failed in HideForegroundNotification", ex);
                }
            }
            // The notification is shown again only while the native daemon reports that it has not
            // stopped.
            if (!NativeCalls.daemonStopped()) {
                updateForegroundNotification();
            }
        } else {
            logger.debug("onTaskRemoved");

            // This ServiceTask is built with the removal intent and runs on an executor, unlike
            // the delayed main-thread one posted in onDestroy.
            ConcurrencyUtils.postToExecutor(new ServiceTask(rootIntent, this));
        }
    }

    /**
     * Stop the daemon and exit the app.
     */
    public void stopDaemon() {
        // Stops the daemon and ends the app's service. The order is: unregister the receiver,
        // reset stored state, send a breadcrumb, stop the monitors, notify listeners, cancel
        // notification 55501, tear down the client, broadcast the swipe and close-tunnel intents,
        // then call stopSelf.
        stopRequested = true;
        try {
            if (updateNotificationReceiver != null) {
                BroadcastUtil.unregisterReceiver(updateNotificationReceiver);
                updateNotificationReceiver = null;
            }
        } catch (Exception e) {
            logger.errorWithException("Error unregistering receiver", e);
        }


        // reset the stored VPN and service state
        EngineRegistry.putValue(0, "vpnState");
        EngineRegistry.putValue(false, "serviceStateDirty");

        // Sends a breadcrumb broadcast that records the end of the service's lifetime as an
        // info-level "taskRemoved" message.
        final Intent breadcrumbIntent = BroadcastUtil.createIntent(this, "onBreadcrumb");
        breadcrumbIntent.putExtra("category", "serviceLifetime");
        breadcrumbIntent.putExtra("message", "taskRemoved");
        breadcrumbIntent.putExtra("level", "info");
        getApplicationContext().sendBroadcast(breadcrumbIntent);
        // The monitors are stopped here, and onDestroy calls stop on them again later.
        networkMonitor.stop();
        screenMonitor.stop();
        // The stage is reset and the notification redrawn before it is cancelled below.
        notificationState.stage = 1;
        updateForegroundNotification();

        ZalderaClientBase client = EngineRegistry.getClient(null);
        if (client != null) {
            try {
                // Code 2 tells the client's listeners that the service was removed through
                // stopDaemon.
                client.listenersB.enqueue(new ServiceEventTask(this, 2), false);
            } catch (Exception ex) {
                logger.errorWithException("failed in OnServiceRemoved", ex);
            }
        }
        if (client != null) {
            try {
                // cancel the foreground notification
                new NotificationManagerWrapper(this).manager.cancel(null, 55501);
            } catch (Exception ex) {
                logger.errorWithException("failed in HideForegroundNotification", ex);
            }
        }

        if (client != null) {
            try {
                // The client is torn down only after the listener event and the notification
                // cancel have been issued.
                client.destroyInternal();
            } catch (Exception ex) {
                logger.errorWithException("failed in destroyInternal", ex);
            }
        }
        final Intent stopSvcIntent = BroadcastUtil.createIntent(this, "onDaemonSwipeAction");
        getApplicationContext().sendBroadcast(stopSvcIntent);
        final Intent closeTunnelIntent = new Intent(getString(R.string.BROADCAST_CLOSE_TUNNEL));
        BroadcastUtil.send(this, closeTunnelIntent);
        // stopSelf leads to onDestroy, which runs the rest of the teardown.
        stopSelf();
    }

}
