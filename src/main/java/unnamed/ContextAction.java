/*
 * Runs one of two actions on a receiver, chosen by kind; the non-zero kind scans the states from
 * ConnectionStates.statesOf(9) and reports the first one in the target group through
 * onCodeChanged.
 */
package unnamed;

/** Looks up the first connection state in the target group and hands it to the receiver */
public final class ContextAction implements Acceptor {
    public final int kind;
    public final int target;
    /**
     * Arguments come group first and kind second, the reverse of the field order.
     */
    public ContextAction(int targetGroup, int kind) {
        this.kind = kind;
        this.target = targetGroup;
    }

    @Override public final void accept(Object arg) {
        switch (kind) {
            case 0: {
                NotificationController receiver = (NotificationController) arg;

                for(int state : ConnectionStates.statesOf(9)) {
                    if(target == ConnectionStates.groupOf(state)) {
                        break;
                    }
                }
                return;
            }
            default: {
                StateListener receiver = (StateListener) arg;
                int number = 9; // used when no state matches

                // The scan stops at the first match, so the order of statesOf decides: if two
                // states share the target group, the earlier one is reported.
                for(int state : ConnectionStates.statesOf(9)) {
                    if(target == ConnectionStates.groupOf(state)) {
                        number = state;
                        break;
                    }
                }

                receiver.onCodeChanged(number);

                return;
            }
        }
    }
}
