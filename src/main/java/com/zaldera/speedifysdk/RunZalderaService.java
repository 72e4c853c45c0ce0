/*
 * Runs the foreground service that starts the native daemon and keeps a status notification in
 * step with the connection. onCreate shows the notification, registers the update receiver and the
 * notification-exit receiver, and tells the SDK controller. onStartCommand starts the daemon on a
 * background executor and reacts to the state code it returns, using EngineRegistry values to
 * detect and report a restart. The receiver and the worker threads share connectionState and
 * serverName, and updateForegroundNotification reads them. An exit through task removal or the
 * exit action broadcasts a tunnel close and stops the service; onDestroy then polls the daemon and
 * kills the process.
 */
package com.zaldera.speedifysdk;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;

import com.zaldera.speedifyandroid.R;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.util.regex.Pattern;

import unnamed.BroadcastUtil;
import unnamed.ClassLogger;
import unnamed.ConcurrencyUtils;
import unnamed.TargetDispatchRunnable;
import unnamed.EngineRegistry;
import unnamed.Messages;
import unnamed.ObjectsUtil;
import unnamed.ScreenStateMonitor;

/**
 * Bound clients receive a LocalBinder, which has no methods of its own.
 */
public class RunZalderaService extends Service
{
    /**
     * Codes compared against the int returned by NativeCalls.zalderaMain. Code 0 (NOTRUNNING) is
     * handled as its own branch in onStartCommand, and any value not listed here is only logged.
     */
    private enum DaemonState {
        NOTRUNNING (0),
        PRESTART(8),
        STARTING(16),
        STARTED(32),
        STOPPING(48),
        CRASHED(240),
        EXITED(255);

        private int code;

        public int getCode() {return code; }

        DaemonState(int code) {
            this.code = code;
        }
    }

    private static final  ClassLogger LOG = new ClassLogger(RunZalderaService.class);

    /**
     * Started in onStartCommand and stopped both by an exiting handleTaskRemoved and by onDestroy.
     */
    private ScreenStateMonitor screenMonitor;

    /**
     * Written by the update receiver and by executor threads, and read each time the notification
     * is rebuilt; it starts as LOGGED_OUT so the first notification shows a logged-out state.
     */
    private ServiceStatus.State connectionState = ServiceStatus.State.LOGGED_OUT;
    /**
     * An empty name means no server is known yet; the update receiver then asks the controller for
     * the connected server once the state reaches CONNECTED.
     */
    private String serverName = "";

    /**
     * Created when the service is constructed, so it is tied to that thread's looper;
     * scheduleExitCheck posts its polling runnable here.
     */
    private Handler handler = new Handler();

    @Override
    public void onCreate() {
        super.onCreate();

        LOG.debug("onCreate");

        // Shown before the receivers are registered, using the initial LOGGED_OUT state and the
        // empty server name.
        updateForegroundNotification();

        LOG.debug("Registering RunZalderaService Receivers");

        IntentFilter broadcastUpdateFilter = new IntentFilter();
        broadcastUpdateFilter.addAction(getString(R.string.BROADCAST_UPDATE_FOREGOUND_NOTIFICATION));

        // Registered through BroadcastUtil, so onDestroy and handleTaskRemoved unregister it
        // through BroadcastUtil too; the exit receiver below uses the Context registration
        // instead.
        BroadcastUtil.registerReceiver(updateReceiver, broadcastUpdateFilter);

        screenMonitor = new ScreenStateMonitor(getApplicationContext());

        // A failure in the controller's callback is only logged, so it never stops the service
        // from being created.
        SdkInstance controller = SdkInstance.obtain(this);
        if(controller != null) {
            try {
                controller.controller.onServiceCreate();

            } catch (Exception e) {
                LOG.debugWithException("failed in OnServiceCreate", e);
            }
        }

        // ZalderaVpnService listens for this same action, so one exit broadcast reaches both
        // services. From API 33 the receiver is registered as not exported, so only broadcasts
        // from inside the app can reach it.
        IntentFilter filter = new IntentFilter(getApplicationContext().getPackageName() + ".onNotificationExitAction");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(exitReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(exitReceiver, filter);
        }
    }

    @Override
    public void onDestroy()
    {
        LOG.info("onDestroy");

        super.onDestroy();

        screenMonitor.stop();
        unregisterReceiver(exitReceiver);
        // still registered when the service stops without an exit through handleTaskRemoved
        if (updateReceiver != null) {
            BroadcastUtil.unregisterReceiver(updateReceiver);
            updateReceiver = null;
        }

        // Uses getInstance rather than obtain, so a missing controller simply skips the callback.
        SdkInstance controller = SdkInstance.getInstance();
        if(controller != null) {
            try {
                controller.controller.onServiceDestroy();
            } catch (Exception e) {
                LOG.debugWithException("failed in OnServiceDestroy", e);
            }
        }

        // From here the process ends, either once the daemon reports it has stopped or after the
        // polling gives up.
        scheduleExitCheck();
    }

    /**
     * Keeps the text before the first '#', trimmed. For example, " Frankfurt #3" gives
     * "Frankfurt", and a name without '#' is returned trimmed. Pattern.quote makes '#' literal,
     * and the limit of 2 splits at most once.
     */
    private String parseServerName(String name) {
        return name.split(Pattern.quote("#"), 2)[0].trim();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // Refreshed on every start request, not only the first one.
        updateForegroundNotification();

        final Context service = this;

        // Start runner
        ConcurrencyUtils.postToExecutor(new Runnable() {
            public void run() {
                // The verbosity comes from the controller when one exists, and from the SDK-wide
                // default otherwise; it is written into the start log line.
                int verbosity = SdkInstance.defaultVerbosity;
                SdkInstance controller = SdkInstance.getInstance();
                if(controller != null) {
                    verbosity = controller.verbosity;
                }

                // Crash reporting is on only in debug mode and only when Fabric is already
                // initialized; it is logged with the start (the native start takes no such value).
                boolean addCrashReport = SdkInstance.debugMode;
                if(addCrashReport) {
                    if (Fabric.isInitialized()) {
                        addCrashReport = true;
                    } else {
                        addCrashReport = false;
                    }
                }

                // If there is no files directory, the runnable returns before the daemon is
                // started, and no state code is handled.
                File filesDir = getFilesDir();
                if (filesDir == null) {
                    LOG.info("Android returned null for files directory");
                    return;
                } else {
                    LOG.debug("speedifyMain(\"" + filesDir.getAbsolutePath() + "\",\"" + filesDir.getAbsolutePath() + "/" + getString(R.string.zaldera_data_path) + "\"," + Integer.toString(Build.VERSION.SDK_INT) + "," + verbosity + "," +  addCrashReport + ")");
                }

                // The native start takes the same seven values DaemonService's start passes
                // (TargetDispatchRunnable kind 3): files, data and log paths, the API level, the
                // client's label and flags, and the port.
                int daemonState = NativeCalls.zalderaMain(
                    filesDir.getAbsolutePath(),
                    filesDir.getAbsolutePath() + "/" + getString(R.string.zaldera_data_path),
                    Messages.join(filesDir.getAbsolutePath(), "/", getString(R.string.zaldera_log_path)),
                    Integer.toString(Build.VERSION.SDK_INT),
                    ObjectsUtil.clientLabel(),
                    ObjectsUtil.clientFlags(),
                    TargetDispatchRunnable.daemonPort());

                if (daemonState == 0) {
                    connectionState = ServiceStatus.State.LOGGED_OUT;
                    updateForegroundNotification();

                    Intent i = new Intent(service, MobileController.class);
                    i.putExtra("serverIp", "0.0.0.0");
                    i.setAction("enable");
                    try {
                        startService(i);
                    } catch (Exception e) {
                        LOG.debugWithException("failed to startservice", e);
                    }

                    // restarted since the last boot: report the previous state
                    long lastUpdateTime = getLastUpdateTime();
                    long updateStartTime = System.currentTimeMillis();
                    // now minus the last recorded start is below the time since boot only if that
                    // start happened during this boot. For example, uptime 600000 ms and a start
                    // 120000 ms ago gives 120000 < 600000, so this counts as a restart. With the
                    // default of 0, the difference is the whole epoch time, so a first run never
                    // counts.
                    if (updateStartTime - EngineRegistry.getLong("lastServiceStartTime", 0L) < SystemClock.elapsedRealtime()) {
                        boolean packageChanged = false;
                        // The flag is set true on every start and cleared only by an exiting
                        // handleTaskRemoved, so true means the previous run ended without that
                        // exit.
                        boolean stateDirty = EngineRegistry.getBoolean("serviceStateDirty", false);

                        if (stateDirty) {
                            // The default is the current update time, so a missing key counts as
                            // no package change; a stored time that differs means the app was
                            // updated between the two runs.
                            long oldUpdateTime = EngineRegistry.getLong("lastUpdateTime", lastUpdateTime);
                            int state = EngineRegistry.getInt(-1, "vpnState");
                            if (oldUpdateTime != lastUpdateTime) {
                                packageChanged = true;
                            }

                            if(controller != null) {
                                try {
                                    ServiceStatus.State previousState = ServiceStatus.State.fromValue(state);
                                    controller.controller.onServiceRestart( previousState, packageChanged);
                                } catch (Exception e) {
                                    LOG.debugWithException("failed in OnServiceRestart", e);
                                }
                            }
                        }
                    }
                    // These are written after the check, so the next start compares against this
                    // run's values. The dirty flag stays true until an exit clears it.
                    EngineRegistry.putValue(true, "serviceStateDirty");
                    EngineRegistry.putValue(lastUpdateTime, "lastUpdateTime");
                    EngineRegistry.putValue(updateStartTime, "lastServiceStartTime");
                } else if (daemonState == DaemonState.PRESTART.getCode() || daemonState == DaemonState.STARTING.getCode() || daemonState == DaemonState.STARTED.getCode()) {
                    LOG.info("Daemon already running");
                    EngineRegistry.putValue(true, "serviceStateDirty");
                } else if (daemonState == DaemonState.CRASHED.getCode() || daemonState == DaemonState.EXITED.getCode()) {
                    LOG.info("Daemon already exited, killing process");
                    android.os.Process.killProcess(android.os.Process.myPid());
                } else if (daemonState == DaemonState.STOPPING.getCode()) {
                    LOG.info("Daemon is exiting but we tried to start again, something is likely hung in the old daemon, killing process");
                    android.os.Process.killProcess(android.os.Process.myPid());
                } else {
                    LOG.info("Unknown return code from daemon " + daemonState);
                }
            }
        });

        // Runs on the calling thread straight after the daemon start is posted, so the monitor
        // starts while the native start is still running on the executor.
        screenMonitor.start();

        // If the process is killed, the system restarts the service and hands the last intent back
        // to onStartCommand.
        return START_REDELIVER_INTENT;

    }

    /**
     * Returns the time the app package was last installed or updated. Any lookup failure gives 0,
     * which is then stored and compared like a real time.
     */
    private long getLastUpdateTime()
    {
        try {
            return getApplicationContext().getPackageManager().getPackageInfo(getPackageName(), 0).lastUpdateTime;
        }
        catch (Exception ex) {
            return 0;
        }
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // Task removal from the system passes override false, so StopIntentChecker decides whether
        // the service exits.
        handleTaskRemoved(rootIntent, false);
    }

    /**
     * With override true (the notification exit action), StopIntentChecker is skipped. The work
     * runs on ConcurrencyUtils' executor, not the caller's thread.
     */
    public void handleTaskRemoved(Intent rootIntent, boolean override) {
        // The superclass call runs on the caller's thread; all of the exit work is posted to the
        // executor.
        super.onTaskRemoved(rootIntent);

        final Service service = this;

        ConcurrencyUtils.postToExecutor(new Runnable() {
            @Override
            public void run() {

                if(override || StopIntentChecker.isStopIntent(rootIntent) == true) {

                    LOG.debug("onTaskRemoved");

                    try {
                        // Setting the field to null makes the unregistration happen only once,
                        // whether it runs here or in onDestroy.
                        if (updateReceiver != null) {
                            BroadcastUtil.unregisterReceiver(updateReceiver);
                            updateReceiver = null;
                        }
                    } catch (Exception e) {
                        LOG.debugWithException("Error unregistering receiver", e);
                    }

                    // Clearing the flag marks a deliberate exit, so the next start does not report
                    // a restart to the controller.
                    EngineRegistry.putValue(false, "serviceStateDirty");

                    screenMonitor.stop();

                    // The notification is rebuilt as LOGGED_OUT before the controller is asked to
                    // hide it.
                    connectionState = ServiceStatus.State.LOGGED_OUT;
                    updateForegroundNotification();

                    SdkInstance controller = SdkInstance.getInstance();
                    if (controller != null) {
                        try {
                            controller.controller.onServiceRemoved();

                        } catch (Exception e) {
                            LOG.debugWithException("failed in OnServiceRemoved", e);
                        }
                    }

                    if (controller != null) {
                        try {
                            controller.controller.hideForegroundNotification(service);

                        } catch (Exception e) {
                            LOG.debugWithException("failed in HideForegroundNotification", e);
                        }
                    }

                    // Received by ZalderaVpnService's close receiver, which closes the tun
                    // interface.
                    Intent intent = new Intent(getString(R.string.BROADCAST_CLOSE_TUNNEL));
                    BroadcastUtil.send(service, intent);

                    // Stopping leads to onDestroy, which starts the exit polling that ends the
                    // process.
                    stopSelf();
                }
            }
        });
    }

    // small hack to retry until zaldera natively closes
    int stopCheckCount;
    /**
     * Polls every 500 ms. The counter goes up before each check, so a daemon that never stops is
     * killed at the 21st check, about 10.5 s after this is scheduled. The counter is reset on each
     * call.
     */
    private void scheduleExitCheck() {
        stopCheckCount = 0;

        Runnable stopRunner = new Runnable() {
            @Override
            public void run() {

                stopCheckCount += 1;

                LOG.debug("end runner processing");
                if ( NativeCalls.daemonStopped() ) {
                    // exit immediately
                    LOG.debug("Daemon exited");
                    android.os.Process.killProcess(android.os.Process.myPid());
                } else if ( stopCheckCount > 20  ) {
                    // it's been 10 seconds. still running, kill the process
                    LOG.debug("Daemon still not stopped after " + stopCheckCount + " checks, likely hung, killing process");
                    android.os.Process.killProcess(android.os.Process.myPid());
                } else {
                    // not stopped yet, check again later
                    LOG.debug("deferring");
                    // Reposts this same runnable, so each check schedules at most one more.
                    handler.postDelayed(this, 500);
                }
            }
        };
        handler.postDelayed(stopRunner, 500);
    }

    // Broadcast Receiver
    private BroadcastReceiver exitReceiver = new IntentReceiver() {

        @Override
        public void handleIntent(final Context context, Intent intent) {
            // Passes override true, so the exit action skips the stop-intent check.
            handleTaskRemoved(intent, true);
        }
    };

    /**
     * Not final: it is set to null after unregistration, and the null checks in onDestroy and
     * handleTaskRemoved rely on that.
     */
    private BroadcastReceiver updateReceiver = new IntentReceiver() {

        @Override
        public void handleIntent(final Context context, Intent intent) {
            if(intent.getAction().equals(getString(R.string.BROADCAST_UPDATE_FOREGOUND_NOTIFICATION))) {
                Bundle b = intent.getExtras();
                if (b != null) {
                    if (b.containsKey("server_name")) {
                        // A '#' suffix in the broadcast name is dropped before the name is stored.
                        serverName = parseServerName(b.getString("server_name"));
                    }

                    if (b.containsKey("state")) {
                        int state = b.getInt("state");
                        connectionState = ServiceStatus.State.fromValue(state);
                        // Only states at or above CONNECTED trigger a request for the server name,
                        // and only when no name is known yet.
                        if(connectionState.getValue() >= ServiceStatus.State.CONNECTED.getValue()) {
                            if (serverName == null || serverName.length() == 0) {
                                // Request connected server
                                SdkInstance controller = SdkInstance.getInstance();
                                if(controller != null) {
                                    controller.sendCommand("request_connected_server");
                                }
                            }
                        }
                    }
                }

                // The notification is rebuilt for every matching broadcast, even one without
                // extras.
                updateForegroundNotification();
            }
        }
    };

    /**
     * Uses obtain(this) to get the controller, and any exception from building the notification is
     * only logged.
     */
    private void updateForegroundNotification() {
        try {
            SdkInstance controller = SdkInstance.obtain(this);
            if (controller != null) {
                controller.controller.showForegroundNotification(this, connectionState, serverName);
            }

        } catch (Exception e) {
            LOG.debugWithException("failed in UpdateForegroundNotification", e);
        }
    }

    // Binding stuff
    private final IBinder binder = new LocalBinder();

    public class LocalBinder extends Binder {

    }

    @Override
    public IBinder onBind(Intent intent) {

        return binder;

    }
}
