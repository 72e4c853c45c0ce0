/*
 * A CancellationException that also carries the coroutine Job it relates to; the field is
 * transient, so Java serialization drops it.
 */
package unnamed;

import java.util.concurrent.CancellationException;

public final class TimeoutCancellationException extends CancellationException {
   public final transient kotlinx.coroutines.Job coroutine;

   public TimeoutCancellationException(String message, kotlinx.coroutines.Job coroutine) {
      super(message);
      this.coroutine = coroutine;
   }
}
