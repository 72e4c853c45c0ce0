package unnamed;

/** A move whose other end has not been reached yet: its position in its own list, its current position and whether it is the removal. */
public class pe {
    public final int a;
    public int b;
    public final boolean c;

    public pe(int a, int b, boolean c) {
        this.a = a;
        this.b = b;
        this.c = c;
    }
}
