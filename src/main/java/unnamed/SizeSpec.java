package unnamed;

public final class SizeSpec {
    public int flags;
    public int width;
    public int height;
    public int minWidth;
    public int minHeight;

    /** Each 3-bit group of flags lists the allowed outcomes of one comparison: 1 greater, 2 equal, 4 less */
    public final boolean matchesGravity() {
        final int flags = this.flags;
        // A group of zero adds no constraint. For example, flags 0x3 accepts width >= minWidth,
        // and flags 0 accepts everything.
        if ((flags & 0x7) != 0) {
            final int width = this.width;
            final int minWidth = this.minWidth;
            final int vgrav = width > minWidth ? 1 : width == minWidth ? 2 : 4;
            if ((flags & (vgrav)) == 0) {
                return false;
            }
        }
        if ((flags & 0x70) != 0) {
            final int width = this.width;
            final int minHeight = this.minHeight;
            // This group compares width, not height, against minHeight.
            final int vgrav = width > minHeight ? 1 : width == minHeight ? 2 : 4;
            if ((flags & (vgrav << 4)) == 0) {
                return false;
            }
        }
        if ((flags & 0x700) != 0) {
            final int height = this.height;
            final int minWidth = this.minWidth;
            final int vgrav = height > minWidth ? 1 : height == minWidth ? 2 : 4;
            if ((flags & (vgrav << 8)) == 0) {
                return false;
            }
        }
        if ((flags & 0x7000) != 0) {
            final int height = this.height;
            final int minHeight = this.minHeight;
            final int vgrav = height > minHeight ? 1 : height == minHeight ? 2 : 4;
            if ((flags & (vgrav << 12)) == 0) {
                return false;
            }
        }
        return true;
    }
}
