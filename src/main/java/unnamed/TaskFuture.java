/*
 * Marker interface extending the raw Future type and declaring no members.
 */
package unnamed;

import java.util.concurrent.Future;

public interface TaskFuture extends Future {

}
