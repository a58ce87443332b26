/*
 * Wraps a native record-file library behind an object that owns one native thread context and the
 * set of files opened through it. The constructor loads the library and checks its version, at
 * most once per process unless the library type comes back as 0. For library type 2 it also starts
 * the server once and registers a shutdown hook that stops it. A caller must call init before
 * anything else. The environment and file operations then take the per-instance serializer lock,
 * refuse to run while not connected, call the matching static native method with the stored thread
 * id, and report the outcome into an optional CtreeStatus. exit closes every tracked file and
 * releases the native context.
 */
package mitarex.rtg;

import java.util.HashSet;
import java.util.Iterator;

public class CtreeEnv {
	/**
	 * These are the two values envStatus takes. Because ENV_NOTCONNECTED is below ENV_OK, the
	 * guard envStatus < ENV_OK used by most operations rejects an unconnected instance.
	 */
	private static short ENV_NOTCONNECTED = -1;
	private static short ENV_OK = 0;
	/**
	 * Process-wide load state: 0 until a constructor has loaded and checked the library, then the
	 * library type from ct_LibType. A type of 0 would make the next constructor repeat the load.
	 */
	private static short loaded = 0;
	/**
	 * Guards the one-time library load and the boundinit flag, both shared by all instances.
	 */
	private static Object lock1 = new Object();
	// minimum supported version
	private static int jversion = 4;
	// dll version
	private static int dllversion = 0;
	// multi threaded dll initialized
	private static boolean boundinit = false;
	// connection status 0 connected !0 disconnected
	private short envStatus = ENV_NOTCONNECTED;
	// thread id from the native dll
    private long thrdid = -1;
    // fcenv id from the native dll
    private long confenv = -1;
	// serializes the calls into the native library, one method at a time
	private Object serializer = null;
    /**
     * Holds the files opened through this environment and not yet closed. It is created on the
     * first successful init and emptied, not discarded, by exit.
     */
    private HashSet<CtreeFile> fileHash = null;

	// type of the loaded native library; type 2 needs the server to be initialized
	private static native short ct_LibType();
	/**
	 * Returns the new thread id, -1 on a failure whose error codes can be read, or -2; init
	 * handles each case.
	 */
	private static native long ct_init(long ConfEnv);
	private static native void ct_exit(long RealThrdId, int force);
	private static native int ct_exitsrv();
	private static native int ct_initsrv();
	//
	private static native void ct_sync(long RealThrdId, int all_files);
	private static native int ct_remove(long RealThrdId, String name);
	private static native int ct_rename(long RealThrdId, String fromname, String toname);
	//
	private static native int ct_version(long RealThrdId, byte[] name, byte[] file_version, byte[] intVersion, int system_run, int[] pExpDate);
	private static native int ct_copy(long RealThrdId, String fromname, String toname);
	private static native int ct_begin(long RealThrdId);
	private static native int ct_commit(long RealThrdId, int par);
	private static native int ct_rollback(long RealThrdId);
	private static native int ct_recover(long RealThrdId);
	private static native int ct_make(long RealThrdId, String name, String comment, String p_parms, String l_parms, String keys, byte[] trans, byte signconv);
	/**
	 * Returns the native file handle, or 0 on failure, as open relies on.
	 */
	private static native long ct_open(long RealThrdId, String name, int mode, String l_parms, byte signconv);
    private static native int ct_sqllink(long RealThrdId, String filname, String dbname, String symname, String adminpw, String owner, byte grant, String prefix);
	// C-Tree Plus Configuration Functions
	private static native long ct_config(int op, long confenv, long item, String p1, String p2, String p3, String p4, String p5);
	private static native int ct_intfversion(int version);
	private static native long ct_lockerid(long RealThrdId);
	private static native long ct_logons(long RealThrdId);


    /**
     * Loads and checks the native library for the whole process, starts the server if needed, then
     * gives this instance its own serializer. Any failure is raised as an Exception with a
     * message.
     */
    public CtreeEnv() throws Exception {
		// Double-checked test. The unlocked check skips lock1 once loaded, and the second check
		// under lock1 stops two threads from loading twice.
		if (CtreeEnv.loaded == 0) {
			synchronized (CtreeEnv.lock1) {
				if (CtreeEnv.loaded == 0) {
					try {
						// The interface version call is tried first. If the library is already
						// present it succeeds; otherwise the UnsatisfiedLinkError leads to an
						// explicit load and one retry.
						CtreeEnv.dllversion = CtreeEnv.ct_intfversion(CtreeEnv.jversion);
					} catch (UnsatisfiedLinkError err) {
						try {
							System.loadLibrary("mtclient");
							CtreeEnv.dllversion = CtreeEnv.ct_intfversion(CtreeEnv.jversion);
						} catch (Exception ex) {
							throw new Exception("native library not loaded");
						}
					}
					// The library answers with its interface version. -1, or anything below
					// jversion, is rejected; for example, a library answering 3 gives the message
					// "j:4 n:3".
					if (CtreeEnv.dllversion == -1 || CtreeEnv.dllversion < CtreeEnv.jversion)
						throw new Exception("native library not compatible j:" + CtreeEnv.jversion + " n:" + CtreeEnv.dllversion);
					// Storing the type also makes later constructors skip the block above.
					CtreeEnv.loaded = CtreeEnv.ct_LibType();
				}
			}
		}
		// Library type 2 needs the server started once per process. boundinit, read and set under
		// lock1, stops later instances from starting it again.
		if (CtreeEnv.loaded == 2) {
			synchronized (CtreeEnv.lock1) {
				if (!CtreeEnv.boundinit) {
					int rv = CtreeEnv.ct_initsrv();
					// ct_initsrv signals failure with 0, so the rv in this message is always 0.
					if (rv == 0)
						throw new Exception("c-tree server initialization failed " + rv);
					else {
						// The hook stops the server at JVM exit through ForceBoundShutdown, which
						// clears boundinit so the stop runs only once.
						Runtime.getRuntime().addShutdownHook(new Thread("CtreeEnv-RTGsrvShutdownHook") {
							public void run() {CtreeEnv.ForceBoundShutdown();} 
						});
						CtreeEnv.boundinit = true;
					}
				}
			}
		}
		//
		this.serializer = new Object();
	}
	/**
	 * If still connected at collection, releases the native context with force 1. It does not walk
	 * fileHash as exit does; the assert states that no files should remain.
	 */
	protected void finalize() {
	 	assert(this.fileHash == null || this.fileHash.size() == 0);
		if (this.envStatus != CtreeEnv.ENV_NOTCONNECTED) {
			CtreeEnv.ct_exit(this.thrdid, 1);
			this.thrdid = -1;
			this.envStatus = CtreeEnv.ENV_NOTCONNECTED;
		}
	}
	//
	protected static void ForceBoundShutdown() {
		synchronized (CtreeEnv.lock1) {
			if (CtreeEnv.boundinit) {
				CtreeEnv.ct_exitsrv();
				CtreeEnv.boundinit = false;
			}
		}
	}
	//
    public long config(int op, long item, String p1, String p2, String p3, String p4, String p5, CtreeStatus status) {
        synchronized (this.serializer) {
		    long rv;
		    if (this.confenv == -1) {
		    	// The result is stored even when it is -1, so after a failed first call the next
		    	// call starts from 0 again.
		    	this.confenv = rv = CtreeEnv.ct_config(op, 0, item, p1, p2, p3, p4, p5);
		    } else {
		    	rv = CtreeEnv.ct_config(op, this.confenv, item, p1, p2, p3, p4, p5);
		    }
		    // After op 8 succeeds the handle is dropped, so the next config call starts a new one
		    // and init falls back to ct_init(0).
		    if (op == 8 && rv >= 0)
		    	this.confenv = -1;
		    // -1 is the only failure value. The error codes then come from the thread context, or
		    // code 99 is reported if init has not run.
		    if (rv == -1) {
		        this.setStatus(status);
		    } else {
		        this.setStatus(status, (short) 0);
		    }
		    return rv;
        }
	}

	/**
	 * Creates the native thread context, using the handle built by config if there is one. Returns
	 * false with code 98 if this instance is already connected.
	 */
	public boolean init(CtreeStatus status) {
        synchronized (this.serializer) {
    		long rv = 0;
			if (this.envStatus != CtreeEnv.ENV_NOTCONNECTED) {
				this.setStatus(status, (short) 98);
				return false;
			}
    		if (this.confenv == -1)
    			rv = CtreeEnv.ct_init(0);
    		else
    			rv = CtreeEnv.ct_init(this.confenv);
    		// On -1 the error codes are read through thrdid, which is still -1 here because the
    		// instance is not connected.
    		if (rv == -1) {
    			if (status != null)
    				status.setStatus(CtreeEnv.ct_get_f_errno(this.thrdid), CtreeEnv.ct_get_f_int_errno(this.thrdid), CtreeEnv.ct_get_f_int2_errno(this.thrdid), null);
    			return false;
    		}
    		// A result of -2 has no readable error codes and is reported as code 97.
    		if (rv == -2) {
    			this.setStatus(status, (short) 97);
    			return false;
    		}
    		// This value becomes the thread id passed to every later native call until exit.
    		this.thrdid = rv;
    		this.setStatus(status, (short) 0);
    		this.envStatus = CtreeEnv.ENV_OK;
    		// exit only clears the set, so a later init reuses the same set.
    		if (this.fileHash == null)
    			this.fileHash = new HashSet<CtreeFile>(10);
    		return true;
        }
	}

	/**
	 * Counts the tracked files without taking the serializer; returns 0 before the first init.
	 */
	public long openFiles() {
		if (this.fileHash != null)
			return this.fileHash.size();
		else
			return 0;
	}

	/**
	 * Returns true at once when not connected. Otherwise it closes each tracked file, releases the
	 * thread context and forgets the configuration handle.
	 */
	public boolean exit() {
        synchronized (this.serializer) {
    		if (this.envStatus == CtreeEnv.ENV_NOTCONNECTED)
    			return true;
			// fileHash is never null here, because envStatus only becomes ENV_OK in init after the
			// set exists.
			if (this.fileHash.size() != 0) {
				long fh;
				CtreeFile hdl = null;
				Iterator<CtreeFile> iter = this.fileHash.iterator();
				while (iter.hasNext() ) {
					hdl = iter.next();
					// detachFile takes the file's write lock, so it waits for any running
					// operation on that file. It leaves the CtreeFile with handle -1, so later
					// calls on it fail with code 2 and its close does nothing.
					fh = hdl.detachFile();
					// A file whose handle is already -1 is skipped.
					if (fh != -1)
						CtreeEnv.ct_close(this.thrdid, fh);
				}
				// The set is cleared after the loop rather than edited during it, which keeps the
				// iterator valid.
				this.fileHash.clear();
			}
    		CtreeEnv.ct_exit(this.thrdid, 1);
			// The configuration handle is dropped as well, so a later init starts without it.
			this.confenv = -1;
    		this.envStatus = CtreeEnv.ENV_NOTCONNECTED;
    		this.thrdid = -1;
    		return true;
        }
	}

	/**
	 * ct_sync returns nothing, so a connected environment always reports success.
	 */
	public boolean sync(int all_files, CtreeStatus status) {
        synchronized (this.serializer) {
			if (this.envStatus < CtreeEnv.ENV_OK) {
				this.setStatus(status, (short) 99);
				return false;
			}
			CtreeEnv.ct_sync(this.thrdid, all_files);
			this.setStatus(status, (short) 0);
			return true;
        }
	}

	// remove a file
	public boolean remove(String name, CtreeStatus status) {
        synchronized (this.serializer) {
    		int rv = 0;
			if (this.envStatus < CtreeEnv.ENV_OK) {
				this.setStatus(status, (short) 99);
				return false;
			}
    		rv = CtreeEnv.ct_remove(this.thrdid, name);
    		// The environment operations below follow this pattern. The native call returns 0 on
    		// failure, and the error codes are then read from the thread context. Any other value
    		// means success with status 0.
    		if (rv == 0) {
    	        this.setStatus(status);
    			return false;
    		}
    		this.setStatus(status, (short) 0);
    		return true;
        }
	}

	// rename a file
	public boolean rename(String fromname, String toname, CtreeStatus status) {
        synchronized (this.serializer) {
    		int rv = 0;
			if (this.envStatus < CtreeEnv.ENV_OK) {
				this.setStatus(status, (short) 99);
				return false;
			}
    		rv = CtreeEnv.ct_rename(this.thrdid, fromname, toname);
    		if (rv == 0) {
    	        this.setStatus(status);
    			return false;
    		}
    		this.setStatus(status, (short) 0);
    		return true;
        }
	}

	// version
	public boolean version(byte[] name, byte[] file_version, byte[] intVersion, int system_run, int[] pExpDate, CtreeStatus status) {
        synchronized (this.serializer) {
    		int rv = 0;
			if (this.envStatus < CtreeEnv.ENV_OK) {
				this.setStatus(status, (short) 99);
				return false;
			}
    		rv = CtreeEnv.ct_version(this.thrdid, name, file_version, intVersion, system_run, pExpDate);
    		if (rv == 0) {
    	        this.setStatus(status);
    			return false;
    		}
    		this.setStatus(status, (short) 0);
    		return true;
        }
	}

	public boolean make(String name, String comment, String p_parms, String l_parms, String keys, byte[] trans, byte signconv, CtreeStatus status) {
        synchronized (this.serializer) {
			int rv = 0;
    		if (this.envStatus < CtreeEnv.ENV_OK) {
    			this.setStatus(status, (short) 99);
    			return false;
    		}
			rv = CtreeEnv.ct_make(this.thrdid, name, comment, p_parms, l_parms, keys, trans, signconv);
			if (rv == 0) {
				this.setStatus(status);
				return false;
			}
			this.setStatus(status, (short) 0);
			return true;
        }
	}

	/**
	 * Returns a CtreeFile bound to this environment, or null on failure. The file is added to
	 * fileHash so that exit can close it.
	 */
	public CtreeFile open(String name, int mode, String l_parms, byte signconv, CtreeStatus status) {
        synchronized (this.serializer) {
    		long fileHandle = -1;
    		CtreeFile rv = null;
			if (this.envStatus < CtreeEnv.ENV_OK) {
				this.setStatus(status, (short) 99);
				return null;
			}
    		fileHandle = CtreeEnv.ct_open(this.thrdid, name, mode, l_parms, signconv);
    		if (fileHandle != 0) {
    			// The CtreeFile keeps this environment and routes each of its operations back
    			// through it.
    			rv = new CtreeFile(this, fileHandle);
    			this.setStatus(status, (short) 0);
    			this.fileHash.add(rv);
    		} else {
    	        this.setStatus(status);
    		}
			return rv;
        }
	}

	public boolean copy(String fromname, String toname, CtreeStatus status) {
        synchronized (this.serializer) {
    		int rv = 0;
			if (this.envStatus < CtreeEnv.ENV_OK) {
				this.setStatus(status, (short) 99);
				return false;
			}
    		rv = CtreeEnv.ct_copy(this.thrdid, fromname, toname);
    		if (rv == 0) {
    	        this.setStatus(status);
    			return false;
    		}
    		this.setStatus(status, (short) 0);
    		return true;
        }
	}

	/**
	 * begin, commit, rollback and recover act on the thread context rather than a file, so they
	 * only need a connected environment.
	 */
	public boolean begin(CtreeStatus status) {
        synchronized (this.serializer) {
    		int rv = 0;
			if (this.envStatus < CtreeEnv.ENV_OK) {
				this.setStatus(status, (short) 99);
				return false;
			}
    		rv = CtreeEnv.ct_begin(this.thrdid);
    		if (rv == 0) {
    	        this.setStatus(status);
    			return false;
    		}
    		this.setStatus(status, (short) 0);
    		return true;
        }
	}

	public boolean commit(int par, CtreeStatus status) {
        synchronized (this.serializer) {
    		int rv = 0;
    		if (this.envStatus < CtreeEnv.ENV_OK) {
    			this.setStatus(status, (short) 99);
    			return false;
			}
    		rv = CtreeEnv.ct_commit(this.thrdid, par);
    		if (rv == 0) {
    	        this.setStatus(status);
    			return false;
    		}
    		this.setStatus(status, (short) 0);
    		return true;
        }
	}

	public boolean rollback(CtreeStatus status) {
        synchronized (this.serializer) {
    		int rv = 0;
    		if (this.envStatus < CtreeEnv.ENV_OK) {
    			this.setStatus(status, (short) 99);
    			return false;
			}
    		rv = CtreeEnv.ct_rollback(this.thrdid);
    		if (rv == 0) {
    	        this.setStatus(status);
    			return false;
    		}
    		this.setStatus(status, (short) 0);
    		return true;
        }
	}

	public boolean recover(CtreeStatus status) {
        synchronized (this.serializer) {
    		int rv = 0;
			if (this.envStatus < CtreeEnv.ENV_OK) {
				this.setStatus(status, (short) 99);
				return false;
			}
    		rv = CtreeEnv.ct_recover(this.thrdid);
    		if (rv == 0) {
    	        this.setStatus(status);
    			return false;
    		}
    		this.setStatus(status, (short) 0);
    		return true;
        }
	}

	public boolean sqllink(String filname, String dbname, String symname, String adminpw, String owner, byte grant, String prefix, CtreeStatus status) {
        synchronized (this.serializer) {
    		int rv = 0;
			if (this.envStatus < CtreeEnv.ENV_OK) {
				this.setStatus(status, (short) 99);
				return false;
			}
    		rv = CtreeEnv.ct_sqllink(this.thrdid, filname, dbname, symname, adminpw, owner, grant, prefix);
    		if (rv == 0) {
    	        this.setStatus(status);
    			return false;
    		}
    		this.setStatus(status, (short) 0);
    		return true;
        }
	}

	/**
	 * Returns the native value as it is, or 0 when not connected. Status 0 is set before the call,
	 * so success is reported whatever the library returns.
	 */
	public long lockerId(CtreeStatus status) {
        synchronized (this.serializer) {
    		long rv = 0;
			if (this.envStatus < CtreeEnv.ENV_OK) {
				this.setStatus(status, (short) 99);
				return 0;
			}
			this.setStatus(status, (short) 0);
    		rv = CtreeEnv.ct_lockerid(this.thrdid);
    		return rv;
        }
	}

	/**
	 * Same shape as lockerId: status 0 is set first, then the native value is returned directly.
	 */
	public long logons(CtreeStatus status) {
        synchronized (this.serializer) {
    		long rv = 0;
			if (this.envStatus < CtreeEnv.ENV_OK) {
				this.setStatus(status, (short) 99);
				return 0;
			}
			this.setStatus(status, (short) 0);
    		rv = CtreeEnv.ct_logons(this.thrdid);
    		return rv;
        }
	}

	// file level operations, reached through CtreeFile
	private static native int ct_close(long RealThrdId, long FileHandle);
	private static native int ct_read(long RealThrdId, long FileHandle, byte[] record, int start, int keynum, short f_no_lock);
	private static native int ct_next(long RealThrdId, long FileHandle, byte[] record, int start, short f_no_lock);
	private static native int ct_previous(long RealThrdId, long FileHandle, byte[] record, int start, short f_no_lock);
	private static native int ct_start(long RealThrdId, long FileHandle, byte[] record, int start, int keynum, int keysize, int mode);
	private static native int ct_write(long RealThrdId, long FileHandle, byte[] record, int start, int size, short f_no_lock);
	private static native int ct_rewrite(long RealThrdId, long FileHandle, byte[] record, int start, int size, short f_no_lock);
	private static native int ct_delete(long RealThrdId, long FileHandle, byte[] record, int start);
	private static native int ct_unlock(long RealThrdId, long FileHandle);
	private static native int ct_info(long RealThrdId, long FileHandle, int mode, byte[] result);
	private static native int ct_sqlinfo(long RealThrdId, long FileHandle, String iss, byte sign);
	//
	// CtreeFile callers
	//

	protected boolean close(CtreeFile file, long fileHandle, CtreeStatus status) {
        synchronized (this.serializer) {
    		int rv = 0;
			if (file == null) {
				this.setStatus(status, (short) 2);
				return false;
			}
			if (fileHandle == -1) {
				this.setStatus(status, (short) 2);
				return false;
			}
			if (this.envStatus == CtreeEnv.ENV_NOTCONNECTED) {
				this.setStatus(status, (short) 99);
				return false;
			}
    		rv = CtreeEnv.ct_close(this.thrdid, fileHandle);
    		// The file is untracked even when the native close fails, so exit will not try it
    		// again.
    		this.fileHash.remove(file);
    		if (rv == 0) {
    	        this.setStatus(status);
    			return false;
    		}
    		this.setStatus(status, (short) 0);
    		return true;
        }
	}

	/**
	 * The file-level calls share one shape. Handle -1 gives code 2, an unconnected environment
	 * gives code 99, and a native result of 0 leads to reading the error codes. Here the native
	 * result itself is returned, so 0 also marks failure.
	 */
	protected int read(long fileHandle, byte[] record, int start, int keynum, short f_no_lock, CtreeStatus status) {
        synchronized (this.serializer) {
    		int rv = 0;
			if (fileHandle == -1) {
				this.setStatus(status, (short) 2);
				return 0;
			}
			if (this.envStatus < CtreeEnv.ENV_OK) {
				this.setStatus(status, (short) 99);
				return 0;
			}
    		rv = CtreeEnv.ct_read(this.thrdid, fileHandle, record, start, keynum, f_no_lock);
    		if (rv == 0) {
    	        this.setStatus(status);
    			return 0;
    		}
    		this.setStatus(status, (short) 0);
    		return rv;
        }
	}

	protected int next(long fileHandle, byte[] record, int start, short f_no_lock, CtreeStatus status) {
        synchronized (this.serializer) {
    		int rv = 0;
			if (fileHandle == -1) {
				this.setStatus(status, (short) 2);
				return 0;
			}
			if (this.envStatus < CtreeEnv.ENV_OK) {
				this.setStatus(status, (short) 99);
				return 0;
			}
    		rv = CtreeEnv.ct_next(this.thrdid, fileHandle, record, start, f_no_lock);
    		if (rv == 0) {
    	        this.setStatus(status);
    			return 0;
    		}
    		this.setStatus(status, (short) 0);
    		return rv;
        }
	}

	protected int previous(long fileHandle, byte[] record, int start, short f_no_lock, CtreeStatus status) {
        synchronized (this.serializer) {
    		int rv = 0;
			if (fileHandle == -1) {
				this.setStatus(status, (short) 2);
				return 0;
			}
			if (this.envStatus < CtreeEnv.ENV_OK) {
				this.setStatus(status, (short) 99);
				return 0;
			}
    		rv = CtreeEnv.ct_previous(this.thrdid, fileHandle, record, start, f_no_lock);
    		if (rv == 0) {
    	        this.setStatus(status);
    			return 0;
    		}
    		this.setStatus(status, (short) 0);
    		return rv;
        }
	}

	/**
	 * Unlike read, next and previous, this call returns only success or failure, not the native
	 * count.
	 */
	protected boolean start(long fileHandle, byte[] record, int start, int keynum, int keysize, int mode, CtreeStatus status) {
        synchronized (this.serializer) {
    		int rv = 0;
			if (fileHandle == -1) {
				this.setStatus(status, (short) 2);
				return false;
			}
			if (this.envStatus < CtreeEnv.ENV_OK) {
				this.setStatus(status, (short) 99);
				return false;
			}
    		rv = CtreeEnv.ct_start(this.thrdid, fileHandle, record, start, keynum, keysize, mode);
    		if (rv == 0) {
    	        this.setStatus(status);
    			return false;
    		}
    		this.setStatus(status, (short) 0);
    		return true;
        }
	}

	protected boolean write(long fileHandle, byte[] record, int start, int size, short f_no_lock, CtreeStatus status) {
        synchronized (this.serializer) {
    		int rv = 0;
			if (fileHandle == -1) {
				this.setStatus(status, (short) 2);
				return false;
			}
			if (this.envStatus < CtreeEnv.ENV_OK) {
				this.setStatus(status, (short) 99);
				return false;
			}
    		rv = CtreeEnv.ct_write(this.thrdid, fileHandle, record, start, size, f_no_lock);
    		if (rv == 0) {
    	        this.setStatus(status);
    			return false;
    		}
    		this.setStatus(status, (short) 0);
    		return true;
        }
	}

	protected boolean rewrite(long fileHandle, byte[] record, int start, int size, short f_no_lock, CtreeStatus status) {
        synchronized (this.serializer) {
    		int rv = 0;
			if (fileHandle == -1) {
				this.setStatus(status, (short) 2);
				return false;
			}
			if (this.envStatus < CtreeEnv.ENV_OK) {
				this.setStatus(status, (short) 99);
				return false;
			}
    		rv = CtreeEnv.ct_rewrite(this.thrdid, fileHandle, record, start, size, f_no_lock);
    		if (rv == 0) {
    	        this.setStatus(status);
    			return false;
    		}
    		this.setStatus(status, (short) 0);
    		return true;
        }
	}

	protected boolean delete(long fileHandle, byte[] record, int start, CtreeStatus status) {
        synchronized (this.serializer) {
    		int rv = 0;
			if (fileHandle == -1) {
				this.setStatus(status, (short) 2);
				return false;
			}
			if (this.envStatus < CtreeEnv.ENV_OK) {
				this.setStatus(status, (short) 99);
				return false;
			}
    		rv = CtreeEnv.ct_delete(this.thrdid, fileHandle, record, start);
    		if (rv == 0) {
    	        this.setStatus(status);
    			return false;
    		}
    		this.setStatus(status, (short) 0);
    		return true;
        }
	}

	protected boolean unlock(long fileHandle, CtreeStatus status) {
        synchronized (this.serializer) {
    		int rv = 0;
			if (fileHandle == -1) {
				this.setStatus(status, (short) 2);
				return false;
			}
			if (this.envStatus < CtreeEnv.ENV_OK) {
				this.setStatus(status, (short) 99);
				return false;
			}
    		rv = CtreeEnv.ct_unlock(this.thrdid, fileHandle);
    		if (rv == 0) {
    	        this.setStatus(status);
    			return false;
    		}
    		this.setStatus(status, (short) 0);
    		return true;
        }
	}

	/**
	 * result is handed to the native call together with mode; this method reports only whether the
	 * call succeeded.
	 */
	protected boolean info(long fileHandle, int mode, byte[] result, CtreeStatus status) {
        synchronized (this.serializer) {
    		int rv = 0;
			if (fileHandle == -1) {
				this.setStatus(status, (short) 2);
				return false;
			}
			if (this.envStatus < CtreeEnv.ENV_OK) {
				this.setStatus(status, (short) 99);
				return false;
			}
    		rv = CtreeEnv.ct_info(this.thrdid, fileHandle, mode, result);
    		if (rv == 0) {
    	        this.setStatus(status);
    			return false;
    		}
    		this.setStatus(status, (short) 0);
    		return true;
        }
	}

	protected boolean sqlinfo(long fileHandle, String iss, byte sign, CtreeStatus status) {
        synchronized (this.serializer) {
    		int rv = 0;
			if (fileHandle == -1) {
				this.setStatus(status, (short) 2);
				return false;
			}
			if (this.envStatus < CtreeEnv.ENV_OK) {
				this.setStatus(status, (short) 99);
				return false;
			}
    		rv = CtreeEnv.ct_sqlinfo(this.thrdid, fileHandle, iss, sign);
    		if (rv == 0) {
    	        this.setStatus(status);
    			return false;
    		}
    		this.setStatus(status, (short) 0);
    		return true;
        }
	}

	/**
	 * These read the last error codes of a thread context; setStatus passes all three to
	 * CtreeStatus.
	 */
	private static native short ct_get_f_errno(long RealThrdId);
	private static native long ct_get_f_int_errno(long RealThrdId);
	private static native long ct_get_f_int2_errno(long RealThrdId);
	//
	private void setStatus(CtreeStatus st) {
		if (st != null)
			if (this.envStatus == CtreeEnv.ENV_NOTCONNECTED)
				st.setStatus((short) 99);
			else
				st.setStatus(CtreeEnv.ct_get_f_errno(this.thrdid), CtreeEnv.ct_get_f_int_errno(this.thrdid), CtreeEnv.ct_get_f_int2_errno(this.thrdid), null);
	}
	/**
	 * Sets a fixed code, 0 on success; a null st is ignored.
	 */
	private void setStatus(CtreeStatus st, short err) {
		if (st != null)
			st.setStatus(err);
	}
}
