/*
 * Wraps one SQLiteOpenHelper and queries its tables directly on the writable database. loadEvents
 * first resolves a transport context to its row id from the backend name, the priority ordinal and
 * the Base64 extras, then reads that context's event rows in id order. recordDropped keeps one
 * counter row per log source and reason, inserting it or incrementing it inside a single
 * transaction.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Base64;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * The SQLite store of transport events (tables transport_contexts, events, event_metadata and
 * log_event_dropped).
 */
public final class EventStore {
    public final SQLiteOpenHelper helper;
    public final StoreConfig config;

    public EventStore(SQLiteOpenHelper helper, StoreConfig config) {
        this.helper = helper;
        this.config = config;
    }

    public SQLiteDatabase getDatabase() {
        // getWritableDatabase may open or create the database on its first call, which involves
        // disk work.
        return helper.getWritableDatabase();
    }

    /** "(a,b,c)" of the values, for an IN clause. */
    public static String toInClause(Iterable values) {
        // Items are written with toString and no quoting, which suits numbers such as ids: [3, 7]
        // gives "(3,7)" and an empty iterable gives "()".
        StringBuilder sb = new StringBuilder("(");
        Iterator iterator = values.iterator();
        while (iterator.hasNext()) {
            sb.append(iterator.next());
            if (iterator.hasNext()) {
                sb.append(',');
            }
        }
        return sb.append(')').toString();
    }

    /** At most limit events of the context, oldest first, without their metadata. */
    public ArrayList loadEvents(SQLiteDatabase db, TransportContext context, int limit) {
        ArrayList events = new ArrayList();
        // Extras are matched as Base64 text, so a stored value matches only if it was encoded the
        // same way, with Base64.DEFAULT and its trailing newline.
        String extras = context.payload == null ? null : Base64.encodeToString(context.payload, Base64.DEFAULT);
        // A null payload needs the "is null" form, because "extras = ?" never matches a NULL
        // column in SQL.
        Cursor contexts = db.query("transport_contexts", new String[]{"_id"},
                extras == null ? "backend_name = ? and priority = ? and extras is null" : "backend_name = ? and priority = ? and extras = ?",
                extras == null ? new String[]{context.backendName, String.valueOf(context.priority.ordinal())}
                        : new String[]{context.backendName, String.valueOf(context.priority.ordinal()), extras},
                null, null, null);
        // Both cursors are closed in finally blocks, so they are released even when reading throws
        // or the method returns early.
        try {
            // No matching context row means there are no events, so the empty list is returned.
            if (!contexts.moveToNext()) {
                return events;
            }
            // Only the first matching context row is used, even if more than one matches.
            long contextId = contexts.getLong(0);
            // Rows are ordered by _id ascending and capped at limit; a limit of 0 returns no rows,
            // and SQLite treats a negative limit as no limit.
            Cursor rows = db.query("events", new String[]{"_id", "transport_name", "payload"}, "context_id = ?",
                    new String[]{String.valueOf(contextId)}, null, null, "_id", String.valueOf(limit));
            try {
                while (rows.moveToNext()) {
                    // Each event gets its own empty, mutable map, so metadata can be added later
                    // without being shared between events.
                    events.add(new PersistedEvent(rows.getLong(0), context,
                            new EventData(rows.getString(1), rows.getBlob(2), new HashMap<>())));
                }
            } finally {
                rows.close();
            }
        } finally {
            contexts.close();
        }
        return events;
    }

    /** Adds count to the dropped-event count of logSource for reason. */
    public void recordDropped(long count, DropReason reason, String logSource) {
        SQLiteDatabase db = getDatabase();
        // On Android beginTransaction is exclusive, so the existence check and the write that
        // follows happen with no other writer in between.
        db.beginTransaction();
        try {
            String[] args = {logSource, String.valueOf(reason.number)};
            Cursor cursor = db.rawQuery("SELECT 1 FROM log_event_dropped WHERE log_source = ? AND reason = ?", args);
            boolean exists;
            try {
                // Only whether any row exists matters; its content is never read.
                exists = cursor.getCount() > 0;
            } finally {
                cursor.close();
            }
            if (exists) {
                // Example: a stored count of 4 plus a count of 3 becomes 7.
                db.execSQL("UPDATE log_event_dropped SET events_dropped_count = events_dropped_count + ? WHERE log_source = ? AND reason = ?",
                        new Object[]{count, logSource, reason.number});
            } else {
                ContentValues values = new ContentValues();
                values.put("log_source", logSource);
                values.put("reason", reason.number);
                values.put("events_dropped_count", count);
                db.insert("log_event_dropped", null, values);
            }
            // Without this mark, endTransaction rolls back, so an exception before this point
            // leaves the table unchanged.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
