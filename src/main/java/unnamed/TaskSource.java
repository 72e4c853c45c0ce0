package unnamed;

/** The source side of a task handed to DispatchRunnable kind 19. */
public interface TaskSource {
}
