/*
 * Serializable marker type with a single shared INSTANCE and no fields.
 */
package unnamed;

import java.io.Serializable;

public final class EmptyMarker implements Serializable {
   public static final EmptyMarker INSTANCE = new EmptyMarker();
}
