/*
 * An enum whose ordinals follow declaration order, with UNKNOWN_PREFIX first.
 */
package unnamed;

/** What a key's ciphertexts and signatures start with. */
public enum PrefixType {
    UNKNOWN_PREFIX,
    TINK,
    LEGACY,
    RAW,
    CRUNCHY
}
