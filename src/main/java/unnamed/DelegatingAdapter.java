/*
 * Adds nothing; hands the GeneratedMessage straight to the GeneratedBuilder constructor.
 */
package unnamed;

public final class DelegatingAdapter extends GeneratedBuilder {
    public DelegatingAdapter(GeneratedMessage generatedMessage) {
        super(generatedMessage);
    }
}
