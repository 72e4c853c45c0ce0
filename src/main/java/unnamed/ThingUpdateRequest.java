/*
 * Carries a batch of Firebase app-indexing Thing objects together with key and value string
 * arrays, extras and session strings. writeToParcel writes them to a Parcel as one framed message
 * of numbered fields. The constructor narrows statusCode to an accepted set before storing it.
 * CREATOR supplies the Parcelable.Creator through a CreatorFactory built with 23.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.firebase.appindexing.internal.Thing;

public final class ThingUpdateRequest extends ParcelableBase
{
    public final int statusCode;
    public final Thing[] things;
    public final String[] keys;
    public final String[] values;
    public final ThingMetadata extras;
    public final String sessionId;
    public final String sessionToken;

    public ThingUpdateRequest(int statusCode, Thing[] things, String[] keys, String[] values, ThingMetadata extras, String sessionId, String sessionToken)
    {
        // Only 0 to 4, 6 and 7 are kept; any other value, such as 5 or -1, is stored as 0.
        if(statusCode != 0 && statusCode != 1 && statusCode != 2 && statusCode != 3 && statusCode != 4 && statusCode != 6 && statusCode != 7)
        {
            statusCode = 0;
        }
        this.statusCode = statusCode;
        this.things = things;
        this.keys = keys;
        this.values = values;
        this.extras = extras;
        this.sessionId = sessionId;
        this.sessionToken = sessionToken;
    }

    public static final Parcelable.Creator<ThingUpdateRequest> CREATOR;

    @Override
    public final void writeToParcel(Parcel dest, int flags)
    {
        // The offset returned here is passed to finishHeader at the end to close the whole
        // message, so every field must be written between the two calls.
        int off = MessageBuilder.beginHeader(dest, 20293);
        // Field 1 gets its header written by hand, followed by the raw int.
        MessageBuilder.writeFieldHeader(dest, 1, 4);
        dest.writeInt(this.statusCode);
        MessageBuilder.writeTypedArray(dest, 2, this.things, flags);
        // A null array is left out entirely, so field 3 or 5 is absent rather than empty; field
        // number 4 is never used.
        if(this.keys != null)
        {
            int keysHeader = MessageBuilder.beginHeader(dest, 3);
            dest.writeStringArray(this.keys);
            MessageBuilder.finishHeader(dest, keysHeader);
        }
        if(this.values != null)
        {
            int valuesHeader = MessageBuilder.beginHeader(dest, 5);
            dest.writeStringArray(this.values);
            MessageBuilder.finishHeader(dest, valuesHeader);
        }
        // The extras and both session strings go through helpers that take the field number and
        // the value.
        MessageBuilder.writeParcelable(dest, 6, this.extras, flags);
        MessageBuilder.writeString(dest, 7, this.sessionId);
        MessageBuilder.writeString(dest, 8, this.sessionToken);
        MessageBuilder.finishHeader(dest, off);
    }

    static
    {
        CREATOR = new CreatorFactory(23);
    }
}
