/*
 * A single-method sink: the producer calls send with each new ConstraintsState.
 */
package unnamed;

import androidx.work.impl.constraints.ConstraintsState;

/**
 * Where NetworkCallbackDispatcher type 0 (WorkManager's network-request constraint) sends whether
 * the network constraint is met. In WorkManager this is the flow's producer channel.
 */
public interface ConstraintStateChannel {
    void send(ConstraintsState state);
}
