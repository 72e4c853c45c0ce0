package unnamed;

/** Builds "Name{value, value}" from a chain of pl0 holders; f is the last holder. */
public class a3 {
    public final String name;
    public final pl0 head;
    public Object f;

    public a3(String name, int unused) {
        this.name = name;
        this.head = new pl0();
        this.f = this.head;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(32).append(name).append('{');
        String separator = "";
        for (pl0 holder = (pl0) head.d; holder != null; holder = (pl0) holder.d) {
            sb.append(separator).append(holder.c);
            separator = ", ";
        }
        return sb.append('}').toString();
    }
}
