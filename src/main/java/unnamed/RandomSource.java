/*
 * Gives each thread its own generator, created on that thread's first get.
 */
package unnamed;

import java.security.SecureRandom;

/** One SecureRandom per thread. */
public final class RandomSource {
    public static final ThreadLocal<SecureRandom> LOCAL = new ThreadLocal<SecureRandom>() {
        @Override
        protected SecureRandom initialValue() {
            SecureRandom random = new SecureRandom();
            // Drawing one value makes the generator seed itself when created, not at its first
            // real use.
            random.nextLong();
            return random;
        }
    };

    private RandomSource() {
    }
}
