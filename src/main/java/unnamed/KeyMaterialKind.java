/*
 * UNKNOWN_KEYMATERIAL is the default that a new KeyDataProto starts with.
 */
package unnamed;

/** The kind of material a key holds. */
public enum KeyMaterialKind {
    UNKNOWN_KEYMATERIAL,
    SYMMETRIC,
    ASYMMETRIC_PRIVATE,
    ASYMMETRIC_PUBLIC,
    REMOTE
}
