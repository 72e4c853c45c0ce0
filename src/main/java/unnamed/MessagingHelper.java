/*
 * Fetches remote messages and turns them into notifications, and builds a zip of the app's log
 * files for export. Message settings are read from EngineRegistry on each use and also cached in
 * LogHolder's static fields. refreshSettings compares the live values with that cache, and
 * scheduleMessagingPull uses the result to enqueue or cancel the periodic pull. Stored messages in
 * "mm_message_data" and the shown-ids record in "mm_notifications_shown" link scheduling,
 * cancelling and display, all keyed by message id. The instance methods implement several small
 * interfaces, and the int type picks their behaviour.
 */
package unnamed;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.format.DateUtils;
import android.util.Log;

import androidx.profileinstaller.ProfileInstaller;
import androidx.sqlite.db.SupportSQLiteOpenHelper;
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelper;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.zaldera.speedifyandroid.MessagingManager;
import com.zaldera.speedifyandroid.NetworkSharingNotifications;
import com.zaldera.speedifyandroid.R;

import io.sentry.SentryLevel;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Mac;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Most members are static and need no instance. The instance methods branch on type: get() returns
 * an executor wrapper for 2 and scheduler settings for anything else, while both ProfileInstaller
 * callbacks do nothing for 18 and log for any other value.
 */
final public class MessagingHelper implements EngineFactory, ProfileInstaller.DiagnosticsCallback, SupportSQLiteOpenHelper.Factory, ScrollLimitListener, InstanceProvider {
    // selects which of the shared behaviours the instance methods use
    public final int type;

    /**
     * The value is stored unchecked, and any number not matched by a switch takes that switch's
     * default branch.
     */
    public MessagingHelper(int type) {
        this.type = type;
    }

    /**
     * Fixes type to 5, so get() builds scheduler settings and the ProfileInstaller callbacks log.
     */
    public MessagingHelper(ComponentHost host) {
        type = 5;
        new CopyOnWriteArrayList<>();
    }

    @Override
    public SupportSQLiteOpenHelper create(SupportSQLiteOpenHelper.Configuration config) {
        // Every configuration field is passed through unchanged, including the no-backup-directory
        // and data-loss-on-recovery flags.
        return new FrameworkSQLiteOpenHelper(config.context, config.name, config.callback, config.useNoBackupDirectory, config.allowDataLossOnRecovery);
    }

    /**
     * Returns true only when all of these hold: the response has an "id", its topic and type are
     * both in the AllowedMessages sets, and its nested "message" object sets
     * show_local_notification to true. A missing topic or type is looked up as an empty string,
     * and a missing "message" object gives false.
     */
    public final static boolean shouldShowLocally(JSONObject response){
        boolean shouldShow = false;
        if(response.has("id") && AllowedMessages.topics.contains(response.optString("topic", "")) && AllowedMessages.types.contains(response.optString("type", ""))){
            JSONObject msg = response.optJSONObject("message");
            if(msg != null){
                shouldShow = msg.optBoolean("show_local_notification", false);
            }
        }
        return shouldShow;
    }

    /**
     * Returns null when ad pulls are disabled, when no URL is stored, when there is no advertising
     * id, or when any step throws. Otherwise it POSTs {"advertisingId": id} and parses the whole
     * response body as a JSON array.
     */
    public final static JSONArray pullAdNews(final Context context){
        if(!EngineRegistry.getBoolean("shouldPullAdNewsEvents", false)) {
            return null;
        }

        String urlStr =  EngineRegistry.getString("adNewsUrl", "");
        if (urlStr == null || urlStr.length() == 0){
            return null;
        }

        // Declared outside the try block so the finally block can disconnect on every path,
        // including the early return when there is no advertising id.
        HttpURLConnection urlConnection = null;
        try {
            JSONObject postData = new JSONObject();
            String adId = AdvertisingIdHolder.getInstance(context).advertisingId;
            // Checked before the connection is opened, so no request goes out without an id.
            if (adId == null || adId.length() == 0){
                return null;
            }

            postData.put("advertisingId", adId);
            urlConnection = (HttpURLConnection) (new URL(urlStr)).openConnection();

            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Content-Type", "application/json");
            urlConnection.setRequestProperty("Accept", "application/json");
            urlConnection.setDoOutput(true);
            // Chunk length 0 selects the default chunk size, so the body length does not need to
            // be known before writing. Both timeouts are 20 seconds.
            urlConnection.setChunkedStreamingMode(0);
            urlConnection.setConnectTimeout(20000);
            urlConnection.setReadTimeout(20000);

            OutputStream out = new BufferedOutputStream(urlConnection.getOutputStream());
            byte[] bytes = postData.toString().getBytes(StandardCharsets.UTF_8);
            out.write(bytes);
            // Closing the stream finishes the request body before the response is read.
            // getInputStream throws on an HTTP error status, and the catch block turns that into
            // null.
            out.close();
            BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));

            StringBuilder sb = new StringBuilder();
            String line;
            // readLine strips the line breaks, so the lines are joined directly; JSON parsing does
            // not depend on them.
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }

            return new JSONArray(sb.toString());
        } catch (Exception e) {
            LogHolder.logger.errorWithException("failed to pull ad id messaging data", e);
            return null;
        } finally {
            if (urlConnection != null)
                urlConnection.disconnect();
        }
    }
    /**
     * The results mean different things. An empty array means nothing is configured to pull, while
     * null means the request or the parse failed. The stored request_post_data string is sent
     * verbatim as the body.
     */
    public final static JSONArray pullMessages(){
        HttpURLConnection urlConnection = null;
        try {
            String newsPostData = EngineRegistry.getString("request_post_data", null);
            if (newsPostData == null || newsPostData.length() == 0){
                return new JSONArray();
            }

            String newsUrl = EngineRegistry.getString("newsMessagingUrl", "");
            if (newsUrl == null || newsUrl.length() == 0){
                return new JSONArray();
            }

            boolean useTestSuite = EngineRegistry.getBoolean("use_messaging_test_suite", false);
            // The endpoint path is appended to the stored base URL. A base U gives U +
            // "/api/1.0/messages", or U + "/api/1.0/testsuite" when the test-suite flag is set.
            String urlStr = useTestSuite
                    ? newsUrl + "/api/1.0/testsuite"
                    : newsUrl + "/api/1.0/messages";
            URL url = new URL(urlStr);

            urlConnection = (HttpURLConnection) url.openConnection();

            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Content-Type", "application/json");
            urlConnection.setRequestProperty("Accept", "application/json");
            urlConnection.setDoOutput(true);
            urlConnection.setChunkedStreamingMode(0);
            urlConnection.setConnectTimeout(20000);
            urlConnection.setReadTimeout(20000);
            
            OutputStream out = new BufferedOutputStream(urlConnection.getOutputStream());
            byte [] bytes= newsPostData.getBytes(StandardCharsets.UTF_8);
            out.write(bytes);
            out.close();
            BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            return new JSONArray(sb.toString());
        } catch (Exception e) {
            LogHolder.logger.errorWithException("failed to pull messaging data", e);
            return null;
        } finally {
            if(urlConnection != null)
                urlConnection.disconnect();
        }
    }
    /**
     * Walks the stored messages and cancels the alarm of each one whose message.content_tag starts
     * with tagPrefix. Any exception, such as unparseable stored JSON, ends the walk silently, and
     * entries after the failure are left scheduled.
     */
    public static void cancelScheduled(Activity ctx, String tagPrefix){
        try {
            String currentArr = EngineRegistry.getString("mm_message_data", null);
            if (currentArr != null) {
                JSONArray old = new JSONArray(currentArr);
                for (int i = 0; i < old.length(); i++) {
                    JSONObject entry = old.optJSONObject(i);
                    // Entries that are not objects, or that have no nested "message", cannot carry
                    // a tag and are skipped.
                    if(entry == null)
                        continue;
                    JSONObject msg = entry.optJSONObject("message");
                    if(msg == null)
                        continue;
                    String tag = msg.optString("content_tag", "");
                    if (tag != null && tag.startsWith(tagPrefix)) {
                        LogHolder.logger.debug("canceling notification " + entry);
                        AlarmManager alarmManager = (AlarmManager) ctx.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
                        // The PendingIntent is rebuilt with the same receiver and the same
                        // id-based request code that scheduling used, so AlarmManager.cancel
                        // matches the alarm set earlier.
                        PendingIntent pending = createPendingIntent(ctx, entry);
                        alarmManager.cancel(pending);
                    }
                }
            }
        } catch (Exception e) {
            // do nothing
        }
    }

    @SuppressWarnings({"unused", "RedundantSuppression"})
    public static boolean refreshSettings(Context context) {
        // Locks on the shared logger object so that concurrent callers read and update the
        // LogHolder cache as one step. Returns whether any cached setting differs from the stored
        // value.
        synchronized (LogHolder.logger) {
            boolean changed = false;
            // The first call only fills the cache and returns false. Later calls compare each
            // value and report true if at least one of them changed.
            if (!LogHolder.initialized) {
                LogHolder.shouldPullNews = EngineRegistry.getBoolean("shouldPullNewsEvents", true);
                LogHolder.shouldPullAdNews = EngineRegistry.getBoolean("shouldPullAdNewsEvents", false);
                LogHolder.adNewsUrl = EngineRegistry.getString("adNewsUrl", "");
                LogHolder.marketingAlerts = EngineRegistry.getBoolean("marketing_alerts", true);
                LogHolder.zalderaLiveAlerts = EngineRegistry.getBoolean("speedifylive_alerts", true);
                LogHolder.useTestSuite = EngineRegistry.getBoolean("use_messaging_test_suite", true);
                LogHolder.messagingUrl = EngineRegistry.getString("newsMessagingUrl", "");
                try {
                    // A missing "request_post_data" parses as "{}". If parsing fails, userId keeps
                    // its previous value while the other fields are still cached and initialized
                    // is still set.
                    JSONObject request = new JSONObject(Objects.requireNonNull(EngineRegistry.getString("request_post_data", "{}")));
                    JSONObject zalderaData = request.optJSONObject("zalderaData");
                    if (zalderaData != null) {
                        // A JSON null "user" is cached as null, and a missing "user" key gives the
                        // empty string from optString.
                        LogHolder.userId = zalderaData.isNull("user") ? null : zalderaData.optString("user");
                    }
                } catch (Exception e) {
                    // do nothing
                }
                LogHolder.initialized = true;
            } else {
                boolean shouldPullNews = EngineRegistry.getBoolean("shouldPullNewsEvents", true);
                if(LogHolder.shouldPullNews != shouldPullNews) {
                    LogHolder.shouldPullNews = shouldPullNews;
                    changed = true;
                }

                boolean shouldPullAdNews = EngineRegistry.getBoolean("shouldPullAdNewsEvents", false);
                if(LogHolder.shouldPullAdNews != shouldPullAdNews) {
                    LogHolder.shouldPullAdNews = shouldPullAdNews;
                    changed = true;
                }

                String adNewsUrl =  EngineRegistry.getString("adNewsUrl", "");
                // Compared with equals on the cached value, which the first call set from
                // getString with a default of "".
                if(!LogHolder.adNewsUrl.equals(adNewsUrl)){
                    LogHolder.adNewsUrl = adNewsUrl;
                    changed = true;
                }

                boolean marketingAlerts = EngineRegistry.getBoolean("marketing_alerts", true);
                if(LogHolder.marketingAlerts != marketingAlerts) {
                    LogHolder.marketingAlerts = marketingAlerts;
                    changed = true;
                }

                boolean zalderaLiveAlerts = EngineRegistry.getBoolean("speedifylive_alerts", true);
                if(LogHolder.zalderaLiveAlerts != zalderaLiveAlerts) {
                    LogHolder.zalderaLiveAlerts = zalderaLiveAlerts;
                    changed = true;
                }

                boolean useTestSuite = EngineRegistry.getBoolean("use_messaging_test_suite", true);
                if(LogHolder.useTestSuite != useTestSuite){
                    LogHolder.useTestSuite = useTestSuite;
                    changed = true;
                }

                String messagingUrl = EngineRegistry.getString("newsMessagingUrl", "");
                if(!LogHolder.messagingUrl.equals(messagingUrl)){
                    LogHolder.messagingUrl = messagingUrl;
                    changed = true;
                }

                try {
                    // When "zalderaData" is absent the user id is compared as "", and a JSON null
                    // "user" gives null.
                    String userId = "";
                    JSONObject request = new JSONObject(Objects.requireNonNull(EngineRegistry.getString("request_post_data", "{}")));
                    JSONObject zalderaData = request.optJSONObject("zalderaData");
                    if (zalderaData != null) {
                        userId = zalderaData.isNull("user") ? null : zalderaData.optString("user");
                    }

                    // Objects.equals also handles a cached or new null, so a change from null to a
                    // user id counts as a change.
                    if(!Objects.equals(LogHolder.userId, userId)){
                        LogHolder.userId = userId;
                        changed = true;
                    }
                } catch (Exception e) {
                    // do nothing
                }
            }
            return changed;
        }
    }


    @SuppressWarnings({"unused", "RedundantSuppression"})
    public static boolean isExpired(JSONObject message){
        // Only a message with "expires" set to true can expire. It counts as expired unless
        // expire_date parses to a time strictly after now. An absent date reaches parseDate as "",
        // fails to parse, and so counts as expired.
        try {
            if (message.optBoolean("expires", false)) {
                // Explicit expiration
                boolean expired = true;
                String expirationDateString = message.optString("expire_date");
                if (expirationDateString != null) {
                    Date expiredDate = parseDate(expirationDateString);
                    Date date = new Date();
                    if (expiredDate != null && expiredDate.getTime() > date.getTime()) {
                        expired = false;
                    }
                }
                return expired;
            }
        } catch (Exception e) {
            LogHolder.logger.errorWithException("failed to parse expiration", e);
            // Any unexpected failure here treats the message as expired, so it is not shown.
            return true;
        }
        return false;
    }

    /**
     * Returns null and logs when the string does not match. The pattern needs milliseconds and a
     * zone designator such as "Z" or "+02:00", so a time without a ".SSS" part fails.
     */
    public static Date parseDate(String dateString){
        Date backupDate = null;
        try {
            // A new SimpleDateFormat is created on each call because instances of that class are
            // not thread-safe and cannot be shared across threads.
            DateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSX", Locale.US);
            backupDate = format.parse(dateString);
        } catch (Exception e) {
            LogHolder.logger.errorWithException("failed to parse date string " + dateString, e);
        }
        return backupDate;
    }
    /**
     * The message id is both the intent extra and the request code, so scheduling and cancelling
     * with the same id refer to the same PendingIntent. The id is cast to int: 4294967297 becomes
     * 1, and a missing id becomes 0.
     */
    public static PendingIntent createPendingIntent(Context context, JSONObject message){
        Intent alarmIntent = new Intent(context, MessagingManager.MessageReceiver.class);
        alarmIntent.putExtra("msg", message.optLong("id", 0));
        // FLAG_CANCEL_CURRENT replaces any earlier PendingIntent with the same request code.
        // FLAG_IMMUTABLE is required by newer Android versions.
        PendingIntent pending = PendingIntent.getBroadcast(context, (int) message.optLong("id", 0), alarmIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Objects.requireNonNull(pending);
        return pending;
    }

    /**
     * The checks run in this order: expiry, the global pull switch, the per-topic switches, the
     * shown-once record, and the content-tag conditions. Only after that is the shown record saved
     * and the notification posted. Returns true only when a notification is posted.
     */
    public static final boolean showMessage(Context ctx, JSONObject msg){
        if(isExpired(msg)) {
            return false;
        }
        JSONObject shownIds = null;
        try {
            // Checks the live registry values, not the LogHolder cache, so a switch turned off
            // stops messages at once.
            if (!MessagingHelper.shouldPullNews()) {
                return false;
            }

            if (Objects.equals(msg.optString("topic", ""), "marketing")) {
                if (!EngineRegistry.getBoolean("marketing_alerts", true))
                    return false;
            }

            if (Objects.equals(msg.optString("topic", ""), "zalderaLive")) {
                if (!EngineRegistry.getBoolean("speedifylive_alerts", true))
                    return false;
            }

            // Disconnect messages skip the shown-once record, so the same disconnect message can
            // be shown again.
            if (Objects.equals(msg.optString("topic", ""), "disconnect")) {
                if (!EngineRegistry.getBoolean("disconnect_alerts", true))
                    return false;
            } else {
                // The record is keyed by the id as a string. For id 42 it becomes {"42": {"shown":
                // true}}, and a missing id is keyed "0".
                long messageId = msg.optLong("id", 0);
                String shownJson = EngineRegistry.getString("mm_notifications_shown", "{}");
                JSONObject existing = new JSONObject(Objects.requireNonNull(shownJson));
                JSONObject note = existing.optJSONObject(String.valueOf(messageId));
                // An existing note whose shown flag is false is reused and flipped, so any other
                // fields it holds are kept.
                if (note != null) {
                    if (note.optBoolean("shown", false))
                        return false;
                } else {
                    note = new JSONObject();
                }

                // The id is stored as shown below, once the weekly and disconnect checks pass, so a
                // message held back by them is offered again.
                note.put("shown", true);
                existing.put(String.valueOf(messageId), note);
                shownIds = existing;
            }
        } 
        catch (Exception e) {
            LogHolder.logger.errorWithException("failed loading shown ids", e);
            return false;
        }
        
        boolean shouldShow = true;
        // A message without a nested "message" object returns false, and its shown flag is never
        // saved.
        JSONObject updated = msg.optJSONObject("message");
        if (updated != null) {
            String contentTag = updated.optString("content_tag", "");
            // The two prefixes are distinct: "weeklyNotification-inactive" does not start with
            // "weeklyNotification_", so each tag reaches only one branch.
            if(contentTag != null && (contentTag.startsWith("weeklyNotification_") || contentTag.startsWith("weeklyNotification-inactive"))){
                try {
                    JSONObject existing = new JSONObject(Objects.requireNonNull(EngineRegistry.getString("weeklyStreamingStats", "{}")));
                    // A missing stats entry or an unparseable lastSaveDate hides both weekly kinds
                    // of notification.
                    JSONObject statObj = existing.optJSONObject("168");
                    if(statObj == null)
                        return false;

                    Date lastDate = parseDate(statObj.optString("lastSaveDate", ""));
                    if(lastDate == null)
                        return false;

                    long oneWeekAgo = new Date().getTime() - DateUtils.WEEK_IN_MILLIS;
                    // This is true when the last save is more than one week old. A save eight days
                    // ago gives true, and a save yesterday gives false.
                    boolean isStreaming = lastDate.getTime() < oneWeekAgo;
                    int state = EngineRegistry.getInt(-1, "vpnState");
                    if (contentTag.startsWith("weeklyNotification_")){
                        shouldShow = isStreaming && statObj.optBoolean("showActiveNotification", false);
                    } else if (contentTag.startsWith("weeklyNotification-inactive")){
                        // The inactive variant needs the showInactiveNotification flag and a
                        // vpnState below 4. A missing state reads as -1 and so passes the state
                        // check.
                        shouldShow = statObj.optBoolean("showInactiveNotification", false) && state < 4;
                    }
                } catch (Exception e){
                    return false;
                }
            } else if(contentTag != null && contentTag.startsWith("disconnect")){
                int state = EngineRegistry.getInt(-1, "vpnState");
                // Disconnect-tagged content is shown only while vpnState is below 4.
                shouldShow = state < 4;
            }

            if (!shouldShow)
                return false;
            // The shown id is saved only after every check passes, immediately before the
            // notification is built. It stays null for disconnect messages, so nothing is written
            // for them.
            if (shownIds != null)
                EngineRegistry.putString(shownIds.toString(), "mm_notifications_shown");

            LogHolder.logger.debug("showing notification " + updated);
            NotificationBuilder builder = new NotificationBuilder("Zaldera Messages", updated.optString("title"));
            // The notification tag is the message id as a string, and every message uses the same
            // notification id resource.
            builder.tag = String.valueOf(msg.optLong("id", 0));
            builder.notificationId = R.integer.MESSAGING_NOTIFICATION_ID;
            builder.subtitle = updated.optString("subtitle");
            builder.callback = new MessageClickHandler(updated, ctx, msg, 2);
            MessageBuilder.show(ctx, false, builder);
            return true;
        }
        return false;
    }

    @SuppressWarnings({"unused", "RedundantSuppression"})
    public static void scheduleFutureNotification(Context ctx, JSONObject msg){
        try {
            String startDateString = msg.optString("start_date");
            if (startDateString != null) {
                Date startDate = parseDate(startDateString);
                if (startDate != null) {
                    JSONObject updated = msg.optJSONObject("message");
                    if (updated != null) {
                        LogHolder.logger.debug( "scheduling future notification " + updated);
                        AlarmManager alarmManager = (AlarmManager) ctx.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
                        PendingIntent pending = createPendingIntent(ctx, msg);
                        // RTC does not wake the device. On newer Android versions set() is
                        // inexact, so the alarm can arrive after start_date.
                        alarmManager.set(AlarmManager.RTC, startDate.getTime(), pending);
                    }
                }
            }
        }
        catch (Exception e){
            LogHolder.logger.errorWithException("failed to schedule future message " + msg.optLong("id", 0), e);
        }
    }

    /**
     * Schedules a message the app builds itself (ZalderaActions.showDisconnectNotification). It
     * replaces any stored message with the same id in mm_message_data, where
     * MessagingManager.MessageReceiver looks it up when the alarm fires, and gets its alarm at
     * start_date as in scheduleFutureNotification.
     */
    public static void scheduleNotification(Context ctx, JSONObject msg){
        try {
            // Rebuilds the array without entries that share msg's id, then appends msg. For stored
            // [{id:1},{id:2}] and a msg with id 2 the result is [{id:1}, msg]. Entries that are
            // not objects are kept.
            JSONArray stored = new JSONArray(Objects.requireNonNull(EngineRegistry.getString("mm_message_data", "[]")));
            JSONArray updated = new JSONArray();
            for (int i = 0; i < stored.length(); i++) {
                JSONObject old = stored.optJSONObject(i);
                if (old == null || old.optLong("id", 0) != msg.optLong("id", 0)) {
                    updated.put(stored.opt(i));
                }
            }
            updated.put(msg);
            EngineRegistry.putString(updated.toString(), "mm_message_data");
        } catch (Exception e) {
            LogHolder.logger.errorWithException("failed to store message " + msg.optLong("id", 0), e);
        }
        // Runs even when storing fails, so an alarm can fire for a message that is not in
        // mm_message_data.
        scheduleFutureNotification(ctx, msg);
    }

    @SuppressWarnings({"unused", "RedundantSuppression"})
    public static void scheduleMessagingPull(Context ctx){
        try {
            if(refreshSettings(ctx) || !LogHolder.scheduled) {
                if (shouldPullNews()) {
                    LogHolder.logger.debug("scheduling messaging pull");
                    boolean useTestSuite = EngineRegistry.getBoolean("use_messaging_test_suite", false);
                    // 15 minutes is the shortest interval WorkManager allows for periodic work;
                    // the normal interval is 720 minutes, which is 12 hours.
                    int minutes = useTestSuite ? 15 : 720;
                    PeriodicPullWorkRequestBuilder requestBuilder = new PeriodicPullWorkRequestBuilder(minutes);
                    requestBuilder.addTag("messagingPullWork");
                    PeriodicWorkRequest pullMessages = (PeriodicWorkRequest) requestBuilder.build();
                    
                    WorkManager wm = WorkManager.getInstance(ctx);
                    // UPDATE keeps the existing unique work and applies the new interval to it,
                    // instead of cancelling and restarting it.
                    wm.enqueueUniquePeriodicWork("messagingPullWork", ExistingPeriodicWorkPolicy.UPDATE, pullMessages);
                    LogHolder.scheduled = true;
                }
                else {
                    LogHolder.logger.debug("cancelling messaging pull");
                    WorkManager wm = WorkManager.getInstance(ctx);
                    // Cancels by the same tag that was added to the request, which removes the
                    // periodic pull.
                    wm.cancelAllWorkByTag("messagingPullWork");
                    LogHolder.scheduled = false;
                }
            }
        }
        catch (Exception e){
            LogHolder.logger.errorWithException("failed to set sechdule messaging pull", e);
        }
    }

    @SuppressWarnings({"unused", "RedundantSuppression"})
    public static boolean shouldPullNews(){
        // All four conditions must hold: pulls are enabled, at least one of the marketing or live
        // alerts is on, a messaging URL is stored, and request post data is stored.
        return EngineRegistry.getBoolean("shouldPullNewsEvents", true)
                && (EngineRegistry.getBoolean("marketing_alerts", true) || EngineRegistry.getBoolean("speedifylive_alerts", true))
                && !"".equals(EngineRegistry.getString("newsMessagingUrl", ""))
                && !"".equals(EngineRegistry.getString("request_post_data", ""));
    }

    public static void logToSentry(Class clazz, String severity, String message, Throwable errWithStack){
        // Maps the severity string to a Sentry level. "warn" and "warning" both give WARNING, and
        // any other value keeps INFO. A null severity throws NullPointerException from the switch,
        // before the try block.
        SentryLevel level = SentryLevel.INFO;
        switch (severity) {
            case "debug":
                level = SentryLevel.DEBUG;
                break;

            case "error":
                level = SentryLevel.ERROR;
                break;

            case "warn":
            case "warning":
                level = SentryLevel.WARNING;
        }

        String err = "";
        if(errWithStack != null)
            err += ", throwable: " + errWithStack.toString();
        final String msgWExceptionTrace = message + err;
        String tag =  clazz.getName();
        try {
            // Records a breadcrumb, not an event, so it appears only with a later captured event.
            // The class name is used as the category, and any failure inside Sentry is ignored.
            io.sentry.Breadcrumb breadcrumb = new io.sentry.Breadcrumb();
            breadcrumb.setCategory(tag);
            breadcrumb.setMessage(msgWExceptionTrace);
            breadcrumb.setLevel(level);
            io.sentry.Sentry.addBreadcrumb(breadcrumb);
        }
        catch (Exception e){
            // no-op
        }
    }

    public static void startNewsTask(final Activity activity, final List failedUploads){
        // The activity is passed as the listener only if it implements LoggenEventListener. It is
        // held through a WeakReference so the queued task does not keep it alive.
        final LoggenEventListener listener = activity instanceof LoggenEventListener ? (LoggenEventListener)activity : null;
        WeakReference uiContext = new WeakReference(activity);
        
        ConcurrencyUtils.postToExecutor(new LogExportTask(uiContext, null, failedUploads, listener, 0));
    }

    /**
     * Splits on "/" and returns the last non-empty segment, so trailing slashes are ignored. For
     * example "a/b/c.txt" gives "c.txt" and "a/b/" gives "b". An empty or all-slash path has no
     * segment and throws IndexOutOfBoundsException.
     */
    public static String getFileName(String path) {
        Pattern pattern = Pattern.compile("/");
        Matcher matcher = pattern.matcher(path);
        List parts;
        // A path with no "/" becomes one part, the whole path.
        if (!matcher.find()) {
            parts = Collections.singletonList(path);
        } else {
            ArrayList<String> found = new ArrayList<>(10);
            int start = 0;
            do {
                // Empty pieces are kept, so "a//b/" splits into ["a", "", "b", ""] and the loop
                // below has to skip the empty ones.
                found.add(path.subSequence(start, matcher.start()).toString());
                start = matcher.end();
            } while (matcher.find());
            found.add(path.subSequence(start, path.length()).toString());
            parts = found;
        }

        List result;
        if (!parts.isEmpty()) {
            ListIterator iterator = parts.listIterator(parts.size());

            while(iterator.hasPrevious()) {
                if (((String)iterator.previous()).length() != 0) {
                    // After previous(), nextIndex() is the index of that element, so the sublist
                    // ends at it and its last item is the non-empty segment.
                    result = parts.subList(0, iterator.nextIndex() + 1);
                    return (String)result.get(result.size() - 1);
                }
            }
        }

        result = Collections.emptyList();

        return (String)result.get(result.size() - 1);
    }
    /**
     * Adds every file under directoryObject, recursing into subdirectories and skipping the two
     * ZalderaLogs files at any depth. pathLenOffset strips the root prefix plus its slash. For a
     * root of "/data/files/logs" (16 chars) the offset is 17, and "/data/files/logs/sub/a.txt"
     * becomes entry "sub/a.txt". A file that fails is logged and skipped, and the rest continue.
     */
    public static void addDirectoryToZip(final ZipOutputStream zipStr, final File directoryObject, final int pathLenOffset) {
        try {
            // listFiles returns null for a path that is not a directory or cannot be read, and
            // such a path adds nothing.
            File[] dirList = directoryObject.listFiles();
            if (dirList == null)
                return;

            for (File file : dirList) {
                String name = file.getName();
                if(Objects.equals(name, "ZalderaLogs.backup")
                        || Objects.equals(name, "ZalderaLogs.json")) {
                    continue;
                }

                if (file.isDirectory()) {
                    // The same offset is passed on to nested folders, so every entry name stays
                    // relative to the top root, not to the subfolder.
                    addDirectoryToZip(zipStr, file, pathLenOffset);
                } else {
                    try {
                        byte[] buffer = new byte[2048];
                        String fileloc = file.getPath();
                        // The first pathLenOffset characters are cut from the path to make the
                        // entry name.
                        String target = Objects.requireNonNull(fileloc).substring(pathLenOffset);
                        FileInputStream fis = new FileInputStream(fileloc);
                        try {
                            BufferedInputStream origin = new BufferedInputStream(fis, buffer.length);
                            try {
                                ZipEntry ze = new ZipEntry(target);
                                zipStr.putNextEntry(ze);
                                int count;
                                while ((count = origin.read(buffer, 0, buffer.length)) != -1) {
                                    zipStr.write(buffer, 0, count);
                                }
                            } catch(Throwable originError){
                                ObjectsUtil.closeSuppressed(origin, originError);
                                throw originError;
                            }
                            origin.close();
                        } catch (Throwable fisError) {
                            ObjectsUtil.closeSuppressed(fis, fisError);
                            throw fisError;
                        }
                        fis.close();
                    } catch (Exception ex) {
                        // The error is logged without its exception, and the loop goes on with the
                        // next file.
                        LogZipHolder.logger.error("failed writing " + file.getPath());
                    }
                }
            }
        }
        catch (ArrayIndexOutOfBoundsException e){
            throw new NoSuchElementException(e.getMessage());
        }
    }

    /**
     * Keeps at most five regular files whose names start with "javalog" in the log directory. The
     * list is sorted with FileAgeComparator(4) and files are deleted from the front, so the ones
     * that comparator puts first are removed first. With eight such files, three are deleted.
     */
    public static void cleanupOldJavalogs(Context appCon){
        String logDir = MessagingHelper.getLogDirectory(appCon);

        try {
            List<File> fileNames = new ArrayList<>();
            File dirFile = new File(logDir);

            File[] logArr = dirFile.listFiles();

            if(logArr != null) {
                for (int i = 0, j = logArr.length; i < j; i++) {
                    if (logArr[i].isFile() && Objects.requireNonNull(logArr[i].getName()).startsWith("javalog")) {
                        fileNames.add(logArr[i]);
                    }
                }
            }

            final int maxFileAge = 5;
            
            Collections.sort(fileNames, new FileAgeComparator(4));
            while(fileNames.size() > maxFileAge){
                File oldest = fileNames.remove(0);
                try {
                    LogZipHolder.logger.debug("deleting " + oldest.getName());
                    // delete() reports failure by returning false, not by throwing, so a file that
                    // cannot be deleted is not logged here.
                    oldest.delete();
                } catch (Exception e) {
                    LogZipHolder.logger.errorWithException("cleanupOldJavalog failed to delete", e);
                }
            }
        } catch (Exception e) {
            LogZipHolder.logger.errorWithException("cleanupOldJavalog failed", e);
        }
    }

    /**
     * Returns {Boolean, File}. The Boolean is true only when the zip streams were all closed
     * without an exception. Files that failed one by one are only logged and do not change it.
     */
    public static final Object[] createLogsZip(Context context, String filename) {
        byte[] data = new byte[2048];
        cleanupOldJavalogs(context);
        String sysLogDir = Messages.join(context.getFilesDir().getAbsolutePath(), "/", context.getString(R.string.zaldera_data_path));
        String logDir = getLogDirectory(context);
        List<String> files = new ArrayList();
        files.add(sysLogDir);
        // The log directory is added only when it differs from the data directory, so the same
        // folder is not zipped twice.
        if(!sysLogDir.equals(logDir)) {
            files.add(logDir);
        }

        if(filename == null) {
            filename = context.getString( R.string.ZALDERA_LOGS_FILENAME);
        }

        if(!filename.endsWith(".zip")) {
            filename = filename + ".zip";
        }

        File zippedLogDirFile;
        // An absolute name is used as it is, and a relative one is placed under the loggen path in
        // the app's files directory.
        if(filename.startsWith("/")) {
            zippedLogDirFile = new File(filename);
        } else {
            String outputDir = Messages.join(context.getFilesDir().getAbsolutePath(), "/", context.getString(R.string.zaldera_loggen_path));
            zippedLogDirFile = new File(outputDir, filename);
        }

        // mkdirs creates the parent directories and also a directory at the zip path itself. The
        // existence check and delete before the zip is written remove that empty directory, so
        // they must stay ahead of the FileOutputStream.
        zippedLogDirFile.mkdirs();
        LogZipHolder.logger.debug("creating logs to " + zippedLogDirFile.getAbsolutePath());

        // The old crash dump is deleted first, so only the dump taken on this call is zipped.
        File crash = new File(sysLogDir + "/crashes.txt");
        try {
            if (crash.exists())
                crash.delete();
        } catch(Exception e) {
            LogZipHolder.logger.errorWithException("could not delete old logcat file", e);
        }

        // Runs logcat with -d, which dumps and exits, on the crash buffer with time-stamped lines,
        // writing to crashes.txt in the data directory, which is then zipped.
        List<String> command = new ArrayList();
        command.add("logcat");
        command.add("-d");
        command.add("-b");
        command.add("crash");
        command.add("-v");
        command.add("time");
        command.add("-f");
        command.add(sysLogDir + "/crashes.txt");
        try {
            Process process = Runtime.getRuntime().exec(command.toArray(new String[0]));

            try {
                // Blocks the calling thread until logcat exits. The process is destroyed
                // afterwards even if waitFor is interrupted.
                process.waitFor();
            } finally {
                if(process != null) {
                    process.destroy();
                }

            }

        } catch (Exception e) {
            LogZipHolder.logger.errorWithException("copyLogcatCrashes failed", e);
        }

        try {
            File os = new File(sysLogDir + "/OS.txt");
            try {
                if (os.exists())
                    os.delete();
            } catch (Exception e) {
                LogZipHolder.logger.errorWithException("could not delete old OS file", e);
            }

            // OS.txt is rewritten on each call with the first supported ABI, the release, the
            // product and the SDK level, and it is zipped with the rest of the data directory.
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("OS : Android\n");
            String line = "Arch : " + Build.SUPPORTED_ABIS[0] + "\n";
            stringBuilder.append(line);
            line = "Version : " + Build.VERSION.RELEASE + "\n";
            stringBuilder.append(line);
            line = "Device : " + Build.PRODUCT + "\n";
            stringBuilder.append(line);
            line = "SDK : " + Build.VERSION.SDK_INT + "\n";
            stringBuilder.append(line);
            FileOutputStream osFs = new FileOutputStream(os);

            try {
                line = stringBuilder.toString();
                byte[] bytes = line.getBytes(StandardCharsets.UTF_8);
                osFs.write(bytes);
            } finally {
                osFs.close();
            }
        } catch(Exception e) {
            LogZipHolder.logger.errorWithException("createOsFile failed", e);
        }

        String outputStr = zippedLogDirFile.getAbsolutePath();
        boolean filePathTaken = false;
        try {
            File old = new File(outputStr);
            if (old.exists()) {
                LogZipHolder.logger.debug("deleting already present log zip");
                old.delete();
            }
        } catch(Exception e) {
            LogZipHolder.logger.errorWithException("could not delete old log file", e);
        }

        // The nested blocks close the zip, the buffer and the file stream in reverse order of
        // opening. Closing the zip writes its central directory, and success is recorded only
        // after the file stream closes.
        try {
            FileOutputStream fs = new FileOutputStream(outputStr);
            try {
                BufferedOutputStream buff = new BufferedOutputStream(fs);
                try {
                    ZipOutputStream zip = new ZipOutputStream(buff);

                    try {
                        int i = 0;

                        for(int j = files.size(); i < j; ++i) {
                            String filePathStr = files.get(i);
                            File fileOrDir = new File(filePathStr);
                            if (fileOrDir.isDirectory()) {
                                // Directories are added recursively with an offset of the path
                                // length plus one, so the entries are relative to that directory.
                                // A plain file goes in under its last path segment from
                                // getFileName.
                                addDirectoryToZip(zip, fileOrDir, fileOrDir.getAbsolutePath().length() + 1);
                            } else {
                                try {
                                    FileInputStream in = new FileInputStream(filePathStr);
                                    try {
                                        BufferedInputStream origin = new BufferedInputStream(in, 2048);

                                        try {
                                            String target = getFileName(filePathStr);
                                            ZipEntry ze = new ZipEntry(target);
                                            zip.putNextEntry(ze);

                                            int count;
                                            while ((count = origin.read(data, 0, data.length)) != -1) {
                                                zip.write(data, 0, count);
                                            }
                                        } catch (Throwable originError) {
                                            ObjectsUtil.closeSuppressed(origin, originError);
                                            throw originError;
                                        }

                                        origin.close();
                                    } catch (Throwable inError) {
                                        ObjectsUtil.closeSuppressed(in, inError);
                                        throw inError;
                                    }
                                    in.close();
                                } catch (Exception ex) {
                                    LogZipHolder.logger.error("failed writing " + filePathStr);
                                }
                            }
                        }
                    } catch (Throwable zipError) {
                        ObjectsUtil.closeSuppressed(zip, zipError);
                        throw zipError;
                    }
                    zip.close();
                } catch (Throwable buffError) {
                    ObjectsUtil.closeSuppressed(buff, buffError);
                    throw buffError;
                }
                buff.close();
            } catch (Throwable fsError) {
                ObjectsUtil.closeSuppressed(fs, fsError);
                throw fsError;
            }
            fs.close();
            filePathTaken = true;
        } catch (Exception e) {
            LogZipHolder.logger.errorWithException("could not zip log file", e);
        }

        return new Object[]{filePathTaken, zippedLogDirFile};
    }

    public static String getLogDirectory(Context context) {
        String workingFolder = context.getFilesDir().getAbsolutePath();
        // The app's files directory and the log path resource are joined with "/" by
        // Messages.join.
        return Messages.join(workingFolder, "/", context.getString(R.string.zaldera_log_path));
    }

    public static final String getNotificationTag(CallbackLogger logger) {
        // The lookup runs under the map's own lock, so containsKey and get see the same state.
        // Returns null when the logger's uuid has no tag.
        synchronized (NetworkSharingNotifications.pairingRequests) {
            return !NetworkSharingNotifications.pairingRequests.containsKey(logger.uuid) ? null : (String) NetworkSharingNotifications.pairingRequests.get(logger.uuid);
        }
    }

    public static final void removeNotificationTag(final CallbackLogger logger) {
        // Removes the entry under the same lock that getNotificationTag uses.
        synchronized(NetworkSharingNotifications.pairingRequests) {
            NetworkSharingNotifications.pairingRequests.remove(logger.uuid);
        }
    }

    @Override
    public Object getInstance(String algo, Provider provider) throws NoSuchAlgorithmException {
        // Uses the given provider when one is passed, and otherwise lets Mac search the installed
        // providers. Either way it throws NoSuchAlgorithmException when the algorithm is
        // unavailable.
        return provider == null ? Mac.getInstance(algo) : Mac.getInstance(algo, provider);
    }

    private final void clearState() {
    }

    private final void handleResult(int resultCode, Object diagnostics) {
    }

    @Override
    public void onDiagnosticReceived(int code, Object data) {
        // For any type other than 18 this logs the same fixed text and ignores both code and data.
        switch (type) {
            case 18:
                break;
            default:
                Log.d("ProfileInstaller", "DIAGNOSTIC_PROFILE_IS_COMPRESSED");
                break;
        }
    }

    @Override
    public void onResultReceived(int resultCode, Object diagnostics) {
        // Maps the code to its constant name, and an unknown code to "". The three failure codes
        // are logged at error level with diagnostics cast to Throwable, so for those codes it must
        // be a Throwable or null. All other codes are logged at debug level.
        switch (type) {
            case 18:
                break;
            default: {
                String resultCodeString;
                switch (resultCode) {
                    case ProfileInstaller.RESULT_INSTALL_SUCCESS:
                        resultCodeString = "RESULT_INSTALL_SUCCESS";
                        break;
                    case ProfileInstaller.RESULT_ALREADY_INSTALLED:
                        resultCodeString = "RESULT_ALREADY_INSTALLED";
                        break;
                    case ProfileInstaller.RESULT_UNSUPPORTED_ART_VERSION:
                        resultCodeString = "RESULT_UNSUPPORTED_ART_VERSION";
                        break;
                    case ProfileInstaller.RESULT_NOT_WRITABLE:
                        resultCodeString = "RESULT_NOT_WRITABLE";
                        break;
                    case ProfileInstaller.RESULT_DESIRED_FORMAT_UNSUPPORTED:
                        resultCodeString = "RESULT_DESIRED_FORMAT_UNSUPPORTED";
                        break;
                    case ProfileInstaller.RESULT_BASELINE_PROFILE_NOT_FOUND:
                        resultCodeString = "RESULT_BASELINE_PROFILE_NOT_FOUND";
                        break;
                    case ProfileInstaller.RESULT_IO_EXCEPTION:
                        resultCodeString = "RESULT_IO_EXCEPTION";
                        break;
                    case ProfileInstaller.RESULT_PARSE_EXCEPTION:
                        resultCodeString = "RESULT_PARSE_EXCEPTION";
                        break;
                    case ProfileInstaller.RESULT_INSTALL_SKIP_FILE_SUCCESS:
                        resultCodeString = "RESULT_INSTALL_SKIP_FILE_SUCCESS";
                        break;
                    case ProfileInstaller.RESULT_DELETE_SKIP_FILE_SUCCESS:
                        resultCodeString = "RESULT_DELETE_SKIP_FILE_SUCCESS";
                        break;
                    default:
                        resultCodeString = "";
                        break;
                }
                if (resultCode != ProfileInstaller.RESULT_BASELINE_PROFILE_NOT_FOUND && resultCode != ProfileInstaller.RESULT_IO_EXCEPTION && resultCode != ProfileInstaller.RESULT_PARSE_EXCEPTION) {
                    Log.d("ProfileInstaller", resultCodeString);
                    break;
                }
                Log.e("ProfileInstaller", resultCodeString, (Throwable) diagnostics);
                break;
            }
        }
    }

    @Override
    public Object get() {
        // Type 2 gives a new wrapper around a new single-thread executor on each call. Any other
        // type builds scheduler settings with the long pairs (30000, 86400000) for DEFAULT, (1000,
        // 86400000) for HIGHEST and (86400000, 86400000) with the DEVICE_IDLE flag for VERY_LOW.
        switch (type) {
            case 2:
                return new ExecutorWrapper(0, Executors.newSingleThreadExecutor());
            default: {
                SchedulerClock clock = new SchedulerClock(19);
                HashMap map = new HashMap<>();
                Set set = Collections.EMPTY_SET;
                SchedulerSettings settings = null;
                if (set != null) {
                    PriorityConfig defaultConfig = new PriorityConfig(30000L, 86400000L, set);
                    map.put(Priority.DEFAULT, defaultConfig);
                    if (set != null) {
                        PriorityConfig highestConfig = new PriorityConfig(1000L, 86400000L, set);
                        map.put(Priority.HIGHEST, highestConfig);
                        if (set != null) {
                            SchedulerFlag[] flags = {SchedulerFlag.DEVICE_IDLE};
                            Set idleFlags = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(flags)));
                            if (idleFlags != null) {
                                PriorityConfig veryLowConfig = new PriorityConfig(86400000L, 86400000L, idleFlags);
                                map.put(Priority.VERY_LOW, veryLowConfig);
                                // Throws IllegalStateException when Priority has any value beyond
                                // the three configured above, so each new priority needs its own
                                // configuration here.
                                if (map.keySet().size() >= Priority.values().length) {
                                    new HashMap<>();
                                    settings = new SchedulerSettings(clock, map);
                                } else {
                                    throw new IllegalStateException("Not all priorities have been configured");
                                }
                            } else {
                                throw new NullPointerException("Null flags");
                            }
                        } else {
                            throw new NullPointerException("Null flags");
                        }
                    } else {
                        throw new NullPointerException("Null flags");
                    }
                } else {
                    throw new NullPointerException("Null flags");
                }
                return settings;
            }
        }
    }

    /**
     * Scroll progress is ignored.
     */
    @Override
    public void onScrollProgress(int delta1, int delta2, int width, int height) {
    }

    /**
     * Scroll limits are ignored.
     */
    @Override
    public void onScrollLimit(int delta, int dimension0, int dimension1, boolean b) {
    }


}
