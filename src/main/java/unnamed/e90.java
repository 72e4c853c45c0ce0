package unnamed;

import java.util.HashMap;

/**
 * Registers work with its constraint watchers: c gives the processor, d the executors, e guards
 * h (specs) and i (jobs) keyed by generation id, j is the constraints tracker.
 */
public class e90 {
    public final Environment c;
    public final Executors d;
    public final Object e = new Object();
    public final HashMap h = new HashMap();
    public final HashMap i = new HashMap();
    public final Object j;

    public e90(Environment c, Executors d, Object j) {
        this.c = c;
        this.d = d;
        this.j = j;
    }

    /** What the work runs in; f is its processor. */
    public static class Environment {
        public ez f;
    }

    /** The executors of the work; e is the dispatcher constraint jobs run on. */
    public static class Executors {
        public Object e;
    }
}
