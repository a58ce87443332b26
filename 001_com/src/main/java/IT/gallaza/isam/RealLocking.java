/*
 * Implements ILocking with NIO FileLocks on the file's channel, and keeps every lock it obtained
 * in a list where a shared lock appears once per holder. _fcntl makes one attempt under the object
 * monitor and returns a lock only when the caller must wait for it. fcntl then waits on that
 * lock's own monitor, outside the object monitor, until removeLock or close releases it and
 * notifies, and then tries again. init must come first, since every lock goes through the channel
 * it stores.
 */
package IT.gallaza.isam;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.FileLockInterruptionException;
import java.nio.channels.OverlappingFileLockException;
import java.util.ArrayList;

public class RealLocking implements ILocking {

	public void init(RandomAccessFile afile)
	{
		this.channel=afile.getChannel();
	}
	
	private FileChannel channel;

	private ArrayList locks = new ArrayList();

	/**
	 * Scans newest first and removes the first entry at position po; if a second entry exists, the
	 * lock stays held for the other holders. With two shared holders at 0 the list is [L, L]: the
	 * first unlock leaves [L] with L valid, and the second empties the list, releases L and wakes
	 * any waiter.
	 */
	private final void removeLock(long po) throws IOException {
		FileLock rlock = null;
		for (int i = locks.size() - 1; i >= 0; i--) {
			FileLock mlock = (FileLock) locks.get(i);
			if (po == mlock.position()) {
				if (rlock == null) {
					rlock = mlock;
					locks.remove(i);
				} else {
					rlock = null;
					break;
				}
			}
		}
		if (rlock != null) {
			rlock.release();
			synchronized (rlock) {
				rlock.notify();
			}
		}
	}

	/**
	 * Matches on start position alone, newest first; the length and flag arguments do not change
	 * the result.
	 */
	private final FileLock findLock(long po, long l, boolean shared,
			boolean strict) {
		FileLock rv = null;
		for (int i = locks.size() - 1; i >= 0; i--) {
			FileLock mlock = (FileLock) locks.get(i);
			if (po == mlock.position()) {
				rv = mlock;
				break;
			}
		}
		return rv;
	}

	public void fcntl(int operation, FLock flock) throws IsamException {
		FileLock took;
		while (true) {
			took = _fcntl(operation, flock);
			if (took != null) {
				synchronized (took) {
					try {
						// isValid is checked inside the monitor because removeLock releases before
						// it notifies, so a release that already happened is seen here instead of
						// waiting for a notify that has passed; an interrupt is swallowed and the
						// loop retries.
						if (took.isValid())
							took.wait();
					} catch (InterruptedException e) {
					}
				}
			} else break;
		}
	}

	/**
	 * Returns null after a lock is taken or an unlock is done, or returns a lock held here that
	 * blocks the request.
	 */
	private synchronized FileLock _fcntl(int operation, FLock flock)
			throws IsamException {
		FileLock took = null;
		long l = flock.l_len;

		// Start 0 with length 0 means the whole file, locked as Long.MAX_VALUE bytes from offset
		// 0.
		if (flock.l_start == 0 && flock.l_len == 0) {
			l = Long.MAX_VALUE;
		}

		try {
			switch (operation) {
			case 7: // blocking lock request
				switch (flock.l_type) {
				case 0: // shared
					while (took == null)
						try {
							// OverlappingFileLockException means this JVM already holds an
							// overlapping lock; a shared one at the same start is counted again,
							// and an exclusive one is returned so that fcntl waits.
							took = channel.lock(flock.l_start, l, true);
						} catch (OverlappingFileLockException oe) {
							took = findLock(flock.l_start, l, true, true);
							if (took == null)
								break;
						}
					if (took != null) {
						if (took.isShared()) {
							locks.add(took);
							took = null;
						}
					} else
						throw new IsamException(133);
					break;
				case 1: // exclusive
					while (took == null)
						try {
							took = channel.lock(flock.l_start, l, false);
						} catch (OverlappingFileLockException oe) {
							took = findLock(flock.l_start, l, false, true);
							// Only when the list holds that shared lock once is it released and
							// the exclusive request retried; with more holders it is returned and
							// the caller waits.
							if (took != null && took.isShared() && locks.indexOf(took) == locks.lastIndexOf(took)) {
								// the caller's own shared lock gives way to the exclusive one
								removeLock(flock.l_start);
								took = null;
								continue;
							}
							if (took != null)
								return took;
							break;
						}
					if(took != null)
					{
						locks.add(took);
						took=null;
					}
					else
						throw new IsamException(133);
					break;
				case 2: // unlock
					removeLock(flock.l_start);
					break;
				}
				break;
			case 6: // non-blocking lock request
				switch (flock.l_type) {
				case 0: // shared
					try {
						// tryLock returns null when another process holds the range; that result,
						// or an overlapping exclusive lock held here, becomes code 113.
						took = channel.tryLock(flock.l_start, l, true);
					} catch (OverlappingFileLockException oe) {
						took = findLock(flock.l_start, l, true, false);
					}
					if (took != null && took.isShared()) {
						locks.add(took);
						took = null;
					} else
						throw new IsamException(113);
					break;
				case 1: // exclusive
					try {
						took = channel.tryLock(flock.l_start, l, false);
					} catch (OverlappingFileLockException oe) {
						took = null;
					}
					if (took != null) {
						locks.add(took);
						took = null;
					} else
						throw new IsamException(113);
					break;
				case 2: // unlock
					removeLock(flock.l_start);
					break;
				}
				break;
			}
		} catch (FileLockInterruptionException fe) {
			throw new IsamException(135, fe);
		} catch (ClosedChannelException cce) {
			throw new IsamException(135, cce);
		} catch (IOException ioe) {
			throw new IsamException(133, ioe);
		}
		return took;
	}

	/**
	 * Releases and removes every lock and wakes waiters, ignoring release errors so that the list
	 * always ends empty.
	 */
	public synchronized void close() throws IsamException {
		FileLock lock;
		for (int i = locks.size() - 1; i >= 0; i--) {
			lock = (FileLock) locks.get(i);
			try
			{
				lock.release();
				synchronized (lock) {
					lock.notify();
				}
			}
			catch (IOException e) {
			}
			locks.remove(i);
		}
	}
	
	public boolean isOpen()
	{
		return (channel.isOpen());
	}

}
