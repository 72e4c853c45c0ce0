/*
 * Chooses one shared Helper at class load from VersionInfo.SDK_INT.
 */
package unnamed;

public abstract class SerializableBase {
   public static final Helper instance;

   static {
      Integer sdkInt = VersionInfo.SDK_INT;
      // Below 34 gives HelperLegacy; 34 or higher, or a null SDK_INT, gives HelperApi33.
      instance = sdkInt != null && sdkInt.intValue() < 34 ? new HelperLegacy() : new HelperApi33();
   }

   public SerializableBase() {
   }

   public SerializableBase(int unused) {
   }
}
