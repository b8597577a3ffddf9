package org.libimobiledevice;

import java.lang.foreign.AddressLayout;
import java.lang.foreign.GroupLayout;
import java.lang.foreign.MemoryLayout;
import java.lang.foreign.MemorySegment;
import java.lang.foreign.ValueLayout.OfInt;

/**
 * Accessors of the C struct idevice_info: {@code char *udid; enum idevice_connection_type
 * conn_type; void *conn_data;}.
 */
public class idevice_info {

    idevice_info() {
        // Should not be called directly
    }
    /**
     * The int conn_type is followed by 4 bytes of padding so that conn_data is pointer-aligned.
     */
    private static final GroupLayout $LAYOUT = MemoryLayout.structLayout(
        libimobiledevice_h.C_POINTER.withName("udid"),
        libimobiledevice_h.C_INT.withName("conn_type"),
        MemoryLayout.paddingLayout(4),
        libimobiledevice_h.C_POINTER.withName("conn_data")
    ).withName("idevice_info");
    private static final AddressLayout udid$LAYOUT = (AddressLayout)$LAYOUT.select(MemoryLayout.PathElement.groupElement("udid"));
    private static final long udid$OFFSET = $LAYOUT.byteOffset(MemoryLayout.PathElement.groupElement("udid"));
    /**
     * Getter for field:
     * {@snippet lang=c :
     * char *udid
     * }
     */
    public static MemorySegment udid(MemorySegment struct) {
        return struct.get(udid$LAYOUT, udid$OFFSET);
    }
    private static final OfInt conn_type$LAYOUT = (OfInt)$LAYOUT.select(MemoryLayout.PathElement.groupElement("conn_type"));
    private static final long conn_type$OFFSET = $LAYOUT.byteOffset(MemoryLayout.PathElement.groupElement("conn_type"));
    /**
     * Getter for field:
     * {@snippet lang=c :
     * enum idevice_connection_type conn_type
     * }
     */
    public static int conn_type(MemorySegment struct) {
        return struct.get(conn_type$LAYOUT, conn_type$OFFSET);
    }
    private static final AddressLayout conn_data$LAYOUT = (AddressLayout)$LAYOUT.select(MemoryLayout.PathElement.groupElement("conn_data"));
    private static final long conn_data$OFFSET = $LAYOUT.byteOffset(MemoryLayout.PathElement.groupElement("conn_data"));
    /**
     * Getter for field:
     * {@snippet lang=c :
     * void *conn_data
     * }
     */
    public static MemorySegment conn_data(MemorySegment struct) {
        return struct.get(conn_data$LAYOUT, conn_data$OFFSET);
    }
}
