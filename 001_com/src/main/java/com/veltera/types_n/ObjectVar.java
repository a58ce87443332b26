/*
 * Declares a COBOL variable that holds a 4-byte integer handle into the UserHandles registry,
 * mapping that handle to a Java object. The handle is written to and read from the shared Memory
 * at curOffset, byte by byte, in big- or little-endian order as isBigEndian reports. getObject
 * resolves the stored handle. The free methods release handles in UserHandles, and the instance
 * form also zeroes the variable.
 */
package com.veltera.types_n;

import com.veltera.rts.IObjectVar;
import com.veltera.rts.Memory;
import com.veltera.rts.UserHandles;
import com.veltera.types.CobolNum;

public class ObjectVar extends PicNativeBinary implements IObjectVar {
    private static final long serialVersionUID = 123L;

    public ObjectVar(CobolVar parent, int offset, int[] dimOffs, int[] dims,
            String name) {
        super(parent, offset, 4, false, 9, 0, dimOffs, dims, name, false);
        lenInBytes = true;
    }

    public ObjectVar(Memory memory, int offset, int[] dimOffs, int[] dims,
            String name) {
        super(memory, offset, 4, false, 9, 0, dimOffs, dims, name, false);
        lenInBytes = true;
    }

    void updateMemory(Memory memory, CobolNum value) {
        // The cast keeps only the low 32 bits of the unscaled long, so 0x1_00000005 is stored as
        // 5.
        internalSet(memory, (int) value.getUnscaledLong());
    }

    void updateMemory(Memory memory) {
        internalSet(memory, (int) num().getUnscaledLong());
    }

    /**
     * Splits the int into four bytes from curOffset; 0x01020304 is written as 01 02 03 04 when
     * big-endian and 04 03 02 01 otherwise.
     */
    private void internalSet(Memory memory, int value) {
        int index = curOffset;
        if (isBigEndian()) {
            memory.put(index++, (byte) ((value >>> 24) & 0xFF));
            memory.put(index++, (byte) ((value >>> 16) & 0xFF));
            memory.put(index++, (byte) ((value >>> 8) & 0xFF));
            memory.put(index, (byte) (value & 0xFF));
        } else {
            memory.put(index++, (byte) (value & 0xFF));
            memory.put(index++, (byte) ((value >>> 8) & 0xFF));
            memory.put(index++, (byte) ((value >>> 16) & 0xFF));
            memory.put(index, (byte) ((value >>> 24) & 0xFF));
        }
    }

    void updateCache(Memory memory, CobolNum value) {
        value.set(getFromMem(memory), 0);
    }
    
    /**
     * Masking with 0xff stops each byte from being sign-extended, so byte 0xFF adds 255, not -1;
     * only the top byte, shifted by 24, sets the sign of the result.
     */
    private int getFromMem(Memory memory){
        int index = curOffset;
        int result;
        if (isBigEndian()) {
            result = ((memory.get(index++) & 0xff) << 24)
                    | ((memory.get(index++) & 0xff) << 16)
                    | ((memory.get(index++) & 0xff) << 8)
                    | ((memory.get(index++) & 0xff));
        } else {
            result = ((memory.get(index++) & 0xff))
                    | ((memory.get(index++) & 0xff) << 8)
                    | ((memory.get(index++) & 0xff) << 16)
                    | ((memory.get(index++) & 0xff) << 24);
        }
        return result;
    }

    static int ssetId(Object value) {
        return UserHandles.ssetId(value);
    }

    static Object getId(int index) {
        return UserHandles.getId(index);
    }

    /**
     * The object whose handle the variable holds (null when none).
     */
    public Object getObject() {
        // The current numeric value is used as the handle index for the lookup.
        return getId(toint());
    }

    /** The address a pointer holds under -cp (rts_n.Factory.allocMem). */
    public long getAddress() {
        return getLong();
    }

    /** The table element at the 1-based subscript(s). */
    public ObjectVar at(int i) {
        return (ObjectVar) intAt(i);
    }

    public ObjectVar at(int[] i) {
        return (ObjectVar) intAt(i);
    }

    public void free() {
        // The handle is released before the variable is zeroed, so the field no longer names a
        // released handle.
        UserHandles.free((int) getLong());
        set(0L, 0, false, false);
    }

    static void free(int index) {
        UserHandles.free(index);
    }

    public static void free(Object obj) {
        // For a dimensioned variable, every registered CobolVar that shares its Memory is freed,
        // scanning indexes 1 to idCount - 1; any other object is freed directly.
        if (obj instanceof CobolVar
                && ((CobolVar) obj).getDimensions() != null) {
            Memory mem = ((CobolVar) obj).getMemory();// memory to free
            int idCount = UserHandles.getIdCount();// number of valid handles
            for (int i = 1; i < idCount; i++) {
                Object cur;
                if (((cur = UserHandles.getId(i)) instanceof CobolVar)
                        && mem == ((CobolVar) cur).getMemory()) {
                    UserHandles.free(i);
                }
            }
        } else {
            UserHandles.free(obj);
        }
    }
    
}
