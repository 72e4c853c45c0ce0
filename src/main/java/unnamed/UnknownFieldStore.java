/*
 * Stores unknown message fields as parallel arrays of tags and values, where each tag packs the
 * field number above three wire-type bits. Fields can be appended only while the store is mutable,
 * and the arrays grow as needed. getSerializedSize computes the encoded length and caches it.
 * writeTo emits the fields in insertion order through the holder's BitUtil output. Group fields
 * nest another store, and equals and hashCode look only at the first count entries, so spare array
 * capacity has no effect.
 */
package unnamed;

import java.util.Arrays;

public final class UnknownFieldStore
{
    /**
     * Adds each field's tag size to its payload size and caches the total in memoizedSize.
     * addField does not reset the cache, so the size should be read only once all fields are
     * added.
     */
    public final int getSerializedSize()
    {
        int size = this.memoizedSize;
        if(size == -1)
        {
            size = 0;
            for(int index = 0; index < this.count; ++index)
            {
                int tag = this.tags[index];
                // tag >>> 3 gives the field number and tag & 7 the wire type; for example, tag 10
                // is field 1 with wire type 2.
                int fieldNumber = tag >>> 3;
                int wireType = tag & 7;
                if(wireType != 0)
                {
                    if(wireType == 1)
                    {
                        Long fixed64 = (Long)this.fieldValues[index];
                        fixed64.getClass();
                        // A fixed 64-bit payload always takes 8 bytes after the tag.
                        size = size + (BitUtil.varInt32Size(fieldNumber << 3) + 8);
                    }
                    else if(wireType == 2)
                    {
                        FieldInfo bytes = (FieldInfo)this.fieldValues[index];
                        int tagSize = BitUtil.varInt32Size(fieldNumber << 3);
                        int length = bytes.getSerializedSize();
                        // The size of a length-delimited field comes from Messages.computeSize,
                        // given the payload length, the tag size and the running total.
                        size = Messages.computeSize(length, length, tagSize, size);
                    }
                    else
                    {
                        if(wireType != 3)
                        {
                            if(wireType == 5)
                            {
                                Integer fixed32 = (Integer)this.fieldValues[index];
                                fixed32.getClass();
                                size = size + (BitUtil.varInt32Size(fieldNumber << 3) + 4);
                                continue;
                            }

                            // Wire types 4, 6 and 7 have no size rule and are rejected.
                            throw new IllegalStateException(new InvalidWireTypeException());
                        }

                        // Groups are framed by a start tag and an end tag of the same size
                        int tagSize = BitUtil.varInt32Size(fieldNumber << 3);
                        int groupTagsSize = tagSize + tagSize;
                        // The nested store caches its own size through this same method.
                        int groupSize = ((UnknownFieldStore)this.fieldValues[index]).getSerializedSize();
                        size = groupSize + groupTagsSize + size;
                    }
                }
                else
                {
                    Long varint = (Long)this.fieldValues[index];
                    // A varint payload's size depends on its value, unlike the fixed widths above.
                    size = BitUtil.varInt64Size(varint) + BitUtil.varInt32Size(fieldNumber << 3) + size;
                }
            }

            this.memoizedSize = size;
            return size;
        }

        return size;
    }

    public int count;
    public Object[] fieldValues;
    public boolean mutable;
    public int memoizedSize;
    public int[] tags;
    /**
     * Shared immutable instance with zero capacity; adding to it ends in
     * MultiHandler.throwUnsupported.
     */
    public static final UnknownFieldStore EMPTY = new UnknownFieldStore(0, new int[0], new Object[0], false);

    public UnknownFieldStore(int count, int[] tags, Object[] fieldValues, boolean mutable)
    {
        // -1 marks the size as not yet computed.
        this.memoizedSize = -1;
        this.count = count;
        this.tags = tags;
        this.fieldValues = fieldValues;
        this.mutable = mutable;
    }

    public static UnknownFieldStore newInstance()
    {
        // A new mutable store starts with room for 8 fields.
        return new UnknownFieldStore(0, new int[8], new Object[8], true);
    }

    public final void addField(int tag, Object value)
    {
        if(this.mutable)
        {
            this.ensureCapacity(this.count + 1);
            int[] tags = this.tags;
            int position = this.count;
            tags[position] = tag;
            this.fieldValues[position] = value;
            this.count = position + 1;
        }
        else
        {
            // Immutable stores, such as EMPTY, reject additions.
            MultiHandler.throwUnsupported();
        }
    }

    public final void writeTo(ResultHolder holder) throws SerializationException
    {
        BitUtil output = (BitUtil)holder.output;
        if(this.count != 0)
        {
            for(int index = 0; index < this.count; ++index)
            {
                int tag = this.tags[index];
                Object value = this.fieldValues[index];
                int fieldNumber = tag >>> 3;
                int wireType = tag & 7;
                if(wireType != 0)
                {
                    if(wireType != 1)
                    {
                        if(wireType != 2)
                        {
                            if(wireType != 3)
                            {
                                if(wireType != 5)
                                {
                                    throw new RuntimeException(new InvalidWireTypeException());
                                }

                                Integer fixed32 = (Integer)value;
                                output.writeFixed32(fieldNumber, fixed32);
                            }
                            else
                            {
                                // A group is written as a start tag with wire type 3, the nested
                                // fields, then an end tag with wire type 4 for the same field
                                // number.
                                output.writeTag(fieldNumber, 3);
                                ((UnknownFieldStore)value).writeTo(holder);
                                output.writeTag(fieldNumber, 4);
                            }
                        }
                        else
                        {
                            FieldInfo bytes = (FieldInfo)value;
                            // The tag with wire type 2 is followed by the varint length and then
                            // the bytes; the length written must equal what bytes.writeTo emits.
                            output.writeVarInt32(fieldNumber << 3 | 2);
                            output.writeVarInt32(bytes.getSerializedSize());
                            bytes.writeTo(output);
                        }
                    }
                    else
                    {
                        Long fixed64 = (Long)value;
                        output.writeFixed64(fieldNumber, fixed64);
                    }
                }
                else
                {
                    Long varint = (Long)value;
                    output.writeVarInt64(fieldNumber, varint);
                }
            }

        }
    }

    /**
     * Grows both arrays together to 1.5 times count when that covers minCapacity, otherwise to
     * minCapacity, and never below 8; with count 8, capacity 8 and minCapacity 9, 8/2+8 = 12, so
     * both arrays grow to 12.
     */
    public final void ensureCapacity(int minCapacity)
    {
        int newCapacity = this.tags.length;
        if(minCapacity > newCapacity)
        {
            newCapacity = this.count / 2 + this.count;
            if(newCapacity >= minCapacity)
            {
                minCapacity = newCapacity;
            }

            newCapacity = minCapacity;
            if(minCapacity < 8)
            {
                newCapacity = 8;
            }

            this.tags = Arrays.copyOf(this.tags, newCapacity);
            this.fieldValues = Arrays.copyOf(this.fieldValues, newCapacity);
        }
    }

    @Override
    public final boolean equals(Object other)
    {
        // Tags are compared first, then values, over the first count slots only.
        if(this != other)
        {
            if(other instanceof UnknownFieldStore)
            {
                UnknownFieldStore that = (UnknownFieldStore)other;
                int count = this.count;
                if(count == that.count)
                {
                    int[] tags = this.tags;
                    int[] otherTags = that.tags;
                    for(int index = 0; index < count; ++index)
                    {
                        if(tags[index] != otherTags[index])
                        {
                            return false;
                        }
                    }

                    Object[] values = this.fieldValues;
                    Object[] otherValues = that.fieldValues;
                    int valueCount = this.count;
                    for(int index = 0; index < valueCount; ++index)
                    {
                        // Values are compared with equals, so nested groups are compared
                        // recursively through this method.
                        if(!values[index].equals(otherValues[index]))
                        {
                            return false;
                        }
                    }

                    return true;
                }
            }

            return false;
        }

        return true;
    }

    @Override
    public final int hashCode()
    {
        int count = this.count;
        // Starts from 17*31 + count, then folds in a tags hash and a values hash, each seeded at
        // 17; for EMPTY this gives (527*31 + 17)*31 + 17 = 506991.
        int result = count + 527;
        int[] tags = this.tags;
        int valuesHash = 17;
        int tagsHash = 17;

        for(int index = 0; index < count; ++index)
        {
            tagsHash = tagsHash * 31 + tags[index];
        }

        result = (result * 31 + tagsHash) * 31;
        Object[] values = this.fieldValues;
        int valueCount = this.count;

        for(int index = 0; index < valueCount; ++index)
        {
            // Values are hashed only up to count, which keeps this consistent with equals.
            valuesHash = valuesHash * 31 + values[index].hashCode();
        }

        return result + valuesHash;
    }
}
