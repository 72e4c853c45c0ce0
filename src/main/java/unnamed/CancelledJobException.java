/*
 * A cancellation exception that carries the job it refers to, skips capturing a stack trace, and
 * treats two instances as equal only when message, job and cause all match.
 */
package unnamed;

import java.util.concurrent.CancellationException;

public final class CancelledJobException extends CancellationException {
  /**
   * Marked transient, so serializing the exception leaves the job out.
   */
  public final transient kotlinx.coroutines.Job job;

  public CancelledJobException(String message, Throwable cause, kotlinx.coroutines.Job job) {
    super(message);
    this.job = job;
    // A null cause is left unset.
    if (cause != null) {
      initCause(cause);
    }
  }

  @Override
  public final Throwable fillInStackTrace() {
    // Clears the trace instead of capturing one, which keeps creating these exceptions cheap.
    setStackTrace(new StackTraceElement[0]);
    return this;
  }

  @Override
  public final boolean equals(Object other) {
    if (other == this) {
      return true;
    }
    if (other instanceof CancelledJobException) {
      CancelledJobException jobCancellationException = (CancelledJobException) other;
      if (ObjectsUtil.equal(jobCancellationException.getMessage(), getMessage())
          && ObjectsUtil.equal(jobCancellationException.job, this.job)
          && ObjectsUtil.equal(jobCancellationException.getCause(), getCause())) {
        return true;
      }
    }
    return false;
  }

  @Override
  public final int hashCode() {
    String message = getMessage();
    message.getClass();
    // Needs a non-null message and job: the getClass call above throws NullPointerException on a
    // null message, and job.hashCode does the same on a null job. Example: a job hash of 1 and a
    // message hash of 2 give (1 + 62) * 31 = 1953, and the cause hash is added to that.
    int hashCode = (this.job.hashCode() + (message.hashCode() * 31)) * 31;
    Throwable cause = getCause();
    return hashCode + (cause != null ? cause.hashCode() : 0);
  }

  @Override
  public final String toString() {
    return super.toString() + "; job=" + this.job;
  }
}
