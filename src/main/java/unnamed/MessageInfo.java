/*
 * Pairs a message with an info string and an object array, and decodes an integer flags value from
 * the leading chars of info.
 */
package unnamed;

public final class MessageInfo
{
    public final BinaryMessage message;
    public final String info;
    public final Object[] objects;
    public final int flags;

    public MessageInfo(BinaryMessage message, String info, Object[] objects)
    {
        this.message = message;
        this.info = info;
        this.objects = objects;
        // An empty info string makes charAt throw StringIndexOutOfBoundsException.
        char firstChar = info.charAt(0);
        if (firstChar < '\ud800')
        {
            flags = firstChar;
            return;
        }

        // chars from \ud800 on carry 13 bits each; the first char below \ud800 ends the value
        int result = firstChar & 8191;
        int shift = 13;
        int pos = 1;

        char nextChar;
        while((nextChar = info.charAt(pos++)) >= '\ud800')
        {
            result |= (nextChar & 8191) << shift;
            shift += 13;
        }
        flags = result | (nextChar << shift);
    }
}
