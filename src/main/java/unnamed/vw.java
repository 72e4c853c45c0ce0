package unnamed;

/** A task's outcome; b() is the exception it failed with, or null. */
public interface vw {
    Exception b();
}
