/*
 * Runs a periodic WorkManager pull of messages, keeps those with a known topic and type that ask
 * for a local notification, schedules an AlarmManager alarm for each dated one and shows at most
 * one undated one per run. The whole fetched array is cached in EngineRegistry under
 * "mm_message_data". When an alarm fires, MessageReceiver looks up the cached message by id and
 * shows it. canPullMessages gates both pulling and showing, and refreshSettings keeps a snapshot
 * of the settings so schedulePullWork can re-enqueue or cancel the pull when they change. Shown
 * state per message id is kept under "mm_notifications_shown", and all dates go through a single
 * format.
 */
package com.zaldera.speedifyandroid;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.ListenableWorker;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.zaldera.speedifysdk.IntentReceiver;
import com.zaldera.speedifysdk.ServiceStatus;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.BroadcastUtil;
import unnamed.ClassLogger;
import unnamed.EngineRegistry;
import unnamed.MessageBuilder;
import unnamed.MessageClickHandler;
import unnamed.MessagingHelper;
import unnamed.NotificationBuilder;

/**
 * Holds only static members and shared static state; being abstract, it cannot be instantiated
 * directly.
 */
public abstract class MessagingManager {
    /**
     * Delegates the network pull to MessagingHelper; the worker treats a null result as "nothing
     * to cache or broadcast".
     */
    static JSONArray fetchMessages() {
        return MessagingHelper.pullMessages();
    }
    /**
     * Gate used by the worker before a dated message is handed to MessagingHelper for alarm
     * scheduling.
     */
    static boolean shouldScheduleMessage(JSONObject message) {
        return isScheduledAndActive(message);
    }
    static boolean showMessage(Context context, JSONObject message) {
        return MessagingHelper.showMessage(context, message);
    }
    /**
     * Exposes the shared logger, which refreshSettings also uses as its lock object.
     */
    static ClassLogger getLogger() {
        return logger;
    }
    /**
     * Reads EngineRegistry afresh on each call rather than the snapshot fields, so a settings
     * change takes effect on the very next call. Pulling needs all of the following: the pull flag
     * on, at least one of the marketing or live alert flags on, a non-empty messaging URL and
     * non-empty post data.
     */
    static boolean canPullMessages() {
        if (!EngineRegistry.getBoolean("shouldPullNewsEvents", true)) {
            return false;
        }
        // The disconnect_alerts flag is not consulted here, so turning off both marketing and live
        // alerts also blocks disconnect messages.
        if (!EngineRegistry.getBoolean("marketing_alerts", true) && !EngineRegistry.getBoolean("speedifylive_alerts", true)) {
            return false;
        }
        if ("".equals(EngineRegistry.getString("newsMessagingUrl", ""))) {
            return false;
        }
        if ("".equals(EngineRegistry.getString("request_post_data", ""))) {
            return false;
        }

        return true;
    }
    /**
     * Only checks that a start_date key exists and that the message has not expired; the start
     * date itself is not compared with the current time.
     */
    private static boolean isScheduledAndActive(JSONObject message) {
        try {
            if (!message.has("start_date")) {
                return false;
            }
            if (isExpired(message)) {
                return false;
            }
            return true;
        } catch (Exception err) {
            logger.error("failed loading shown ids", err);
            return false;
        }
    }

    /**
     * Re-checks the global and per-topic switches at show time, then records the message id as
     * shown. Returns false if the id was already recorded, so each id is shown at most once across
     * pulls and alarms.
     */
    private static boolean markNotificationShown(JSONObject message) {
        try {
            if (!canPullMessages()) {
                return false;
            }
            if (message.optString("topic", "").equals("marketing") && !EngineRegistry.getBoolean("marketing_alerts", true)) {
                return false;
            }
            if (message.optString("topic", "").equals("zalderaLive") && !EngineRegistry.getBoolean("speedifylive_alerts", true)) {
                return false;
            }
            // Disconnect messages return before the shown-ids map is touched, so they can be shown
            // repeatedly while disconnect_alerts is on.
            if (message.optString("topic", "").equals("disconnect")) {
                if (!EngineRegistry.getBoolean("disconnect_alerts", true)) {
                    return false;
                }
                return true;
            }
            // A message without an id uses 0, so all id-less messages share the key "0" and only
            // the first of them passes.
            Long messageId = message.optLong("id", 0);
            String shownIdsData = EngineRegistry.getString("mm_notifications_shown", "{}");
            JSONObject shownIds = new JSONObject(shownIdsData);
            JSONObject shownId = shownIds.optJSONObject(messageId.toString());
            if (shownId != null) {
                if (shownId.optBoolean("shown", false)) {
                    return false;
                }
            } else {
                shownId = new JSONObject();
            }
            // Example: with stored data "{}" and id 12, the map becomes {"12":{"shown":true}}, and
            // a later call for id 12 returns false at the shown check above.
            shownId.put("shown", true);
            shownIds.put(messageId.toString(), shownId);
            EngineRegistry.putString(shownIds.toString(), "mm_notifications_shown");
            return true;
        } catch (Exception err) {
            logger.error("failed loading shown ids", err);
            return false;
        }
    }
    /**
     * Applies the expiry check, then tag-specific readiness checks for weekly and disconnect
     * notifications, then the once-per-id record. Only after all of these does it post through
     * MessageBuilder.
     */
    private static boolean showMessageNotification(Context context, JSONObject message) {
        if (isExpired(message)) {
            return false;
        }
        JSONObject notification = message.optJSONObject("message");
        if (notification == null) {
            return false;
        }
        String contentTag = notification.optString("content_tag", "");
        if (contentTag != null) {
            
            // The two prefixes differ by "_" versus "-", so an "-inactive" tag never enters the
            // active branch below.
            if (contentTag.startsWith("weeklyNotification_") || 
                contentTag.startsWith("weeklyNotification-inactive")) {
                try {
                    JSONObject weeklyData = new JSONObject(EngineRegistry.getString("weeklyStreamingStats", "{}"));
                    JSONObject weekData = weeklyData.optJSONObject("168");
                    if (weekData == null) {
                        // data isn't ready
                        return false;
                    }
                    Date lastSaveDate = parseDate(weekData.optString("lastSaveDate", ""));
                    if (lastSaveDate == null) {
                        // data isn't ready
                        return false;
                    }
                    // The weekly data counts as old when it was last saved more than 7 days ago:
                    // 1000*60*60*24*7 = 604,800,000 ms, which still fits in an int.
                    boolean isOld = lastSaveDate.getTime() < (new Date()).getTime() - (1000 * 60 * 60 * 24 * 7);
                    int currentVpnState = EngineRegistry.getInt(-1, "vpnState");
                    
                    if (contentTag.startsWith("weeklyNotification_")) {
                        // An active weekly notification needs both stale data and the
                        // showActiveNotification flag; either one missing suppresses it.
                        if (isOld && weekData.optBoolean("showActiveNotification", false)) {
                            // this is fine
                        } else {
                            // not active state, ignore
                            return false;
                        }
                    } else if (contentTag.startsWith("weeklyNotification-inactive")) {
                        if (weekData.optBoolean("showInactiveNotification", false)) {
                            // this is fine	
                        } else {
                            // currently active or not ready, ignore
                            return false;
                        }
                        // Inactive weekly notifications are also suppressed once the stored VPN
                        // state reaches CONNECTING or any higher state value.
                        if (currentVpnState >= ServiceStatus.State.CONNECTING.getValue()) {
                            // don't show inactive notifications while connected to Zaldera
                            return false;
                        }
                    }
                } catch (Exception err) {
                    // Any failure reading or parsing the weekly stats suppresses the notification
                    // instead of showing it.
                    return false;
                }
            } else if (contentTag != null && contentTag.startsWith("disconnect")) {
                // Disconnect-tagged notifications pass only while the stored VPN state is below
                // CONNECTING.
                int currentVpnState = EngineRegistry.getInt(-1, "vpnState");
                if (!(currentVpnState < ServiceStatus.State.CONNECTING.getValue())) {
                    return false;
                }
            }    
        }

        // The id is recorded as shown only once the checks above pass, so a message held back by
        // them can be shown by a later pull or alarm.
        if (!markNotificationShown(message)) {
            return false;
        }
        logger.info("showing notification " + notification.toString());
        NotificationBuilder builder = new NotificationBuilder("Zaldera Messages", notification.optString("title"));
        // Android identifies a notification by tag plus id, so with a shared notificationId the
        // message id as tag gives each message its own slot, and re-posting the same id replaces
        // it.
        builder.tag = Long.toString(message.optLong("id", 0));
        builder.notificationId = R.integer.MESSAGING_NOTIFICATION_ID;
        builder.subtitle = notification.optString("subtitle");
        builder.callback = new MessageClickHandler(notification, context, message, 2);
        
        MessageBuilder.show(context, false, builder);    
        
        return true;

    }

    /**
     * Example: "/promo" with tag "t1" becomes
     * "/promo?utm_source=zaldera&utm_medium=zaldera_app&utm_campaign=notification&utm_content=t1".
     * A link that already has "?" gets "&" instead. The source falls back to "zaldera" when the
     * post data has no non-empty referrer source.
     */
    public static String buildReferrerUrl(String link_url, String content_tag) {
        String source = "zaldera";
        try {
            // A null default means a missing key skips parsing altogether; malformed post data is
            // logged and the default source is kept.
            String postData = EngineRegistry.getString("request_post_data", null);
            if (postData != null) {
                JSONObject jsonPostData = new JSONObject(postData);
                JSONObject zalderaData = jsonPostData.optJSONObject("zalderaData");
                if(zalderaData != null) {
                    JSONObject referrerData = zalderaData.optJSONObject("referrer");
                    if (referrerData != null) {
                        String jsonSource = referrerData.optString("source", null);
                        if (jsonSource != null && !jsonSource.isEmpty()) {
                            source = jsonSource;
                        }
                    }
                }
            }
        } catch (Exception err) {
            logger.error("failed reading referrer", err);
        }

        // Picks "&" or "?" so the UTM parameters extend an existing query string instead of
        // starting a second one.
        if (link_url.contains("?")) {
            link_url += "&";
        } else {
            link_url += "?";
        }
        link_url += "utm_source=" + source;
        link_url += "&utm_medium=zaldera_app";
        link_url += "&utm_campaign=notification";
        link_url += "&utm_content=" + content_tag;
        return link_url;
    }

    /**
     * Cancels pending alarms for every cached message whose content_tag starts with the given
     * prefix. Any failure is swallowed without logging.
     */
    public static void cancelNotificationsByTag(Context context, String tag) {
        try {
            String messagesData = EngineRegistry.getString("mm_message_data", null);
            if (messagesData != null) {
                JSONArray messages = new JSONArray(messagesData);
                for (int i = 0; i < messages.length(); i++) {
                    JSONObject message = messages.optJSONObject(i);
                    if (message != null) {
                        JSONObject notification = message.optJSONObject("message");
                        if (notification != null) {
                            // Prefix match: a tag argument of "weeklyNotification" matches both
                            // the active and the inactive weekly tags.
                            if (notification.optString("content_tag", "").startsWith(tag)) {
                                logger.info("canceling notification " + message.toString());
                                // AlarmManager.cancel matches alarms by an equivalent intent. The
                                // rebuilt PendingIntent uses the same receiver class and request
                                // code as in scheduleFutureNotification, so it refers to that
                                // message's alarm.
                                AlarmManager alarmManager = (AlarmManager)context.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
                                alarmManager.cancel(createPendingIntent(context, message));
                            }
                        }
                    }
                }
            }
        } catch (Exception err) {

        }
    }

    /**
     * Target of the alarms built by createPendingIntent. It resolves the message id back to the
     * copy cached by the pull worker and shows it.
     */
    public static class MessageReceiver extends IntentReceiver {

        @Override
        public void handleIntent(Context context, Intent intent) {
            try {
                // A missing extra reads as 0, which matches any cached message without an id.
                long messageID = intent.getLongExtra("msg", 0);
                String messagesData = EngineRegistry.getString("mm_message_data", null);
                if (messagesData != null) {
                    JSONArray messages = new JSONArray(messagesData);
                    for (int i = 0; i < messages.length(); i++) {
                        JSONObject message = messages.optJSONObject(i);
                        if (message != null) {
                            // Every cached entry with a matching id is shown, not just the first
                            // one.
                            if (message.optLong("id", 0) == messageID) {
                               showMessage(context, message);
                            }
                        }
                    }
                }
            } catch (Exception err) {
                logger.error("failed to handle scheduled message", err);
            }
        }
    }


    /**
     * WorkManager worker that runs each periodic pull enqueued by schedulePullWork.
     */
    public static class MessagingPullWorker extends Worker {
        public MessagingPullWorker(Context appContext, WorkerParameters params) {
            super(appContext, params);
        }

        @Override
        public ListenableWorker.Result doWork() {
            logger.info("doing messaging pull work");
            // Returning success when pulling is disabled keeps WorkManager from counting the run
            // as a failure; the next period simply checks again.
            if (!canPullMessages()) {
                return ListenableWorker.Result.success();
            }
            try {
                JSONArray messagesData = fetchMessages();
                if (messagesData != null) {
                    int shown = 0;
                    for (int i = 0; i < messagesData.length(); i++) {
                        JSONObject message = messagesData.optJSONObject(i);
                        if (message == null) {
                            continue;
                        }
                        // Keeps only messages with an id and one of three known topics, and with
                        // one of four known types; anything else is skipped.
                        if (!(message.has("id") && message.has("topic") && 
                            (message.optString("topic", "").equals("marketing") || message.optString("topic", "").equals("zalderaLive") || message.optString("topic", "").equals("disconnect")) && 
                            (message.has("type") &&  
                                (message.optString("type", "").equals("notification-center") ||
                                message.optString("type", "").equals("text-banner") ||
                                message.optString("type", "").equals("notification-popup") ||
                                message.optString("type", "").equals("disconnect")
                            )))) {
                            continue;
                        }
                        JSONObject notification = message.optJSONObject("message");
                        if (notification == null) {
                            continue;
                        }
                        // Messages that do not opt into show_local_notification are still cached
                        // below but get no alarm and no notification.
                        if (!notification.optBoolean("show_local_notification", false)) {
                            continue;
                        }
                        // Dated messages are scheduled rather than shown now. Undated ones are
                        // shown immediately, and because the counter rises only on a successful
                        // show, at most one appears per run.
                        if (message.has("start_date")) {
                            if (shouldScheduleMessage(message)) {
                                MessagingHelper.scheduleFutureNotification(this.getApplicationContext(), message);
                            }
                        } else if (shown < 1) {
                            if (showMessage(this.getApplicationContext(), message)) {
                                ++shown;
                            }
                        }
                    }
                    // The full fetched array is cached, including entries the filters skipped, so
                    // MessageReceiver and cancelNotificationsByTag can find any id or tag.
                    // Listeners are then told through the "messages-updated" broadcast.
                    EngineRegistry.putString(messagesData.toString(), "mm_message_data");
                    Intent intent = new Intent("messages-updated");
                    BroadcastUtil.send(this.getApplicationContext(), intent);
                }
            }
            catch (Exception err) {
                logger.error("failed to parse messaging data", err);
            }
            // Always reports success, even after a parse failure, so WorkManager never retries
            // early and the next attempt is the next period.
            return ListenableWorker.Result.success();
        }
    }

    /**
     * Enqueues or cancels the unique periodic pull. It acts only when the settings snapshot
     * changed or no pull has yet been scheduled in this process.
     */
    public static void schedulePullWork(Context context) {
        try {
            // refreshSettings runs first on every call because it is on the left of "||", so the
            // snapshot stays current even when a pull is already scheduled.
            if (refreshSettings(context) || !pullScheduled) {
                if (canPullMessages()) {
                    logger.info("scheduling messaging pull");
                    // 720 minutes is 12 hours. The 15-minute test interval is the shortest period
                    // WorkManager allows for periodic work.
                    long intervalMinutes = 720;
                    if (EngineRegistry.getBoolean("use_messaging_test_suite", false)) {
                        intervalMinutes = 15;
                    }            
                    PeriodicWorkRequest messagingPullWork = 
                            new PeriodicWorkRequest.Builder(MessagingPullWorker.class, intervalMinutes, TimeUnit.MINUTES)
                                    .addTag("messagingPullWork").build();
                    // With UPDATE, an already-enqueued "messagingPullWork" keeps its place but
                    // takes the new interval instead of being duplicated.
                    WorkManager.getInstance(context).enqueueUniquePeriodicWork("messagingPullWork", ExistingPeriodicWorkPolicy.UPDATE, messagingPullWork);
                    pullScheduled = true;
                } else {
                    logger.info("cancelling messaging pull");
                    // Cancels the unique work when settings now forbid pulling; pullScheduled is
                    // cleared so a later call can schedule it again.
                    WorkManager.getInstance(context).cancelUniqueWork("messagingPullWork");
                    pullScheduled = false;
                }
            } 
        } catch(Exception err) {
            logger.error("failed to set sechdule messaging pull", err);
        }

    }
    /**
     * Compares the current settings and user with the cached snapshot, updates the snapshot and
     * reports whether anything differed.
     */
    static boolean refreshSettings(Context context) {
        // All snapshot fields are read and written under the logger's monitor, so concurrent
        // callers see one consistent comparison.
        synchronized (logger) {
            // The first call only fills the snapshot and returns false; schedulePullWork still
            // schedules then because pullScheduled starts false.
            if (!initialized) {
                shouldPullNewsEvents = EngineRegistry.getBoolean("shouldPullNewsEvents", true);
                marketingAlertsEnabled = EngineRegistry.getBoolean("marketing_alerts", true);
                zalderaLiveAlertsEnabled = EngineRegistry.getBoolean("speedifylive_alerts", true);
                useTestSuite = EngineRegistry.getBoolean("use_messaging_test_suite", true);
                newsMessagingUrl = EngineRegistry.getString("newsMessagingUrl", "");
                try {
                    // the post data carries the current user
                    JSONObject postData = new JSONObject(EngineRegistry.getString("request_post_data", "{}"));
                    JSONObject zalderaData = postData.optJSONObject("zalderaData");
                    if(zalderaData != null) {
                        cachedUser = zalderaData.optString("user", null);
                    }
                }
                catch (Exception err) {

                }
                initialized = true;
                return false;
            }
    
            boolean shouldPull = EngineRegistry.getBoolean("shouldPullNewsEvents", true);
            boolean marketing = EngineRegistry.getBoolean("marketing_alerts", true);
            boolean zalderaLive = EngineRegistry.getBoolean("speedifylive_alerts", true);
            boolean use_messaging_test_suite = EngineRegistry.getBoolean("use_messaging_test_suite", true);
            String messagingURL = EngineRegistry.getString("newsMessagingUrl", "");
            // Stays "" when the post data has no zalderaData, and becomes null when zalderaData
            // has no user.
            String curUser = "";
            boolean didChange = false;
            if (shouldPullNewsEvents != shouldPull) {
                shouldPullNewsEvents = shouldPull;
                didChange = true;
            }
    
            if (marketingAlertsEnabled != marketing) {
                marketingAlertsEnabled = marketing;
                didChange = true;
            }
    
            if (zalderaLiveAlertsEnabled != zalderaLive) {
                zalderaLiveAlertsEnabled = zalderaLive;
                didChange = true;
            }
    
            if (useTestSuite != use_messaging_test_suite) {
                useTestSuite = use_messaging_test_suite;
                didChange = true;
            }
            if (!newsMessagingUrl.equals(messagingURL)) {
                newsMessagingUrl = messagingURL;
                didChange = true;
            }
            try {
                // the post data carries the current user
                JSONObject postData = new JSONObject(EngineRegistry.getString("request_post_data", "{}"));
                JSONObject zalderaData = postData.optJSONObject("zalderaData");
                if(zalderaData != null) {
                    curUser = zalderaData.optString("user", null);
                }
                // Objects.equals handles null on either side. Example: cached user "a", then post
                // data with user "b" gives didChange true, so the pull is re-enqueued.
                if (!Objects.equals(cachedUser, curUser)) {
                    cachedUser = curUser;
                    didChange = true;
                }

            }
            catch (Exception err) {

            }
    
            return didChange;
        }
    }
    /**
     * Builds the broadcast that delivers a message id to MessageReceiver. The request code is the
     * id cast to int, so only its low 32 bits tell alarms apart.
     */
    private static PendingIntent createPendingIntent(Context context, JSONObject message) {
        Intent receiver = new Intent(context, MessageReceiver.class);
        receiver.putExtra("msg", message.optLong("id", 0));
        // FLAG_CANCEL_CURRENT replaces any earlier PendingIntent for the same id, so the new id
        // extra is the one delivered. FLAG_IMMUTABLE is required for apps targeting Android 12 or
        // later.
        PendingIntent pIntent = PendingIntent.getBroadcast(context, (int)message.optLong("id", 0), receiver, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        return pIntent;
    }
    public static void scheduleFutureNotification(Context context, JSONObject message) {
        try {
            String startDateString = message.optString("start_date");
            // optString returns "" rather than null for a missing key. That empty string then
            // fails in parseDate, and the method returns at the null check below.
            if (startDateString == null) {
                return;
            }
            Date startDate = parseDate(startDateString);
            if (startDate == null) {
                return;
            }
            JSONObject notification = message.optJSONObject("message");
            if (notification == null) {
                return;
            }

            logger.info("scheduling future notification " + notification.toString());
            AlarmManager alarmManager = (AlarmManager)context.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
            // RTC alarms do not wake the device; a start date already in the past makes
            // AlarmManager fire right away.
            alarmManager.set(AlarmManager.RTC, startDate.getTime(), createPendingIntent(context, message));
        } catch (Exception err) {
            logger.error("failed to schedule future message " + message.optLong("id", 0), err);
        }
    }
    /**
     * Returns null, after logging, if formatting fails, for example on a null date.
     */
    public static String formatDate(Date date) {
        try {
            SimpleDateFormat formatter = createDateFormat();
            return formatter.format(date);
        }
        catch (Exception err) {
            logger.error("failed to format date string " + date, err);
        }    
        return null;     
    }
    /**
     * Returns null, after logging, for a null or unparseable string; callers treat null as "not
     * ready" or "expired".
     */
    public static Date parseDate(String dateString) {
        try {
            SimpleDateFormat formatter = createDateFormat();
            return formatter.parse(dateString);
        }
        catch (Exception err) {
            logger.error("failed to parse date string " + dateString, err);
        }
        return null;
    }
    private static SimpleDateFormat createDateFormat() {
        // Expects millisecond precision and an ISO 8601 zone suffix via X, such as "Z" or
        // "+02:00". A new instance is created per call because SimpleDateFormat is not
        // thread-safe.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSX", Locale.US);
        return formatter;
    }
    /**
     * A message expires only if "expires" is true. Then a missing or unparseable expire_date, or
     * any exception, counts as expired.
     */
    private static boolean isExpired(JSONObject message) {
        try {
            if (!message.optBoolean("expires", false)) {
                return false;
            }
            String expirationDateString = message.optString("expire_date");
            if (expirationDateString == null) {
                return true;
            }
            Date expirationDate = parseDate(expirationDateString);
            if (expirationDate == null) {
                return true;
            }
            long etime = expirationDate.getTime();
            long ctime = (new Date()).getTime();
            // "<=" means a message whose expiry time equals the current millisecond already counts
            // as expired.
            return etime <= ctime;
        }
        catch(Exception err) {
            logger.error("failed to parse expiration", err);
            return true;
        }
        
    } 

    /**
     * POSTs the stored post data as JSON to the messaging endpoint and parses the reply as a JSON
     * array.
     */
    private static JSONArray requestMessagesFromServer() {
        HttpURLConnection connection = null;
        try {
            String postString = EngineRegistry.getString("request_post_data", null);
            // Missing settings give an empty array, while a network or parse failure gives null. A
            // caller can therefore tell "nothing to pull" from "pull failed".
            if (postString == null || postString.isEmpty()) {
                return new JSONArray();
            }
            String newsURL = EngineRegistry.getString("newsMessagingUrl", "");
            if (newsURL == null || newsURL.isEmpty()) {
                return new JSONArray();
            }
            // Example: a base URL B becomes B + "/api/1.0/messages", or B + "/api/1.0/testsuite"
            // when the test-suite flag is on.
            if (EngineRegistry.getBoolean("use_messaging_test_suite", false)) {
                newsURL += "/api/1.0/testsuite";
            } else {
                newsURL += "/api/1.0/messages";
            }

            URL url = new URL(newsURL);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("Accept", "application/json");
            connection.setDoOutput(true);
            // Chunk length 0 selects the default chunk size, so the body streams without knowing
            // its length in advance.
            connection.setChunkedStreamingMode(0);
            connection.setConnectTimeout(20000);
            connection.setReadTimeout(20000);

            OutputStream out = new BufferedOutputStream(connection.getOutputStream());
            // getBytes() uses the platform default charset, which is UTF-8 on Android.
            out.write(postString.getBytes());
            out.close();

            // For an error status, getInputStream throws, and the method logs the error and
            // returns null.
            BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            String inputLine;
            StringBuilder response = new StringBuilder();
            while ((inputLine = in.readLine()) != null) {
                response.append(inputLine);
            }

            // Lines are joined without separators, which is harmless for JSON. A top-level object
            // instead of an array throws and yields null.
            return new JSONArray(response.toString());
        }
        catch (Exception err) {
            logger.error("failed to pull messaging data", err);
        }
        finally {
            // Runs on every path, including the early empty returns, where connection is still
            // null.
            if (connection != null) {
                connection.disconnect();
            }
        }
        return null;
    }

    /**
     * Also serves as the lock for refreshSettings.
     */
    private static final ClassLogger logger = new ClassLogger(MessagingManager.class);
    /**
     * Tracks scheduling only within this process; it starts false after a restart, so the first
     * schedulePullWork call always enqueues or cancels.
     */
    private static boolean pullScheduled = false;
    /**
     * False until refreshSettings has filled the snapshot fields below.
     */
    private static boolean initialized = false;
    /**
     * Snapshot fields used only by refreshSettings for change detection; canPullMessages reads
     * EngineRegistry directly.
     */
    private static boolean shouldPullNewsEvents = false;
    private static boolean marketingAlertsEnabled = true;
    private static boolean zalderaLiveAlertsEnabled = true;
    private static boolean useTestSuite = false;
    private static String newsMessagingUrl = "";
    /**
     * Last user seen in the post data; a change to it forces the pull to be re-enqueued.
     */
    private static String cachedUser = ""; 
}
