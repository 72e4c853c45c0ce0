/*
 * Declares an abstract type that joins the Closeable2 and Releasable contracts and adds no
 * members.
 */
package unnamed;

public abstract class BaseRequest implements Closeable2, Releasable
{
}
