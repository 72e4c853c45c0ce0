package unnamed;

public final class SizeSpec {
    public int flags;
    public int childStart;
    public int childEnd;
    public int parentStart;
    public int parentEnd;

    /** Each 3-bit group of flags lists the allowed outcomes of one comparison: 1 greater, 2 equal, 4 less */
    public final boolean boundsMatch() {
        final int flags = this.flags;
        // A group of zero adds no constraint. For example, flags 0x3 accepts childStart >= parentStart,
        // and flags 0 accepts everything.
        if ((flags & 0x7) != 0) {
            final int childStart = this.childStart;
            final int parentStart = this.parentStart;
            final int outcome = childStart > parentStart ? 1 : childStart == parentStart ? 2 : 4;
            if ((flags & (outcome)) == 0) {
                return false;
            }
        }
        if ((flags & 0x70) != 0) {
            final int childStart = this.childStart;
            final int parentEnd = this.parentEnd;
            // This group compares childStart, not childEnd, against parentEnd.
            final int outcome = childStart > parentEnd ? 1 : childStart == parentEnd ? 2 : 4;
            if ((flags & (outcome << 4)) == 0) {
                return false;
            }
        }
        if ((flags & 0x700) != 0) {
            final int childEnd = this.childEnd;
            final int parentStart = this.parentStart;
            final int outcome = childEnd > parentStart ? 1 : childEnd == parentStart ? 2 : 4;
            if ((flags & (outcome << 8)) == 0) {
                return false;
            }
        }
        if ((flags & 0x7000) != 0) {
            final int childEnd = this.childEnd;
            final int parentEnd = this.parentEnd;
            final int outcome = childEnd > parentEnd ? 1 : childEnd == parentEnd ? 2 : 4;
            if ((flags & (outcome << 12)) == 0) {
                return false;
            }
        }
        return true;
    }
}
