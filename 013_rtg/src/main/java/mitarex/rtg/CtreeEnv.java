/*
 * Loads and version-checks the native c-tree library once per JVM, optionally starts a bound
 * in-process server, and then puts every native call of an instance behind that instance's lock.
 * Each instance may take config() calls first. Then init() yields the native handle thrdid that
 * every later call uses, and exit() closes the files still tracked and releases that handle.
 * Environment operations are public, and record operations are protected and take a file handle
 * held by a CtreeFile that open() created and recorded. Results come back as a boolean, handle or
 * count, with detail written into a caller-supplied CtreeStatus.
 */
package mitarex.rtg;

import java.util.HashSet;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
* Environment for the native c-tree library; opens files as CtreeFile
* objects and serializes every native call made through it.
*/
public class CtreeEnv {

    /**
     * envStatus only ever holds these two values, so the guards written as "== ENV_NOTCONNECTED"
     * and as "< ENV_OK" test the same condition.
     */
    private static short ENV_NOTCONNECTED = -1;
    private static short ENV_OK = 0;
    /**
     * A non-zero value makes later constructors skip loading, and the value 2 also triggers the
     * bound server start-up in the constructor.
     */
    private static short loaded = 0; // library type reported by ct_LibType, 0 while not loaded
    /**
     * Class-wide monitor for library loading, loaded, dllversion and boundinit, shared by all
     * instances, unlike the per-instance serializer.
     */
    private static Object lock1 = new Object();
    /**
     * Passed to ct_intfversion so the library sees it, and the library's answer must be at least
     * this value.
     */
    private static int jversion = 4; // dll interface version required by this jar
    private static int dllversion = 0; // interface version reported by the dll
    private static String dllname = "mtclient"; // dll to load name if not already present

    private Logger LOGGER = null;
    private Level LoggerLevel = Level.FINEST;

    /**
     * True from a successful ct_initsrv until ForceBoundShutdown, so the server is started once
     * and stopped once for as long as it runs.
     */
    private static boolean boundinit = false;

    /**
     * Becomes ENV_OK only through a successful init and returns to not connected through exit or
     * finalize; every operation checks it under serializer and sets status 99 while not connected.
     */
    private short envStatus = ENV_NOTCONNECTED; // several ct_ works only if connected
    /**
     * Native handle from ct_init, passed as the first argument of each per-environment native
     * call; -1 while there is none.
     */
    private long thrdid = -1;
    /**
     * Starts at -1, meaning no configuration chain. The first config() passes 0 and stores the
     * result here, later calls pass it back, and init hands it to ct_init in place of 0.
     */
    private long confenv = -1; // environment configuration saved pre init
    /**
     * Per-instance monitor; holding it across a native call and the error lookup that follows
     * keeps other threads of this environment from calling in between.
     */
    private Object serializer = null;
    /**
     * Files opened through this environment and not yet closed. It is null until the first init
     * and again once exit has taken it.
     */
    private HashSet<CtreeFile> fileHash = null;

    /**
     * Its result is stored in loaded once the version check passes.
     */
    private static native short ct_LibType();

    // env methods
    private static native long ct_init(long env);

    private static native void ct_exit(long env, int level);

    private static native int ct_exitsrv();

    private static native int ct_initsrv();

    private static native void ct_sync(long env, int mode);

    private static native int ct_remove(long env, String name);

    private static native int ct_rename(long env, String oldname, String newname);

    private static native int ct_version(long env, byte[] name, byte[] fileversion,
            byte[] intversion, int info, int[] dateexp);

    private static native int ct_copy(long env, String frname, String toname);

    private static native int ct_begin(long env);

    private static native int ct_commit(long env, int withack);

    private static native int ct_rollback(long env);

    private static native int ct_recover(long env);

    private static native int ct_make(long env, String name, String comment, String phyffd,
            String logffd, String chains, byte[] variable, byte cformat);

    /**
     * Returns the new file handle, or 0 when the open fails, as open() reads it.
     */
    private static native long ct_open(long env,
            String frname, int options, String fconvset, byte cformat);

    private static native int ct_sqllink(long env, String frname, String xsymbol,
            String ufufld,
            String xufufld1, String xufufld2, byte xufufld3, String xufufld4);

    /**
     * The env argument carries the configuration chain, 0 to start one, and the result becomes the
     * chain for the next call.
     */
    private static native long ct_config(int func, long env, long mode, String p1, String p2,
            String p3, String p4, String p5);

    /**
     * First native call made by the constructor. An UnsatisfiedLinkError from it is what tells the
     * constructor that the library still has to be loaded.
     */
    private static native int ct_intfversion(int version);

    private static native long ct_lockerid(long env);

    private static native long ct_logons(long env);

    // debug methods

    private String whoami() {
        // Prefix for log lines: the Java thread id, the native handle (-1 while not connected) and
        // this object's identity string, so lines from several threads and environments can be
        // told apart.
        return "jt:" + Thread.currentThread().getId() + " ct:" + thrdid + " cl:" + this;
    }

    /**
     * No logger, and the default library name dllname.
     */
    public CtreeEnv() throws Exception {
        _CtreeEnv(null, Level.FINEST, null);
    }

    public CtreeEnv(Logger log, Level level, String n_lib) throws Exception {
        _CtreeEnv(log, level, n_lib);
    }

    public CtreeEnv(Logger log, Level level) throws Exception {
        _CtreeEnv(log, level, null);
    }

    public CtreeEnv(String n_lib) throws Exception {
        _CtreeEnv(null, Level.FINEST, n_lib);
    }

    /**
     * Shared body of all constructors. It loads and checks the library if no earlier constructor
     * did, starts the bound server if the library type asks for it, and creates serializer last,
     * so a constructor that throws leaves no usable object.
     */
    private void _CtreeEnv(Logger log, Level level, String n_lib) throws Exception {

        LOGGER = log;
        LoggerLevel = level;

        // The outer test avoids taking lock1 once the library is loaded. The inner test repeats it
        // under the lock so that two threads constructing at once load and check the library only
        // once.
        if (loaded == 0) {
            synchronized (lock1) {
                if (LOGGER != null) {
                    LOGGER.log(LoggerLevel, whoami() + " full constructor"); // debug
                }
                if (loaded == 0) {
                    try {
                        // Succeeds directly when the native methods are already linked, so
                        // System.loadLibrary runs only when this probe fails.
                        dllversion = ct_intfversion(jversion);
                    } catch (UnsatisfiedLinkError i) { // native library not loaded yet, load it
                        try {
                            if (n_lib == null) {
                                n_lib = dllname;
                            }
                            // System.loadLibrary maps the bare name to the platform file name, for
                            // example libmtclient.so on Linux or mtclient.dll on Windows, and
                            // searches java.library.path.
                            System.loadLibrary(n_lib);
                            dllversion = ct_intfversion(jversion); // check against now loaded
                        } catch (Exception | UnsatisfiedLinkError ee) {
                            // Any failure here, including a library that loads but still lacks the
                            // symbol, ends up as this one message.
                            throw new Exception("native library not loaded");
                        }
                    }

                    // With jversion 4, a library reporting 3 or -1 is rejected and one reporting 4
                    // or 5 is accepted. loaded stays 0 on the throw, so the next constructor tries
                    // the whole sequence again.
                    if (dllversion == -1 || dllversion < jversion) {
                        throw new Exception("native library not compatible j:" + jversion + " n:"
                                + dllversion);
                    }
                    loaded = ct_LibType();
                }
            }
        }

        if (loaded == 2) {      // bound library runs its own server
            synchronized (lock1) {
                if (boundinit == false) {
                    if (LOGGER != null) {
                        LOGGER.log(LoggerLevel, whoami() + " bound server init"); // debug
                    }

                    // A 0 result is treated as failure. boundinit then stays false, so a later
                    // constructor tries the start again.
                    int rv = ct_initsrv();
                    if (rv == 0) {
                        throw new Exception("c-tree server initialization failed " + rv);
                    }

                    // Registered only in the same step that sets boundinit, so one hook exists per
                    // server start; it stops the server at JVM exit unless ForceBoundShutdown
                    // already ran.
                    Runtime.getRuntime().addShutdownHook(new Thread("CtreeEnv-RTGsrvShutdownHook") {
                        @Override
                        public void run() {
                            CtreeEnv.ForceBoundShutdown();
                        }
                    });
                    boundinit = true;
                }
            }
        }

        serializer = new Object();
        if (LOGGER != null) {
            LOGGER.log(LoggerLevel, whoami() + " constructor done"); // debug
        }
    }

    @Override
    protected void finalize() {
        // Checked only when assertions are enabled with -ea.
        assert (fileHash == null || fileHash.size() == 0); // all files should be closed by now
        if (envStatus != ENV_NOTCONNECTED) {
            if (LOGGER != null) {
                LOGGER.log(LoggerLevel, whoami());
            }
            // Releases the native handle of an environment collected while still connected, with
            // the same level 1 that exit() uses.
            ct_exit(thrdid, 1);
            thrdid = -1;
            envStatus = ENV_NOTCONNECTED;
        }
    }

    /**
     * Shuts down the bound server once; takes the class lock itself.
     */
    protected static void ForceBoundShutdown() {
        // Holding lock1 keeps this from overlapping a constructor's server start. Because
        // boundinit returns to false, a later constructor seeing library type 2 would start the
        // server again and register a new hook.
        synchronized (lock1) {
            if (boundinit) {
                ct_exitsrv();
                boundinit = false;
            }
        }
    }

    /**
     * Runs one step of the configuration chain and returns the native result, where -1 means
     * failure. Config normally runs before init, while envStatus is still not connected, so a
     * failing call there reports status 99 rather than native error numbers.
     */
    public long config(int func, long mode, String p1, String p2, String p3, String p4, String p5, CtreeStatus stat) {
        long rv;
        synchronized (serializer) {

            if (LOGGER != null) {
                LOGGER.log(LoggerLevel, whoami() + " op:" + func + " it:" + mode + " p1:" + p1 + " p2:" + p2 + " p3:" + p3 + " p4:" + p4 + " p5:" + p5); // debug
            }
            // The first result is stored even when it is -1, which leaves the chain unstarted, so
            // the next call begins again with 0.
            if (confenv == -1) {
                rv = ct_config(func, 0, mode, p1, p2, p3, p4, p5);
                confenv = rv;
            } else {
                rv = ct_config(func, confenv, mode, p1, p2, p3, p4, p5);
            }
            // For func 8 with a non-negative result, the chain is reset, so the next config()
            // starts from 0 and init passes 0 to ct_init.
            if (func == 8 && rv >= 0) {
                confenv = -1; // configuration dropped, start over next time
            }
            if (rv == -1) {
                setStatus(stat);
            } else {
                setStatus(stat, (short) 0);
            }
            return rv;
        }
    }

    /**
     * Refuses with status 98 when already connected, so a second init leaves the existing handle
     * in place. A native result of -1 fills stat with the native error numbers and -2 gives status
     * 97. Any other result becomes thrdid, and the environment is then connected.
     */
    public boolean init(CtreeStatus stat) {
        synchronized (serializer) {
            long rv = 0;
            if (LOGGER != null) {
                LOGGER.log(LoggerLevel, whoami() + " init begin"); // debug
            }
            if (envStatus != ENV_NOTCONNECTED) { // already initialized
                setStatus(stat, (short) 98);
                return false;
            }
            if (confenv == -1) {
                rv = ct_init(0);
            } else {
                rv = ct_init(confenv);
            }

            if (rv == -1) {
                // stat is dereferenced directly on this path, so it must not be null here, unlike
                // with the setStatus helpers.
                stat.setStatus(ct_get_f_errno(thrdid), ct_get_f_int_errno(thrdid), ct_get_f_int2_errno(thrdid), null);
                return false;
            } else if (rv == -2) {
                setStatus(stat, (short) 97);
                return false;
            }
            thrdid = rv;
            if (LOGGER != null) {
                LOGGER.log(LoggerLevel, whoami() + " init suceeded"); // debug
            }
            setStatus(stat, (short) 0);
            envStatus = ENV_OK;
            // exit() takes the file set of the handle it ends, so each init after it makes a new one.
            if (fileHash == null) {
                fileHash = new HashSet<CtreeFile>(10);
            }

            return true;

        }
    }

    /**
     * Read without serializer. Returns 0 before the first init and after exit, because the set is
     * null then.
     */
    public long openFiles() {
        if (fileHash != null) {
            return fileHash.size();
        }
        return 0;
    }

    /**
     * Works in three steps: under serializer it marks the environment disconnected and takes the
     * handle and file set; then it closes the files; then, under serializer again, it ends the
     * native handle. Returns true in every case, including when nothing was connected.
     */
    public boolean exit() {
        long env;
        HashSet<CtreeFile> files;
        synchronized (serializer) {
            if (envStatus == ENV_NOTCONNECTED) {
                if (LOGGER != null) {
                    LOGGER.log(LoggerLevel, whoami() + " nothing to do"); // debug
                }
                return true;
            }
            envStatus = ENV_NOTCONNECTED;
            // The handle and its files are taken over here, so an init made while exit closes them
            // gets a handle and a file set of its own, which the rest of exit leaves alone.
            env = thrdid;
            files = fileHash;
            fileHash = null;
        }

        // files is non-null here because envStatus was connected, which only happens after init
        // created the set.
        if (files.size() != 0) {
            if (LOGGER != null) {
                LOGGER.log(LoggerLevel, whoami() + " pending file close"); // debug
            }
            CtreeFile hdl = null;
            Iterator<CtreeFile> iter = files.iterator();
            while (iter.hasNext()) {
                hdl = iter.next();
                long fh = hdl.detachFile();    // file no longer refers to the handle
                // A handle of -1 from detachFile is skipped, so no close is sent for it.
                if (fh != -1) {
                    // The lock is taken per close rather than around the whole loop, so other
                    // callers on this environment can interleave. The set iterated is exit's own,
                    // so it needs no lock.
                    synchronized (serializer) {
                        // Uses the handle saved at the start of exit, not thrdid, which may by now
                        // belong to a newer init.
                        ct_close(env, fh);
                    }
                }
            }
            // Empties the set, which no field of the environment refers to any more.
            files.clear();
        }
        synchronized (serializer) {
            if (LOGGER != null) {
                LOGGER.log(LoggerLevel, whoami());
            }
            // Ends the saved handle with level 1, the same level finalize uses.
            ct_exit(env, 1);
            // Any configuration chain is dropped too. A later init starts unconfigured unless
            // config() is called again. An init made meanwhile keeps its handle.
            if (envStatus == ENV_NOTCONNECTED) {
                confenv = -1; // done no more configuration
                thrdid = -1;
            }
        }

        return true;
    }

    /**
     * The value all is passed to ct_sync as its mode. The native result is not checked, so the
     * status is 0 whenever the environment is connected.
     */
    public boolean sync(int all, CtreeStatus stat) {
        synchronized (serializer) {
            if (envStatus < ENV_OK) {
                setStatus(stat, (short) 99);
                return false;
            }

            if (LOGGER != null) {
                LOGGER.log(LoggerLevel, whoami() + " all_files:" + all);
            }
            ct_sync(thrdid, all);
            setStatus(stat, (short) 0);
        }
        return true;

    }

    /**
     * Same shape as most environment operations here: status 99 while not connected, a native
     * result of 0 as failure with the native error numbers copied into stat, and status 0
     * otherwise.
     */
    public boolean remove(String name, CtreeStatus stat) {
        synchronized (serializer) {
            int rv = 0;
            if (envStatus < ENV_OK) {
                setStatus(stat, (short) 99);
                return false;
            }

            if (LOGGER != null) {
                LOGGER.log(LoggerLevel, whoami() + " name:" + name);
            }
            rv = ct_remove(thrdid, name);
            if (rv == 0) {
                setStatus(stat);
                return false;
            }
            setStatus(stat, (short) 0);
        }
        return true;
    }

    public boolean rename(String oldname, String newname, CtreeStatus stat) {
        synchronized (serializer) {
            int rv = 0;
            if (envStatus < ENV_OK) {
                setStatus(stat, (short) 99);
                return false;
            }

            if (LOGGER != null) {
                LOGGER.log(LoggerLevel, whoami() + " from:" + oldname + " to:" + newname);
            }
            rv = ct_rename(thrdid, oldname, newname);
            if (rv == 0) {
                setStatus(stat);
                return false;
            }
            setStatus(stat, (short) 0);
        }
        return true;
    }

    /**
     * By position, fname goes to ct_version's name, name to fileversion, expirs to intversion and
     * mdays to dateexp. The arrays are passed as given, without copying.
     */
    public boolean version(byte[] fname, byte[] name, byte[] expirs, int all, int[] mdays, CtreeStatus stat) {
        synchronized (serializer) {
            int rv = 0;
            if (envStatus < ENV_OK) {
                setStatus(stat, (short) 99);
                return false;
            }
            if (LOGGER != null) {
                LOGGER.log(LoggerLevel, whoami());
            }
            rv = ct_version(thrdid, fname, name, expirs, all, mdays);
            if (rv == 0) {
                setStatus(stat);
                return false;
            }
            setStatus(stat, (short) 0);
        }
        return true;
    }

    /**
     * The log line shows every parameter except the variable bytes.
     */
    public boolean make(String name, String comment, String phyffd, String logffd, String chains, byte[] variable, byte cformat, CtreeStatus stat) {
        synchronized (serializer) {
            int rv = 0;
            if (envStatus < ENV_OK) {
                setStatus(stat, (short) 99);
                return false;
            }

            if (LOGGER != null) {
                LOGGER.log(LoggerLevel, whoami() + " name:" + name + " comment:" + comment + " p_parms:" + phyffd + " l_parms:" + logffd + " keys:" + chains);
            }
            rv = ct_make(thrdid, name, comment, phyffd, logffd, chains, variable, cformat);
            if (rv == 0) {
                setStatus(stat);
                return false;
            }
            setStatus(stat, (short) 0);
        }
        return true;
    }

    /**
     * Returns null when not connected or when ct_open yields 0. Otherwise it returns a CtreeFile
     * bound to this environment and the handle, and adds it to fileHash so exit can close it if
     * the caller does not.
     */
    public CtreeFile open(String name, int options, String fconvset, byte cformat, CtreeStatus stat) {
        synchronized (serializer) {
            long fileHandle = -1;
            CtreeFile rv = null;

            if (envStatus < ENV_OK) {
                setStatus(stat, (short) 99);
                return null;
            }

            if (LOGGER != null) {
                LOGGER.log(LoggerLevel, whoami() + " name:" + name + " mode:" + options + " l_parms:" + fconvset + " signconv:" + cformat);
            }
            fileHandle = ct_open(thrdid, name, options, fconvset, cformat);
            if (fileHandle != 0) { // 0 means the open failed
                rv = new CtreeFile(this, fileHandle);
                setStatus(stat, (short) 0);
                // fileHash is non-null here because the connection check above passed, and only
                // init connects, after creating the set.
                fileHash.add(rv);
            } else {
                setStatus(stat);
            }
            return rv;
        }
    }

    /**
     * Same status pattern as remove, using the two names as given.
     */
    public boolean copy(String sourceName, String destName, CtreeStatus stat) {
        synchronized (serializer) {
            int rv = 0;

            if (envStatus < ENV_OK) {
                setStatus(stat, (short) 99);
                return false;
            }

            if (LOGGER != null) {
                LOGGER.log(LoggerLevel, whoami() + " fromname:" + sourceName + " toname:" + destName);
            }
            rv = ct_copy(thrdid, sourceName, destName);
            if (rv == 0) {
                setStatus(stat);
                return false;
            }
            setStatus(stat, (short) 0);
        }
        return true;
    }

    /**
     * Same status pattern as remove, on the environment handle alone.
     */
    public boolean begin(CtreeStatus stat) {
        synchronized (serializer) {
            int rv = 0;

            if (envStatus < ENV_OK) {
                setStatus(stat, (short) 99);
                return false;
            }

            if (LOGGER != null) {
                LOGGER.log(LoggerLevel, whoami());
            }
            rv = ct_begin(thrdid);
            if (rv == 0) {
                setStatus(stat);
                return false;
            }
            setStatus(stat, (short) 0);
        }
        return true;
    }

    /**
     * level is passed to ct_commit as its withack argument.
     */
    public boolean commit(int level, CtreeStatus stat) {
        synchronized (serializer) {
            int rv = 0;
            if (envStatus < ENV_OK) {
                setStatus(stat, (short) 99);
                return false;
            }

            if (LOGGER != null) {
                LOGGER.log(LoggerLevel, whoami() + level);
            }
            rv = ct_commit(thrdid, level);
            if (rv == 0) {
                setStatus(stat);
                return false;
            }
            setStatus(stat, (short) 0);
        }
        return true;
    }

    /**
     * Same status pattern as remove.
     */
    public boolean rollback(CtreeStatus stat) {
        synchronized (serializer) {
            int rv = 0;
            if (envStatus < ENV_OK) {
                setStatus(stat, (short) 99);
                return false;
            }

            if (LOGGER != null) {
                LOGGER.log(LoggerLevel, whoami());
            }
            rv = ct_rollback(thrdid);
            if (rv == 0) {
                setStatus(stat);
                return false;
            }
            setStatus(stat, (short) 0);
        }
        return true;
    }

    /**
     * Same status pattern as remove.
     */
    public boolean recover(CtreeStatus stat) {
        synchronized (serializer) {
            int rv = 0;
            if (envStatus < ENV_OK) {
                setStatus(stat, (short) 99);
                return false;
            }

            if (LOGGER != null) {
                LOGGER.log(LoggerLevel, whoami());
            }
            rv = ct_recover(thrdid);
            if (rv == 0) {
                setStatus(stat);
                return false;
            }
            setStatus(stat, (short) 0);
        }
        return true;
    }

    /**
     * By position, dbname goes to xsymbol, symname to ufufld, adminpw to xufufld1, owner to
     * xufufld2, grant to xufufld3 and prefix to xufufld4. The log masks adminpw.
     */
    public boolean sqllink(String fname, String dbname, String symname, String adminpw, String owner, byte grant, String prefix, CtreeStatus stat) {
        synchronized (serializer) {
            int rv = 0;
            if (envStatus < ENV_OK) {
                setStatus(stat, (short) 99);
                return false;
            }

            if (LOGGER != null) {
                LOGGER.log(LoggerLevel, whoami() + fname + " dbname:" + dbname + " symname:" + symname + " adminpw:[...]" + " owner:" + owner + " grant:" + grant + " prefix:" + prefix);
            }
            rv = ct_sqllink(thrdid, fname, dbname, symname, adminpw, owner, grant, prefix);
            if (rv == 0) {
                setStatus(stat);
                return false;
            }
            setStatus(stat, (short) 0);
        }
        return true;
    }

    /**
     * Status is set to 0 before the native call and its result is returned unchecked. The 0
     * returned while not connected is told apart only by status 99.
     */
    public long lockerId(CtreeStatus stat) {
        synchronized (serializer) {
            long rv = 0;
            if (envStatus < ENV_OK) {
                setStatus(stat, (short) 99);
                return 0;
            }

            if (LOGGER != null) {
                LOGGER.log(LoggerLevel, whoami());
            }
            setStatus(stat, (short) 0);
            rv = ct_lockerid(thrdid);
            return rv;
        }
    }

    /**
     * Same shape as lockerId: status 0 first, then the native result returned as is.
     */
    public long logons(CtreeStatus stat) {
        synchronized (serializer) {
            long rv = 0;
            if (envStatus < ENV_OK) {
                setStatus(stat, (short) 99);
                return 0;
            }

            if (LOGGER != null) {
                LOGGER.log(LoggerLevel, whoami());
            }
            setStatus(stat, (short) 0);
            rv = ct_logons(thrdid);
            return rv;
        }
    }

    /**
     * Native file operations, reached through CtreeFile.
     */
    private static native int ct_close(long env, long h);

    /**
     * Native record operations, each taking the environment handle and a file handle.
     */
    private static native int ct_read(long env,
            long h, byte[] dbuf,
            int sbuf, int mode, short retry);

    private static native int ct_next(long env, long h, byte[] dbuf, int mode, short retry);

    private static native int ct_previous(long env, long h, byte[] dbuf, int mode, short retry);

    private static native int ct_start(long env, long h, byte[] dbuf,
            int sbuf, int mode, int len, int retry);

    private static native int ct_write(long env, long h, byte[] dbuf,
            int sbuf, int mode, short retry);

    private static native int ct_rewrite(long env, long h, byte[] dbuf,
            int sbuf, int retry, short len);

    private static native int ct_delete(long env, long h, byte[] dbuf, int retry);

    private static native int ct_unlock(long env, long h);

    private static native int ct_info(long env,
            long h, int none, byte[] sizes);

    private static native int ct_sqlinfo(long env, long h, String none, byte mask);

    /**
     * Reached through CtreeFile with its handle. A null file or a handle of -1 gives status 2
     * before the connection is checked. The file leaves fileHash even when the native close fails.
     */
    protected boolean close(CtreeFile file, long h, CtreeStatus stat) {
        synchronized (serializer) {
            int rv = 0;
            if (file == null) {
                setStatus(stat, (short) 2);
                return false;
            }
            if (h == -1) {
                setStatus(stat, (short) 2);
                return false;
            }
            if (envStatus == ENV_NOTCONNECTED) {
                setStatus(stat, (short) 99);
                return false;
            }

            if (LOGGER != null) {
                LOGGER.log(LoggerLevel, whoami() + " fileHandle:" + h);
            }
            rv = ct_close(thrdid, h);
            fileHash.remove(file);  // unconditional file has gone anyway
            if (rv == 0) {
                setStatus(stat);
                return false;
            }
            setStatus(stat, (short) 0);
        }
        return true;
    }

    /**
     * Checks the handle before the connection, so a detached file reports 2 even while
     * disconnected. The native result is returned on success; 0 stands for failure and is returned
     * as such.
     */
    protected int read(long h, byte[] record, int op, int klen, short retry, CtreeStatus stat) {
        synchronized (serializer) {
            int rv = 0;
            if (h == -1) {
                setStatus(stat, (short) 2);
                return 0;
            }
            if (envStatus < ENV_OK) {
                setStatus(stat, (short) 99);
                return 0;
            }

            if (LOGGER != null) {
                LOGGER.log(LoggerLevel, whoami() + " fileHandle:" + h + " record:[...] start:" + op + " keynum:" + klen + " f_no_lock:" + retry);
            }
            // record, op, klen and retry go to ct_read in that order.
            rv = ct_read(thrdid, h, record, op, klen, retry);
            if (rv == 0) {
                setStatus(stat);
                return 0;
            }
            setStatus(stat, (short) 0);
            return rv;
        }
    }

    /**
     * Same checks and result convention as read, with op passed as the mode.
     */
    protected int next(long h, byte[] record, int op, short retry, CtreeStatus stat) {
        synchronized (serializer) {
            int rv = 0;

            if (h == -1) {
                setStatus(stat, (short) 2);
                return 0;
            }
            if (envStatus < ENV_OK) {
                setStatus(stat, (short) 99);
                return 0;
            }

            if (LOGGER != null) {
                LOGGER.log(LoggerLevel, whoami() + " fileHandle:" + h + " record:[...] start:" + op + " f_no_lock:" + retry);
            }
            rv = ct_next(thrdid, h, record, op, retry);
            if (rv == 0) {
                setStatus(stat);
                return 0;
            }
            setStatus(stat, (short) 0);
            return rv;
        }
    }

    /**
     * Mirror of next, moving the other way through the file.
     */
    protected int previous(long h, byte[] record, int op, short retry, CtreeStatus stat) {
        synchronized (serializer) {
            int rv = 0;
            if (h == -1) {
                setStatus(stat, (short) 2);
                return 0;
            }
            if (envStatus < ENV_OK) {
                setStatus(stat, (short) 99);
                return 0;
            }

            if (LOGGER != null) {
                LOGGER.log(LoggerLevel, whoami() + " fileHandle:" + h + " record:[...] start:" + op + " f_no_lock:" + retry);
            }
            rv = ct_previous(thrdid, h, record, op, retry);
            if (rv == 0) {
                setStatus(stat);
                return 0;
            }
            setStatus(stat, (short) 0);
            return rv;
        }
    }

    /**
     * Returns only whether ct_start gave a non-zero result; the same handle-then-connection checks
     * apply as in read.
     */
    protected boolean start(long h, byte[] record, int criteria, int klen, int keysize, int mode, CtreeStatus stat) {
        synchronized (serializer) {
            int rv = 0;
            if (h == -1) {
                setStatus(stat, (short) 2);
                return false;
            }
            if (envStatus < ENV_OK) {
                setStatus(stat, (short) 99);
                return false;
            }

            if (LOGGER != null) {
                LOGGER.log(LoggerLevel, whoami() + " fileHandle:" + h + " record:[...] start:" + criteria + " keynum:" + klen + " keysize:" + keysize);
            }
            rv = ct_start(thrdid, h, record, criteria, klen, keysize, mode);
            if (rv == 0) {
                setStatus(stat);
                return false;
            }
            setStatus(stat, (short) 0);
        }
        return true;
    }

    /**
     * Same checks as read, but reports success as a boolean instead of returning the native
     * result.
     */
    protected boolean write(long h, byte[] record, int op, int klen, short retry, CtreeStatus stat) {
        synchronized (serializer) {
            int rv = 0;
            if (h == -1) {
                setStatus(stat, (short) 2);
                return false;
            }
            if (envStatus < ENV_OK) {
                setStatus(stat, (short) 99);
                return false;
            }

            if (LOGGER != null) {
                LOGGER.log(LoggerLevel, whoami() + " fileHandle:" + h + " record:[...] start:" + op + " size:" + klen + " f_no_lock:" + retry);
            }
            rv = ct_write(thrdid, h, record, op, klen, retry);
            if (rv == 0) {
                setStatus(stat);
                return false;
            }
            setStatus(stat, (short) 0);
        }
        return true;
    }

    /**
     * Same checks and boolean result as write.
     */
    protected boolean rewrite(long h, byte[] record, int op, int klen, short retry, CtreeStatus stat) {
        synchronized (serializer) {
            int rv = 0;
            if (h == -1) {
                setStatus(stat, (short) 2);
                return false;
            }
            if (envStatus < ENV_OK) {
                setStatus(stat, (short) 99);
                return false;
            }

            if (LOGGER != null) {
                LOGGER.log(LoggerLevel, whoami() + " fileHandle:" + h + " record:[...] start:" + op + " size:" + klen + " f_no_lock:" + retry);
            }
            rv = ct_rewrite(thrdid, h, record, op, klen, retry);
            if (rv == 0) {
                setStatus(stat);
                return false;
            }
            setStatus(stat, (short) 0);
        }
        return true;
    }

    /**
     * Same checks and boolean result as write; op is passed as ct_delete's retry argument.
     */
    protected boolean delete(long h, byte[] record, int op, CtreeStatus stat) {
        synchronized (serializer) {
            int rv = 0;
            if (h == -1) {
                setStatus(stat, (short) 2);
                return false;
            }
            if (envStatus < ENV_OK) {
                setStatus(stat, (short) 99);
                return false;
            }

            if (LOGGER != null) {
                LOGGER.log(LoggerLevel, whoami() + " fileHandle:" + h + " record:[...] start:" + op);
            }
            rv = ct_delete(thrdid, h, record, op);
            if (rv == 0) {
                setStatus(stat);
                return false;
            }
            setStatus(stat, (short) 0);
        }
        return true;
    }

    /**
     * Same checks and boolean result, on the file handle alone.
     */
    protected boolean unlock(long h, CtreeStatus stat) {
        synchronized (serializer) {
            int rv = 0;
            if (h == -1) {
                setStatus(stat, (short) 2);
                return false;
            }
            if (envStatus < ENV_OK) {
                setStatus(stat, (short) 99);
                return false;
            }

            if (LOGGER != null) {
                LOGGER.log(LoggerLevel, whoami() + " fileHandle:" + h);
            }
            rv = ct_unlock(thrdid, h);
            if (rv == 0) {
                setStatus(stat);
                return false;
            }
            setStatus(stat, (short) 0);
        }
        return true;
    }

    /**
     * Passes none and buffer to ct_info as given, without copying; only success or failure comes
     * back.
     */
    protected boolean info(long h, int none, byte[] buffer, CtreeStatus stat) {
        synchronized (serializer) {
            int rv = 0;
            if (h == -1) {
                setStatus(stat, (short) 2);
                return false;
            }
            if (envStatus < ENV_OK) {
                setStatus(stat, (short) 99);
                return false;
            }

            if (LOGGER != null) {
                LOGGER.log(LoggerLevel, whoami() + " fileHandle:" + h + " mode:" + none + " result:[...]");
            }
            rv = ct_info(thrdid, h, none, buffer);
            if (rv == 0) {
                setStatus(stat);
                return false;
            }
            setStatus(stat, (short) 0);
        }
        return true;
    }

    /**
     * Same checks and boolean result; the string none is left out of the log.
     */
    protected boolean sqlinfo(long h, String none, byte b, CtreeStatus stat){
        synchronized (serializer) {
            int rv = 0;
            if (h == -1) {
                setStatus(stat, (short) 2);
                return false;
            }
            if (envStatus < ENV_OK) {
                setStatus(stat, (short) 99);
                return false;
            }

            if (LOGGER != null) {
                LOGGER.log(LoggerLevel, whoami() + " fileHandle:" + h + " iss:[...] sing:" + b);
            }
            rv = ct_sqlinfo(thrdid, h, none, b);
            if (rv == 0) {
                setStatus(stat);
                return false;
            }
            setStatus(stat, (short) 0);
        }
        return true;
    }


    /**
     * Native error accessors.
     */
    private static native short ct_get_f_errno(long env);

    private static native long ct_get_f_int_errno(long env);

    private static native long ct_get_f_int2_errno(long env);

    /**
     * Fills stat after a failed native call. While disconnected it writes 99 instead, because
     * there is no handle to query. A null stat is ignored, and callers hold serializer, so the
     * error numbers read belong to the call just made.
     */
    private void setStatus(CtreeStatus st) {
        if (LOGGER != null) {
            LOGGER.log(LoggerLevel, whoami());
        }
        if (st != null) {
            if (envStatus == ENV_NOTCONNECTED) {
                st.setStatus((short) 99);
            } else {
                st.setStatus(ct_get_f_errno(thrdid), ct_get_f_int_errno(thrdid), ct_get_f_int2_errno(thrdid), null);
            }
        }
    }

    /**
     * Writes a fixed status code. The code is logged even when st is null, and a null st is
     * otherwise ignored.
     */
    private void setStatus(CtreeStatus st, short status) {
        if (LOGGER != null) {
            LOGGER.log(LoggerLevel, whoami() + " err:" + status);
        }
        if (st != null) {
            st.setStatus(status);
        }
    }
}
