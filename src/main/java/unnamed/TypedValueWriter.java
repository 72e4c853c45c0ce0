/*
 * Writes a value to a Sink in one of two forms chosen by kind. Kind 0 casts the value to String
 * and writes a string; any other kind casts it to Boolean and writes a boolean. A value of the
 * wrong type fails with ClassCastException.
 */
package unnamed;

import java.io.IOException;

public final class TypedValueWriter implements Writer2
{
    public final int kind;

    public TypedValueWriter(int kind)
    {
        this.kind = kind;
    }

    @Override
    public final void write(Object value, Object writer) throws IOException
    {
        switch(kind)
        {
            case 0:
            {
                String text = (String)value;
                ((Sink)writer).writeString(text);
                return;
            }
            default:
            {
                Boolean flag = (Boolean)value;
                ((Sink)writer).writeBoolean(flag);
                return;
            }
        }
    }
}
