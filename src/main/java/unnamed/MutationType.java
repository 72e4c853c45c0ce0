/*
 * Names three kinds of mutation: none, an addition and a removal.
 */
package unnamed;

public enum MutationType
{
    NO_OP,
    ADD,
    REMOVE;

    private MutationType()
    {
    }
}
