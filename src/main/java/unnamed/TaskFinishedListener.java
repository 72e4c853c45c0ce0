/*
 * A single callback that receives the finished task as a ServerInfo.
 */
package unnamed;

/** Told when a task (ServerInfo in its task role) completes, successfully or not. */
public interface TaskFinishedListener {
    void onTaskFinished(ServerInfo task);
}
