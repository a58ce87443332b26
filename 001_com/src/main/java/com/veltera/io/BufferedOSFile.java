package com.veltera.io;

import IT.gallaza.isam.IsamException;
import IT.gallaza.isam.OSFile;

public class BufferedOSFile extends OSFile {

	/**
	 * A read or write larger than this grows the cache for this instance; the shared filler grows
	 * to the largest size any instance has used.
	 */
	private static int DEFAULT_CACHE_SIZE = 8192; // default caching block size
	private static byte[] cacheFiller = new byte[DEFAULT_CACHE_SIZE]; // may be
																		// resized
	private int CACHE_SIZE = DEFAULT_CACHE_SIZE; // file block caching
	private byte[] cache = new byte[CACHE_SIZE]; // block buffer for caching
	private long cacheStart; // offset of the cached block on the file
	/**
	 * Exclusive end of the valid bytes; open sets it to CACHE_SIZE before anything is loaded, and
	 * cacheRead stays false until the first fill.
	 */
	private int cacheEnd; // index of the following the last loaded byte
	private int cachePos; // current position in the cache
	private boolean cacheRead; // whether reading
	private boolean cacheWrite; // or writing
	/**
	 * The real OS file offset; it can differ from cacheStart + cachePos while reading ahead.
	 */
	private long filePos; // seek to this position before reading from disk
	/**
	 * Length is tracked here because pending cached writes have not reached disk yet.
	 */
	private long fileLen; // cache the file's length
	private byte[] scratch = new byte[4]; // scratch array for
											// reading/writing single words

	public synchronized void open(String name, int flags)
			throws IsamException {
		super.open(name, flags);
		cachePos = 0;
		filePos = 0;
		cacheEnd = CACHE_SIZE;
		fileLen = super.length();
	}

    /**
     * Save the current cache contents to file, but only if it was modified. If
     * fill is true, then fill the cache with zeroes.
     */
    private void resetCache(boolean fill) throws IsamException {
        // Pending written bytes are flushed from cacheStart; after a read, the OS position is
        // moved back to the logical position.
        if (cacheWrite) {
            super.seek(cacheStart);
            if (cachePos > 0) {
                super.write(cache, 0, cachePos); // we can have a write with no
                // data
                filePos = cacheStart + cachePos;
            }
            cacheWrite = false;
        } else if (cacheRead) {
            super.seek(filePos = cacheStart + cachePos);
            cacheRead = false;
        }

        cacheEnd = 0;
        cachePos = 0;
        // The next block starts where the logical position stood, so a later write or read
        // continues at the right offset.
        cacheStart = filePos; // 'fill' will actually zero the local cache

        if (fill)
            System.arraycopy(cacheFiller, 0, cache, 0, cache.length);
    }

    /**
     * Try to load the cache buffer fully. Also take care of repositioning (if
     * we're here we shouldn't do multiple writes, so we don't need to check)
     */
    private int fillCache() throws IsamException {
        // first step: see if we need to reposition. If we didn't use cache
        // up to the end we can stay here and just pick up from there.
        if (cacheRead && cacheStart + cachePos != filePos) {
            super.seek(filePos = cacheStart + cachePos);
        }
        // A negative return means end of file; the cache is emptied and the value passed back, so
        // read() then returns -1.
        int len = super.read(cache, 0, CACHE_SIZE);
        if (len >= 0) {
            cacheStart = filePos;
            filePos += len;
            cacheEnd = len;
            cachePos = 0;
            cacheRead = true;
        } else {
            cacheStart = filePos;
            cacheEnd = 0;
            cachePos = 0;
        }
        return len;
    }

    /**
     * Called when an attempt is made to read or write into a block that is
     * larger than the 'block size' we're using.
     */
    private void resizeCache(int newSize) throws IsamException {
        // Flushed before replacing the array, since the old buffer may hold unwritten bytes.
        resetCache(false); // just flush and forget
        this.CACHE_SIZE = newSize;
        cache = new byte[newSize];
        if (newSize > cacheFiller.length) {
            cacheFiller = new byte[newSize];
        }
    }

    /**
     * read some bytes. Returns the number of bytes read.
     */
    public int read(byte[] b) throws IsamException {
        return read(b, 0, b.length);
    }

    public synchronized int read(byte[] b, int off, int len) throws IsamException {
        // 1. take care of the block size
        if (len > CACHE_SIZE)
            resizeCache(len);

        // 2. before doing anything else we must take care that we're in read
        // modality
        if (cacheWrite)
            resetCache(true);

        // 3. not the most efficient, but simple, logic. As for read length we
        // may:
        // 3.1 return -1 if we're at the end of file
        // 3.2 read as many bytes as were required
        // 3.3 read fewer bytes; this may be required if we're just before the
        // end of file,
        // or if the byte block is > CACHE_SIZE
        // This means that you shouldn't read more than CACHE_SIZE bytes and
        // require EXACTLY
        // that quantity; no check will be made on this.
        if (!cacheRead || cachePos + len > cacheEnd)
            fillCache();
        // Reached after a fill at end of file (cacheEnd 0) or past the loaded data.
        if (cachePos >= cacheEnd)
            return -1;
        // A short read near end of file: with 5 bytes left and 8 asked for, 5 are returned.
        if (len > (cacheEnd - cachePos))
            len = cacheEnd - cachePos;
        System.arraycopy(cache, cachePos, b, off, len);
        cachePos += len;
        return len;
    }

    /**
     * Read a single char. Note that there's no tweaking of the block size
     */
    public synchronized char readChar() throws IsamException {
        // Fewer than 2 bytes means end of file and is raised as ISAM code 110.
        if (read(scratch, 0, 2) == 2)
            return (char) (((scratch[0] & 0xFF) << 8) | (scratch[1] & 0xFF));
        else
            throw new IsamException(110);
    }

    /**
     * read a single int. Note that there's no tweaking of the block size
     */
    public synchronized int readInt() throws IsamException {
        if (read(scratch, 0, 4) == 4)
            return (scratch[0] << 24) | ((scratch[1] & 0xFF) << 16) | ((scratch[2] & 0xFF) << 8)
                    | (scratch[3] & 0xFF);
        else
            throw new IsamException(110);
    }

    public synchronized long tell() throws IsamException {
        if (cacheRead || cacheWrite) {
            // While cached, the logical position comes from the cache and not from the OS offset,
            // which can be ahead or behind.
            return cacheStart + cachePos;
        }
        return filePos = super.tell();
    }

    public synchronized long length() throws IsamException {
        return fileLen;
    }

    public synchronized void seek(long newFilePos) throws IsamException {
        if (cacheRead) {
            if (newFilePos >= cacheStart
                    && newFilePos < (cacheStart + cacheEnd)) {
                // A seek inside the loaded block only moves cachePos, with no disk access.
                cachePos = (int) (newFilePos - cacheStart);
            } else {
                cacheRead = false;
                super.seek(newFilePos);
                filePos = newFilePos;
            }
        } else if (cacheWrite) {
            if (newFilePos == cacheStart + cachePos) {
                cachePos = (int) (newFilePos - cacheStart);
            } else {
                resetCache(true);
                super.seek(newFilePos);
                filePos = newFilePos;
            }
        } else {
            super.seek(newFilePos);
            filePos = newFilePos;
        }
    }

    public synchronized void write(byte[] b, int off, int len) throws IsamException {
        if (len > CACHE_SIZE)
            resizeCache(len);

        if (cacheRead)
            // released buffer, handle the write from scratch
            resetCache(true);

        // first: are we continuing the modality? 
        if (cacheWrite) {
            // can we snap the data into the cache? If not need to reset the
            // cache; it would be possible to do a direct write from buf, but
            // this way it is easier. May (should) also do the same if len >
            // CACHE_SIZE
            if (cachePos + len > CACHE_SIZE)
                resetCache(true);
            cacheWrite = true;
        } else {
            // fresh out of modality: set the file position
            cacheStart = filePos;
            cachePos = 0;
            cacheWrite = true;
        }
        System.arraycopy(b, off, cache, cachePos, len);
        cachePos += len;
        // update fileLen
        if (cacheStart + cachePos > fileLen)
            fileLen = cacheStart + cachePos;
    }

    public synchronized void writeChar(int c) throws IsamException {
        scratch[0] = (byte) ((c & 0xFF00) >>> 8);
        scratch[1] = (byte) (c & 0xFF);
        write(scratch, 0, 2);
    }

    public synchronized void writeInt(int i) throws IsamException {
        scratch[0] = (byte) ((i & 0xFF000000) >>> 24);
        scratch[1] = (byte) ((i & 0x00FF0000) >>> 16);
        scratch[2] = (byte) ((i & 0x0000FF00) >>> 8);
        scratch[3] = (byte) (i & 0x000000FF);
        write(scratch, 0, 4);
    }

    public synchronized void close() throws IsamException {
        // Must run before super.close(), or bytes still in the cache would be lost.
        resetCache(true); // flush pending writes and zero the cache
        super.close();
    }
}
