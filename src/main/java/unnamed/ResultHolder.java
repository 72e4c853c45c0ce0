/*
 * accept replaces output on every call, so only the last value handed in is kept; the no-argument
 * constructor leaves output null until then.
 */
package unnamed;

/**
 * Holds one value: the result a task hands back (accept), or the output a message is written to.
 */
public final class ResultHolder implements ValueConsumer {
    public Object output;

    public ResultHolder() {
    }

    public ResultHolder(Object output) {
        this.output = output;
    }

    @Override
    public final void accept(Object value) {
        this.output = value;
    }
}
