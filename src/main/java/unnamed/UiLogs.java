/*
 * A static holder with no instances; cachedPort stays null until first computed and is shared
 * under lock.
 */
package unnamed;

/**
 * The logger of the daemon start and the port the daemon's websocket listens on, computed once
 * per process under lock (see ObjectsUtil.getPort).
 */
public final class UiLogs {
    public static final ClassLogger logger = new ClassLogger(UiLogs.class);
    public static final Object lock = new Object();
    public static Integer cachedPort;

    private UiLogs() {
    }
}
