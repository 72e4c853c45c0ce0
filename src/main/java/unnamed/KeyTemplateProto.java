/*
 * Immutable: the constructor sets all three final fields once. KeyRegistry.newKeyData reads
 * typeUrl and value.
 */
package unnamed;

/** Describes a key to make: its type URL, its serialized key format and its output prefix. */
public final class KeyTemplateProto {
    public final String typeUrl;
    public final ByteSequence value;
    public final PrefixType outputPrefix;

    public KeyTemplateProto(String typeUrl, ByteSequence value, PrefixType outputPrefix) {
        this.typeUrl = typeUrl;
        this.value = value;
        this.outputPrefix = outputPrefix;
    }

    public PrefixType getOutputPrefix() {
        return outputPrefix;
    }
}
