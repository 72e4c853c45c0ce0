/*
 * Protobuf-style enum of product states with wire numbers 0 to 3; UNRECOGNIZED holds -1 and has no
 * number that getNumber will return.
 */
package unnamed;

public enum ProductStatus implements ProtoEnumValue {
    UNKNOWN_STATUS(0),
    ENABLED(1),
    DISABLED(2),
    DESTROYED(3),
    UNRECOGNIZED(-1);

    public final int number;

    ProductStatus(int number) {
        this.number = number;
    }

    public final int getNumber() {
        if (this != UNRECOGNIZED) {
            return this.number;
        }
        ErrorHelper.illegalArgument("Can't get the number of an unknown enum value.");
        return 0;
    }
}
