/*
 * Whatever Throwable it receives, this function reports VoidResult.INSTANCE to its ResultSink and
 * returns that same value.
 */
package unnamed;

public final class CompletionCallback implements UnaryFunction {
   public final ResultSink owner;

   public CompletionCallback(ResultSink owner) {
      this.owner = owner;
   }

   @Override
   public final Object invoke(Object v) {
      Throwable th = (Throwable) v;
      owner.accept(VoidResult.INSTANCE);
      return VoidResult.INSTANCE;
   }
}
