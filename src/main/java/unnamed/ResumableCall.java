/*
 * Continuation that, when resumed, stores the resumed value and runs its SuspendBlock again
 * through SuspendBlock.execute, passing itself as the continuation.
 */
package unnamed;

public final class ResumableCall extends ContinuationBase {
   public SuspendBlock savedBlock;
   public StateHolder savedState;
   public String savedText;
   public String[] savedArgs;
   public int savedIndex;
   public int savedLength;
   public int savedValue;
   public Object result;
   public int flags;
   public final SuspendBlock block;

   public ResumableCall(SuspendBlock block, ContinuationBase completion) {
      super(completion);
      this.block = block;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      // Sets the sign bit of flags before re-entry and keeps any bits already set.
      this.flags |= Integer.MIN_VALUE;
      return SuspendBlock.execute(this.block, null, 0, this);
   }
}
