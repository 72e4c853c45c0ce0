/*
 * Pairs a name with a list of items; both fields are set once in the constructor and stored as
 * passed.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class NamedList {
   public static final int DEFAULT_INDEX = 0;
   public final List items;
   public final String name;

   static {
      Collections.unmodifiableList(new ArrayList());
   }

   public NamedList(String name, List items) {
      this.name = name;
      this.items = items;
   }


}
