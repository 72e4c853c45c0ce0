/*
 * Compares each stream's total saves with the total seen on the previous call, and acts when any
 * stream's total has grown. notifyStreamSave posts a notification that names the stream, and
 * notifyStreamStats writes the current time into the stored weekly stats JSON. Each public method
 * keeps its own per-id map, so a call to one does not use up the growth the other is waiting to
 * see. The first report of a stream only stores its baseline, and the maps keep every id ever
 * seen.
 */
package unnamed;

import android.content.Context;

import com.zaldera.speedifyandroid.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONObject;

/**
 * Tells the user when a stream was saved (a redundant, speed or failover save) and records the
 * time of the last save in the weekly streaming stats the messaging checks read.
 */
public final class StreamNotifier {
    public static final ClassLogger logger = new ClassLogger(StreamNotifier.class);
    /** Saves of each stream id as of the last report, one map per use. */
    private static final HashMap<Integer, Integer> notifiedSaves = new HashMap<>();
    private static final HashMap<Integer, Integer> recordedSaves = new HashMap<>();

    private StreamNotifier() {
    }

    /**
     * The sum of the three counters. A save moving from one kind to another leaves the sum
     * unchanged, so it is not seen as a new save.
     */
    private static int saves(StreamInfo stream) {
        return stream.redundantSaves + stream.speedSaves + stream.failoverSaves;
    }

    /** The name of a stream whose saves grew since the last report, or null. */
    private static String savedStream(StreamingStats stats, HashMap<Integer, Integer> seen) {
        String saved = null;
        if (stats == null || stats.streams == null) {
            return null;
        }
        // Locking the map serialises the calls that share it, so two calls cannot both see the
        // same growth.
        synchronized (seen) {
            for (StreamInfo stream : stats.streams) {
                // Every stream's total is stored, even after another stream has grown, so all
                // baselines move forward in one call. For example, a stream with 2 saves and then
                // 3 is reported, but a stream first seen at 5 is not.
                Integer before = seen.put(stream.id, saves(stream));
                if (before != null && saves(stream) > before) {
                    // When several streams grew, the last one in list order is the one named.
                    saved = stream.name;
                }
            }
        }
        return saved;
    }

    /** Posts the stream-save notification when a stream was saved since the last report. */
    public static void notifyStreamSave(Context context, StreamingStats stats) {
        String saved = savedStream(stats, notifiedSaves);
        if (saved == null) {
            return;
        }
        NotificationBuilder builder = new NotificationBuilder("Zaldera Stream Saves",
                context.getString(R.string.notification_streamsave_title));
        builder.channelId = "zaldera_streamsave";
        builder.notificationId = R.integer.STREAMSAVE_NOTIFICATION_ID;
        builder.text = String.format(context.getString(R.string.notification_streamsave_desc), saved);
        MessageBuilder.show(context, false, builder);
    }

    /** Records now as lastSaveDate of the weekly ("168" hours) stats when a stream was saved. */
    public static void notifyStreamStats(Context context, StreamingStats stats) {
        if (savedStream(stats, recordedSaves) == null) {
            return;
        }
        try {
            // Missing stored stats start as an empty object. Other keys are kept, and only
            // lastSaveDate inside "168" is replaced. Invalid stored JSON is caught below, so
            // nothing is written.
            JSONObject weekly = new JSONObject(Objects.requireNonNull(EngineRegistry.getString("weeklyStreamingStats", "{}")));
            JSONObject week = weekly.optJSONObject("168");
            if (week == null) {
                week = new JSONObject();
                weekly.put("168", week);
            }
            // the format MessagingHelper.parseDate reads
            week.put("lastSaveDate", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSX", Locale.US).format(new Date()));
            // putString takes the value first and the key second.
            EngineRegistry.putString(weekly.toString(), "weeklyStreamingStats");
        } catch (Exception e) {
            logger.errorWithException("failed to record stream save", e);
        }
    }
}
