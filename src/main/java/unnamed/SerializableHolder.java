/*
 * Final HolderBase subtype that adds only the Serializable marker interface.
 */
package unnamed;

import java.io.Serializable;

public final class SerializableHolder extends HolderBase implements Serializable {}
