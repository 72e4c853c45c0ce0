/*
 * A builder over a generated message that adds nothing to GeneratedBuilder.
 */
package unnamed;

public final class EmptyNestedBuilder extends GeneratedBuilder {
    public EmptyNestedBuilder(GeneratedProto generatedMessage) {
        super(generatedMessage);
    }
}
