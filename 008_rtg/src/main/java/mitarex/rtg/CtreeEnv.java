package mitarex.rtg;

import java.util.HashSet;
import java.util.Iterator;
import java.util.WeakHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;
import java.util.logging.Logger;

//////////////////////////////////////////////////////////////////////
///
///  The environment for a client connection to a c-tree DB server
/// 
/// The native runtime library (mtclient by default) is loaded on first
/// use, and c-tree threading is initialized once per process.  init()
/// connects to the server and exit() ends the connection, closing any
/// files still open through this environment.
/// 
////////////////////////////////////////////////////////////////////// 

public final class CtreeEnv 
{

	private static short ENV_NOTCONNECTED = -1;
	private static short ENV_OK = 0;
	//--------------
	private static short INITSRV_INVALID=0;
	private static short INITSRV_NO=1;
	private static short INITSRV_YES=2;
	//------
	private static int VERSION_BASE = 0x04;
	private static int VERSION_INITSRV = 0x08;
	private static int VERSION_NEXTAVAILABLE = 0x10;
	private static int VERSION_ALL = VERSION_INITSRV;
	//------
	private static short loaded=0;
	private static Object lock1 = new Object();

	private static int jversion = (int)(VERSION_BASE | VERSION_ALL);
	private static int dllversion=0;

	private static String dllname = "mtclient";
	//logger handling
	private Logger LOGGER = null;
	private Level LoggerLevel = Level.FINEST;
	private static short explicit_initsrv = INITSRV_INVALID;

	private short envStatus = ENV_NOTCONNECTED;
	private long thrdid = -1L;
	private long confenv = -1L;
	//serializes the native calls made through this environment
	private ReentrantLock locker = null;
	/**
	 * Keyed by the file objects; the Long value carries no meaning.
	 */
	private WeakHashMap<CtreeFile,Long> fileHash = null;//open files of this environment
	private Object fileHashLock = null;

	//handles whose close was deferred because the environment lock was busy
	private HashSet<Long> PendingClose = null;
	private Object PendingCloseLock = null;

	private native static short ct_LibType();

	private native static long ct_init(long in_config_env);

	private native static void ct_exit(long client_id, int wait);

	private native static int ct_exitsrv();

	private native static int ct_initsrv();

	private native static void ct_sync(long client_id, int force_disk_write);

	private native static int ct_remove(long client_id, String name);

	private native static int ct_rename(long client_id, String name, String new_name);

	private native static int ct_version(long client_id, byte[] version, byte[] sequence, byte[] serial, int do_count, int[] expire);

	private native static int ct_copy(long client_id, String from_name, String to_name);

	private native static int ct_begin(long client_id);

	private native static int ct_commit(long client_id, int mode);

	private native static int ct_rollback(long client_id);

	private native static int ct_recover(long client_id);

	private native static int ct_make(long client_id, String filename, String sFac, String pParms, String lParms, String szKeys, byte[] trans, byte unicode_filenames);

	private native static long ct_open(long client_id, String filename, int open_mode, String lParms, byte unicode_filenames);

	private native static int ct_sqllink(long client_id, String filename, String sFac, String r_name, String sPassword, String user, byte direct, String col_label);

	private	native static long ct_config(int op, long config_env, long item, String p1, String p2, String p3, String p4, String p5);

	private native static int ct_intfversion(int version);

	private native static long ct_lockerid (long client_id);

	private native static long ct_logons (long client_id);

	/**
	 * The tag put on every log line: the Java thread id, the native client id and this object.
	 */
	private String whoami() {
		return 	"jt:" + Thread.currentThread().getId()  + " ct:" + thrdid + " cl:" + this ;
	}

	public  CtreeEnv() throws Exception {

	_CtreeEnv(null, Level.FINEST,null);	
	}
	/**
	 * Creates an environment configuration.
	 * @param log
	 * The java logging object used to record error conditions and other events.
	 * @param loglevel
	 * Debug level used in the log to provide diagnostics for the application.
	 * @param nativelibrary
	 * Name of the native library to load, or null for the default one.
	 */
	public  CtreeEnv(Logger log, Level loglevel,String nativelibrary) throws Exception {

	_CtreeEnv(log,loglevel,nativelibrary);	
	}

	public  CtreeEnv(Logger log, Level loglevel) throws Exception {
	_CtreeEnv(log,loglevel,null);	
	}

	public  CtreeEnv(String nativelibrary) throws Exception {
	_CtreeEnv(null, Level.FINEST,nativelibrary);	
	}

	private void _CtreeEnv(Logger log, Level loglevel,String nativelibrary) throws Exception {
	LOGGER = log;
	LoggerLevel = loglevel;
	//----load the native library once for all environments
	if(loaded==0) {
		synchronized(lock1) {
			if(LOGGER != null)
				LOGGER.log(LoggerLevel, whoami()    + " full constructor" );
			if(loaded==0) {//check again inside the synchronized block
				// The interface call is tried first, because the library may already be loaded in
				// the process; an UnsatisfiedLinkError means it is not, and only then is it loaded
				// by name.
				try {
					dllversion = ct_intfversion(jversion);
				}
				catch(UnsatisfiedLinkError err) {
					try {
						if(nativelibrary == null)
							nativelibrary = dllname;//set default

						System.loadLibrary(nativelibrary);
						dllversion = ct_intfversion(jversion);
					}
					catch(Exception err2) {
						throw new Exception("native library not loaded");
					}		
				}

				// A library version of -1, or one below VERSION_BASE (4), cannot serve this class.
				// For example jversion is 4|8 = 12, and a library answering 8 or 12 is accepted.
				if(dllversion == -1 || dllversion < VERSION_BASE) {
					throw new Exception("native library not compatible j:" + jversion + " n:" + dllversion);
				}
				else {
					// loaded keeps the library type, and a nonzero value marks the library as
					// loaded for every later environment. The value INITSRV_YES (2) is compared
					// with it below to tell a failed server start from a failed threading start.
					loaded = ct_LibType();
				}

			}
		}

	}
	if(loaded !=0 ) {
		synchronized(lock1) {
			//----check static explicit initsrv
			if(explicit_initsrv ==INITSRV_INVALID) {
				if(LOGGER != null)
					LOGGER.log(LoggerLevel, whoami() + " threading init");
				int rv = ct_initsrv();

				if(rv == 0) {

					if (loaded == INITSRV_YES) {
						throw new Exception("c-tree server initialization failed "
								+ ct_get_f_errno(-1) + ":"
								+ ct_get_f_int_errno(-1) + ":"
								+ ct_get_f_int2_errno(-1)
								);
					}
					else {

						// When the library reports the VERSION_INITSRV bit (8), a failure is a
						// real error; without that bit the library is taken to lack explicit
						// setup, and initialization is left to happen implicitly.
						if((dllversion & VERSION_INITSRV)!= 0) {//has version but failing
							throw new Exception("c-tree threading initialization failed "
									+ ct_get_f_errno(-1) + ":"
									+ ct_get_f_int_errno(-1) + ":"
									+ ct_get_f_int2_errno(-1)
									);
						}
						else {
							if(LOGGER != null)
								LOGGER.log(LoggerLevel, whoami()  + " threading init - failed, falling back to implicit initialization");
							explicit_initsrv = INITSRV_NO;
						}
					}
				}
				else {//success
					// The hook is added only on success, so ct_exitsrv is called at process exit
					// only when ct_initsrv actually succeeded.
					Runtime.getRuntime().addShutdownHook(new Thread("CtreeEnv-RTGsrvShutdownHook") {
			
						public void run() {
							ForceBoundShutdown();
						}
					});
					explicit_initsrv = INITSRV_YES;
				}
				
			}
		
		}
	}
	// The lock is not fair; the order in which waiting threads get it is not guaranteed.
	locker = new ReentrantLock(false);
	if(LOGGER != null)
		LOGGER.log(LoggerLevel, whoami()  + " constructor done" );
	}

	@Override
	protected void finalize() {

	assert(fileHash == null || fileHash.size()==0);

	assert(PendingClose == null || PendingClose.size()==0);

	// The native connection is ended only when init() succeeded and exit() was not called; thrdid
	// is reset so a second pass does nothing.
	if(envStatus != ENV_NOTCONNECTED) {
		if(LOGGER != null)
			LOGGER.log(LoggerLevel, whoami());
		ct_exit(thrdid,1);
		thrdid = -1;
		envStatus = ENV_NOTCONNECTED;
	}
	}

	/**
	 * Called from the shutdown hook. Resetting explicit_initsrv under lock1 means ct_exitsrv runs
	 * at most once for each successful ct_initsrv.
	 */
	protected static void ForceBoundShutdown() {
		synchronized(lock1) {
			if(explicit_initsrv == INITSRV_YES) {
				ct_exitsrv();
				explicit_initsrv = INITSRV_INVALID;
			}
		}
	}

	/**
	 * Configure the environment prior to executing init().
	 * 
	 * @param op
	 * the environment item to affect (see ConfigEnvOp). A successful op 8
	 * resets the stored configuration.
	 * @param item
	 * a value to associate with this parameter item.
	 * @param p1
	 * arbitrary data used for setting e.g. user credentials.
	 * @param p2
	 * arbitrary data used for setting e.g. user credentials.
	 * @param p3
	 * arbitrary data used for setting e.g. user credentials.
	 * @param p4
	 * arbitrary data used for setting e.g. user credentials.
	 * @param p5
	 * arbitrary data used for setting e.g. user credentials.
	 * @param status
	 * receives the detail of the result.
	 * @return the value returned by the native configuration; -1 when failed,
	 * in which case status holds additional detail.
	 * @see CtreeStatus
	 */
	public long config(int op, long item, String p1, String p2, String p3, String p4, String p5, CtreeStatus status) 
	{
		locker.lock();
		try {
			long rv;

			if(LOGGER != null)
				LOGGER.log(LoggerLevel, whoami() +
					" op:" + op + 
					" it:" + item + 
					" p1:" + p1 + 
					" p2:" + p2 + 
					" p3:" + p3 + 
					" p4:" + p4 + 
					" p5:" + p5
				); 

			//the first call creates the configuration, later calls reuse it
			if (confenv == -1) {
				rv = confenv =  ct_config( op,  0, item , p1,  p2, p3, p4, p5);
			}
			else {
				rv = ct_config( op,  confenv, item , p1,  p2, p3, p4, p5);
			}
			// After a successful op 8 the configuration handle is dropped, so init() then connects
			// with no configuration and the next config() creates a new one.
			if(op == 8 && rv >= 0) {
				confenv = -1;
			}
			if (rv == -1) {
				setStatus(status);
			}
			else {
				setStatus(status,(short)0);
			}
			return rv;
		}
		finally {
			ClosePending(false);
			locker.unlock();
		}
	}

	////////////////////////////////////////////////////////////////////////////  
	///                                                                 
	/// Initializes a connection to a c-tree Server, using the 
	/// configuration built by config() when there is one.
	/// Returns false on failure, with the detail in status.
	/// 
	////////////////////////////////////////////////////////////////////////////   
	public boolean init(CtreeStatus status) { 
		locker.lock();
		try {
			long rv = 0;

			if(LOGGER != null)
				LOGGER.log(LoggerLevel, whoami() + " init begin");

			// A second init() on a connected environment is refused with status 98, leaving the
			// present connection in place.
			if(envStatus != ENV_NOTCONNECTED) {
				setStatus(status,(short)98);
				return false;
			}

			if (confenv == -1) {
				rv = ct_init(0L);
			}
			else {
				rv = ct_init(confenv);
			}
			// On -1 the error is read with thrdid, which here is still -1 because no connection
			// exists yet; the status object is used directly, so it must not be null.
			if (rv == -1 ) {//problem
				status.setStatus(
						ct_get_f_errno(thrdid),
						ct_get_f_int_errno(thrdid),
						ct_get_f_int2_errno(thrdid),
						null
					);
				return false;
			}
			// -2 and -3 are reported as status 97 and 96.
			if (rv == -2 ) {//problem
				setStatus(status,(short)97);
				return false;
			}
			if (rv == -3 ) {//problem
				setStatus(status,(short)96);
				return false;
			}
			thrdid = rv;
			if(LOGGER != null)
				LOGGER.log(LoggerLevel, whoami()  + " init succeeded");
			setStatus(status,(short)0);
			envStatus = ENV_OK;
			// The pending set is created on the first successful init() only, and kept across
			// exit() and a later init(); exit() takes the file set of the connection it ends, so
			// each init() after it makes a new one.
			if(fileHash == null) {
				int numoftables = 10;
				fileHash = new WeakHashMap<CtreeFile,Long>(numoftables);
				fileHashLock = new Object();
			}
			if(PendingCloseLock == null) {
				PendingClose = new HashSet<Long>(5);
				PendingCloseLock = new Object();
			}
			return true;
		}
		finally {
			locker.unlock();
		}
	}

	/**
	 * Returns 0 before the first successful init(), because the file set does not exist yet.
	 */
	public long openFiles(){
		if(fileHash != null) {
			synchronized(fileHashLock){
				return fileHash.size();
			}
		}
		else {
			return 0;
		}

	}

	/**
	 * Closes the handles queued by a lazy close() that could not take the environment lock.
	 * Callers hold the lock, except exit(), which passes atexit=true after it has already marked
	 * the environment not connected, so at that point this returns without closing anything and
	 * the queued handles stay in the set.
	 */
	private void ClosePending(boolean atexit) {
		assert(atexit || locker.isHeldByCurrentThread());

		// Once the environment is not connected there is no client id to close against, so queued
		// handles are left as they are.
		if(envStatus == ENV_NOTCONNECTED) {
			return;
		}
		synchronized(PendingCloseLock){
			if(PendingClose.size() !=0) {
				if(LOGGER != null)
					LOGGER.log(LoggerLevel, whoami() + " 'pending close' file close");
				Iterator<Long> iter=PendingClose.iterator();
				while(iter.hasNext()) {
					long fh = iter.next();
					// A handle of -1 is never passed to the native close.
					if(fh!=-1)
						ct_close(thrdid,fh);
				}
				PendingClose.clear();
			}
		}
	}

	////////////////////////////////////////////////////////////////////////////
	///                                                                 
	/// Ends the connection to the c-tree Server, closing the files
	/// still open through this environment.
	/// 
	////////////////////////////////////////////////////////////////////////////  
	public boolean exit() {
		long env;
		WeakHashMap<CtreeFile,Long> files;
		locker.lock();
		try{
			if(envStatus == ENV_NOTCONNECTED) {
				if(LOGGER != null)
					LOGGER.log(LoggerLevel, whoami()    + " nothing to do" );
				return true;
			}
			// The state is switched before the files are closed, so any operation that takes the
			// lock after this point sees a disconnected environment and returns status 99 instead
			// of using handles that are about to go away.
			envStatus = ENV_NOTCONNECTED;
			// The client id and its files are taken over here, so an init() made while exit closes
			// them gets an id and a file set of its own, which the rest of exit leaves alone.
			env = thrdid;
			files = fileHash;
			fileHash = null;
		}
		finally{
			locker.unlock();
		}
		// The file lock is taken without the environment lock held, because a file that is closing
		// may be waiting on the environment lock while it holds its own state.
		synchronized(fileHashLock){
			if(files.size() != 0) {
				if(LOGGER != null)
					LOGGER.log(LoggerLevel, whoami()  + " pending file close");
				CtreeFile hdl = null;
				Iterator<CtreeFile> iter=files.keySet().iterator();
				while(iter.hasNext())
				{
					hdl=iter.next();
					//detach the handle so the file object no longer uses it
					long fh = hdl.detachFile();
					if(fh!=-1)
						ct_close(env,fh);
				}
				files.clear();
			}
		}
		//File operations might be trying to acquire the ENV lock, so that this is done 
		//after the file closes 
		ClosePending(true);
		// The lock is taken again only for the native exit, after the file closes are done.
		locker.lock();
		try{
			if(LOGGER != null)
				LOGGER.log(LoggerLevel, whoami());
			ct_exit(env,1);
			// Clearing confenv means a later init() connects with no configuration unless config()
			// is called again. An init() made meanwhile keeps its client id.
			if(envStatus == ENV_NOTCONNECTED) {
				confenv = -1;
				thrdid = -1;
			}
			return true;
		}
		finally{
			locker.unlock();

		}

	}

	////////////////////////////////////////////////////////////////////////////
	///                                                                 
	/// Flushes file buffers to disk; all_files is passed on to the
	/// native sync.
	/// 
	////////////////////////////////////////////////////////////////////////////  

	public boolean sync(int all_files, CtreeStatus status) {
		locker.lock();
		try{
			// Every operation below rejects a disconnected environment with status 99 before any
			// native call, and runs ClosePending in its finally block so that queued closes are
			// done under the lock.
			if(envStatus < ENV_OK){
				setStatus(status,(short)99);
				return false;
			}
			if(LOGGER != null)
				LOGGER.log(LoggerLevel, whoami() + " all_files:" + all_files );
			ct_sync(thrdid,all_files);
			setStatus(status,(short)0);
			return true;
		}finally {
			ClosePending(false);
			locker.unlock();
		}
	}

	////////////////////////////////////////////////////////////////////////////     
	///                                                          
	/// Remove a datfile from the filesystem.
	///
	/// Returns:    true on success and false on failure. 
	///                                                          
	////////////////////////////////////////////////////////////////////////////  

	public boolean remove(String name, CtreeStatus status) {
		locker.lock();
		try{
			int rv = 0;
			if(envStatus < ENV_OK){
				setStatus(status,(short)99);
				return false;
			}
			if(LOGGER != null)
				LOGGER.log(LoggerLevel, whoami() + " name:" + name  );

			rv = ct_remove( thrdid, name );
			if (rv==0){
				setStatus(status);
				return false;
			}
			else 
			{
				setStatus(status,(short)0);
				return true;
			}
		}finally {
			ClosePending(false);
			locker.unlock();
		}
	}

	////////////////////////////////////////////////////////////////////////////     
	///                                                          
	/// Rename one datfile to another name
	///
	/// Returns:    true on success and false on failure. 
	///                                                          
	////////////////////////////////////////////////////////////////////////////  
	public boolean rename(String fromname, String toname, CtreeStatus status) {
		locker.lock();
		try{
			int rv = 0;
			if(envStatus < ENV_OK){
				setStatus(status,(short)99);
				return false;
			}
			if(LOGGER != null)
				LOGGER.log(LoggerLevel, whoami()  + " from:" + fromname + " to:" + toname );
			rv = ct_rename( thrdid, fromname, toname );
			if (rv==0){
				setStatus(status);
				return false;
			}
			else 
			{
				setStatus(status,(short)0);
				return true;
			}
		}finally {
			ClosePending(false);
			locker.unlock();
		}	
	}

	////////////////////////////////////////////////////////////////////////////     
	///                                                               	
	///  Checks the version information of the current installation.
	///  On success the interface version string, terminated by a
	///  zero byte, is copied into intVersion.
	///                                                               
	/// Returns:     false on failure, true otherwise
	///                                                               
	////////////////////////////////////////////////////////////////////////////  

	public boolean version(byte[] name, byte[] file_version, byte[] intVersion, int system_run, int[] pExpDate, CtreeStatus status) {
		locker.lock();
		try{
			int rv = 0;
			if(envStatus < ENV_OK){
				setStatus(status,(short)99);
				return false;
			}
			if(LOGGER != null)
				LOGGER.log(LoggerLevel, whoami() );

			rv = ct_version( thrdid, name, file_version, null, system_run,  pExpDate);
			if (rv==0){
				setStatus(status);
				return false;
			}
			// The interface version copied into intVersion is this fixed string, not the value
			// returned by the native call. intVersion must hold at least its length plus one byte
			// for the terminating zero, or arraycopy or the next store throws
			// ArrayIndexOutOfBoundsException.
			String Version = new String("11.9.0.508-20623" );
			byte[] tmp = Version.getBytes();
			int tmp_len = tmp.length;
			System.arraycopy(tmp, 0, intVersion,0,tmp_len);
			intVersion[tmp_len]=0;
			setStatus(status,(short)0);
			return true;
		}finally {
			ClosePending(false);
			locker.unlock();
		}	
	}

	////////////////////////////////////////////////////////////////////////////     
	///                                                         
	///  Make a datfile and/or an index into the c-tree filesystem
	///
	///  Returns: true if all goes well, false if an error occurred 
	///                                                         
	////////////////////////////////////////////////////////////////////////////  

	public boolean make( String name,  String comment, String p_parms, String l_parms, String keys, byte[] trans, byte signconv, CtreeStatus status) {
		locker.lock();
		try{
			int rv = 0;
			if(envStatus < ENV_OK){
				setStatus(status,(short)99);
				return false;
			}
			if(LOGGER != null)
				LOGGER.log(LoggerLevel, whoami()  + " name:" + name + " comment:" + comment + " p_parms:" + p_parms + " l_parms:" + l_parms + " keys:" + keys );
			rv = ct_make( thrdid, name, comment, p_parms, l_parms, keys, trans, signconv);
			if (rv==0){
				setStatus(status);
				return false;
			}
			else 
			{
				setStatus(status,(short)0);
				return true;
			}
		}finally {
			ClosePending(false);
			locker.unlock();
		}	
	}

	////////////////////////////////////////////////////////////////////////////     
	///                                                          
	/// Opens a c-tree file and registers it with this environment.
	///  
	/// Returns:    the opened file, or null on failure. 
	///                                                          
	////////////////////////////////////////////////////////////////////////////  
	public CtreeFile open(String name, int mode, String l_parms, byte signconv, CtreeStatus status) {
		locker.lock();
		try{
			long fileHandle = -1;
			CtreeFile rv = null;
			if(envStatus < ENV_OK){
				setStatus(status,(short)99);
				return null;
			}
			if(LOGGER != null)
				LOGGER.log(LoggerLevel, whoami() + " name:" + name + " mode:" + mode + " l_parms:" + l_parms + " signconv:" + signconv  );

			fileHandle = ct_open( thrdid, name, mode, l_parms,  signconv);
			// A native handle of 0 means failure here, while -1 marks a handle that is no longer
			// valid in the file methods.
			if (fileHandle!=0){
				rv = new CtreeFile(this,fileHandle);
				setStatus(status,(short)0);
				synchronized(fileHashLock){
					//the value is not used, only the key
					fileHash.put(rv,(long)1);
				}
			}
			else{
				setStatus(status);
			}

			return rv;
		}finally {
			ClosePending(false);
			locker.unlock();
		}	
	}

	////////////////////////////////////////////////////////////////////////////     
	///                                                         
	/// Creates a copy of the file fromname under the name toname.
	///  
	/// Returns:    true on success and false on failure. 
	///                                                          
	////////////////////////////////////////////////////////////////////////////  
	public boolean copy(String fromname, String toname, CtreeStatus status) {
		locker.lock();
		try{
			int rv = 0;
			if(envStatus < ENV_OK){
				setStatus(status,(short)99);
				return false;
			}
			if(LOGGER != null)
				LOGGER.log(LoggerLevel, whoami()  + " fromname:" + fromname + " toname:" + toname  );
			rv = ct_copy( thrdid, fromname, toname);
			if (rv==0){
				setStatus(status);
				return false;
			}
			else 
			{
				setStatus(status,(short)0);
				return true;
			}
		}finally {
			ClosePending(false);
			locker.unlock();
		}	
	}

	////////////////////////////////////////////////////////////////////////////
	///                                                                 
	/// Begins a transaction, so that multiple i/o functions are grouped
	/// together as a unit of work.
	/// 
	////////////////////////////////////////////////////////////////////////////  

	public boolean begin(CtreeStatus status) {
		locker.lock();
		try{
			int rv = 0;
			if(envStatus < ENV_OK){
				setStatus(status,(short)99);
				return false;
			}
			if(LOGGER != null)
				LOGGER.log(LoggerLevel, whoami() );
			rv = ct_begin( thrdid );
			if (rv==0){
				setStatus(status);
				return false;
			}
			else 
			{
				setStatus(status,(short)0);
				return true;
			}
		}finally {
			ClosePending(false);
			locker.unlock();
		}
	}
	////////////////////////////////////////////////////////////////////////////
	///                                                                 
	/// Ends a transaction and commits its changes.
	/// 
	////////////////////////////////////////////////////////////////////////////  

	public boolean commit(int par, CtreeStatus status) {
		locker.lock();
		try{
			int rv = 0;
			if(envStatus < ENV_OK){
				setStatus(status,(short)99);
				return false;
			}
			if(LOGGER != null)
				LOGGER.log(LoggerLevel, whoami() + par );
			rv = ct_commit( thrdid, par);
			if (rv==0){
				setStatus(status);
				return false;
			}
			else 
			{
				setStatus(status,(short)0);
				return true;
			}
		}finally {
			ClosePending(false);
			locker.unlock();
		}
	}

	////////////////////////////////////////////////////////////////////////////
	///                                                                 
	/// Cancels the changes made since the transaction began.
	/// 
	////////////////////////////////////////////////////////////////////////////  

	public boolean rollback(CtreeStatus status) {
		locker.lock();
		try{
			int rv = 0;
			if(envStatus < ENV_OK){
				setStatus(status,(short)99);
				return false;
			}
			if(LOGGER != null)
				LOGGER.log(LoggerLevel, whoami() );
			rv = ct_rollback( thrdid);
			if (rv==0){
				setStatus(status);
				return false;
			}
			else 
			{
				setStatus(status,(short)0);
				return true;
			}
		}finally {
			ClosePending(false);
			locker.unlock();
		}
	}

	////////////////////////////////////////////////////////////////////////////     
	///                                                                 
	/// Transaction recovery through the native recover call.
	///                                                                 
	////////////////////////////////////////////////////////////////////////////    

	public boolean recover(CtreeStatus status) {
		locker.lock();
		try{
			int rv = 0;
			if(envStatus < ENV_OK){
				setStatus(status,(short)99);
				return false;
			}
			if(LOGGER != null)
				LOGGER.log(LoggerLevel, whoami() );
			rv = ct_recover( thrdid);
			if (rv==0){
				setStatus(status);
				return false;
			}
			else 
			{
				setStatus(status,(short)0);
				return true;
			}
		}finally {
			ClosePending(false);
			locker.unlock();
		}
	}


	////////////////////////////////////////////////////////////////////////////     
	///                                                                 			 
	///  Links a datfile with a relational database given by dbname.
	///                                                           
	/// Returns:     false on failure, true if all goes well      
	///                                                                 	
	////////////////////////////////////////////////////////////////////////////  

	public boolean sqllink(String filname, String dbname, String symname, String adminpw, String owner, byte grant, String prefix, CtreeStatus status) {
		locker.lock();
		try{
			int rv = 0;
			if(envStatus < ENV_OK){
				setStatus(status,(short)99);
				return false;
			}
			if(LOGGER != null)
				LOGGER.log(LoggerLevel, whoami() + 
					filname + " dbname:" + dbname + 
					" symname:" + symname  + " adminpw:[...]" + " owner:" + owner + " grant:" + grant + " prefix:" + prefix);
			rv = ct_sqllink( thrdid, filname, dbname, symname, adminpw, owner, grant, prefix);
			if (rv==0){
				setStatus(status);
				return false;
			}
			else 
			{
				setStatus(status,(short)0);
				return true;
			}
		}finally {
			ClosePending(false);
			locker.unlock();
		}
	}
	////////////////////////////////////////////////////////////////////////////     
	///                                                                 			 
	///  Gets the locker id of this connection.
	///                                                           
	/// Returns:     Locker Id, or 0 when the environment is not connected
	///                                                                 	
	////////////////////////////////////////////////////////////////////////////  
	public long lockerId(CtreeStatus status){
		locker.lock();
		try{
			long rv = 0;
			if(envStatus < ENV_OK){
				setStatus(status,(short)99);
				return 0;
			}
			if(LOGGER != null)
				LOGGER.log(LoggerLevel, whoami() );

			// The status is set to success before the native call, whose result is returned
			// without any check.
			setStatus(status,(short)0);
			rv = ct_lockerid( thrdid);
			return rv;
		}finally {
			ClosePending(false);
			locker.unlock();
		}
	}

	/**
	 * Return the number of existing logon threads.
	 * 
	 * @return
	 * the count of logons, or 0 when the environment is not connected.
	 */
	public long logons(CtreeStatus status)
	{
		locker.lock();
		try{
			long rv = 0;
			if(envStatus < ENV_OK){
				setStatus(status,(short)99);
				return 0;
			}
			if(LOGGER != null)
				LOGGER.log(LoggerLevel, whoami() );

			// As in lockerId(), the status is set before the native call and its result is not
			// checked.
			setStatus(status,(short)0);
			rv = ct_logons(  thrdid);
			return  rv;
		}finally {
			ClosePending(false);
			locker.unlock();
		}
	}

	//file methods	
	private native static int ct_close(long client_id, long file_handle);
	private native static int ct_read(long client_id, long file_handle, byte[] record, int start, int keynum, short f_no_lock);
	private native static int ct_next(long client_id, long file_handle, byte[] record, int start, short f_no_lock);
	private native static int ct_previous(long client_id, long file_handle, byte[] record, int start, short f_no_lock);
	private native static int ct_start(long client_id, long file_handle, byte[] record, int start, int keynum, int keysize, int mode);
	private native static int ct_write(long client_id, long file_handle, byte[] record, int start, int size, short f_no_lock);
	private native static int ct_rewrite(long client_id, long file_handle, byte[] record, int start, int size, short f_no_lock);
	private native static int ct_delete(long client_id, long file_handle, byte[] record, int start);
	private native static int ct_unlock(long client_id, long file_handle);
	private native static int ct_info(long client_id, long file_handle, int mode, byte[] result);
	private native static int ct_sqlinfo(long client_id, long file_handle, String iss, byte sign);

	////////////////////////////////////////////////////////////////////////////
	///                                                                 
	/// Closes a file of this environment.
	///
	/// When lazy and the environment lock cannot be acquired at once,
	/// the handle is queued and closed later by ClosePending.
	/// 
	////////////////////////////////////////////////////////////////////////////  

	protected boolean close(CtreeFile file, long fileHandle, CtreeStatus status, boolean lazy) {
		boolean locked=false;
		if(file == null) {
			setStatus(status,(short)2);
			return false;
		}
		if(fileHandle == -1) {//handle already no longer valid
			setStatus(status,(short)2);
			return false;
		}
		try{
			// A lazy close, such as one made from a finalizer or cleanup path, waits at most 1 ms
			// for the environment lock rather than blocking, and queues the handle if the lock is
			// busy.
			if(lazy) {
				locked = locker.tryLock(1,TimeUnit.MILLISECONDS);
			}
			else {
				locker.lock();
				locked = true;
			}
		}
		catch(Exception e){
		}
		if(locked) {
			try{
				int rv = 0;
				// Only the not-connected state is rejected here, not every state below ENV_OK as
				// in the other operations.
				if(envStatus == ENV_NOTCONNECTED){
					setStatus(status,(short)99);
					return false;
				}

				if(LOGGER != null)
					LOGGER.log(LoggerLevel, whoami()  + " fileHandle:" + fileHandle );
				rv = ct_close( thrdid, fileHandle );
				// The file is dropped from the open set even when the native close fails, so
				// exit() will not try it again.
				synchronized(fileHashLock){
					fileHash.remove(file);
				}
				if (rv==0){
					setStatus(status);
					return false;
				}
				else 
				{
					setStatus(status,(short)0);
					return true;
				}
			}finally {
				locker.unlock();
			}
		}
		else {
			if(LOGGER != null)
				LOGGER.log(LoggerLevel, whoami() + " adding to Pending Close" + " fileHandle:" + fileHandle );
			synchronized(PendingCloseLock){
				// A queued close reports success to the caller, since the handle is closed later
				// on the next operation that holds the lock.
				PendingClose.add(fileHandle);
			}

		}
		//close the pending handles now if the lock is free
		try{
			// A second, non-waiting try so that a queued handle is closed right away if the lock
			// was freed in the meantime; when it is not free the handle waits for the next locked
			// operation.
			locked = locker.tryLock();
			if(locked)
				ClosePending(false);

		}
		catch(Exception e){
		}
		finally{
			if(locked)
				locker.unlock();
		}
		setStatus(status,(short)0);

		return true;

	}
	/**
	 * Lets a CtreeFile hold the environment lock across several calls; the lock is reentrant, so
	 * the file methods here can still be called while it is held.
	 */
	protected void lockEnv() {
		locker.lock();
	}
	protected void unLockEnv() {
		locker.unlock();
	}
	/**
	 * Returns 0 only if init() has succeeded at least once; before that PendingCloseLock is null
	 * and synchronizing on it throws NullPointerException.
	 */
	protected int hasPendingClose() {
		synchronized(PendingCloseLock){
			return PendingClose.size();
		}
	}
	//////////////////////////////////////////////////////////////////////////
	///                                                                 
	/// Reads a record into the record buffer using the key path keynum.
	///                                                             
	/// Parameters:  Record file handle    			 			   
	///              record buffer       				
	///              offset into record      				
	///              path number.                  	                      
	///              f_no_lock - Flag for optional record locking
	/// Returns:     zero on failure, with the error in status.
	///                                                             
	////////////////////////////////////////////////////////////////////////////  
	protected int read(long fileHandle, byte[] record, int start, int keynum, short f_no_lock, CtreeStatus status) {
		locker.lock();
		try{
			int rv = 0;
			// A file method rejects a detached handle of -1 with status 2 before checking the
			// connection.
			if(fileHandle == -1) {//handle already no longer valid
				setStatus(status,(short)2);
				return 0;
			}
			if(envStatus < ENV_OK){
				setStatus(status,(short)99);
				return 0;
			}
			if(LOGGER != null)
				LOGGER.log(LoggerLevel, whoami() + " fileHandle:" + fileHandle + " record:[...]" + " start:" + start + " keynum:" + keynum+ " f_no_lock:" + f_no_lock );
			rv = ct_read( thrdid, fileHandle, record, start,  keynum, f_no_lock);
			if (rv==0){
				setStatus(status);
				return 0;
			}
			else 
			{
				setStatus(status,(short)0);
				return rv;
			}
		}finally {
			ClosePending(false);
			locker.unlock();
		}

	}

	////////////////////////////////////////////////////////////////////////////
	///                                                                 
	/// Fetch the next record.
	///                                                            		 
	/// Parameters:  The ctree file handle, 
	///              record buffer       	 
	///              byte offset for start field	 
	///              f_no_lock: Flag for optional record locking
	///                                                            		 
	/// Returns:     zero on failure, with the error in status.
	///                                                            		 
	////////////////////////////////////////////////////////////////////////////  
	protected int next(long fileHandle, byte[] record, int start, short f_no_lock, CtreeStatus status) {
		locker.lock();
		try{
			int rv = 0;
			if(fileHandle == -1) {//handle already no longer valid
				setStatus(status,(short)2);
				return 0;
			}
			if(envStatus < ENV_OK){
				setStatus(status,(short)99);
				return 0;
			}
			if(LOGGER != null)
				LOGGER.log(LoggerLevel, whoami() + " fileHandle:" + fileHandle +  " record:[...]" +   " start:" + start + " f_no_lock:" + f_no_lock );
			rv = ct_next( thrdid, fileHandle, record, start,  f_no_lock );
			if (rv==0){
				setStatus(status);
				return 0;
			}
			else 
			{
				setStatus(status,(short)0);
				return rv;
			}
		}finally {
			ClosePending(false);
			locker.unlock();
		}
	}
	////////////////////////////////////////////////////////////////////////////
	///                                                              
	/// Fetch the previous record.
	///                                                             		 
	/// Parameters:  The ctree file handle,
	///              record buffer  			     		 
	///              byte offset for start field	     		 
	///              f_no_lock:   Flag for optional record locking
	///		                                                      		 
	/// Returns:     zero on failure, with the error in status.
	///                                                          		 
	////////////////////////////////////////////////////////////////////////////  
	protected int previous(long fileHandle,  byte[] record, int start, short f_no_lock, CtreeStatus status) {
		locker.lock();
		try{
			int rv = 0;
			if(fileHandle == -1) {//handle already no longer valid
				setStatus(status,(short)2);
				return 0;
			}
			if(envStatus < ENV_OK){
				setStatus(status,(short)99);
				return 0;
			}
			if(LOGGER != null)
				LOGGER.log(LoggerLevel,  whoami() + " fileHandle:" + fileHandle + " record:[...]" +  " start:" + start + " f_no_lock:" + f_no_lock  );
			rv = ct_previous( thrdid, fileHandle, record, start,  f_no_lock);
			if (rv==0){
				setStatus(status);
				return 0;
			}
			else 
			{
				setStatus(status,(short)0);
				return rv;
			}
		}finally {
			ClosePending(false);
			locker.unlock();
		}
	}
	////////////////////////////////////////////////////////////////////////////
	///                                                                 
	///  Establishes the position for subsequent accesses on key path
	///  keynum, using the key value placed in the record buffer.
	///                                                             		
	///  Returns:     false on failure, with the error in status.
	///                                                             		
	////////////////////////////////////////////////////////////////////////////   
	protected boolean start(long fileHandle, byte[] record, int start, int keynum, int keysize, int mode, CtreeStatus status) {
		locker.lock();
		try{
			int rv = 0;
			if(fileHandle == -1) {//handle already no longer valid
				setStatus(status,(short)2);
				return false;
			}
			if(envStatus < ENV_OK){
				setStatus(status,(short)99);
				return false;
			}
			if(LOGGER != null)
				LOGGER.log(LoggerLevel, whoami()  + " fileHandle:" + fileHandle + " record:[...]" + " start:" + start + " keynum:" + keynum + " keysize:" + keysize  );
			rv = ct_start( thrdid, fileHandle, record, start, keynum, keysize, mode );
			if (rv==0){
				setStatus(status);
				return false;
			}
			else 
			{
				setStatus(status,(short)0);
				return true;
			}
		}finally {
			ClosePending(false);
			locker.unlock();
		}
	}

	////////////////////////////////////////////////////////////////////////////
	///                                                                 
	/// Write a new record from the record buffer's contents.
	///                                                          
	/// Returns:     true on success, false on failure with the 		
	///              error in status.
	///                                                          
	////////////////////////////////////////////////////////////////////////////  
	protected boolean write(long fileHandle, byte[] record, int start,int size, short f_no_lock, CtreeStatus status) {
		locker.lock();
		try{
			int rv = 0;
			if(fileHandle == -1) {//handle already no longer valid
				setStatus(status,(short)2);
				return false;
			}
			if(envStatus < ENV_OK){
				setStatus(status,(short)99);
				return false;
			}
			if(LOGGER != null)
				LOGGER.log(LoggerLevel, whoami() + " fileHandle:" + fileHandle + " record:[...]" + " start:" + start + " size:" + size + " f_no_lock:" + f_no_lock );
			rv = ct_write( thrdid, fileHandle, record, start,size, f_no_lock);
			if (rv==0){
				setStatus(status);
				return false;
			}
			else 
			{
				setStatus(status,(short)0);
				return true;
			}
		}finally {
			ClosePending(false);
			locker.unlock();
		}
	}
	////////////////////////////////////////////////////////////////////////////
	///                                                                 
	/// Rewrites a modified data record.
	///                                                           
	/// Returns:     true on success, false on failure with the 		
	///              error in status.
	///                                                          
	////////////////////////////////////////////////////////////////////////////  
	protected boolean rewrite(long fileHandle, byte[] record, int start, int size, short f_no_lock, CtreeStatus status) {
		locker.lock();
		try{
			int rv = 0;
			if(fileHandle == -1) {//handle already no longer valid
				setStatus(status,(short)2);
				return false;
			}
			if(envStatus < ENV_OK){
				setStatus(status,(short)99);
				return false;
			}
			if(LOGGER != null)
				LOGGER.log(LoggerLevel, whoami() + " fileHandle:" + fileHandle + " record:[...]" +" start:" + start + " size:" + size  + " f_no_lock:" + f_no_lock  );
			rv = ct_rewrite( thrdid, fileHandle, record, start,size, f_no_lock);
			if (rv==0){
				setStatus(status);
				return false;
			}
			else 
			{
				setStatus(status,(short)0);
				return true;
			}
		}finally {
			ClosePending(false);
			locker.unlock();
		}

	}

	/////////////////////////////////////////////////////////////////////////////                                    
	///                                                                 
	/// Deletes a record from the c-tree datfile.
	///                                                          
	/// Returns:     true on success, false on failure with the 		
	///              error in status.
	///                                                          
	////////////////////////////////////////////////////////////////////////////  
	protected boolean delete(long fileHandle, byte[] record, int start, CtreeStatus status) {
		locker.lock();
		try{
			int ret = 0;

			if(fileHandle == -1) {//handle already no longer valid
				setStatus(status,(short)2);
				return false;
			}
			if(envStatus < ENV_OK){
				setStatus(status,(short)99);
				return false;
			}
			if(LOGGER != null)
				LOGGER.log(LoggerLevel, whoami() + " fileHandle:" + fileHandle + " record:[...]" + " start:" + start  );

			ret = ct_delete( thrdid, fileHandle, record, start);
			if (ret==0){
				setStatus(status);
				return false;
			}
			else 
			{
				setStatus(status,(short)0);
				return true;
			}
		}finally {
			ClosePending(false);
			locker.unlock();
		}
	}
	////////////////////////////////////////////////////////////////////////////
	///                                                                 
	///   Removes the record locks of the file.
	///                                                               	
	///   Returns:      true on success, false on failure           	
	///                                                               	
	////////////////////////////////////////////////////////////////////////////   
	protected boolean unlock(long fileHandle, CtreeStatus status) {
		locker.lock();
		try{
			int rv = 0;
			if(fileHandle == -1) {//handle already no longer valid
				setStatus(status,(short)2);
				return false;
			}
			if(envStatus < ENV_OK){
				setStatus(status,(short)99);
				return false;
			}
			if(LOGGER != null)
				LOGGER.log(LoggerLevel, whoami() + " fileHandle:" + fileHandle );
			rv = ct_unlock( thrdid, fileHandle );
			if (rv==0){
				setStatus(status);
				return false;
			}
			else 
			{
				setStatus(status,(short)0);
				return true;
			}
		}finally {
			ClosePending(false);
			locker.unlock();
		}
	}

	/**
	 * Information about a file specified being accessed by the fileHandle parameter
	 *
	 * @param mode
	 * the kind of information requested.
	 * @param result
	 * byte array to contain the file information requested (mode).
	 * @return
	 * status of operation; true when successful, false if failed
	 */
	protected boolean info(long fileHandle, int mode, byte[] result, CtreeStatus status) {
		locker.lock();
		try{
			int rv = 0;
			if(fileHandle == -1) {//handle already no longer valid
				setStatus(status,(short)2);
				return false;
			}
			if(envStatus < ENV_OK){
				setStatus(status,(short)99);
				return false;
			}
			if(LOGGER != null)
				LOGGER.log(LoggerLevel,  whoami() + " fileHandle:" + fileHandle + " mode:" + mode + " result:[...]"  );
			rv = ct_info( thrdid, fileHandle, mode, result);
			if (rv==0){
				setStatus(status);
				return false;
			}
			else 
			{
				setStatus(status,(short)0);
				return true;
			}
		}finally {
			ClosePending(false);
			locker.unlock();
		}
	}

	/**
	 * Passes SQL information for this c-tree file to the native layer.
	 * 
	 * @param iss
	 * the SQL information string.
	 * @param sign
	 * passed on to the native call.
	 * @return
	 * true when the operation was a success, false if failed.
	 */
	protected boolean sqlinfo(long fileHandle, String iss, byte sign, CtreeStatus status) {
		locker.lock();
		try{
			int rv = 0;
			if(fileHandle == -1) {//handle already no longer valid
				setStatus(status,(short)2);
				return false;
			}
			if(envStatus < ENV_OK){
				setStatus(status,(short)99);
				return false;
			}
			if(LOGGER != null)
				LOGGER.log(LoggerLevel,  whoami() + " fileHandle:" + fileHandle +       " iss:[...]"  + " sing:"  + sign );

			rv = ct_sqlinfo( thrdid, fileHandle, iss, sign);
			if (rv==0){
				setStatus(status);
				return false;
			}
			else 
			{
				setStatus(status,(short)0);
				return true;
			}
		}finally {
			ClosePending(false);
			locker.unlock();
		}
	}

	//Status functions
	private native static short ct_get_f_errno(long client_id);
	private native static long ct_get_f_int_errno(long client_id);
	private native static long ct_get_f_int2_errno(long client_id);

	/**
	 * Reads the native error fields for this connection. When the environment is not connected it
	 * reports 99 instead, since no client id is valid. A null status is ignored.
	 */
	private void setStatus(CtreeStatus st) {
		if(LOGGER != null)
			LOGGER.log(LoggerLevel, whoami());
		if (st != null) {
			if (envStatus == ENV_NOTCONNECTED) {
				st.setStatus((short)99);
			}
			else {
				//c-tree parameters f_errno, f_int_errno, f_int2_errno
				st.setStatus(
						ct_get_f_errno(thrdid),
						ct_get_f_int_errno(thrdid),
						ct_get_f_int2_errno(thrdid),
						null
					);
			}
		}
	}
	/**
	 * Stores a fixed code with no native call. The codes used in this class are 0 for success, 2
	 * for a missing or detached file, 96 and 97 for the init() results -3 and -2, 98 for an init()
	 * that is already connected, and 99 for an environment that is not connected.
	 */
	private void setStatus(CtreeStatus st, short err) {
		if(LOGGER != null)
			LOGGER.log(LoggerLevel, whoami()  +  " err:" + err );
		if (st != null) {
			st.setStatus(err);
		}
	}
}
