/*
 * Gives a text description of a completer-backed future, taken from the completer's tag through a
 * weak reference.
 */
package unnamed;

public final class CompleterFutureDescriber extends DescribableFuture {
    public final CompleterBackedFuture completerRef;

    public CompleterFutureDescriber(CompleterBackedFuture completerReference) {
        this.completerRef = completerReference;
    }


    @Override
    public final String describe() {
        // Read once so the null check and the tag read use the same object.
        FutureCompleter completer = (FutureCompleter) this.completerRef.weakCompleter.get();
        if (completer == null)
            return "Completer object has been garbage collected, future will fail soon";
        StringBuilder sb = new StringBuilder();
        sb.append("tag=[");
        sb.append(completer.tag);
        sb.append(']');
        return sb.toString();
    }
}
