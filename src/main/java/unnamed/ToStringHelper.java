/*
 * Renders a name and the values of a linked chain of ValueLink nodes. head is an empty sentinel
 * whose link starts the chain, and tail begins equal to head.
 */
package unnamed;

/** Builds "Name{value, value}" from a chain of ValueLink holders; tail is the last holder. */
public class ToStringHelper {
    public final String name;
    public final ValueLink head;
    public Object tail;

    public ToStringHelper(String name, int unused) {
        this.name = name;
        this.head = new ValueLink();
        this.tail = this.head;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(32).append(name).append('{');
        String separator = "";
        // Starts past the sentinel, so its value is never printed; e.g. name "Foo" with values 1
        // and 2 gives Foo{1, 2}, and an empty chain gives Foo{}.
        for (ValueLink holder = (ValueLink) head.link; holder != null; holder = (ValueLink) holder.link) {
            sb.append(separator).append(holder.value);
            separator = ", ";
        }
        return sb.append('}').toString();
    }
}
