package unnamed;

public final class GeneratedMessageSchema implements LiteSchema {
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
    public final boolean unknownFieldsEqual(GeneratedProto generatedMessage, GeneratedProto generatedMessage2) {
        if (!generatedMessage.unknownFields.equals(generatedMessage2.unknownFields)) {
            return false;
        }
        return true;
    }

    @Override
    public final void mergeUnknownFields(Object obj, Object obj2) {
        SchemaHelpers.mergeFields(obj, obj2);
    }

    @Override
    public final void readFrom(Object obj, ResultCallback resultCallback) {
        obj.getClass();
        throw new ClassCastException();
    }

    @Override
    public final void parseFrom(Object obj, byte[] bArr, int i, int i2, DecoderState decoderState) {
        GeneratedProto generatedMessage = (GeneratedProto) obj;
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
            return ((GeneratedProto) messageLite).newMutableInstance();
        }
        GeneratedBuilder newBuilderForType = (GeneratedBuilder) ((GeneratedProto) messageLite).invokeMethod(5);
        boolean isMutable = newBuilderForType.message.isMutable();
        GeneratedProto generatedMessage = newBuilderForType.message;
        if (!isMutable) {
            return generatedMessage;
        }
        MessageInfoCache.INSTANCE.getMessageInfo(generatedMessage.getClass()).clearMutable(generatedMessage);
        generatedMessage.makeImmutable();
        return newBuilderForType.message;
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
        int i = unknownFieldSet.memoizedSize;
        if (i != -1) {
            return i;
        }
        int i2 = 0;
        for (int i3 = 0; i3 < unknownFieldSet.count; i3++) {
            int i4 = unknownFieldSet.tags[i3];
            int i5 = i4 >>> 3;
            FieldEntry fieldInfo = (FieldEntry) unknownFieldSet.fieldValues[i3];
            int sizeOf = BitUtil.sizeOf(8);
            int i6 = sizeOf + sizeOf + BitUtil.sizeOf(16) + BitUtil.sizeOf(i5);
            int sizeOf2 = BitUtil.sizeOf(24);
            int type = fieldInfo.getType();
            i2 += Messages.computeSize(type, type, sizeOf2) + i6;
        }
        unknownFieldSet.memoizedSize = i2;
        return i2;
    }
}
