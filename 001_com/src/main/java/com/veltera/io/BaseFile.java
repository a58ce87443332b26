package com.veltera.io;

import com.veltera.logger.Logger;
import com.veltera.logger.LoggerFactory;
import com.veltera.rts.Config;
import com.veltera.rts.Factory;
import com.veltera.rts.ICobolVar;
import com.veltera.rts.INumericVar;
import com.veltera.rts.RuntimeErrorsNumbers;
import com.veltera.rts.VelteraRuntimeException;
import com.veltera.types.CobolVar;
import com.veltera.types.NumericVar;

import java.io.File;
import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * The base of the runtime's file classes: the record area, the names of the file, its open mode
 * and access mode, its status, and the checks every statement makes before the subclass does the
 * work (peerOpen, peerClose and the overridden statements).
 */
public abstract class BaseFile implements CobolFile, RuntimeErrorsNumbers {

	private static volatile BaseFile lastUsedFile;

	private final String logicName;
	private String osPath;
	private final ICobolVar record;
	private final int maxRecordLen;
	private final int minRecordLen;
	private final boolean optional;
	protected int accessMode;
	/** the lock bits a read passes on; a file that cannot lock clears them */
	protected int lockMask = ~0;
	private int openMode;
	private int lastOp;
	private String fileStatus = "00";
	private String extendedStatus;
	private String statusMessage;
	private CobolIOException lastException;
	private final Logger logger = LoggerFactory.get(8);
	private boolean assignExt;
	private boolean closeLock;
	private int compressionFactor;
	private byte[] codeSet;
	protected byte[] collatingSequence;
	protected INumericVar relKey;
	protected final ArrayList<ICobolVar[]> keyList = new ArrayList<ICobolVar[]>();
	protected final ArrayList<Boolean> keyDups = new ArrayList<Boolean>();
	protected ICobolVar linage, linageFooting, linageTop, linageBottom;
	protected int linageCounter;

	/**
	 * The two lengths are the record's largest and smallest size, in either order (0 for the
	 * smallest when it is not given); info holds the access mode in its low four bits.
	 */
	public BaseFile(String logicName, int recLen1, ICobolVar record, int recLen2, boolean optional, int info) {
		this.logicName = logicName;
		this.record = record;
		int max = Math.max(recLen1, recLen2);
		if (max <= 0 && record != null)
			max = record.getLength();
		int min = Math.min(recLen1, recLen2);
		this.maxRecordLen = max;
		this.minRecordLen = min > 0 ? min : max;
		this.optional = optional;
		this.accessMode = info & 0xf;
		if (accessMode == 0)
			accessMode = ACCESS_SEQUENTIAL;
	}

	/**************************************************************************
	 * names
	 **************************************************************************/

	/**
	 * The file names a name may stand for: the name itself when it holds a directory, else the
	 * name under each directory of the ".file.prefix" setting (separated by the path separator or
	 * blanks), those that exist first, else the name. The first one is the file's name.
	 */
	public static String[] getFullPaths(String name, int[] err) {
		if (err != null && err.length > 0)
			err[0] = 0;
		name = name.trim();
		String prefix = Config.a(".file.prefix", (String) null);
		// a device ("-" the standard input or output, "-P ..." a printer) is no file to look for
		if (getFileServerUrl(name) != null || name.startsWith("-"))
			return new String[] { name };
		// a relative name is taken from the run unit's current directory (CBL_CHANGE_DIR)
		if (prefix == null || new File(name).isAbsolute() || name.indexOf('/') >= 0
				|| name.indexOf(File.separatorChar) >= 0)
			return new String[] { com.veltera.rts.File.get(name).getPath() };
		ArrayList<String> paths = new ArrayList<String>();
		int found = 0;
		StringTokenizer st = new StringTokenizer(prefix, File.pathSeparator + " ");
		while (st.hasMoreTokens()) {
			String p = com.veltera.rts.File.get(new File(st.nextToken(), name).getPath()).getPath();
			// the ones that exist come first, in the order of the setting
			if (new File(p).exists())
				paths.add(found++, p);
			else
				paths.add(p);
		}
		if (paths.isEmpty())
			paths.add(com.veltera.rts.File.get(name).getPath());
		return paths.toArray(new String[paths.size()]);
	}

	/** The operating system's name of a file: the first of its full paths. */
	public static String expandFileName(String name) {
		return getFullPaths(name, null)[0];
	}

	/** The name when it names a file on a file server (an http or https URL), else null. */
	public static String getFileServerUrl(String name) {
		if (name == null)
			return null;
		String n = name.trim().toLowerCase();
		return n.startsWith("http://") || n.startsWith("https://") ? name.trim() : null;
	}

	/**
	 * Brackets the use of a file on a file server: before (restore false) a file server name gets
	 * the "remote" handler in the per-file setting ".file.<kind><name>" when none is set, and
	 * true is returned; after (restore true) that setting is removed again.
	 */
	public static boolean checkISF(String[] names, boolean restore, String kind) {
		if (names == null || names.length == 0 || names[0] == null)
			return false;
		String key = ".file." + kind + new File(names[0]).getName().toLowerCase().replace('-', '_');
		if (restore) {
			Config.unsetProperty(key);
			return true;
		}
		if (getFileServerUrl(names[0]) != null && Config.a(key, (String) null) == null) {
			Config.setProperty(key, "remote");
			return true;
		}
		return false;
	}

	/**
	 * ASSIGN TO EXTERNAL: the name is an environment variable (as ACCEPT FROM ENVIRONMENT reads
	 * it) that holds the file's name; when it is not set, the name itself.
	 */
	private String extName(String name) {
		String v = assignExt ? Factory.acceptFromEnv(name) : null;
		return v != null && v.trim().length() > 0 ? v.trim() : name;
	}

	public static BaseFile getLastUsedFile() {
		return lastUsedFile;
	}

	/** The id locks are taken under: this process. */
	public static long getLockId() {
		return ProcessHandle.current().pid();
	}

	/**************************************************************************
	 * state
	 **************************************************************************/

	public String getLogicName() {
		return logicName;
	}

	public String getOsPath() {
		return osPath != null ? osPath : logicName;
	}

	public Logger getLogger() {
		return logger;
	}

	public void setFileStatus(String s) {
		fileStatus = s;
	}

	public String getFileStatus() {
		return fileStatus;
	}

	public void setExtendedStatus(String s) {
		extendedStatus = s;
	}

	public String getExtendedStatus() {
		return extendedStatus;
	}

	public void setStatusMessage(String s) {
		statusMessage = s;
	}

	public String getStatusMessage() {
		return statusMessage;
	}

	public void setLastException(CobolIOException ex) {
		lastException = ex;
	}

	public CobolIOException getLastException() {
		return lastException;
	}

	public int getLastOp() {
		return lastOp;
	}

	public int getAccessMode() {
		return accessMode;
	}

	public int getOpenMode() {
		return openMode;
	}

	protected void setOpenMode(int mode) {
		openMode = mode;
	}

	public boolean isOpen() {
		return openMode != 0;
	}

	/** An OPTIONAL file may be missing when it is opened for input, i-o or extend. */
	protected boolean isOptional(int mode) {
		return optional && mode != OPEN_OUTPUT;
	}

	protected boolean isWritable() {
		return openMode == OPEN_OUTPUT || openMode == OPEN_IO || openMode == OPEN_EXTEND;
	}

	public boolean isMultilock() {
		return false;
	}

	public Object getResourceUniqueId() {
		return new File(getOsPath()).getAbsolutePath();
	}

	public int getMaxRecordLen() {
		return maxRecordLen;
	}

	public int getMinRecordLen() {
		return minRecordLen;
	}

	/**************************************************************************
	 * record area
	 **************************************************************************/

	public int getBufferLength() {
		return maxRecordLen;
	}

	protected ICobolVar getBufferAsVar() {
		return record;
	}

	public byte[] getBufferRO() {
		return record.getBytes();
	}

	public char[] getBufferAsChars() {
		return getBufferAsVar().toString().toCharArray();
	}

	/** Moves a record into the record area; a short one is padded with spaces. */
	public void updateBuffer(byte[] newBuffer) {
		int len = Math.min(newBuffer.length, getBufferLength());
		byte[] b = newBuffer;
		if (newBuffer.length != getBufferLength()) {
			b = new byte[getBufferLength()];
			java.util.Arrays.fill(b, (byte) ' ');
			System.arraycopy(newBuffer, 0, b, 0, len);
		}
		record.set(b);
	}

	/**************************************************************************
	 * clauses
	 **************************************************************************/

	public CobolFile setAssignExt(boolean assignExt) {
		this.assignExt = assignExt;
		return this;
	}

	public int getCompressionFactor() {
		return compressionFactor;
	}

	public void setCompressionFactor(int compressionFactor) {
		this.compressionFactor = compressionFactor;
	}

	public CobolFile key(ICobolVar[] key, boolean duplicates) {
		keyList.add(key);
		keyDups.add(duplicates);
		return this;
	}

	public CobolFile key(CobolVar[] key, boolean duplicates) {
		return key((ICobolVar[]) key, duplicates);
	}

	public void keyReset() {
		keyList.clear();
		keyDups.clear();
	}

	public CobolFile relativeKey(INumericVar relKey) {
		this.relKey = relKey;
		return this;
	}

	public CobolFile relativeKey(NumericVar relKey) {
		return relativeKey((INumericVar) relKey);
	}

	public CobolFile collatingSequence(byte[] collatingSequence) {
		this.collatingSequence = collatingSequence;
		return this;
	}

	public CobolFile setCodeSet(byte[] codeSet) {
		this.codeSet = codeSet;
		return this;
	}

	public CobolFile setLinage(ICobolVar linage) {
		return setLinage(linage, null, null, null);
	}

	public CobolFile setLinage(CobolVar linage) {
		return setLinage((ICobolVar) linage);
	}

	public CobolFile setLinage(ICobolVar linage, ICobolVar footing, ICobolVar top, ICobolVar bottom) {
		this.linage = linage;
		linageFooting = footing;
		linageTop = top;
		linageBottom = bottom;
		return this;
	}

	public CobolFile setLinage(CobolVar linage, CobolVar footing, CobolVar top, CobolVar bottom) {
		return setLinage((ICobolVar) linage, (ICobolVar) footing, (ICobolVar) top, (ICobolVar) bottom);
	}

	public NumericVar getLinageCounter() {
		return NumericVar.literal(linageCounter, false);
	}

	public int linageCounter() {
		return linageCounter;
	}

	public void setCloseLock() {
		closeLock = true;
	}

	/**************************************************************************
	 * statements
	 **************************************************************************/

	private void use(int op) {
		lastOp = op;
		lastUsedFile = this;
		extendedStatus = null;
		statusMessage = null;
	}

	/** Fails with status 4x when the file is not open in one of the given modes. */
	private void checkMode(int op, int... modes) {
		for (int m : modes)
			if (openMode == m) {
				fileStatus = "00";
				return;
			}
		CobolIOException.get(101, openMode != 0 ? "01" : "02", this, op);
	}

	public abstract void peerOpen(String name, int openMode, int lockMode);

	protected abstract void peerClose(int closeType);

	public void open(ICobolVar filename, int opentype, int lockType) {
		use(FileStatus.OP_OPEN);
		if (openMode != 0)
			CobolIOException.get(135, "", this, FileStatus.OP_OPEN);
		// a file closed WITH LOCK is not opened again in the run unit
		if (closeLock)
			CobolIOException.get(141, "", this, FileStatus.OP_OPEN);
		String name = filename != null ? filename.toString().trim() : "";
		if (name.length() == 0)
			name = logicName;
		osPath = expandFileName(extName(name));
		fileStatus = "00";
		// a file opened for input takes no record locks
		lockMask = opentype == OPEN_INPUT ? 0 : ~0;
		peerOpen(osPath, opentype, lockType);
		if (logger != null)
			logger.info("OPEN " + logicName + " (" + osPath + ") mode " + opentype + " FS=" + fileStatus);
	}

	public void open(CobolVar filename, int opentype, int lockType) {
		open((ICobolVar) filename, opentype, lockType);
	}

	public void close() {
		close(0);
	}

	public void close(int closeType) {
		use(FileStatus.OP_CLOSE);
		if (openMode == 0)
			CobolIOException.get(101, "02", this, FileStatus.OP_CLOSE);
		fileStatus = "00";
		peerClose(closeType);
		// NO REWIND: closed, a file on disk is no reel or unit (07)
		if ((closeType & CLOSE_NO_REWIND) != 0)
			CobolIOException.get(206, "", this, FileStatus.OP_CLOSE);
	}

	/** CLOSE REEL or UNIT: a file on disk is no reel or unit (07), it stays open. */
	public void closeReel() {
		use(FileStatus.OP_CLOSE);
		if (openMode == 0)
			CobolIOException.get(101, "02", this, FileStatus.OP_CLOSE);
		CobolIOException.get(206, "", this, FileStatus.OP_CLOSE);
	}

	public void finalize() {
		if (openMode != 0)
			close(0);
	}

	public boolean write(boolean lock, int recordLength) {
		use(FileStatus.OP_WRITE);
		checkMode(FileStatus.OP_WRITE, OPEN_OUTPUT, OPEN_IO, OPEN_EXTEND);
		return false;
	}

	public boolean write(boolean lock, int recordLength, int fileNo) {
		return write(lock, recordLength);
	}

	public boolean writeAdvancing(int advancing, int lines, boolean after, int closeForm, int lockMode) {
		throw new VelteraRuntimeException(3, new IllegalArgumentException("ADVANCING ").toString());
	}

	public boolean advance(int lines, int closeForm) {
		return false;
	}

	public boolean page(int closeForm) {
		return false;
	}

	public void rewrite(boolean lock, int recordLength) {
		use(FileStatus.OP_REWRITE);
		checkMode(FileStatus.OP_REWRITE, OPEN_IO);
	}

	public void delete() {
		use(FileStatus.OP_DELETE);
		checkMode(FileStatus.OP_DELETE, OPEN_IO);
	}

	public int readNext(boolean lock, ICobolVar var) {
		return readNext(lock ? 1 : 0, var);
	}

	public int readNext(boolean lock, CobolVar var) {
		return readNext(lock, (ICobolVar) var);
	}

	public int readNext(int lockType, ICobolVar var) {
		use(FileStatus.OP_READ_NEXT | (lockType > 0 ? FileStatus.OP_LOCK_BIT : 0));
		checkMode(FileStatus.OP_READ_NEXT, OPEN_INPUT, OPEN_IO);
		return 0;
	}

	public int readPrev(boolean lock, ICobolVar var) {
		return readPrev(lock ? 1 : 0, var);
	}

	public int readPrev(boolean lock, CobolVar var) {
		return readPrev(lock, (ICobolVar) var);
	}

	public int readPrev(int lockType, ICobolVar var) {
		use(FileStatus.OP_READ_PREV | (lockType > 0 ? FileStatus.OP_LOCK_BIT : 0));
		checkMode(FileStatus.OP_READ_PREV, OPEN_INPUT, OPEN_IO);
		return 0;
	}

	public int readKey(ICobolVar[] key, boolean lock, ICobolVar var) {
		return readKey(key, lock ? 1 : 0, var);
	}

	public int readKey(CobolVar[] key, boolean lock, CobolVar var) {
		return readKey((ICobolVar[]) key, lock, (ICobolVar) var);
	}

	public int readKey(ICobolVar[] key, int lockType, ICobolVar var) {
		use(FileStatus.OP_READ_KEY | (lockType > 0 ? FileStatus.OP_LOCK_BIT : 0));
		checkMode(FileStatus.OP_READ_KEY, OPEN_INPUT, OPEN_IO);
		return 0;
	}

	public void start(ICobolVar[] key, int opKey, int keySize) {
		use(FileStatus.OP_START);
		checkMode(FileStatus.OP_START, OPEN_INPUT, OPEN_IO);
	}

	public void start(CobolVar[] key, int opKey, int keySize) {
		start((ICobolVar[]) key, opKey, keySize);
	}

	public void unlock() {
		use(FileStatus.OP_UNLOCK);
		fileStatus = "00";
	}

	/** DELETE FILE: the file must be closed; the name is taken again from to. */
	public void deleteFile(ICobolVar to) {
		use(FileStatus.OP_DELETE_FILE);
		if (openMode != 0)
			CobolIOException.get(135, "", this, FileStatus.OP_DELETE_FILE);
		String name = to != null ? to.toString().trim() : "";
		osPath = expandFileName(extName(name.length() > 0 ? name : logicName));
		fileStatus = "00";
	}

	public void deleteFile(CobolVar to) {
		deleteFile((ICobolVar) to);
	}

	public void like(ICobolVar[] key, ICobolVar slave, int rel) {
		like(key, slave, rel, 0);
	}

	public void like(ICobolVar[] key, ICobolVar slave, int rel, int type) {
		throw new VelteraRuntimeException(4, "LIKE " + logicName);
	}
}
