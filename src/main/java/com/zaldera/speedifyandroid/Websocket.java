/*
 * Runs as a sticky Android service that keeps a WebSocket connection to a daemon on localhost,
 * queues outgoing text messages, and turns incoming typed messages into broadcasts, activity
 * launches, service starts and notifications. onStartCommand starts the connection thread the
 * first time. Once that thread has ended and the socket is down, it asks the connection to
 * reconnect instead. It then queues any payload carried by the intent and flushes the queue.
 * handleMessage dispatches on the type string and reads its fields from the payload object.
 * Outgoing messages pass through pendingMessages and sendQueuedMessages, and showNotification
 * builds the user notifications the handlers raise.
 */
package com.zaldera.speedifyandroid;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import androidx.core.app.NotificationCompat;
import android.util.Log;

import de.tavendo.autobahn.WebSocketException;

import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.LinkedList;
import java.util.Queue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.EngineRegistry;

public class Websocket extends Service {
	static String logTag = Websocket.class.getName();

	/**
	 * Set on the first SecurityException in isPortReady, so the security dialog opens at most once
	 * per service instance.
	 */
	private boolean securityErrorShown = false;

	/**
	 * One connection is used for the life of the service: openConnection connects it, and
	 * onStartCommand asks it to reconnect.
	 */
	final de.tavendo.autobahn.WebSocketConnection webSocket = new de.tavendo.autobahn.WebSocketConnection();
	int errorCount = 0;
    int retryCount = 0;
	int reconnectCount = 0;

    /**
     * Each level's usage notification is shown at most once per service instance. Nothing in this
     * class clears these flags.
     */
    boolean usage50Notified = false;
    boolean  usage75Notified = false;
    boolean  usage100Notified = false;

    /**
     * Outgoing text frames wait here until sendQueuedMessages finds the socket connected.
     * onStartCommand may queue a null entry, which is skipped when polled.
     */
    private Queue<String> pendingMessages = new LinkedList<String>();

    /**
     * Set in onCreate. The handlers and isPortReady dereference it, so they depend on onCreate
     * having run, which the service lifecycle ensures before onStartCommand.
     */
    Zaldera zalderaApp = null;

    private Runnable connectionRunnable = new ConnectionRunnable(this);
		/**
		 * A Thread can be started only once. That is why onStartCommand checks its state before
		 * starting it and falls back to reconnect after it has terminated.
		 */
		private Thread websocketThread = new Thread(connectionRunnable);

	/**
	 * Dispatches a message received from the daemon; the payload object is at index 1.
	 */
	void handleMessage(String type, JSONArray message)
	{
		if (type.equals("request_tun_fd"))
		{
			Log.d(logTag, "Processing Tun Fd Msg");
			String[] excludeAddr = new String[0];
			try
			{
				// If excludeAddr is missing or unreadable, the catch leaves an empty array and the
				// tunnel request still goes ahead. optString does not throw for a bad slot.
				JSONArray excludeArray = message.getJSONObject(1).getJSONArray("excludeAddr");
				excludeAddr = new String[excludeArray.length()];
				for (int index = 0; index < excludeArray.length(); index++)
				{
					excludeAddr[index] = excludeArray.optString(index);
				}
			}
			catch (JSONException ex)
			{
				Log.e(logTag, "JSON ERROR: ", ex);
			}
			Log.d(logTag, "Spawning VPN Service!");
			if (!this.zalderaApp.isStartingVpn())
			{
				Intent dialog = new Intent(this, HeadlessDialogs.class);
				dialog.putExtra("action", "open-tunnel");
				dialog.putExtra("excludeAddr", excludeAddr);
				// Starting an activity from a service context requires FLAG_ACTIVITY_NEW_TASK.
				dialog.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				this.startActivity(dialog);
			}
			else
			{
				Log.d(logTag, "Ignoring open tunnel request because VPN is already starting");
			}
		}
		else if (type.equals("enable_mobile"))
		{
			Log.d(logTag, "Processing Mobile Enable");
			String mobileIp;
			try
			{
				// getString throws when mobileIp is absent. That leaves mobileIp null, which leads
				// to the error log below.
				mobileIp = message.getJSONObject(1).getString("mobileIp");
			}
			catch (JSONException ex)
			{
				Log.e(logTag, "JSON ERROR: " + ex.getMessage());
				mobileIp = null;
			}
			if (mobileIp != null)
			{
				Log.d(logTag, "Mobile Enable " + mobileIp);
				if (!this.zalderaApp.isStartingVpn())
				{
					Log.d(logTag, "Mobile Server IP: " + mobileIp);
					Intent mobileIntent = new Intent(this, MobileController.class);
					mobileIntent.putExtra("serverIp", mobileIp);
					this.startService(mobileIntent);
				}
				else
				{
					Log.d(logTag, "Ignoring enable mobile request because VPN is starting");
				}
			}
			else
			{
				Log.e(logTag, "No mobile ip specified in mobile_enable");
			}
		}
		else if (type.equals("disable_mobile"))
		{
			Log.d(logTag, "Processing Mobile Disable");
			Log.d(logTag, "Mobile Disable");
			if (!this.zalderaApp.isStartingVpn())
			{
				Log.d(logTag, "Disabling mobile controller");
				this.stopService(new Intent(this, MobileController.class));
			}
			else
			{
				Log.d(logTag, "Ignoring disable mobile request because VPN is starting");
			}
		}
		else if (type.equals("protect_socket"))
		{
			try
			{
				JSONObject payload = message.getJSONObject(1);
				Log.d(logTag, "Processing protect socket message: " + payload.getInt("fd"));
				int fd = payload.getInt("fd");
				Log.d("sender", "Broadcasting protect socket message: " + fd);
				Intent protectIntent = new Intent("zaldera-protect-socket");
				protectIntent.putExtra("fd", fd);
				// Only the descriptor number goes out, as an int extra on a broadcast; this
				// service does nothing else with it.
				this.sendBroadcast(protectIntent);
			}
			catch (JSONException ex)
			{
				Log.e(logTag, "JSON ERROR: ", ex);
			}
		}
		else if (type.equals("tun_closed"))
		{
			Log.d(logTag, "Closing VPN Tun!");
			Intent closeIntent = new Intent(this.getString(R.string.BROADCAST_CLOSE_TUNNEL));
			closeIntent.addCategory("android.intent.category.DEFAULT");
			this.sendBroadcast(closeIntent);
		}
		else if (type.equals("report_connected_server"))
		{
			try
			{
				Log.d(logTag, "REPORT_CONNECTED_SERVER");
				Log.d(logTag, message.toString(4));
				// isNull is true both when index 1 is missing and when it holds JSON null, so a
				// report with no server sends nothing. An empty longName also sends nothing.
				if (!message.isNull(1))
				{
					JSONObject server = message.getJSONObject(1);
					if (server.getString("longName").length() > 0)
					{
						Intent updateIntent = new Intent("zaldera-update-foreground-notification");
						updateIntent.putExtra("server_name", server.getString("longName"));
						Log.d(logTag, "Sending broadcast zaldera-update-foreground-notification with name "
								+ server.getString("longName"));
						this.sendBroadcast(updateIntent);
					}
				}
			}
			catch (JSONException ex)
			{
				Log.e(logTag, "Exception in report_connected_server handler", ex);
			}
		}
		else if (type.equals("report_current_state"))
		{
			try
			{
				int state = message.getJSONObject(1).getInt("state");
				Intent updateIntent = new Intent("zaldera-update-foreground-notification");
				updateIntent.putExtra("state", state);
				Log.d(logTag, "Sending broadcast zaldera-update-foreground-notification with state " + state);
				this.sendBroadcast(updateIntent);
			}
			catch (JSONException ex)
			{
				Log.e(logTag, "Exception in report_current_state handler", ex);
			}
		}
		else if (type.equals("report_network_overlimit"))
		{
			// Usage notifications are shown only while ZalderaUI is not active.
			if (!ZalderaUI.uiActive)
			{
				Log.d(logTag, "Overlimit message received");
				try
				{
					JSONObject payload = message.getJSONObject(1);
					JSONObject usageInfo = payload.getJSONObject("usage");
					String adapterName = payload.getString("name");
					long usage = usageInfo.getLong("usage");
					long max = usageInfo.getLong("max");
					long usageDaily = usageInfo.getLong("usageDaily");
					long maxDaily = usageInfo.getLong("maxDaily");
					long boostDaily = usageInfo.getLong("boostDaily");

					boolean monthlyReached = false;
					boolean monthlyAlmost = false;
					// A monthly limit of 0 or less turns this check off. Example: max 1000 and
					// usage 800 compares 750 <= 800, giving monthlyAlmost. A usage of 1000 or more
					// gives monthlyReached.
					if (max > 0L)
					{
						if (max <= usage)
						{
							monthlyReached = true;
						}
						else if (max * 0.75 <= usage)
						{
							monthlyAlmost = true;
						}
					}

					boolean dailyAlmost = false;
					boolean dailyReached = false;
					// The daily ceiling includes boostDaily. Example: maxDaily 100, boostDaily 20
					// and usageDaily 95 compares against 120 * 0.75 = 90, giving dailyAlmost. A
					// usageDaily of 120 or more gives dailyReached.
					if (maxDaily > 0L)
					{
						if (maxDaily + boostDaily <= usageDaily)
						{
							dailyReached = true;
						}
						else if ((maxDaily + boostDaily) * 0.75 <= usageDaily)
						{
							dailyAlmost = true;
						}
					}

					if (monthlyReached || dailyReached || monthlyAlmost || dailyAlmost)
					{
						String content;
						String title;
						// A reached limit of either kind outranks an almost-reached one. When
						// monthly and daily sit at the same level, the ternaries test monthly
						// first, so the text names only the monthly limit.
						if (!monthlyReached && !dailyReached)
						{
							content = adapterName + " has used 75% of its "
									+ (monthlyAlmost ? "monthly " : dailyAlmost ? "daily " : "") + "limit";
							title = "Adapter " + (monthlyAlmost ? "monthly " : dailyAlmost ? "daily " : "")
									+ "limit almost reached";
						}
						else
						{
							content = adapterName + " has reached its "
									+ (monthlyReached ? "monthly " : dailyReached ? "daily " : "") + "limit";
							title = "Adapter " + (monthlyReached ? "monthly " : dailyReached ? "daily " : "")
									+ "limit reached";
						}
						// Every overlimit report uses this same notification ID, so a newer one
						// replaces the one already showing.
						this.showNotification(R.integer.OVERLIMIT_NOTIFICATION_ID, title, content);
					}
				}
				catch (JSONException ex)
				{
					Log.e(logTag, "Exception in report_network_overlimit handler", ex);
				}
			}
		}
		else if (type.equals("report_nag"))
		{
			if (!ZalderaUI.uiActive)
			{
				try
				{
					JSONObject payload = message.getJSONObject(1);
					String nagType = payload.getString("type");
					// Example: 3,000,000 used of 4,000,000 available gives floor(75.0) = 75. With
					// 0 available, the double division yields Infinity, or NaN when usage is also
					// 0. The int cast turns these into Integer.MAX_VALUE or 0.
					int percentUsed = (int) Math.floor(payload.getJSONObject("zaldera").getDouble("usageBytesThisPeriod")
							* 100.0 / payload.getJSONObject("zaldera").getDouble("availableBytesThisPeriod"));
					// percentUsed is computed for every nag type, but only the usage50 and usage75
					// texts format it in. The three levels share one notification ID, so a later
					// level replaces an earlier one.
					if (nagType.equals("usage50") && !this.usage50Notified)
					{
						this.showNotification(R.integer.USAGELIMIT_NOTIFICATION_ID,
								this.getString(R.string.notification_account_title),
								String.format(this.getString(R.string.notification_account_usage50),
										Integer.valueOf(percentUsed)),
								this.getString(R.string.notification_account_subscribe));
						this.usage50Notified = true;
					}
					else if (nagType.equals("usage75") && !this.usage75Notified)
					{
						this.showNotification(R.integer.USAGELIMIT_NOTIFICATION_ID,
								this.getString(R.string.notification_account_title),
								String.format(this.getString(R.string.notification_account_usage75),
										Integer.valueOf(percentUsed)),
								this.getString(R.string.notification_account_subscribe));
						this.usage75Notified = true;
					}
					else if (nagType.equals("usage100") && !this.usage100Notified)
					{
						this.showNotification(R.integer.USAGELIMIT_NOTIFICATION_ID,
								this.getString(R.string.notification_account_title),
								this.getString(R.string.notification_account_usage100),
								this.getString(R.string.notification_account_subscribe));
						this.usage100Notified = true;
					}
				}
				catch (JSONException ex)
				{
					ex.printStackTrace();
				}
			}
		}
		else if (type.equals("request_platform_location"))
		{
			try
			{
				Log.d(logTag, "Received request for platform location");
				// The broad catch keeps any failure from LocationProvider inside this handler.
				LocationProvider.getInstance(this.zalderaApp).requestLocation();
			}
			catch (Exception ex)
			{
				Log.e(logTag, "Exception in request_platform_location handler", ex);
			}
		}
		else if (type.equals("report_iap_result"))
		{
			Log.d(logTag, "Received report_iap_result websocket");
			// If the type cannot be read, -1 is sent, so listeners still receive a result
			// broadcast.
			int resultType = -1;
			try
			{
				resultType = message.getJSONObject(1).getInt("type");
				Log.d(logTag, "IAP Result: " + resultType);
			}
			catch (Exception ex)
			{
				Log.e(logTag, "Exception getting data from message");
			}
			Intent resultIntent = new Intent("report-iap-result");
			resultIntent.putExtra("result_type", resultType);
			this.sendBroadcast(resultIntent);
		}
		else if (type.equals("report_connection_settings"))
		{
			try
			{
				// getBoolean throws when startup_connect is absent or not boolean-like, and then
				// nothing is stored.
				boolean startupConnect = message.getJSONObject(1).getBoolean("startup_connect");
				// Kept in the one settings store.
				EngineRegistry.putValue(startupConnect, "startup_connect");
			}
			catch (JSONException ex)
			{
				Log.e(logTag, "Exception in report_connection_settings handler", ex);
			}
		}
		else if (type.equals("request_base_analytics"))
		{
			this.sendBroadcast(new Intent("request-base-analytics"));
		}
		else if (type.equals("report_torrent_use"))
		{
			// Unlike the usage notifications, this one is shown whether or not ZalderaUI is
			// active. Message types not matched above fall through and are ignored.
			this.showNotification(R.integer.TORRENT_NOTIFICATION_ID, this.getString(R.string.notification_torrent_title),
					this.getString(R.string.notification_torrent_desc));
		}
	}

		@Override
	public void onCreate()
	{
		Log.d(logTag, "Creating Websocket service");
		// The cast requires the application object to be a Zaldera.
		zalderaApp = (Zaldera) getApplicationContext();
	}

	@Override
	public void onDestroy()
	{
        super.onDestroy();
		Log.d(logTag, "Destroying Websocket service");
	}

	/**
	 * Required by service.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		Log.d(logTag, "Websocket onStartCommand");
		// A running thread takes neither branch. A terminated thread cannot be restarted, so the
		// existing connection is asked to reconnect instead.
		if(this.websocketThread.getState() == Thread.State.NEW)
		{
			Log.d(logTag, "Websocket thread not running, starting it!");
			this.websocketThread.start();
		}
		else if(this.websocketThread.getState() == Thread.State.TERMINATED && !this.webSocket.isConnected())
		{
			Log.d(logTag, "Websocket mConnection is not connected");
			this.webSocket.reconnect();
		}

		if (intent != null)
		{
			Log.d(logTag, "Handling Websocket Intent data");
			String payload = intent.getStringExtra(this.getString(R.string.WEBSOCK_MSG_PAYLOAD));
			// A start without a payload still broadcasts websocket-open. The null it then queues
			// is dropped by sendQueuedMessages.
			if(payload == null)
			{
				Log.d(logTag, "No payload, assuming service start");
				this.sendBroadcast(new Intent("websocket-open"));
			}
			pendingMessages.add(payload);
			this.sendQueuedMessages();
		}
		else
		{
			Log.d(logTag, "No Intent Data Found.");
		}

		// START_STICKY lets the system recreate the service after killing it. The recreated
		// service may receive a null intent and take the else branch above.
		return Service.START_STICKY;
	}

	@Override
	public void onTaskRemoved(Intent rootIntent)
	{
		super.onTaskRemoved(rootIntent);

		Log.d(logTag, "Task Closed, stopping websocket");

        Log.d(logTag, "Sending Exit message to daemon");
        // The exit message is sent only if the socket is still connected, because it is queued and
        // flushed before disconnect is called.
        this.pendingMessages.add("[\"exit\", {}]");
        this.sendQueuedMessages();

		this.webSocket.disconnect();
		this.stopSelf();
	}


	public final void openConnection()
	{
		try
		{
			// When already connected, this only repeats the websocket-open broadcast. Otherwise it
			// connects with a 1000 ms reconnect interval and the event-protocol subprotocol, and
			// ConnectionListener receives the connection's events.
			if (webSocket.isConnected())
			{
				Log.d(logTag, "Websocket already connected, sending websocket-open");
				sendBroadcast(new Intent("websocket-open"));
			}
			else
			{
				final de.tavendo.autobahn.WebSocketOptions connectionOptions = new de.tavendo.autobahn.WebSocketOptions();
				connectionOptions.setReconnectInterval(1000);
				connectionOptions.setReceiveTextMessagesRaw(false);
				Log.d(logTag, "Opening Local Websocket Listener");
				webSocket.connect("ws://localhost:9330", new String[]{"event-protocol"}, new ConnectionListener(this), connectionOptions, null);
			}
		}
		catch (WebSocketException ex)
		{
			Log.d(logTag, "WebsocketException", ex);
		}
	}

	final void sendQueuedMessages()
	{
		try
		{
			Log.d(logTag, "Sending Websocket Message");

			// While disconnected, nothing is sent and the queue is kept for a later call. Each
			// message is removed by poll before it is sent, so if sending throws, that message is
			// gone and the rest stay queued.
			if(webSocket.isConnected())
			{
				Log.d(logTag, "Checking for Queued Messages");
				while(pendingMessages.size() > 0)
				{
					Log.d(logTag, "Found " + pendingMessages.size() + " messages.  Sending.");
					String message = pendingMessages.poll();
					if(message != null)
					{
						webSocket.sendTextMessage(message);
					}
				}
			}
		}
		catch(Exception ex)
		{
			Log.e(logTag, "Exception sending websocket message", ex);
		}
	}

	/**
	 * Returns true only when a TCP connection to localhost on portNumber opens. The Socket
	 * constructor either connects or throws, and every exception path leaves portReady false.
	 */
	final boolean isPortReady(int portNumber){
		boolean portReady = false;
		Socket socket = null;
		try {
			socket = new Socket("localhost", portNumber);
			Log.d(logTag, "port " + portNumber + " ready?" + socket.getRemoteSocketAddress());
			if (!socket.isConnected()) {
				socket.close();

			} else {
				socket.close();
				portReady = true;
			}
		} catch (UnknownHostException e) {
			Log.d(logTag, "Exception checking port:");
			e.printStackTrace();
		} catch (IOException e) {
            Log.d(logTag, "Exception checking port:");
			e.printStackTrace();
		} catch(SecurityException ex) {
            Log.d(logTag, "Security Exception: " + ex.getMessage());
            ex.printStackTrace();

			// Launched from the application context, the dialog needs FLAG_ACTIVITY_NEW_TASK, and
			// it carries the security-error action string as its action extra.
			if(!this.securityErrorShown)
			{
				this.securityErrorShown = true;

				Intent dialog = new Intent(this.zalderaApp, HeadlessDialogs.class);
				dialog.putExtra("action", this.zalderaApp.getString(R.string.BROADCAST_SHOW_SECURITY_ERROR));
                dialog.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				startActivity(dialog);
			}

        }
		return portReady;
	}

	final void showNotification(int notificationId, String title, String content)
	{
		// Passing null leaves out the subtext and adds nothing to the expanded text.
		this.showNotification(notificationId, title, content, null);
	}

	final void showNotification(int notificationId, String title, String content, String bigContent)
	{
		// Explicitly create an Intent to start the Activity
		Intent resultIntent = new Intent(this, ZalderaUI.class);
		resultIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

		// Request code 0 with no flags gives the same PendingIntent for every notification.
		// SINGLE_TOP reuses ZalderaUI if it is already on top.
		PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 0, resultIntent, PendingIntent.FLAG_IMMUTABLE);

		// Auto-cancel removes the notification when the user taps it, and the tap opens ZalderaUI
		// through the pending intent.
		NotificationCompat.Builder mBuilder =
				new NotificationCompat.Builder(this, "VPN")
						.setContentTitle(title)
						.setSmallIcon(R.drawable.zaldera_notification)
						.setContentIntent(resultPendingIntent)
						.setDefaults(Notification.DEFAULT_SOUND);

        mBuilder.setVibrate(new long[]{200,200,200});

        mBuilder = mBuilder.setAutoCancel(true);
		NotificationCompat.BigTextStyle notificationStyle = new NotificationCompat.BigTextStyle();


		// The expanded text joins content and bigContent with no separator. For example, content
		// "A" and bigContent "B" give "AB", and with both null it is empty.
		String message = "";

		if(content != null)
		{
			mBuilder.setContentText(content);
			message += content;
		}

		if(bigContent != null)
		{
			mBuilder.setSubText(bigContent);
			message += bigContent;
		}

		notificationStyle.setBigContentTitle(title);
		notificationStyle.bigText(message);


		mBuilder.setStyle(notificationStyle);

		Notification notification = mBuilder.build();

		// Notifying with an ID that is already showing replaces that notification rather than
		// adding another.
		NotificationManager mNotifyMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		// Issues the notification.

		mNotifyMgr.notify(notificationId, notification);

	}

}
