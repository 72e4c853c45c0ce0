/*
 * Forces traffic onto the cellular network for as long as the service runs. onStartCommand parses
 * a server IP from the intent and, if mobile is not yet enabled, takes one of two paths by API
 * level. Below API 22 it schedules a repeating MobileTimerTask. From API 22 it registers a
 * cellular NetworkRequest with a MobileNetworkCallback. If that request is refused with a
 * SecurityException, HeadlessDialogs is launched to ask for write-settings permission.
 * disableMobile undoes whichever path ran, and it is called from onDestroy and onTaskRemoved. A
 * static flag tracks the enabled state.
 */
package com.zaldera.speedifyandroid;

import android.annotation.TargetApi;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.core.content.ContextCompat;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Timer;

public class MobileController extends Service {

    Context context;
    /**
     * Registered in onCreate for retry-60-enable, which HeadlessDialogs broadcasts once
     * write-settings permission is granted; it is unregistered in onDestroy.
     */
    private BroadcastReceiver receiver = new MobileReceiver(this);
    static String TAG = MobileController.class.getName();
    /**
     * Static, so the state is shared by every instance in the process and outlives a single
     * service instance; while it is true, further start commands change nothing.
     */
    private static boolean mobileEnabled=false;

    /**
     * Package-private like socket; both are reset to null on create and on disable, and
     * disableMobile closes the socket, although nothing in this class opens it.
     */
    InetAddress serverAddress;
    private Timer timer;
    private MobileTimerTask timerTask;
    DatagramSocket socket;
    private MobileNetworkCallback networkCallback;


    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    @Override
    public void onCreate()
    {
        Log.d(TAG, "Creating mobile controller");

        timer = null;
        timerTask = null;
        serverAddress = null;
        socket = null;

        context = this;

        ContextCompat.registerReceiver(this, receiver, new IntentFilter("retry-60-enable"), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * START_REDELIVER_INTENT makes the system resend the last intent if the process is killed, so
     * the server IP comes back after a restart.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        if (intent != null)
        {
            String ip = intent.getStringExtra("serverIp");

            Log.d(TAG, "Mobile controller enable");
            if (mobileEnabled)
            {
                Log.d(TAG, "Mobile network already enabled");
            }
            else
            {
                try
                {
                    // If the serverIp extra cannot be resolved, mobileEnabled stays false and
                    // nothing is started, so a later start command can try again.
                    serverAddress = InetAddress.getByName(ip);
                }
                catch (Exception e)
                {
                    Log.e(TAG, "Exception parsing " + ip, e);
                    serverAddress = null;
                    return START_REDELIVER_INTENT;
                }

                Log.d(TAG, "Mobile server IP set to " + serverAddress.toString());

                Log.d(TAG, "Enabling mobile network");
                // Below API 22, a fresh Timer runs MobileTimerTask at once and then every 25000 ms
                // (25 s); any earlier timer is cancelled first. From API 22, a network request is
                // used instead.
                if (Build.VERSION.SDK_INT < 22)
                {
                    if (timer != null)
                    {
                        timer.cancel();
                        timer.purge();
                        timer = null;

                        mobileEnabled = false;
                    }

                    timer = new Timer();
                    timerTask = new MobileTimerTask(this);

                    timer.schedule(timerTask, 0, 25000);
                }
                else
                {
                    enableCellularNetwork();
                }

                // Set even when enableCellularNetwork only logged an error or launched the
                // permission prompt.
                mobileEnabled = true;
            }
        }
        else
        {
            Log.e(TAG, "MobileController received null Intent in onStartCommand");
            // A null intent means there is no server IP to act on, so the service stops itself.
            stopSelf();
        }


        return START_REDELIVER_INTENT;
    }

    private void disableMobile()
    {
        Log.d(TAG, "Mobile controller disable");

        // networkCallback is checked as well, so a registered callback is still released even when the flag is
        // already false.
        if (!mobileEnabled && networkCallback == null)
        {
            Log.d(TAG, "Mobile not enabled");
        }
        else
        {
            Log.d(TAG, "Disabling mobile network");
            if (timer != null)
            {
                timer.cancel();
                timer.purge();
                timer = null;
            }

            timerTask = null;

            mobileEnabled = false;
            serverAddress = null;
            if (socket != null)
            {
                socket.close();
                socket = null;
            }

            if (Build.VERSION.SDK_INT < 22)
            {
                Log.d(TAG, "Using Pre Lollipop mobile disable");
                ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                if (cm == null)
                {
                    Log.e(TAG,
                            "ConnectivityManager is null, cannot disable mobile connection");
                }
                else
                {
                    // The pre-22 path releases the HIPRI feature; the timer has already been
                    // cancelled above.
                    cm.stopUsingNetworkFeature(
                            ConnectivityManager.TYPE_MOBILE, "enableHIPRI");
                }
            }
            else
            {
                Log.d(TAG, "Using Lollipop mobile disable");
                unregisterNetworkCallback();
            }

            Log.d(TAG, "Done disabling");
        }
    }

    @Override
    public void onDestroy()
    {
        Log.d(TAG, "MobileController onDestroy");

        if (receiver != null)
        {
            // Unregisters the receiver that onCreate registered; it has to run before the service
            // object is gone.
            unregisterReceiver(receiver);
        }

        disableMobile();
    }

    // Packs the IPv4 address in network byte order for requestRouteToHost
    void forceAddressToMobile(InetAddress address)
    {
        byte[] bytes = address.getAddress();
        int high = (bytes[3] & 0xff) << 24 | (bytes[2] & 0xff) << 16 | (bytes[1] & 0xff) << 8;
        int packed = bytes[0] & 0xff | high;
        Log.d(TAG, "ForceAddressToMobile: " + packed);
        Log.d(TAG, "Using Pre Lollipop mobile route");
        forceRouteToHost(packed);
    }

    final void forceRouteToHost(int address)
    {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null)
        {
            Log.e(TAG,
                    "ConnectivityManager is null, cannot try to force a mobile connection");
        }
        else
        {
            // No route is requested when the device reports no HIPRI network type.
            if (cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE_HIPRI) == null)
            {
                Log.e(TAG, "Mobile Interface Not Found.");
            }
            else
            {
                int waited = 0;
                try
                {
                    // Polls once a second, up to 20 times (about 20 s), for HIPRI to reach
                    // CONNECTED; an interrupt ends the wait early, and the route is still
                    // requested.
                    while (waited < 20
                            && cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE_HIPRI)
                            .getState()
                            .compareTo(NetworkInfo.State.CONNECTED) != 0)
                    {
                        Thread.sleep(1000);
                        waited++;
                    }
                }
                catch (InterruptedException e)
                {
                }

                // The result is only logged; a false return does not trigger a retry here.
                boolean rc = cm.requestRouteToHost(
                        ConnectivityManager.TYPE_MOBILE_HIPRI, address);
                Log.d(TAG, "requestRouteToHost result: " + rc);

            }
        }
    }

    @TargetApi(22)
    final void enableCellularNetwork()
    {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null)
        {
            Log.e(TAG,
                    "ConnectivityManager is null, cannot try to force a mobile connection");
        }
        else
        {
            Log.d(TAG, "post50MobileEnable, requesting Cellular network");
            // Asks for any cellular network that has internet capability; traffic is not bound to
            // it here, and MobileNetworkCallback receives the outcome.
            NetworkRequest.Builder builder = new NetworkRequest.Builder();
            builder.addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);
            builder.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);

            NetworkRequest req = builder.build();

            // Any earlier callback is released first, so this service keeps at most one
            // outstanding request.
            unregisterNetworkCallback();
            networkCallback = new MobileNetworkCallback(this);
            try
            {
                Log.d(TAG, "Requesting Connectivity Manager");
                cm.requestNetwork(req, networkCallback);

            }
            catch (SecurityException e)
            {
                Log.d("com.zaldera.zalderaAndroid.MobileController", "Cannot write settings. Requesting Permission");
                // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a service
                // context instead of an activity.
                final Intent i = new Intent(this, HeadlessDialogs.class);
                i.putExtra("action", getString(R.string.BROADCAST_REQUEST_WRITE_SETTINGS));
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
            }
            catch (Exception e)
            {
                Log.e(TAG, "Unknown Exception");
                e.printStackTrace();
            }
        }
    }

    @TargetApi(21)
    private void unregisterNetworkCallback()
    {
        Log.d(TAG, "UnregisterNetworkCallback");
        // A null callback is only logged, which makes repeated calls harmless.
        if (networkCallback == null)
        {
            Log.e(TAG, "netCallback is null, cannot unregisterNetworkCallback");
        }
        else
        {
            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm == null)
            {
                Log.e(TAG, "ConnectivityManager is null, cannot unregister network callback");
            }
            else
            {
                try
                {
                    cm.unregisterNetworkCallback(networkCallback);
                }
                catch (IllegalArgumentException e)
                {
                    Log.e(TAG, "Invalid NetworkCallback");
                }
                catch (Exception e)
                {
                    Log.e(TAG, "Exception unregistering netCallback", e);
                }
                // The field is cleared even when unregistering throws, but it is kept when no
                // ConnectivityManager is available.
                networkCallback = null;
            }
        }
    }

    @Override
    public void onTaskRemoved(Intent rootIntent)
    {
        // Removing the app's task releases the cellular network and stops the service, instead of
        // leaving it running in the background.
        Log.d(TAG, "Task Closed, Stopping MobileController");
        disableMobile();
        stopSelf();
    }
}
