/*
 * Coroutine job that forwards conversion, transformation, state, iteration and select-join to a
 * JobDelegate and ties the delegate's lifetime to its own. Normal completion closes the delegate,
 * and cancellation closes or cancels it before cancelling the coroutine.
 */
package unnamed;

import java.util.concurrent.CancellationException;

public final class DelegatingJob extends AbstractCoroutine implements JobSupport, Converter {
   public final JobDelegate delegate;

   public DelegatingJob(CoroutineContext context, JobDelegate delegate) {
      super(context, true);
      this.delegate = delegate;
   }

   @Override
   public final Object convert(Scope scope, Object value) {
      return this.delegate.convert(scope, value);
   }

   @Override
   public final void onCancelled(Throwable cause, boolean handled) {
      // A cause the delegate does not take, and that no one else handled, goes to the context's
      // coroutine exception handler so it is reported.
      if (!this.delegate.closeOrCancel(cause, false) && !handled) {
         ConcurrencyUtils.handleCoroutineException(this.context, cause);
      }
   }

   @Override
   public final Object transform(Object value) {
      return this.delegate.transform(value);
   }

   @Override
   public final void onCompleted(Object value) {
      // Completion closes the delegate with no cause.
      this.delegate.close(null);
   }

   @Override
   public final void cancel(CancellationException cause) {
      // Once cancelled, further cancel calls do nothing.
      if (this.isCancelled()) {
         return;
      }

      // A null cause is replaced by a JobCancellationException carrying this job's cancellation
      // message.
      this.cancelInternal(cause == null ? new JobCancellationException(this.cancellationExceptionMessage(), null, this) : cause);
   }

   @Override
   public final DelegateIterator iterator() {
      JobDelegate delegate = this.delegate;
      delegate.getClass();
      return new DelegateIterator(delegate);
   }

   @Override
   public final Object getState() {
      return this.delegate.getState();
   }

   @Override
   public final Object selectJoin(SelectInstance select) {
      JobDelegate delegate = this.delegate;
      delegate.getClass();
      return JobDelegate.selectJoin(delegate, select);
   }

   @Override
   public final void cancelInternal(CancellationException cause) {
      // The delegate is cancelled first, with the true flag, and only then the coroutine itself.
      this.delegate.closeOrCancel(cause, true);
      this.cancelCoroutine(cause);
   }
}
