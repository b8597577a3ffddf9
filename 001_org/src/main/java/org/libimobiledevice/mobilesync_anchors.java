package org.libimobiledevice;

import java.lang.foreign.AddressLayout;
import java.lang.foreign.Arena;
import java.lang.foreign.GroupLayout;
import java.lang.foreign.MemoryLayout;
import java.lang.foreign.MemorySegment;
import java.lang.foreign.SegmentAllocator;
import java.util.function.Consumer;

public class mobilesync_anchors {

    /**
     * All members are static, so instances are never needed.
     */
    mobilesync_anchors() {
        // Should not be called directly
    }
    /**
     * Field order must match the C struct: device_anchor first, then computer_anchor. Both are
     * pointers, so there is no padding and the size is two pointers, for example 16 bytes on a
     * 64-bit platform.
     */
    private static final GroupLayout $LAYOUT = MemoryLayout.structLayout(
        libimobiledevice_h.C_POINTER.withName("device_anchor"),
        libimobiledevice_h.C_POINTER.withName("computer_anchor")
    ).withName("$anon$67:9");
    public static final GroupLayout layout() {
        return $LAYOUT;
    }
    private static final AddressLayout device_anchor$LAYOUT = (AddressLayout)$LAYOUT.select(MemoryLayout.PathElement.groupElement("device_anchor"));
    /**
     * Layout for field:
     * {@snippet lang=c :
     * void *device_anchor
     * }
     */
    public static final AddressLayout device_anchor$layout() {
        return device_anchor$LAYOUT;
    }
    private static final long device_anchor$OFFSET = $LAYOUT.byteOffset(MemoryLayout.PathElement.groupElement("device_anchor"));
    /**
     * Offset for field:
     * {@snippet lang=c :
     * void *device_anchor
     * }
     */
    public static final long device_anchor$offset() {
        return device_anchor$OFFSET;
    }
    /**
     * Getter for field:
     * {@snippet lang=c :
     * void *device_anchor
     * }
     */
    public static MemorySegment device_anchor(MemorySegment struct) {
        // The read segment has size zero because the layout has no target layout. Reinterpret it
        // to a real size before reading through it.
        return struct.get(device_anchor$LAYOUT, device_anchor$OFFSET);
    }
    /**
     * Setter for field:
     * {@snippet lang=c :
     * void *device_anchor
     * }
     */
    public static void device_anchor(MemorySegment struct, MemorySegment fieldValue) {
        struct.set(device_anchor$LAYOUT, device_anchor$OFFSET, fieldValue);
    }
    private static final AddressLayout computer_anchor$LAYOUT = (AddressLayout)$LAYOUT.select(MemoryLayout.PathElement.groupElement("computer_anchor"));
    /**
     * Layout for field:
     * {@snippet lang=c :
     * void *computer_anchor
     * }
     */
    public static final AddressLayout computer_anchor$layout() {
        return computer_anchor$LAYOUT;
    }
    private static final long computer_anchor$OFFSET = $LAYOUT.byteOffset(MemoryLayout.PathElement.groupElement("computer_anchor"));
    /**
     * Offset for field:
     * {@snippet lang=c :
     * void *computer_anchor
     * }
     */
    public static final long computer_anchor$offset() {
        return computer_anchor$OFFSET;
    }
    /**
     * Getter for field:
     * {@snippet lang=c :
     * void *computer_anchor
     * }
     */
    public static MemorySegment computer_anchor(MemorySegment struct) {
        return struct.get(computer_anchor$LAYOUT, computer_anchor$OFFSET);
    }
    /**
     * Setter for field:
     * {@snippet lang=c :
     * void *computer_anchor
     * }
     */
    public static void computer_anchor(MemorySegment struct, MemorySegment fieldValue) {
        struct.set(computer_anchor$LAYOUT, computer_anchor$OFFSET, fieldValue);
    }

    /**
     * Slice of {@code array} starting at the struct with the given index.
     */
    public static MemorySegment asSlice(MemorySegment array, long index) {
        // The byte offset is the struct size times the index, for example index 3 gives 48 bytes
        // with 16-byte structs. The slice runs to the end of the array, not just one struct, and
        // an index past the end throws IndexOutOfBoundsException.
        return array.asSlice(layout().byteSize() * index);
    }
    /**
     * Size of one struct in bytes.
     */
    public static long sizeof() { return layout().byteSize(); }
    /**
     * Allocates one struct with the given allocator.
     */
    public static MemorySegment allocate(SegmentAllocator allocator) { return allocator.allocate(layout()); }
    /**
     * Allocates an array of {@code len} structs with the given allocator.
     */
    public static MemorySegment allocateArray(long len, SegmentAllocator allocator) {
        return allocator.allocate(MemoryLayout.sequenceLayout(len, layout()));
    }
    /**
     * Reinterprets {@code addr} as a single struct in the given arena.
     */
    public static MemorySegment reinterpret(MemorySegment addr, Arena arena, Consumer<MemorySegment> cleanup) {
        return reinterpret(addr, 1, arena, cleanup);
    }
    /**
     * Reinterprets {@code addr} as an array of {@code count} structs in the given arena.
     */
    public static MemorySegment reinterpret(MemorySegment addr, long count, Arena arena, Consumer<MemorySegment> cleanup) {
        // reinterpret is a restricted method and needs native access to be enabled. The new size
        // is the struct size times count, and cleanup runs when the arena closes.
        return addr.reinterpret(layout().byteSize() * count, arena, cleanup);
    }
}
