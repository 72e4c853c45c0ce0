/*
 * A single getter that exposes an androidx Lifecycle, which callers can observe.
 */
package unnamed;

public interface LifecycleProvider {
  public abstract androidx.lifecycle.Lifecycle getLifecycle();
}
