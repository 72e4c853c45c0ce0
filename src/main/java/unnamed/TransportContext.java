/*
 * Value object for a backend name, an optional byte payload and a priority, with equality and
 * hashing based on content and a readable string form. builder() starts an AccountingData preset
 * to Priority.DEFAULT.
 */
package unnamed;

import android.util.Base64;

import java.util.Arrays;

public final class TransportContext {
   public final String backendName;
   public final byte[] payload;
   public final Priority priority;

   public TransportContext(String backendName, byte[] payload, Priority priority) {
      this.backendName = backendName;
      this.payload = payload;
      this.priority = priority;
   }

   public static AccountingData builder() {
      AccountingData builder = new AccountingData(2);
      // A builder's priority is DEFAULT unless it is set later.
      builder.priority = Priority.DEFAULT;
      return builder;
   }

   @Override
   public final boolean equals(Object other) {
      if (other == this) {
         return true;
      }

      if (other instanceof TransportContext) {
         TransportContext that = (TransportContext) other;
         // Arrays.equals compares payload contents, so separate arrays with equal bytes match, and
         // two null payloads match; a null backendName or priority would throw here.
         if (this.backendName.equals(that.backendName) && Arrays.equals(this.payload, that.payload) && this.priority.equals(that.priority)) {
            return true;
         }
      }

      return false;
   }

   @Override
   public final int hashCode() {
      // Each field hash is XORed in and multiplied by 1000003, consistent with equals, and
      // Arrays.hashCode gives 0 for a null payload.
      int hash = ((this.backendName.hashCode() ^ 1000003) * 1000003 ^ Arrays.hashCode(this.payload)) * 1000003;
      return this.priority.hashCode() ^ hash;
   }

   @Override
   public final String toString() {
      byte[] payload = this.payload;
      String encoded;
      // A null payload prints as empty; NO_WRAP keeps the Base64 on one line, so payload {1, 2}
      // with backend b prints TransportContext(b, <priority>, AQI=).
      if (payload == null) {
         encoded = "";
      } else {
         encoded = Base64.encodeToString(payload, Base64.NO_WRAP);
      }

      StringBuilder builder = new StringBuilder("TransportContext(")
         .append(this.backendName)
         .append(", ")
         .append(this.priority)
         .append(", ");
      builder.append(encoded);
      builder.append(")");
      return builder.toString();
   }
}
