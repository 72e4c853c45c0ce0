package unnamed;

import java.util.concurrent.CancellationException;

public final class JobCancellationException2 extends CancellationException {
   public final transient kotlinx.coroutines.Job parentJob;

   public JobCancellationException2(String message, kotlinx.coroutines.Job parentJob) {
      super(message);
      this.parentJob = parentJob;
   }
}
