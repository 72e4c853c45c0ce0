/*
 * LogExportTask puts email in the To field of the mail it offers.
 */
package unnamed;

/** A log-report message with the e-mail address to answer. */
public final class LinkPromptItem extends PromptItem {
    public final String email;

    public LinkPromptItem(String email, String text) {
        super(text);
        this.email = email;
    }
}
