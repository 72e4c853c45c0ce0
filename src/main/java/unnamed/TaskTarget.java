package unnamed;

/** The target side of a task handed to DispatchRunnable kind 19. */
public interface TaskTarget {
}
