/*
 * Adds nothing beyond passing its text on to PromptItem.
 */
package unnamed;

/** A log-report message without an e-mail address. */
public final class TextPromptItem extends PromptItem {
    public TextPromptItem(String text) {
        super(text);
    }
}
