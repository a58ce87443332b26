package IT.gallaza.isam;

import java.io.RandomAccessFile;

/**
 * Byte range locking on an open file: fcntl operation 7 waits for the lock, 6 fails with 113 when
 * it is held elsewhere.
 */
public interface ILocking {
	void init(RandomAccessFile afile);

	void fcntl(int operation, FLock flock) throws IsamException;

	void close() throws IsamException;

	boolean isOpen();
}
