/*
 * Job that counts as terminal only if some job up its parent chain is terminal, decided once when
 * it is built.
 */
package unnamed;

public class TerminalChainNode extends Job {

    public final boolean reachesTerminal;

    public TerminalChainNode(final NodeBuilder nodeBuilder) {
        super(true);

        attach(nodeBuilder);

        // Walk up the parent chain until a terminal job is found or the chain ends.
        NodeElement element = getElement();
        // The walk checks each job and then climbs through that job's element; for example, a
        // non-terminal parent A whose element's parent B is terminal yields true, while an element
        // that is not a ParentNodeImpl ends the walk with false.
        ParentNodeImpl parent = element instanceof ParentNodeImpl ? (ParentNodeImpl) element : null;
        boolean reachesTerminal = false;
        if (parent != null) {
            Job node = parent.parentJob();
            do {
                if (node.isTerminal()) {
                    reachesTerminal = true;
                    break;
                }
                NodeElement nodeElement = node.getElement();
                ParentNodeImpl parentNode = nodeElement instanceof ParentNodeImpl ? (ParentNodeImpl) nodeElement : null;
                if (parentNode == null) {
                    break;
                }
                node = parentNode.parentJob();
            } while (true);
        }
        this.reachesTerminal = reachesTerminal;
    }

    @Override
    public final boolean isFixed() {
        return true;
    }

    @Override
    public final boolean isTerminal() {
        return reachesTerminal;
    }
}
