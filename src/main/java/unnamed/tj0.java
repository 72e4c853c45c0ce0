package unnamed;

/** The response to a sign-in: its result (d) and the resolved account (e). */
public class tj0 {
    public ConnectionStatus d;
    public ak0 e;
}
