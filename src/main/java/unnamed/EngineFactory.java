/*
 * Implementations return the engine as Object, so callers cast it to the engine type they expect;
 * an unknown algorithm surfaces as NoSuchAlgorithmException.
 */
package unnamed;

import java.security.NoSuchAlgorithmException;
import java.security.Provider;

/** Makes a JCE engine (here a Mac) for an algorithm, from a given provider or the default one. */
public interface EngineFactory {
    Object getInstance(String algorithm, Provider provider) throws NoSuchAlgorithmException;
}
