/*
 * Turns engine callbacks into Android notifications, stored settings, alarms and replies to
 * pending API requests. The shared state lives on sdk: the state code, the last error, the adapter
 * count, the captive network list, the prompt flag and the pending-request list. setNetworkList,
 * processStarlinkAlerts and onCodeChanged each update that state and then call
 * updateCaptivePortal, which decides whether to raise or withdraw the login prompt. Pending
 * connect and disconnect requests are answered and removed under a lock on sdk.pendingRequests as
 * new codes arrive or as connects fail. Local settings are copied key by key into EngineRegistry,
 * and the alert methods later read those flags with a default of true.
 */
package unnamed;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.service.quicksettings.TileService;

import com.zaldera.speedifyandroid.BypassHandler;
import com.zaldera.speedifyandroid.CaptivePortalUI;
import com.zaldera.speedifyandroid.DataRenewalHandler;
import com.zaldera.speedifyandroid.LiveTile;
import com.zaldera.speedifyandroid.R;
import com.zaldera.speedifyandroid.SDKWrapper;
import com.zaldera.speedifyandroid.Zaldera;
import com.zaldera.speedifyandroid.ZalderaUI;
import com.zaldera.speedifysdk.NativeCalls;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Objects;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only currentTheme belongs to the instance itself; all other state it reads or writes sits on
 * sdk, in EngineRegistry or in static fields such as StarlinkState.lastNotificationTime and
 * CaptivePortalUI.active.
 */
public final class AlertHandler extends NotificationController {

  public final SDKWrapper sdk;
  /**
   * Starts at -1, so the first theme that handleThemeChange sees is broadcast unless that theme is
   * itself -1.
   */
  public int currentTheme = -1;

  public final Zaldera zaldera;

  /**
   * Both references are kept for the object's lifetime; zaldera serves as the Context whenever the
   * quick settings tile is asked to refresh.
   */
  public AlertHandler(SDKWrapper sdk, Zaldera zaldera) {
    super();
    this.sdk = sdk;
    this.zaldera = zaldera;
  }

  // caputive portal handling
  @Override
  public void setNetworkList(ArrayList<String> list) {
    // The list is stored by reference; updateCaptivePortal offers only its first entry as the
    // network to log in on.
    sdk.captiveNetworks = list;
    // Clearing captivePortalPrompted lets the new list raise a captive portal prompt again.
    sdk.captivePortalPrompted = false;
    updateCaptivePortal();
  }

  // starlink
  @Override
  public void processStarlinkAlerts(ArrayList<AdapterInfo> adapterInfo) {
    // The adapter count is stored in sdk.adapterCount, which updateCaptivePortal reads; a count of
    // exactly 1 counts as disconnected there.
    sdk.adapterCount = adapterInfo.size();
    // This runs outside the try below, so the captive portal state follows the new adapter count
    // even when the provider alerts are disabled or their handling throws.
    updateCaptivePortal();

    Context context = sdk.getContext();
    try {
      // With alerts turned off, a notification that was shown is cancelled once; setting
      // lastNotificationTime to 0 skips the cancel on later calls, and if alerts are turned back
      // on the next one shows at once, since now minus 0 is past the ten-minute gap.
      if (!EngineRegistry.getBoolean("starlink_alerts", true)) {
        if (StarlinkState.lastNotificationTime != 0L) {
          MessageBuilder.cancelNotification(R.integer.STARLINK_NOTIFICATION_ID, context, "zaldera_starlink");
          StarlinkState.lastNotificationTime = 0L;
        }
        return;
      }

      // hasAlert becomes true if any entry under details.alerts of any matching adapter has both
      // value and show_to_user set; optBoolean gives false for missing keys, so incomplete entries
      // are ignored.
      boolean hasAlert = false;
      for (AdapterInfo info : adapterInfo) {
        if ("Starlink".equals(info.isp)) {
          JSONObject details = info.details;
          if (details != null) {
            JSONObject alerts = details.optJSONObject("alerts");
            if (alerts != null) {
              Iterator<String> keys = alerts.keys();
              while (keys.hasNext()) {
                JSONObject alert = alerts.optJSONObject(keys.next());
                if (alert != null && alert.optBoolean("value") && alert.optBoolean("show_to_user")) {
                  hasAlert = true;
                }
              }
            }
          }
        }
      }

      // lastNotificationTime is left unchanged on this path, so an alert that comes back soon
      // after is still held to the ten-minute spacing.
      if (!hasAlert) {
        MessageBuilder.cancelNotification(R.integer.STARLINK_NOTIFICATION_ID, context, "zaldera_starlink");
        return;
      }

      // show the alert at most once every 10 minutes
      long now = System.currentTimeMillis();
      // Example: if the alert was last shown at 1,000,000 ms, a call at 1,500,000 is skipped, but
      // a call at 1,600,000 is exactly 600,000 ms later and shows it again.
      if (now - StarlinkState.lastNotificationTime >= 600000L) {
        String title = context.getString(R.string.ZALDERA_NOTIFICATIONS_STARLINK_TITLE);
        String caption = context.getString(R.string.ZALDERA_NOTIFICATIONS_STARLINK_CAPTION);
        // The channel id and notification id set below match the ones the cancel calls above use,
        // so those calls remove this same notification.
        NotificationBuilder notificationBuilder = new NotificationBuilder("Zaldera Starlink Alerts", title);
        notificationBuilder.channelId = "zaldera_starlink";
        notificationBuilder.notificationId = R.integer.STARLINK_NOTIFICATION_ID;
        notificationBuilder.text = caption;
        MessageBuilder.show(context, false, notificationBuilder);
        StarlinkState.lastNotificationTime = now;
      }
    } catch (Exception e) {
      // Any failure, whether JSON, resource or notification related, is logged and swallowed, so a
      // malformed adapter payload never reaches the caller.
      StarlinkState.logger.errorWithException("failed to process starlink notification", e);
    }
  }

  @Override
  public void applyRemoteSettings(JSONObject settings) {
    try {
      if (settings != null) {
        // Missing keys fall back to false or an empty string, and all four values are always
        // written, so an object without them overwrites earlier stored values with those defaults.
        boolean shouldPullNewsEvents = settings.optBoolean("shouldPullNewsEvents", false);
        String newsMessagingUrl = settings.optString("newsMessagingUrl", "");
        boolean shouldPullAdNewsEvents = settings.optBoolean("shouldPullAdNewsEvents", false);
        String adNewsUrl = settings.optString("adNewsUrl", "");
        // EngineRegistry.putValue takes the value first and the key second everywhere in this
        // class.
        EngineRegistry.putValue(newsMessagingUrl, "newsMessagingUrl");
        EngineRegistry.putValue(shouldPullNewsEvents, "shouldPullNewsEvents");
        EngineRegistry.putValue(shouldPullAdNewsEvents, "shouldPullAdNewsEvents");
        EngineRegistry.putValue(adNewsUrl, "adNewsUrl");
        // Scheduling is called only after all four values have been written.
        MessagingHelper.scheduleMessagingPull(sdk.getContext());
      }
    } catch (Exception e) {
      SDKWrapper.log.errorWithException("Exception in OnRemoteVendorSettings handler", e);
    }
  }

  @Override
  public void showTorrentNotification() {
    // Shown with no stored on/off flag and no rate limit; each call reuses TORRENT_NOTIFICATION_ID
    // on the same channel.
    final NotificationBuilder notificationBuilder =
            new NotificationBuilder("Zaldera Alerts", sdk.getContext().getString(R.string.notification_torrent_title));
    notificationBuilder.channelId = "zaldera_torrent";
    notificationBuilder.notificationId = R.integer.TORRENT_NOTIFICATION_ID;
    notificationBuilder.text = sdk.getContext().getString(R.string.notification_torrent_desc);
    MessageBuilder.show(sdk.getContext(), false, notificationBuilder);
  }

  @Override
  public void scheduleDataRenewal(AccountingData accountingData) {
    // The email is stored on every call, even when the alarm logic below is skipped.
    EngineRegistry.putValue(accountingData.userEmail, "user_email");
    // The alarm is set or cancelled only while isServiceRunning returns false.
    if (!sdk.isServiceRunning()) {
      Context context = sdk.getContext();
      try {
        Intent intent = new Intent(context, DataRenewalHandler.class);
        AlarmManager manager = (AlarmManager) context.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        Long dataLimit = accountingData.dataLimit;
        // A negative limit cancels any pending renewal alarm and clears lastPeriodEnd, so a later
        // non-negative limit sets the alarm again. The cancel matches the alarm because it uses
        // the same intent and the same request code 0.
        if (dataLimit < 0L) {
          manager.cancel(PendingIntent.getBroadcast(context, 0, intent,
                  PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
          DataRenewalHandler.lastPeriodEnd = null;
          return;
        }
        Date lastPeriodEnd = DataRenewalHandler.lastPeriodEnd;
        // lastPeriodEnd holds the period end that was last scheduled, so repeated calls with an
        // equal periodEndDate leave the existing alarm alone; Date.equals compares the millisecond
        // values.
        if (lastPeriodEnd == null || !lastPeriodEnd.equals(accountingData.periodEndDate)) {
          // fire 12 hours after the period ends, but no earlier than a minute from now
          Calendar alarmTime = Calendar.getInstance();
          alarmTime.setTime(accountingData.periodEndDate);
          alarmTime.add(Calendar.HOUR, 12);
          Calendar earliest = Calendar.getInstance();
          earliest.add(Calendar.MINUTE, 1);
          // Example: a period ending at 08:00 today gives an alarm at 20:00 today. A period that
          // ended at 13:00 yesterday gives 01:00 today, which has already passed, so the alarm
          // moves to one minute from now.
          if (alarmTime.compareTo(earliest) < 0) {
            alarmTime = earliest;
          }
          DataRenewalHandler.log.debug("setting DataRenewal alarm to " + alarmTime.getTime()
                  + " from periodEndDate of " + accountingData.periodEndDate);
          // AlarmManager.RTC uses wall-clock time and does not wake the device; cancelling first
          // removes any alarm still pending from an earlier period.
          PendingIntent broadcast = PendingIntent.getBroadcast(context, 0, intent,
                  PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
          manager.cancel(broadcast);
          manager.set(AlarmManager.RTC, alarmTime.getTimeInMillis(), broadcast);
          // This is recorded only after the alarm is set, so if scheduling throws, the next call
          // with the same date tries again.
          DataRenewalHandler.lastPeriodEnd = accountingData.periodEndDate;
        }
      } catch (Exception e) {
        DataRenewalHandler.log.errorWithException("failed to set datarenewal notification", e);
      }
    }
  }

  @Override
  public void onNotificationDelete(Service srv) {
    super.onNotificationDelete(srv);
    // Code 0 with an empty error is below the code of 6 that updateCaptivePortal counts as
    // disconnected, but the prompt is not re-evaluated here.
    sdk.stateCode = 0;
    sdk.lastError = "";
  }

  @Override
  public void onServiceDestroy(Service service) {
    super.onServiceDestroy(service);
    sdk.stateCode = 0;
    sdk.lastError = "";
    // Shortcuts get state 9, the same value onCodeChanged falls back to when no code matches.
    SDKWrapper.updateLauncherShortcuts(sdk, 9);
    // Asks the system to start listening on the quick settings tile so that it can show the reset
    // state.
    TileService.requestListeningState(zaldera,
            new ComponentName(zaldera.getApplicationContext(), LiveTile.class));
  }

  @Override
  public void onStateReset() {
    // The feature flags subscription is made on every reset, the other three only when the service
    // is not running, and the flags request comes last, after its subscription is in place.
    NativeCalls.subscribeRawMessage("report_feature_flags");
    if (!sdk.isServiceRunning()) {
      NativeCalls.subscribeRawMessage("report_nag");
      NativeCalls.subscribeRawMessage("report_iap_result");
      NativeCalls.subscribeRawMessage("report_request_post_data");
    }
    sdk.sendMessage(null, "request_feature_flags");
  }

  // captive portal stuff
  private void updateCaptivePortal() {
    // While the service is running this does nothing, so a prompt already on screen stays as it
    // is.
    if (!sdk.isServiceRunning()) {
      boolean showCaptiveportal = EngineRegistry.getBoolean("captiveportal_alerts", true);
      boolean hasList = ((sdk.captiveNetworks != null) && (sdk.captiveNetworks.size() > 0));
      // Example: stateCode 5 with two adapters is not disconnected and closes the prompt, while
      // stateCode 5 with one adapter, or stateCode 6 with any number of adapters, is disconnected.
      boolean isDisconnected = ((sdk.stateCode >= 6) || (sdk.adapterCount == 1));
      // When any condition fails, both the open login screen (through the close broadcast) and the
      // notification are withdrawn, but captivePortalPrompted is left set, so no new prompt
      // appears until setNetworkList clears it.
      if (!showCaptiveportal || !hasList || !isDisconnected) {
        Context context = sdk.getContext();
        BroadcastUtil.send(context, new Intent("zaldera_captiveportal_close"));
        MessageBuilder.cancelNotification(R.integer.CAPTIVE_PORTAL_NOTIFICATION_ID, context, "zaldera_captiveportal");
      } else if (!sdk.captivePortalPrompted) {
        // The flag is set before the active check, so a prompt counts as made even when the login
        // screen is already open, and it is not raised again.
        sdk.captivePortalPrompted = true;
        if (!CaptivePortalUI.active) {
          Context context = sdk.getContext();
          // hasList has already confirmed that this first entry exists.
          String network = (String) sdk.captiveNetworks.get(0);
          CaptivePortalUI.log.debug("asking for cp login on " + network);
          // The active flag is set as soon as the notification is built, before the user taps it.
          CaptivePortalUI.active = true;
          Random random = new Random();
          // The random cacheBust value makes the login URL differ on every prompt.
          String url = context.getString(R.string.captive_portal_login_url) + "?cacheBust=" + random.nextDouble();
          Intent intent = new Intent(context, CaptivePortalUI.class);
          JSONObject onCloseMessage = new JSONObject();
          // If adding the type fails, an empty JSON object is still attached as onCloseMessage.
          try {
            onCloseMessage.put("type", "captivePortalClosed");
          } catch (JSONException e) {
            CaptivePortalUI.log.errorWithException("failed to build onCloseMessage", e);
          }
          intent.putExtra("onCloseMessage", onCloseMessage.toString());
          intent.putExtra("network", network);
          intent.putExtra("url", url);
          // Request code 0 with FLAG_UPDATE_CURRENT makes a later prompt replace the extras of the
          // existing pending intent instead of creating a second one.
          PendingIntent activity = PendingIntent.getActivity(context, 0, intent,
                  PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
          NotificationBuilder notificationBuilder =
                  new NotificationBuilder("Captive Portal", context.getString(R.string.CAPTIVEPORTAL_NOTIFICATION_TITLE));
          notificationBuilder.channelId = "zaldera_captiveportal";
          notificationBuilder.notificationId = R.integer.CAPTIVE_PORTAL_NOTIFICATION_ID;
          notificationBuilder.text = context.getString(R.string.CAPTIVEPORTAL_NOTIFICATION_BODY);
          notificationBuilder.contentIntent = activity;
          // This call passes true as its second argument, where every other notification in this
          // class passes false.
          MessageBuilder.show(context, true, notificationBuilder);
        }
      }
    }
  }

  //
  // **** CONNECTION STATE ****
  //

  private boolean isPendingConnect(int state) {
    // States 7 and 8 are the only ones that resolve a pending connect request in onCodeChanged.
    return ((state == 7) ||
            (state == 8));
  }

  /**
   * Maps the raw state to its group code, answers the pending requests that this state completes,
   * and then updates the shortcuts, the captive portal prompt and, if the code changed, the tile.
   */
  @Override
  public void onCodeChanged(int state) {
    // prevState is kept so the tile refresh at the end happens only when the group code actually
    // changes.
    int prevState = sdk.stateCode;
    // sdk.stateCode holds the group code from ConnectionStates.groupOf, not the raw state passed
    // in.
    sdk.stateCode = ConnectionStates.groupOf(state);
    // stateNumber stays 9 (UNKNOWN) when no state has the new code; otherwise it is the number of the
    // first state that has it.
    int stateNumber = 9;
    try {
      // Example: if state falls in group c, stateNumber becomes the first entry of statesOf(9)
      // that is also in group c, so all raw states sharing a group resolve to the same
      // stateNumber.
      for (int curr : ConnectionStates.statesOf(9)) {
        if (ConnectionStates.groupOf(curr) == sdk.stateCode) {
          stateNumber = curr;
          break;
        }
      }

      // Holding the list's lock stops other code that locks the same list from changing it, and
      // removing through the iterator is the only removal that keeps this loop valid.
      synchronized (sdk.pendingRequests) {
        Iterator<CallbackEntry> iterator = sdk.pendingRequests.iterator();
        while (iterator.hasNext()) {
          CallbackEntry current = iterator.next();
          // Each entry has its own try, so a failed response is logged, that entry stays in the
          // list and the rest are still processed.
          try {
            if (ObjectsUtil.equal(current.command, "connect")) {
              if (isPendingConnect(stateNumber)) {
                // Success replies carry the new group code and the current lastError text.
                ApiResponseSender.sendResponse(sdk.getContext(), current.callbackId,
                        sdk.getContext().getResources().getInteger(R.integer.API_CODE_COMMAND_SUCCESS), sdk.stateCode, sdk.lastError);
                iterator.remove();
              }
            } else if (ObjectsUtil.equal(current.command, "disconnect")) {
              // Disconnect callbacks resolve only when stateNumber is 3.
              if (stateNumber == 3) {
                ApiResponseSender.sendResponse(sdk.getContext(), current.callbackId,
                        sdk.getContext().getResources().getInteger(R.integer.API_CODE_COMMAND_SUCCESS), sdk.stateCode, sdk.lastError);
                iterator.remove();
              }
            }
          } catch (Exception ex) {
            SDKWrapper.log.errorWithException("Failed to process callback information", ex);
          }
        }
      }

    } catch (Exception e) {
      // The shortcut, captive portal and tile updates below sit outside this try, so they still
      // run if the loop fails.
      SDKWrapper.log.errorWithException("failed to iterate over callback information", e);
    }
    // Shortcuts get the state number, not the mapped code.
    SDKWrapper.updateLauncherShortcuts(sdk, state);
    updateCaptivePortal();
    if (prevState != sdk.stateCode) {
      TileService.requestListeningState(zaldera,
              new ComponentName(zaldera.getApplicationContext(), LiveTile.class));
    }
  }

  @Override
  public void setLastError(ServerInfo info) {
    // A null info stores an empty string, so this method never sets lastError to null.
    if (info != null) {
      sdk.lastError = info.toString();
    } else {
      sdk.lastError = "";
    }
  }

  /**
   * Answers every pending connect entry with API_CODE_CONNECT_FAILED, state 0 and no error text,
   * then removes it; disconnect and other entries stay in the list.
   */
  @Override
  public void failPendingConnects() {
    try {
      synchronized (sdk.pendingRequests) {
        Iterator<CallbackEntry> iterator = sdk.pendingRequests.iterator();
        while (iterator.hasNext()) {
          CallbackEntry current = iterator.next();
          try {
            if (ObjectsUtil.equal(current.command, "connect")) {
              ApiResponseSender.sendResponse(sdk.getContext(), current.callbackId,
                      sdk.getContext().getResources().getInteger(R.integer.API_CODE_CONNECT_FAILED), 0, "");
              iterator.remove();
            }
          } catch (Exception e) {
            SDKWrapper.log.errorWithException("Failed to process callback information", e);
          }
        }
      }
    } catch (Exception e) {
      SDKWrapper.log.errorWithException("failed to iterate over callback information", e);
    }
  }

  /**
   * Has the same effect as failPendingConnects: each connect entry gets API_CODE_CONNECT_FAILED
   * and is removed, and all other entries are kept.
   */
  @Override
  public void failPendingConnectsOnStop() {
    try {
      synchronized (sdk.pendingRequests) {
        Iterator<CallbackEntry> iterator = sdk.pendingRequests.iterator();
        while (iterator.hasNext()) {
          CallbackEntry current = iterator.next();
          try {
            if (ObjectsUtil.equal(current.command, "connect")) {
              ApiResponseSender.sendResponse(sdk.getContext(), current.callbackId,
                      sdk.getContext().getResources().getInteger(R.integer.API_CODE_CONNECT_FAILED), 0, "");
              iterator.remove();
            }
          } catch (Exception e) {
            SDKWrapper.log.errorWithException("Failed to process callback information", e);
          }
        }
      }
    } catch (Exception e) {
      SDKWrapper.log.errorWithException("failed to iterate over callback information", e);
    }
  }


  @Override
  public void processStreamSave(StreamingStats stats) {
    Context ctx = sdk.getContext();
    try {
      // With stream alerts off, neither the save notification nor the stats notification is sent.
      if (!EngineRegistry.getBoolean("streamsave_alerts", true)) {
        return;
      }
      // The save notification goes first; if it throws, the stats notification is skipped and the
      // error is logged.
      StreamNotifier.notifyStreamSave(ctx, stats);
      StreamNotifier.notifyStreamStats(ctx, stats);
    } catch (Exception e) {
      StreamNotifier.logger.errorWithException("failed to process stream notification", e);
    }
  }

  @Override
  public void onOverlimit(String adapter, int adapterType, UsageData usage) {
    // Nothing is shown or logged while the app's own UI is active.
    if (ZalderaUI.uiActive) {
      return;
    }

    SDKWrapper.log.debug("Overlimit message received");

    try {
      long monthlyUsed = usage.monthlyUsed;
      long monthlyLimit = usage.monthlyLimit;
      long dailyLimit = usage.dailyLimit;
      long dailyUsed = usage.dailyUsed;
      long dailyPendingDatagrams = usage.dailyPending;
      final int type;
      // Adapter type 0 becomes -1, which gets the unknown label; other types go through
      // Messages.indexOf into AdapterTypeMap.typeMap, and an index outside that table throws and
      // is logged below.
      if (adapterType == 0) {
        type = -1;
      } else {
        type = AdapterTypeMap.typeMap[Messages.indexOf(adapterType)];
      }

      String adapterstr;
      // Only values 1 to 5 get a specific label; -1 and any other value fall to the unknown label.
      switch (type) {
        case 1:
          adapterstr = sdk.getContext().getString(R.string.adaptertype_ethernet);
          break;
        case 2:
          adapterstr = sdk.getContext().getString(R.string.adaptertype_wifi);
          break;
        case 3:
          adapterstr = sdk.getContext().getString(R.string.adaptertype_cellular);
          break;
        case 4:
          adapterstr = sdk.getContext().getString(R.string.adaptertype_vpn);
          break;
        case 5:
          adapterstr = sdk.getContext().getString(R.string.adaptertype_loopback);
          break;
        default:
          adapterstr = sdk.getContext().getString(R.string.adaptertype_unknown);
          break;
      }

      boolean overlimit = false;
      boolean warning_75_monthly = false;

      // check between 75% and overlimit for monthly
      if (monthlyLimit > 0) {
        // A limit of 0 or less disables the monthly check. Example: with a limit of 1000 and 800
        // used, 800 is below 1000 but at least 750, so only warning_75_monthly is set; 1000 used
        // would set overlimit.
        if (monthlyLimit <= monthlyUsed) {
          overlimit = true;
        } else if (monthlyLimit * 0.75 <= monthlyUsed) {
          warning_75_monthly = true;
        }
      }

      boolean overlimit_daily = false;
      boolean warning_75_daily = false;

      // now check daily
      if (dailyLimit > 0) {
        // Pending data counts toward daily use. Example: with a limit of 100, 60 used and 20
        // pending, the total of 80 is at least 75 but below 100, so only warning_75_daily is set.
        if (dailyLimit <= (dailyUsed + dailyPendingDatagrams)) {
          overlimit_daily = true;
        } else if (dailyLimit * 0.75 <= (dailyUsed + dailyPendingDatagrams)) {
          warning_75_daily = true;
        }
      }

      if (!overlimit_daily && !overlimit && !warning_75_monthly && !warning_75_daily) {
        // do nothing... within limits
        return;
      }

      String bodystr;
      String titlestr;


      // now check which message to send in priority
      if (overlimit) {
        // Exceeding the monthly limit takes priority over exceeding the daily limit, then come the
        // monthly and daily 75% warnings, so only one message is built; each format string takes
        // the adapter label as its one argument.
        bodystr = String.format(sdk.getContext().getString(R.string.notification_adapter_monthly_message), adapterstr);
        titlestr = String.format(sdk.getContext().getString(R.string.notification_adapter_monthly_title), adapterstr);
      } else if (overlimit_daily) {
        bodystr = String.format(sdk.getContext().getString(R.string.notification_adapter_daily_message), adapterstr);
        titlestr = String.format(sdk.getContext().getString(R.string.notification_adapter_daily_title), adapterstr);

      } else if (warning_75_monthly) {
        bodystr = String.format(sdk.getContext().getString(R.string.notification_adapter_monthly_75_message), adapterstr);
        titlestr = String.format(sdk.getContext().getString(R.string.notification_adapter_monthly_75_title), adapterstr);

      } else if (warning_75_daily) {
        bodystr = String.format(sdk.getContext().getString(R.string.notification_adapter_daily_75_message), adapterstr);
        titlestr = String.format(sdk.getContext().getString(R.string.notification_adapter_daily_75_title), adapterstr);
      } else {
        return;
      }

      // now create a notification
      NotificationBuilder notificationBuilder = new NotificationBuilder("Zaldera Alerts", titlestr);
      // All four messages share OVERLIMIT_NOTIFICATION_ID on one channel, so a newer message
      // replaces the one already shown.
      notificationBuilder.channelId = "zaldera_overlimit";
      notificationBuilder.notificationId = R.integer.OVERLIMIT_NOTIFICATION_ID;
      notificationBuilder.text = bodystr;
      MessageBuilder.show(sdk.getContext(), false, notificationBuilder);

    } catch (Exception e) {
      SDKWrapper.log.errorWithException("Exception in report_network_overlimit handler", e);
    }
  }

  /**
   * Each handler writes a key only when it is present, so absent keys keep their stored values;
   * getBoolean throws JSONException for values that are neither booleans nor the strings "true" or
   * "false", which stops applyLocalSettings at that point.
   */
  private void handleCaptiveportalAlerts(JSONObject settings) throws JSONException {
    if (settings.has("captiveportal_alerts")) {
      EngineRegistry.putValue(settings.getBoolean("captiveportal_alerts"),
              "captiveportal_alerts");
    }
  }

  private void handleStreamingbypassAlerts(JSONObject settings) throws JSONException {
    if (settings.has("streamingbypass_alerts")) {
      EngineRegistry.putValue(settings.getBoolean("streamingbypass_alerts"),
              "streamingbypass_alerts");
    }
  }

  /**
   * The nested object is stored as JSON text, which showBypassNotification parses back into a
   * JSONObject.
   */
  private void handleStreamingBypassAsked(JSONObject settings) throws JSONException {
    if (settings.has("streamingbypass_asked")) {
      EngineRegistry.putValue(settings.getJSONObject("streamingbypass_asked").toString(),
              "streamingbypass_asked");
    }
  }

  private void handleStreamsaveAlerts(JSONObject settings) throws JSONException {
    if (settings.has(("streamsave_alerts"))) {
      EngineRegistry.putValue(settings.getBoolean("streamsave_alerts"),
              "streamsave_alerts");
    }
  }

  private void handleMarketingAlerts(JSONObject settings) throws JSONException {
    if (settings.has("marketing_alerts")) {
      EngineRegistry.putValue(settings.getBoolean("marketing_alerts"),
              "marketing_alerts");
    }
  }

  private void handleLiveAlerts(JSONObject settings) throws JSONException {
    if (settings.has("speedifylive_alerts")) {
      EngineRegistry.putValue(settings.getBoolean("speedifylive_alerts"),
              "speedifylive_alerts");
    }
  }

  private void handleMessagingTestSuite(JSONObject settings) throws JSONException {
    if (settings.has("use_messaging_test_suite")) {
      EngineRegistry.putValue(settings.getBoolean("use_messaging_test_suite"),
              "use_messaging_test_suite");
    }
  }

  /**
   * Stored as a string, unlike the boolean flags around it.
   */
  private void handleWeeklyStreamingStats(JSONObject settings) throws JSONException {
    if (settings.has("weeklyStreamingStats")) {
      EngineRegistry.putValue(settings.getString("weeklyStreamingStats"),
              "weeklyStreamingStats");
    }
  }

  /**
   * Each of the four keys is checked and stored on its own, so a settings object may carry any
   * subset of them.
   */
  private void handlePasAlerts(JSONObject settings) throws JSONException {
    if (settings.has("pasIncomingPairingRequests_alerts")) {
      EngineRegistry.putValue(settings.getBoolean("pasIncomingPairingRequests_alerts"),
              "pasIncomingPairingRequests_alerts");
    }

    if (settings.has("pasStatusUpates_alerts")) {
      EngineRegistry.putValue(settings.getBoolean("pasStatusUpates_alerts"),
              "pasStatusUpates_alerts");
    }

    if (settings.has("pasPeerDiscovered_alerts")) {
      EngineRegistry.putValue(settings.getBoolean("pasPeerDiscovered_alerts"),
              "pasPeerDiscovered_alerts");
    }

    if (settings.has("alreadySeenPasText")) {
      EngineRegistry.putValue(settings.getBoolean("alreadySeenPasText"),
              "alreadySeenPasText");
    }
  }

  private void handleDisconnectAlerts(JSONObject settings) throws JSONException {
    if (settings.has("disconnect_alerts")) {
      EngineRegistry.putValue(settings.getBoolean("disconnect_alerts"),
              "disconnect_alerts");
    }
  }

  private void handleStarlinkAlerts(JSONObject settings) throws JSONException {
    if (settings.has("starlink_alerts")) {
      EngineRegistry.putValue(settings.getBoolean("starlink_alerts"),
              "starlink_alerts");
    }
  }

  /**
   * The theme is stored every time it is present, but the broadcast goes out only when it differs
   * from currentTheme, which lives only in memory, so a new handler broadcasts the first theme it
   * sees.
   */
  private void handleThemeChange(ZalderaClientBase client, JSONObject settings) throws JSONException {
    // process theme changes
    if (settings.has("theme")) {
      int theme = settings.getInt("theme");
      EngineRegistry.putValue(theme, "theme");

      // if something's changed, broadcast it so the theme can be updated
      if (currentTheme != theme) {
        // The broadcast is sent through the given client's context, not through sdk's context.
        currentTheme = theme;
        Intent intent = new Intent("theme-updated");
        intent.putExtra("theme", theme);
        BroadcastUtil.send(client.getContext(), intent);
      }
    }
  }

  @Override
  public void applyLocalSettings(JSONObject settings) {
    if (settings != null) {
      // Order matters here: a JSONException in any handler skips all the later ones, including the
      // messaging pull and the theme step, while values stored before the failure stay stored.
      try {
        handleCaptiveportalAlerts(settings);
        handleStreamingbypassAlerts(settings);
        handleStreamingBypassAsked(settings);
        handleStreamsaveAlerts(settings);
        handleMarketingAlerts(settings);
        handleLiveAlerts(settings);
        handleMessagingTestSuite(settings);
        handleWeeklyStreamingStats(settings);
        handlePasAlerts(settings);
        handleDisconnectAlerts(settings);
        handleStarlinkAlerts(settings);
        // The pull is scheduled after the alert flags are stored and before the theme step.
        MessagingHelper.scheduleMessagingPull(sdk.getContext());

        handleThemeChange(sdk, settings);
      } catch (JSONException e) {
        SDKWrapper.log.errorWithException("Exception in OnLocalVendorSettings handler", e);
      }
    }
  }

  @Override
  public void showBypassNotification(final String service) {
    Context context = sdk.getContext();
    try {
      // When bypass alerts are off or the app UI is active, nothing is shown and the service is
      // not marked as asked.
      if (EngineRegistry.getBoolean("streamingbypass_alerts", true) && !ZalderaUI.uiActive) {
        // only ask once per service
        String asked = EngineRegistry.getString("streamingbypass_asked", "{}");
        // The stored value defaults to an empty object; a stored value that is not valid JSON
        // throws and is logged below.
        JSONObject askedServices = new JSONObject(Objects.requireNonNull(asked));
        if (askedServices.has(service) && askedServices.getBoolean(service)) {
          return;
        }
        // Only the local copy is changed here; the whole map is sent through
        // set_vendor_local_settings with merge set to true, and nothing in this method writes it
        // to EngineRegistry.
        askedServices.put(service, true);
        ZalderaClientBase client = EngineRegistry.getClient(context);
        // Without a client the notification is still shown, but the asked flag is not sent
        // anywhere, so the same service can be asked about again later.
        if (client != null) {
          JSONObject bypassSettings = new JSONObject();
          bypassSettings.put("streamingbypass_asked", askedServices);
          try {
            JSONObject request = new JSONObject();
            request.put("settings", bypassSettings);
            request.put("merge", true);
            client.sendMessage(request, "set_vendor_local_settings");
          } catch (Exception e) {
          }
        }
        String title = String.format(context.getString(R.string.notification_bypass_title), service);
        NotificationBuilder notificationBuilder = new NotificationBuilder("Zaldera Bypass", title);
        // Each service gets its own channel, named after the service, and its own tag, which
        // BypassHandler cancels by.
        notificationBuilder.channelId = service;
        notificationBuilder.tag = service;
        notificationBuilder.notificationId = R.integer.BYPASS_NOTIFICATION_ID;
        notificationBuilder.text = String.format(context.getString(R.string.notification_bypass_desc), service);
        notificationBuilder.callback = new MultiTaskRunner(context, 0, service);
        MessageBuilder.show(context, false, notificationBuilder);
      }
    } catch (Exception e) {
      BypassHandler.log.errorWithException("failed to set create bypass notification", e);
    }
  }

  @Override
  public void onEmptyEvent(String evt) {
    // do nothing
  }
}
