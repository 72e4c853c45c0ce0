/*
 * Holds an event id, title, source and label as final fields, and acts as an Acceptor whose accept
 * only checks its argument and these two fields.
 */
package unnamed;

public final class ActivationEvent implements Acceptor {
   public final int eventId;
   public final String title;
   public final String source;
   public final String label;

   public ActivationEvent(int eventId, String title, String source, String label) {
      this.eventId = eventId;
      this.title = title;
      this.source = source;
      this.label = label;
   }

   @Override
   public final void accept(Object value) {
      // The cast throws ClassCastException for a non-null value that is not a StateListener; the
      // getClass calls below throw NullPointerException when source or label is null, so a missing
      // field fails here.
      StateListener event = (StateListener) value;
      String source = this.source;
      source.getClass();
      String label = this.label;
      label.getClass();
      source.getClass();
      label.getClass();
   }
}
