/*
 * Builds the Bundle a SavedStateRegistry saves by merging any earlier restored bundle with the
 * current state of every SavedStateHandle in a lazily created store, keyed by each handle's map
 * key.
 */
package unnamed;

import android.os.Bundle;

import java.util.Iterator;
import java.util.Map;

public final class SavedStateProviderImpl implements SavedStateProvider {
   public boolean restored;
   public Bundle restoredBundle;
   public final SavedStateRegistry registry;
   public final Lazy store;

   public SavedStateProviderImpl(SavedStateRegistry registry, Owner owner) {
      // Throws NullPointerException at once on a null registry.
      registry.getClass();
      this.registry = registry;
      // The store is built from the owner only when getValue is first called.
      LazyFactory factory = new LazyFactory(3, owner);
      this.store = new Lazy(factory);
   }

   @Override
   public final Bundle saveState() {
      Bundle bundle = new Bundle();
      Bundle restoredBundle = this.restoredBundle;
      // Restored entries are copied first, so a handle's fresh state under the same key replaces
      // the old value.
      if (restoredBundle != null) {
         bundle.putAll(restoredBundle);
      }

      Iterator iterator = ((SavedStateStore) this.store.getValue()).map.entrySet().iterator();
      while (iterator.hasNext()) {
         Map.Entry entry = (Map.Entry) iterator.next();
         String key = (String) entry.getKey();
         Bundle savedState = ((SavedStateHandle) entry.getValue()).savedStateProvider().saveState();
         // Handles returning the shared Bundle.EMPTY instance, compared by identity, add no entry.
         if (savedState != Bundle.EMPTY) {
            bundle.putBundle(key, savedState);
         }
      }
      // Clears the restored flag after every save.
      this.restored = false;
      return bundle;
   }
}
