/*
 * A base type holding the entered text; subclasses decide whether an address goes with it.
 */
package unnamed;

/** One item of the log-report prompt: the text the user entered, with an e-mail address or not. */
public abstract class PromptItem {
    public final String text;

    protected PromptItem(String text) {
        this.text = text;
    }
}
