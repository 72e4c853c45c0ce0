package unnamed;

import java.util.concurrent.CancellationException;

public final class JobCancellationException2 extends CancellationException {
   public final transient NodeBuilder parentJob;

   public JobCancellationException2(String message, ParentNode parentJob) {
      super(message);
      this.parentJob = parentJob;
   }
}
