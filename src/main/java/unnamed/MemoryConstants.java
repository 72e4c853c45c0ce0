package unnamed;

import libcore.io.Memory;

public abstract class MemoryConstants {
    public static final int UNSET;

    static {
        UNSET = 0;
        // Referencing the class makes it load together with this one.
        Class<Memory> memoryClass = Memory.class;
    }
}
