package com.zaldera.speedifyandroid;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.app.NotificationCompat;

import com.zaldera.speedifysdk.ServiceStatus;
import unnamed.ClassLogger;
import com.zaldera.speedifysdk.PendingIntentFlags;
import com.zaldera.speedifysdk.IntentReceiver;
import unnamed.EngineRegistry;
import unnamed.MessageBuilder;
import unnamed.NotificationBuilder;
import unnamed.NotificationConstants;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

public class DisconnectNotificationHandler extends IntentReceiver {

  private static final ClassLogger log = new ClassLogger(DisconnectNotificationHandler.class);

  // request codes of the scheduled disconnect notifications that get cancelled
  private static final int[] notificationIds = new int[]{14685, 14686, 14687, 14688};

  /**
   * Schedules a disconnect notification.
   * @param jo a JSONObject message to show
   */
  public static void scheduleNotification(Context context, JSONObject jo){
    // id is required to distinctly schedule notifications
    // if not provided, do not show a message
    try {
      // An id of 0 counts as missing, so a message whose id really is 0 is never scheduled.
      long id = jo.optLong("id", 0);
      if (id == 0){
        log.error("Not able to get message id for disconnect notification: "+jo.toString());
        return;
      }

      Intent i = new Intent(context, DisconnectNotificationHandler.class);

      final Context ctx = context.getApplicationContext();
      AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);

      log.info("scheduling future disconnect notification "+jo.toString());

      // The day offset keeps the current time of day, so day 3 at 10:15 fires at 10:15 three days
      // later; a missing day gives 0, which the check below moves to two minutes ahead.
      int futureDay = (int)(jo.optLong("day"));
      Calendar targetDay = Calendar.getInstance();
      targetDay.add(Calendar.DATE, futureDay); // schedule notification for this day
      Calendar now = Calendar.getInstance();
      now.add(Calendar.MINUTE, 2);

      // never schedule earlier than two minutes from now
      if (targetDay.compareTo(now) < 0){
        // now already holds the current time plus two minutes.
        targetDay = now;
      }

      // used for scheduled alarms
      Date when = targetDay.getTime();

      // add our data to a json string
      i.putExtra("msg", jo.toString());

      log.info("setting disconnect notification alarm to " + when.getTime());

      // The request code is the id cast to int, so ids differing only above 32 bits collide.
      // FLAG_CANCEL_CURRENT replaces a pending alarm with the same code rather than adding a
      // second one. cancelScheduledNotifications reaches only the codes in notificationIds.
      PendingIntent sender = PendingIntent.getBroadcast(context, (int)id, i, PendingIntentFlags.get(PendingIntent.FLAG_CANCEL_CURRENT));

      // Schedule the alarm!
      am.set(AlarmManager.RTC, when.getTime(), sender);

    } catch (Exception e) {
      log.error("failed to set datarenewal notification", e);
    }
  }

  /**
   * shows a notification using receivers jsonobject data
   */
  private static boolean showNotificationIfEnabled(Context context, JSONObject jo){

    // shouldn't show if notifications are disabled
    if (!EngineRegistry.getBoolean("disconnect_alerts", true)){
      return false;
    }

    // shouldn't show if Zaldera is started or being started
    if (EngineRegistry.getInt(-1, "vpnState") >= ServiceStatus.State.CONNECTING.getValue()){
      return false;
    }

    log.info("DisconnectNotificationHandler showing notification "+jo.toString());

    NotificationBuilder nb = new NotificationBuilder("Zaldera Messages", jo.optString("title"));
    nb.channelId = "zaldera_disconnect";
    nb.notificationId = R.integer.MESSAGING_NOTIFICATION_ID;
    nb.text = jo.optString("subtitle");

    nb.callback = builder -> showNotification(jo, jo, context, builder);
    MessageBuilder.show(context, false, nb);
    return true;
  }

  /**
   * adds the link action of a message to a notification
   * @param jo message holding the url and link text
   * @param message message holding the id and identifier
   * @param context of the receiver
   * @param mBuilder to add actions to
   */
  public static void showNotification(JSONObject jo, JSONObject message, Context context, NotificationBuilder mBuilder){
    addLinkAction(jo, message, context, mBuilder);
  }

  /**
   * using referrer builds a url with UTM string
   * @param url to show for the link
   * @param messageId message id to add to the UTM string
   * @return the url to use for a custom tab link
   */
  private static String buildReferrerUrl(String url, String messageId){

    String referrerSource = "zaldera";

    // add referrer source
    try {
      String postData = EngineRegistry.getString("request_post_data", null);
      if (postData != null){
        // default is Zaldera, but try to override with the user's referrer value
        JSONObject zalderaData = (new JSONObject(postData)).optJSONObject("zalderaData");
        if (zalderaData != null){
          JSONObject referrer = zalderaData.optJSONObject("referrer");
          if (referrer != null){
            String source = referrer.optString("source", null);
            if (source != null && !source.isEmpty()){
              referrerSource = source;
            }
          }
        }
      }
    } catch (Exception e){
      log.error("failed reading referrer", e);
    }

    // adding utm data to the URL
    String finalUrl = url.contains("?") ? url+"&" : url+"?";
    finalUrl += "utm_source="+referrerSource;
    finalUrl += "&utm_medium="+"zaldera_app";
    finalUrl += "&utm_campaign="+"notification";
    finalUrl += "&utm_content="+messageId;

    return finalUrl;
  }

  /**
   * Cancels all Scheduled disconnect notifications
   */
  public static void cancelScheduledNotifications(Context context){
    for(int i=0; i<notificationIds.length; i++){
      log.info("DisconnectNotificationHandler cancelling "+notificationIds[i]);
      Intent intent = new Intent(context, DisconnectNotificationHandler.class);
      // With FLAG_NO_CREATE, this returns null unless a matching broadcast is pending. Matching
      // uses the component and request code, and ignores extras, so the msg extra need not be
      // rebuilt.
      PendingIntent pintent = PendingIntent.getBroadcast(context, notificationIds[i], intent, PendingIntentFlags.get(PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_CANCEL_CURRENT));
      if (pintent == null){
        // intent was not found, this is ok
        log.info("Did not find a scheduled intent for " + notificationIds[i]);
      } else {
        AlarmManager alarmManager = (AlarmManager) context.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        log.info("Canceling scheduled disconnect notification for " + notificationIds[i]);
        alarmManager.cancel(pintent);
      }
    }
  }

  /**
   * adds a button opening the message's link and makes the notification open it too
   * @param jo message holding the url and link text
   * @param message message holding the id and identifier
   * @param context of the receiver
   * @param mBuilder to add actions to
   */
  private static void addLinkAction(JSONObject jo, JSONObject message, Context context, NotificationBuilder mBuilder){
    String url = jo.optString("url", null);
    if (url != null) {
      // This re-reads the same non-null url; the "" default never applies here.
      url = buildReferrerUrl(jo.optString("url",""), message.optString("identifier"));

      final Intent current_action;

      // if chrome custom tabs exists
      if (WebViewSupport.canUseInternalWebView(context)){
        current_action = new Intent(context, InternalWebView.class);
      } else {
        current_action = new Intent(Intent.ACTION_VIEW);
      }

      current_action.setData(Uri.parse(url));

      // The request code comes from the message id, so a later notification with the same id
      // replaces the link of an earlier one. Messages without an id all share code 0.
      PendingIntent pCurrentAction = PendingIntent.getActivity(context, (int)message.optLong("id", 0), current_action, PendingIntentFlags.get(PendingIntent.FLAG_CANCEL_CURRENT));

      mBuilder.addAction(
        new NotificationCompat.Action.Builder(
          NotificationConstants.NOTIFICATION_ICON,
          jo.optString("link_text", ""),
          pCurrentAction).build());

      // make the whole notification pressable
      mBuilder.contentIntent = pCurrentAction;
    }
  }

  @Override
  public void onIntentReceived(Context context, Intent thisIntent) {
    log.info("Received DisconnectNotificationHandler Broadcast!");
    try {

      // get message
      String msg = thisIntent.getStringExtra("msg");

      // A broadcast without a msg extra has nothing to show.
      if (msg == null){
        return;
      }

      // Malformed JSON throws here and is only logged by the catch below.
      JSONObject jo = new JSONObject(msg);

      // show the message!
      showNotificationIfEnabled(context, jo);

    } catch (Exception e) {
      log.error("failed to handle scheduled message", e);
    }
  }
}
