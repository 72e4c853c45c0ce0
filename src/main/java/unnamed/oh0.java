package unnamed;

/** A unit of work as scheduled: its id (a), its constraints (j) and its generation. */
public class oh0 {
    public final String a;
    public Object j = ib.j;
    public int generation;

    public oh0(String a) {
        this.a = a;
    }
}
