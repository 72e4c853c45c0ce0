/*
 * Long-running service that starts the native daemon through JNI and keeps a foreground
 * notification and the home-screen widget in step with the tunnel. onCreate registers one receiver
 * for three actions and creates the WidgetUpdater. onStartCommand either handles a widget toggle
 * or calls zalderaMain; only a zero return leads to the foreground notification, the UUID hand-off
 * and widgetUpdater.start(). configureForeground is the one place that rebuilds the notification,
 * and it also refreshes the widget. tunnelState, read by the toggle logic and by updateWidget, is
 * package-visible; in this class only onTaskRemoved changes it, setting it to -1.
 */
package com.zaldera.speedifyandroid;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import androidx.core.app.NotificationChannelCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.RemoteViews;

import com.crashlytics.android.Crashlytics;

import java.util.regex.Pattern;

/**
 * Run Zaldera Service that keeps the Zaldera service in memory
 * <p/>
 * This class also runs the foreground service and handles broadcasts.
 */
public class RunZalderaService extends Service {

    /**
     * Static, but set once in the static block below, right after the JNI library loads.
     */
    private static String logTag;
    /** Foreground Notification ID */
    private static int foregroundNotificationId = 0;
    private WidgetUpdater widgetUpdater;

    static {
        // Must run before any native method here (zalderaMain, setUuid) is called, so it sits in
        // the class initializer.
        System.loadLibrary("ndkWrapper");
        logTag = RunZalderaService.class.getName();
    }

    /**
     * Compared against 6 to choose between disconnect and auto-connect and to pick the widget's
     * on/off image; -1 is written on task removal.
     */
    int tunnelState = 0;
    String statusText = "";
    String lastStatus = "";
    protected Zaldera zalderaApp;
    /**
     * Built during construction with this service as context, so it already exists when onCreate
     * registers it.
     */
    private BroadcastReceiver serviceReceiver = new RunServiceReceiver(this);

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(logTag, "onCreate");

        // Runs before zalderaApp is assigned; updateWidget reads only tunnelState (still 0 here),
        // so the widget shows the off button.
        updateWidget("Starting Zaldera...");

        zalderaApp = (Zaldera) this.getApplication();
        foregroundNotificationId = zalderaApp.getResources().getInteger(R.integer.FOREGROUND_NOTIFICATION_ID);

        Log.d(logTag, "Registering RunZalderaService Receivers");
        // The same receiver instance is registered for three filters, so a single
        // unregisterReceiver call later removes all three.
        ContextCompat.registerReceiver(this, serviceReceiver, new IntentFilter("zaldera-update-foreground-notification"), ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(this, serviceReceiver, new IntentFilter(getString(R.string.BROADCAST_CLOSE_TUNNEL)), ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(this, serviceReceiver, new IntentFilter(getString(R.string.BROADCAST_WIDGET_STATUS)), ContextCompat.RECEIVER_NOT_EXPORTED);

        widgetUpdater = new WidgetUpdater(this);
    }

    @Override
    public void onDestroy() {
        Log.e(logTag, "onDestroy");
        // onTaskRemoved may already have unregistered the receiver; a second unregister throws,
        // and the catch keeps onDestroy going so the updater still stops.
        try {
            unregisterReceiver(serviceReceiver);
        } catch (Exception e) {
            // already unregistered when the task was removed
        }
        // widgetUpdater is created in onCreate, so it is non-null by the time onDestroy runs.
        widgetUpdater.stop();
        super.onDestroy();
    }

    /* Run the main zaldera binary in the JNI code */
    private native int zalderaMain(String path, String datapath, String androidVersion);

    private native void setUuid(String uuid);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent skips the widget check and goes straight to starting the daemon.
        if (intent != null) {
            String actionString = intent.getStringExtra("action");
            Log.d(RunZalderaService.logTag, "onStartCommand action: " + actionString);
            // A widget tap is handled without touching the daemon, and the method returns before
            // zalderaMain is reached.
            if (actionString != null && actionString.equals("widgetToggle")) {

                // State 6 sends the close-tunnel broadcast. The DEFAULT category is added so the
                // intent matches ZalderaVpnService's filter, which declares that category.
                if (tunnelState == 6) {
                    Intent toSend = new Intent(getString(R.string.BROADCAST_CLOSE_TUNNEL));
                    toSend.addCategory(Intent.CATEGORY_DEFAULT);
                    sendBroadcast(toSend);

                } else {
                    // Builds a two-element JSON array, for example ["<auto-connect command>",
                    // {"server":"auto"}], and hands it to the Websocket service as an extra
                    // instead of sending it from here.
                    String message = "[\"" + this.getString(R.string.WEBSOCK_AUTO_CONNECT) + "\", " + "{\"server\":\"auto\"}]";

                    Intent sendIntent = new Intent(this, Websocket.class);
                    sendIntent.putExtra(this.getString(R.string.WEBSOCK_MSG_PAYLOAD), message);

                    startService(sendIntent);
                }

                // when started for a widget action, don't restart the service if it gets killed
                return Service.START_NOT_STICKY;
            }
        }

        // Both paths come from getFilesDir(): the second one adds "/" plus the zaldera_data_path
        // resource. The SDK level is passed as a decimal string, for example "33".
        int ret = this.zalderaMain(getFilesDir().getAbsolutePath(), getFilesDir().getAbsolutePath() + "/" + getString(R.string.zaldera_data_path), Integer.toString(Build.VERSION.SDK_INT));

        // A nonzero return is taken to mean the daemon is already running. In that case no
        // foreground notification, UUID hand-off or widget updater start happens here.
        if (ret == 0) {
            configureForeground(zalderaApp.getString(R.string.NOTIFICATION_DISCONNECTED), false);

            // set the uuid, so that we can connect with the desired UUID
            try {
                String uuid = DeviceUuid.get();
                // Replaced with an empty string so the native setter never receives null. Any
                // exception from DeviceUuid or setUuid is only logged and does not stop startup.
                if (uuid == null) uuid = "";
                setUuid(uuid);
            } catch (Exception e) {
                Log.e(logTag, "Failed to set the uuid", e);
            }

            // Started only after a successful zalderaMain, so it runs at most once per successful
            // daemon start in this service instance.
            widgetUpdater.start();
        } else {
            // The method still returns START_REDELIVER_INTENT below, so the system may redeliver
            // this intent and call zalderaMain again.
            Log.e(logTag, "Daemon already running");
        }

        // if killed, restart the service and redeliver the intent
        return Service.START_REDELIVER_INTENT;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        Log.d(logTag, "onTaskRemoved");
        try {
            // Unregistering here means the later onDestroy unregister throws; onDestroy expects
            // that and swallows it.
            unregisterReceiver(serviceReceiver);
        } catch (Exception e) {
            Log.d(logTag, "Error unregistering receiver");
            e.printStackTrace();
        }

        widgetUpdater.stop();

        // Removes the foreground state and its notification before stopSelf. The explicit cancel
        // below also clears the id in case it is still posted.
        stopForeground(true);
        stopSelf();
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(foregroundNotificationId);
        // Setting -1 before updateWidget makes the widget show the off button together with the
        // "Stopped." text.
        tunnelState = -1;

        updateWidget("Stopped.");

        Intent toSend = new Intent(getString(R.string.BROADCAST_CLOSE_TUNNEL));
        sendBroadcast(toSend);
        // Only API levels 17 through 19 inclusive start DummyActivity. NEW_TASK is required
        // because a Service is not an activity context.
        if (android.os.Build.VERSION.SDK_INT >= 17 &&
                android.os.Build.VERSION.SDK_INT <= 19) { // If Android 4.2 - 4.4
            Intent dummyActivityIntent = new Intent(this, DummyActivity.class);
            dummyActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(dummyActivityIntent);
        }

    }

    // strips a trailing '#' comment from a line
    String stripComment(String line) {
        // The split limit of 2 keeps everything after the first '#' together, so "a = 1 # note"
        // gives "a = 1". A line with no '#' is simply trimmed, and a line starting with '#' gives
        // "".
        return line.split(Pattern.quote("#"), 2)[0].trim();
    }

    final void updateWidget(String status) {

        // Strings of 30 or more characters are cut to their first 26 and given "...", so the
        // longest shown text is 29 characters. A 29-character status passes through unchanged,
        // while a 30-character one becomes 26 characters plus "...".
        final int updateCharLimit = 30;
        if (status.length() >= updateCharLimit) {
            status = status.substring(0, updateCharLimit - 4).concat("...");
        }

        RemoteViews updateViews = new RemoteViews(getPackageName(), R.layout.zaldera_widget);
        updateViews.setTextViewText(R.id.widgetStatus, status);

        // Only state 6 shows the on button; every other value, including 0 and -1, shows the off
        // button.
        if (tunnelState == 6 && tunnelState != -1) {
            updateViews.setImageViewResource(R.id.widgetToggle, R.drawable.on_button);
        } else {
            updateViews.setImageViewResource(R.id.widgetToggle, R.drawable.off_button);
        }

        try {
            // Updates every instance of ZalderaWidget at once through its ComponentName, instead
            // of by individual widget ids.
            ComponentName thisWidget = new ComponentName(this, ZalderaWidget.class);
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);

            appWidgetManager.updateAppWidget(thisWidget, updateViews);
        } catch (Exception e) {
            // A widget update failure is never rethrown. It is reported to Crashlytics along with
            // the screen density, when available, and the status text being shown.
            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();

            Crashlytics.logException(e);
            if (displayMetrics != null) {
                Crashlytics.log("Screen Density: " + displayMetrics.densityDpi + " DPI.");
            }
            Crashlytics.log("Excepting updating widget with status message: " + status);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Created at construction and returned for every bind, so all clients share one
     * RunServiceBinder bound to this service.
     */
    private final IBinder binder = new RunServiceBinder(this);

    final void configureForeground(String status, boolean isconnected) {
        Log.d(logTag, "ConfigureForeground: " + status + " isconnected: " + (isconnected ? "True" : "False"));

        Intent homeIntent = new Intent(this, ZalderaUI.class);
        homeIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // Request code 0 with FLAG_IMMUTABLE; SINGLE_TOP on the intent avoids stacking a new
        // ZalderaUI if one is already on top.
        PendingIntent pIntent = PendingIntent.getActivity(this, 0, homeIntent, PendingIntent.FLAG_IMMUTABLE);

        // Runs on every call with the same "VPN" id, so only one channel ever exists.
        // ZalderaVpnService's revoke notification posts to this channel too, so it depends on this
        // call having run at least once.
        NotificationManagerCompat.from(this).createNotificationChannel(new NotificationChannelCompat.Builder("VPN", NotificationManagerCompat.IMPORTANCE_LOW).setName("Zaldera").build());
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "VPN").setContentTitle("Zaldera")
                .setContentText("Status: " + status)
                .setSmallIcon(R.drawable.zaldera_notification)
                .setOngoing(true)
                .setContentIntent(pIntent);

        // The Disconnect action is added only while connected. Its broadcast goes explicitly to
        // NotificationIntentHandler, which re-broadcasts the close-tunnel action.
        if (isconnected) {
            Intent killBroadcast = new Intent(this, NotificationIntentHandler.class);
            PendingIntent pendingIntent = android.app.PendingIntent.getBroadcast(this, 0,
                    killBroadcast, PendingIntent.FLAG_IMMUTABLE);
            builder.addAction(new NotificationCompat.Action(R.drawable.disconnect, "Disconnect", pendingIntent));
        }

        // lastStatus is recorded and the widget text updated before the notification is posted, so
        // the widget shows the status even if startForeground fails.
        lastStatus = status;
        updateWidget(status);

        Notification notification = builder.build();

        // Together with setOngoing(true), this flag stops the user from swiping the notification
        // away while the service is in the foreground.
        notification.flags |= Notification.FLAG_NO_CLEAR;
        startForeground(foregroundNotificationId, notification);
    }

}
