/*
 * A schema for a generated message type that creates new instances from a prototype and works on
 * the message's unknown-field store. It compares, hashes, merges and sizes that store.
 * getSerializedSize walks the stored tags and caches its total in the store, so later calls return
 * the cached value at once.
 */
package unnamed;

public final class GeneratedMessageSchema implements LiteSchema {
    /**
     * The prototype that newInstance makes messages from.
     */
    public final ProtoMessage message;

    public GeneratedMessageSchema(SchemaSource schemaSource, ProtoMessage messageLite) {
        this.message = messageLite;
    }

    @Override
    public final void clearMutable(Object obj) {
        UnknownFieldStore unknownFieldSet = ((GeneratedProto) obj).unknownFields;
        if (unknownFieldSet.mutable) {
            unknownFieldSet.mutable = false;
        }
        obj.getClass();
        throw new ClassCastException();
    }

    @Override
    public final boolean unknownFieldsEqual(GeneratedProto message, GeneratedProto other) {
        // Only the unknown fields are compared here.
        if (!message.unknownFields.equals(other.unknownFields)) {
            return false;
        }
        return true;
    }

    @Override
    public final void mergeUnknownFields(Object message, Object other) {
        SchemaHelpers.mergeFields(message, other);
    }

    @Override
    public final void readFrom(Object obj, ResultCallback resultCallback) {
        obj.getClass();
        throw new ClassCastException();
    }

    @Override
    public final void parseFrom(Object obj, byte[] data, int position, int limit, DecoderState decoderState) {
        GeneratedProto generatedMessage = (GeneratedProto) obj;
        // A message holding the shared EMPTY store gets a fresh store of its own, so the shared
        // one is not changed through it.
        if (generatedMessage.unknownFields == UnknownFieldStore.EMPTY) {
            generatedMessage.unknownFields = UnknownFieldStore.newInstance();
        }
        obj.getClass();
        throw new ClassCastException();
    }

    @Override
    public final GeneratedProto newInstance() {
        ProtoMessage messageLite = this.message;
        if (messageLite instanceof GeneratedProto) {
            // A generated prototype makes a new mutable instance directly.
            return ((GeneratedProto) messageLite).newMutableInstance();
        }
        // Otherwise a builder comes from invokeMethod(5); its message is returned as is if already
        // immutable, or else passed through clearMutable and made immutable first.
        GeneratedBuilder builder = (GeneratedBuilder) ((GeneratedProto) messageLite).invokeMethod(5);
        boolean isMutable = builder.message.isMutable();
        GeneratedProto generatedMessage = builder.message;
        if (!isMutable) {
            return generatedMessage;
        }
        MessageInfoCache.INSTANCE.getMessageInfo(generatedMessage.getClass()).clearMutable(generatedMessage);
        generatedMessage.makeImmutable();
        return builder.message;
    }

    @Override
    public final boolean isInitialized(Object obj) {
        obj.getClass();
        throw new ClassCastException();
    }

    @Override
    public final int hashUnknownFields(GeneratedProto generatedMessage) {
        return generatedMessage.unknownFields.hashCode();
    }

    @Override
    public final int getSerializedSize(ProtoMessage messageLite) {
        UnknownFieldStore unknownFieldSet = ((GeneratedProto) messageLite).unknownFields;
        int memoizedSize = unknownFieldSet.memoizedSize;
        // -1 marks a size not yet computed; any other value is the cached size.
        if (memoizedSize != -1) {
            return memoizedSize;
        }
        int total = 0;
        for (int index = 0; index < unknownFieldSet.count; index++) {
            int tag = unknownFieldSet.tags[index];
            // Dropping the low three bits of the tag gives the field number; for example tag 42
            // gives 5.
            int fieldNumber = tag >>> 3;
            FieldEntry fieldInfo = (FieldEntry) unknownFieldSet.fieldValues[index];
            int sizeOf = BitUtil.sizeOf(8);
            // The header for each entry adds the sizes of the fixed values 8 (twice) and 16 to the
            // size of the field number; the value's size comes from the entry's type.
            int headerSize = sizeOf + sizeOf + BitUtil.sizeOf(16) + BitUtil.sizeOf(fieldNumber);
            int valueTagSize = BitUtil.sizeOf(24);
            int type = fieldInfo.getType();
            total += Messages.computeSize(type, type, valueTagSize) + headerSize;
        }
        // Stored in the store, so the next call returns it without looping.
        unknownFieldSet.memoizedSize = total;
        return total;
    }
}
