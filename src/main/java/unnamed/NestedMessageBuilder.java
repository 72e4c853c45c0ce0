/*
 * A builder whose setters each call ensureMutable first and then write into the wrapped
 * ConfigMessage. The group and fields setters store the message built from the nested builder
 * passed in, not the builder itself.
 */
package unnamed;

public final class NestedMessageBuilder extends GeneratedBuilder {
    public final void setGroup(GroupBuilder groupBuilder) {
        ensureMutable();
        ConfigMessage.setGroup((ConfigMessage) this.message, (NestedMessage) groupBuilder.build());
    }

    public final void setFields(NestedFieldBuilder nestedFieldBuilder) {
        ensureMutable();
        ConfigMessage.setFields((ConfigMessage) this.message, (NestedEntry) nestedFieldBuilder.build());
    }

    public final void setCount(int i) {
        ensureMutable();
        ConfigMessage.setCount((ConfigMessage) this.message, i);
    }

    public NestedMessageBuilder(GeneratedProto generatedMessage) {
        super(generatedMessage);
    }
}
