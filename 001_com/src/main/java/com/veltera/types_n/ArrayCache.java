package com.veltera.types_n;

import com.veltera.rts.Config;
import com.veltera.rts.RuntimeErrorsNumbers;

import java.io.Serializable;

/**
 * Direct-mapped cache keyed by an int. Each key maps to exactly one slot, so a later put to the
 * same slot replaces the earlier entry.
 */
public class ArrayCache implements RuntimeErrorsNumbers, Serializable {

    private static final int SIZE = Config.a("veltera.array_cache", 101);
    private static final long serialVersionUID = 123L;
    private static final int empty[] = new int[SIZE];
    static {
            // This template is all -1, so a new or cleared cache marks every slot empty with one
            // arraycopy.
            for( int j = SIZE - 1; j >= 0; --j )  {
                    empty[j] = -1;
            }
    }

    final CobolVar[] cache;
    /**
     * Stores the key cached in every slot, -1 when the slot is empty.
     */
    final int [] indexes;
    final int size;

    /**
     *
     * @param size the size of the array. Capped at the configured cache size
     */
    public ArrayCache(int size) {
            this.size = size < SIZE ? size : SIZE;
            cache = new CobolVar[this.size];
            indexes = new int[this.size];
            System.arraycopy( empty, 0, indexes, 0, this.size);
    }

    public final void clear() {
            System.arraycopy( empty, 0, indexes, 0, this.size);
    }

    /**
     *
     * @param hash the result of the hashing function that differentiates each indexes value
     * @return the cached item or <code>null</code> if nothing is cached at the specified point
     */
    public final CobolVar get(int hash) {
            // Masking the sign bit keeps the slot non-negative. With size 101, hash -1 becomes
            // 2147483647 % 101 = 33.
            int index = (hash & 0x7FFFFFFF) % this.size;
            // Keys that share a slot give a miss here rather than the other key's item.
            if( indexes[index] == hash ) {
                    return cache[index];
            }
            return null;
    }

    public final void put(CobolVar varp, int indexes) {
            int offset = (indexes & 0x7FFFFFFF) % this.size;
            this.indexes[offset] = indexes;
            this.cache[offset] = varp;
    }
}
