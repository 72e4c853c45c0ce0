/*
 * Holds one fixed int, returned by getNumber. toString touches Defaults.INSTANCE and then renders
 * the object through StringRenderer.
 */
package unnamed;

import java.io.Serializable;

public abstract class IntValueBase implements IntValued, Serializable
{
    @Override
    public final int getNumber()
    {
        return this.value;
    }

    public final int value;

    public IntValueBase(int value)
    {
        this.value = value;
    }

    @Override
    public final String toString()
    {
        Defaults.INSTANCE.getClass();
        return StringRenderer.render(this);
    }
}
