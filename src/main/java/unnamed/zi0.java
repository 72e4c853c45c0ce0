package unnamed;

/** The API manager's state for one API: told when a connection fails. */
public interface zi0 {
    void o(ConnectionStatus result, Exception exception);
}
