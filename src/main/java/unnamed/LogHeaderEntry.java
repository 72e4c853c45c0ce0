/*
 * Has null text, so findEmailRequest skips it and no e-mail follows.
 */
package unnamed;

/**
 * The log-report item with neither e-mail address nor message: HeadlessLogGenerator adds it to every
 * request, the genlogs shortcut (HeadlessShortcutTarget) sends it alone.
 */
public final class LogHeaderEntry extends PromptItem {
    public LogHeaderEntry() {
        super(null);
    }
}
