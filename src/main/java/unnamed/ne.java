package unnamed;

/** A run of c matching items starting at old position a and new position b. */
public class ne {
    public final int a;
    public final int b;
    public final int c;

    public ne(int a, int b, int c) {
        this.a = a;
        this.b = b;
        this.c = c;
    }
}
