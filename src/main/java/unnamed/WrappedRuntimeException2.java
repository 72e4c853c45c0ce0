package unnamed;

public class WrappedRuntimeException2 extends RuntimeException {
   public WrappedRuntimeException2(Throwable cause) {
      super(cause);
   }
}
