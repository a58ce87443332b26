/*
 * Represents one open file handle of a CtreeEnv and forwards each record operation to that
 * environment together with the current handle. A read-write lock separates two kinds of access.
 * Each forwarding operation holds the read lock, so such operations may overlap. detachFile takes
 * the write lock to swap the handle to -1, waiting for running operations to finish. After that,
 * forwarded calls pass -1 and fail with code 2, and close returns true without reaching the
 * library.
 */
package mitarex.rtg;

import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class CtreeFile {
	// c-tree file returned by open
	private long fileHandle = -1;
	// c-tree environment holding context
	private CtreeEnv env = null;
	// used to choice between command which needs
	// exclusive access and can be executed at the same time
    private ReadWriteLock rwlock = null;

    /**
     * Created by CtreeEnv.open, which also adds the new object to the environment's file set.
     */
    protected CtreeFile(CtreeEnv host, long fileId) {
		this.fileHandle = fileId;
		this.rwlock = new ReentrantReadWriteLock();
		this.env = host;
	}
	/**
	 * Closes the file when collected, using a throwaway status, so the outcome is not reported
	 * anywhere.
	 */
	protected void finalize() {
    	CtreeStatus state = new CtreeStatus();
		this.close(state);
		this.env = null;
    }

    /**
     * Hands the handle over once: the first call returns it and every later call returns -1.
     */
    protected long detachFile() {
    	long fh = 0;
        this.rwlock.writeLock().lock();
        fh = this.fileHandle;
        this.fileHandle = -1;
        this.rwlock.writeLock().unlock();
        return fh;
    }

	public boolean close(CtreeStatus status) {
		boolean rv = true;
		// Detaching first means a second close, or one running alongside exit, finds -1 and
		// returns true without calling the library.
		long fh = this.detachFile();
		if (fh != -1)
			rv = this.env.close(this, fh, status);
		return rv;
	}

	public int read(byte[] record, int start, int keynum, short f_no_lock, CtreeStatus status) {
    	int rv = 0;
        // The handle is read under the read lock, so detachFile cannot set it to -1 while this
        // call runs.
        this.rwlock.readLock().lock();
        rv = this.env.read(this.fileHandle, record, start, keynum, f_no_lock, status);
        this.rwlock.readLock().unlock();
		return rv;
	}

	public int next(byte[] record, int start, short f_no_lock, CtreeStatus status) {
    	int rv = 0;
        this.rwlock.readLock().lock();
		rv = this.env.next(this.fileHandle, record, start, f_no_lock, status);
        this.rwlock.readLock().unlock();
		return rv;
	}

	public int previous(byte[] record, int start, short f_no_lock, CtreeStatus status) {
    	int rv = 0;
        this.rwlock.readLock().lock();
		rv = this.env.previous(this.fileHandle, record, start, f_no_lock, status);
        this.rwlock.readLock().unlock();
		return rv;
	}

	public boolean start(byte[] record, int start, int keynum, int keysize, int mode, CtreeStatus status) {
    	boolean rv = false;
        this.rwlock.readLock().lock();
		rv = this.env.start(this.fileHandle, record, start, keynum, keysize, mode, status);
        this.rwlock.readLock().unlock();
		return rv;
	}

	public boolean write(byte[] record, int start, int size, short f_no_lock, CtreeStatus status) {
    	boolean rv = false;
        // Writes take only the read lock as well. The environment's serializer keeps the native
        // calls apart; this lock only protects the handle.
        this.rwlock.readLock().lock();
		rv = this.env.write(this.fileHandle, record, start, size, f_no_lock, status);
        this.rwlock.readLock().unlock();
		return rv;
	}

	public boolean rewrite(byte[] record, int start, int size, short f_no_lock, CtreeStatus status) {
    	boolean rv = false;
        this.rwlock.readLock().lock();
		rv = this.env.rewrite(this.fileHandle, record, start, size, f_no_lock, status);
        this.rwlock.readLock().unlock();
		return rv;
	}

	public boolean delete(byte[] record, int start, CtreeStatus status) {
    	boolean rv = false;
        this.rwlock.readLock().lock();
		rv = this.env.delete(this.fileHandle, record, start, status);
        this.rwlock.readLock().unlock();
		return rv;
	}

	public boolean unlock(CtreeStatus status) {
    	boolean rv = false;
        this.rwlock.readLock().lock();
		rv = this.env.unlock(this.fileHandle, status);
        this.rwlock.readLock().unlock();
		return rv;
	}

	public boolean info(int mode, byte[] result, CtreeStatus status) {
    	boolean rv = false;
        this.rwlock.readLock().lock();
		rv = this.env.info(this.fileHandle, mode, result, status);
        this.rwlock.readLock().unlock();
		return rv;
	}

	public boolean sqlinfo(String iss, byte sign, CtreeStatus status) {
    	boolean rv = false;
        this.rwlock.readLock().lock();
		rv = this.env.sqlinfo(this.fileHandle, iss, sign, status);
        this.rwlock.readLock().unlock();
		return rv;
	}
}
