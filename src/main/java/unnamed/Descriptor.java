/*
 * Immutable holder for a config, an item list, a listener and a name, with a DEFAULT_FLAGS
 * constant of zero.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Descriptor {
   public static final int DEFAULT_FLAGS;
   public final Config config;
   public final List items;
   public final Listener listener;
   public final String name;

   static {
      DEFAULT_FLAGS = 0;
      Collections.unmodifiableList(new ArrayList<>());
   }

   public Descriptor(Config config, List items, Listener listener, String name) {
      this.config = config;
      this.items = items;
      this.listener = listener;
      this.name = name;
   }
}
