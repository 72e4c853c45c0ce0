/*
 * Starting it ends that thread with an uncaught RuntimeException, which on Android's default
 * handler crashes the app.
 */
package unnamed;

/** The page's test crash of the UI host: a thread that throws. */
public final class CrashThread extends Thread {
    @Override
    public final void run() {
        throw new RuntimeException("UI host crash requested by the page");
    }
}
