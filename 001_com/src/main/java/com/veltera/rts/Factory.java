package com.veltera.rts;

import com.veltera.io.CobolFile;
import com.veltera.io.IndexFile;
import com.veltera.io.LineSeqFile;
import com.veltera.io.LineSequentialDFile;
import com.veltera.io.RelativeDFile;
import com.veltera.io.SequentialDFile;
import com.veltera.io.XmlFile;
import com.veltera.logger.Logger;
import com.veltera.logger.LoggerFactory;
import com.veltera.types.CobolVar;
import com.veltera.types.LiteralAll;
import com.veltera.types.LiteralAllN;
import com.veltera.types.NumericLiteralAll;
import com.veltera.types.NumericVar;
import com.veltera.types.ObjectVar;
import com.veltera.types.Pic9Comp_3;
import com.veltera.types.Pic9Comp_5;
import com.veltera.types.Pic9Comp_6;
import com.veltera.types.PicAlphaEdit;
import com.veltera.types.PicInt;
import com.veltera.types.PicLong;
import com.veltera.types.PicNativeFloat;
import com.veltera.types.PicNumEdit;
import com.veltera.types.Pic9Comp_4;
import com.veltera.types.Pic9Comp_N;
import com.veltera.types.Pic9Comp_X;
import com.veltera.types.PicBinary;
import com.veltera.types.PicDisplay;
import com.veltera.types.PicN;
import com.veltera.types.PicShort;
import com.veltera.types.PicX;
import com.veltera.types.PicXAnyLength;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Iterator;

/**
 * The runtime's entry for generated code: it makes the data items, runs the programs of a run
 * unit (CALL, the stack of active calls, STOP RUN) and holds the run unit's data (FactoryData).
 * The data items are made from: the memory (or the item they are part of), the offset and
 * length in bytes, external, the VALUE, the element sizes and the occurrences of the tables
 * they are in, the name, DECIMAL-POINT IS COMMA, then for numeric items the digits, the
 * decimal digits, signed, sign separate and sign leading, for alphanumeric items justified.
 */
public class Factory extends FactoryData {
	/** Reference modification may reach past the item, up to the end of its memory. */
	public static boolean substrUnbound;

	private static final String LIB_PACKAGE = "com.veltera.lib.";

	/**
	 * The run unit of the current thread.
	 */
	public static Factory get() {
		Factory f = (Factory) VelteraSystem.get(Factory.class);
		if (f == null) {
			synchronized (Factory.class) {
				if ((f = (Factory) VelteraSystem.get(Factory.class)) == null)
					VelteraSystem.set(Factory.class, f = new Factory());
			}
		}
		return f;
	}

	public static FactoryData getCurrent() {
		return get();
	}

	/**
	 * The run unit of the current thread (made when create is set and there is none).
	 */
	public static FactoryData getd(boolean create) {
		return create ? get() : (FactoryData) VelteraSystem.get(Factory.class);
	}

	/**
	 * Prepares the runtime for a run unit.
	 */
	public static void preload() {
		RuntimeInfo.set(RuntimeEnvironmentType.STANDALONE);
		get();
	}

	// ---- programs ---------------------------------------------------------------------------

	/**
	 * The name a program is called by: without blanks around it, '-' read as '_'.
	 */
	public static String prepareCallName(String name) {
		return name.trim().replace('-', '_');
	}

	public static CallLoader getLoader() {
		String codePrefix = Config.getValue(".code_prefix", null);
		return codePrefix != null ? CallLoader.getInstance(codePrefix) : null;
	}

	public static Class classForName(String name) throws ClassNotFoundException {
		return Class.forName(name);
	}

	/**
	 * The class of a program: from the code prefix or the classpath, else a library routine.
	 */
	public static Class loadCallClass(String name) throws ClassNotFoundException {
		CallLoader loader = getLoader();
		try {
			return loader != null ? loader.loadClass(name) : classForName(name);
		} catch (ClassNotFoundException e) {
			if (name.indexOf('.') >= 0)
				throw e;
			return loader != null ? loader.loadClass(LIB_PACKAGE + name) : classForName(LIB_PACKAGE + name);
		}
	}

	/**
	 * Keeps a loaded program for the following calls of the thread, and each of its ENTRY points
	 * under the entry's name: the entry of the program kept (a new program at each call of an
	 * initial one).
	 */
	public static void storeCall(CallManager calls, VelteraCall call, String name, FactoryData fd) {
		VelteraCall c = LeveledRecursiveCall.get(call, fd);
		calls.put(name, c);
		if (call instanceof WithEntryPoints) {
			String[] ep = ((WithEntryPoints) call).getEntryPoints();
			for (int i = 0; i < ep.length; i++)
				calls.put(prepareCallName(ep[i]), call instanceof IsInitial ? new EntryPointInitial(call.getClass(), i)
						: c instanceof IsResident ? new EntryPointResident((WithEntryPoints) c, i)
						: new EntryPoint((WithEntryPoints) c, i));
		}
	}

	public static CallManager getCalls() {
		return get().getTdd().calls;
	}

	/**
	 * The program called by name, loaded on its first call; an initial program (IsInitial) is
	 * made again at each call, from its VALUEs.
	 */
	static VelteraCall getCall(String name) throws CallOverflowException {
		FactoryData fd = get();
		CallManager calls = fd.getTdd().calls;
		VelteraCall call = (VelteraCall) calls.get(name);
		if (call == null || call instanceof IsInitial) {
			Object o;
			try {
				o = loadCallClass(name).getDeclaredConstructor().newInstance();
			} catch (ClassNotFoundException | NoClassDefFoundError e) {
				if ((o = getRemoteCall(fd, name)) == null)
					throw new CallOverflowException(VelteraRuntimeException.getErrorDesc(2) + name);
			} catch (ReflectiveOperationException e) {
				throw new VelteraRuntimeException(7, name + " (" + e + ")");
			}
			if (!(o instanceof VelteraCall))
				throw new CallOverflowException(VelteraRuntimeException.getErrorDesc(2) + name);
			if (o instanceof VelteraClass)
				Version.checkVersion((VelteraClass) o);
			storeCall(calls, (VelteraCall) o, name, fd);
			call = (VelteraCall) calls.get(name);
		}
		return call;
	}

	/**
	 * A program not found here, called on the first application server of
	 * veltera.remote.code_prefix; null when none is set.
	 */
	public static VelteraCall getRemoteCall(FactoryData fd, String name) {
		if (fd.remoteConnections == null)
			fd.remoteConnections = new RemoteConnections(new IsRemoteFactoryImpl());
		else
			fd.remoteConnections.load();
		if (fd.remoteConnections.isEmpty())
			return null;
		try {
			return fd.remoteConnections.getIsRemote(0, name);
		} catch (java.io.IOException e) {
			throw new CallOverflowException(VelteraRuntimeException.getErrorDesc(2) + name + " (" + e + ")");
		}
	}

	/**
	 * The program contained in the caller's program (its member class named after it), loaded
	 * on its first call; null when there is none.
	 */
	public static VelteraCall getContainedCall(Object caller, String name) {
		String key = caller.getClass().getName() + "$" + name;
		FactoryData fd = get();
		CallManager calls = fd.getTdd().calls;
		VelteraCall call = (VelteraCall) calls.get(key);
		if (call == null || call instanceof IsInitial) {
			Object o;
			try {
				o = Class.forName(key, true, caller.getClass().getClassLoader())
					.getDeclaredConstructor(caller.getClass()).newInstance(caller);
			} catch (ClassNotFoundException | NoSuchMethodException e) {
				return null;
			} catch (ReflectiveOperationException e) {
				throw new VelteraRuntimeException(7, key + " (" + e + ")");
			}
			if (!(o instanceof VelteraCall))
				return null;
			storeCall(calls, (VelteraCall) o, key, fd);
			call = (VelteraCall) calls.get(key);
		}
		return call;
	}

	/**
	 * CALL: runs the program named with the arguments (the items by reference or by value);
	 * gives its RETURN-CODE or returned item. A program contained in the caller (not null) comes
	 * before the others. A program that cannot be found or loaded throws CallOverflowException.
	 */
	public static CobolVar call(String name, Object caller, Object[] argv) throws CallOverflowException {
		name = prepareCallName(name);
		VelteraCall call = caller != null ? getContainedCall(caller, name) : null;
		if (call == null)
			call = getCall(name);
		CallBiStack stack = get().getTdd().activeCalls;
		Logger log = LoggerFactory.get(2);
		if (log != null)
			log.info("CALL '" + name + "' {");
		stack.push(call, argv, null, name);
		try {
			Object ret = call.call(argv);
			// a routine may give its return code as a CobolNum
			return ret instanceof com.veltera.types.CobolNum
					? NumericVar.literal(((com.veltera.types.CobolNum) ret).bigDecimalValue().toPlainString(), false)
					: (CobolVar) ret;
		} finally {
			stack.pop();
			if (log != null)
				log.info("} '" + name + "'");
		}
	}

	/**
	 * INVOKE of an untyped OBJECT REFERENCE: calls the public method name of o (a null o throws
	 * NullPointerException), found when it runs, whose parameters take args best. An item goes
	 * as the compiler converts it (Invoke.argCode): as it is to its own type or Object, as a
	 * String (best for an alphanumeric item) or a number to another: a decimal item best as a
	 * double, an integer one as a long, then an int, as the compiler chooses (Invoke.fit); one
	 * that keeps the digits of decimal items before one that drops them.
	 * ret, a RETURNING item that is no object reference (else null), takes the result by its
	 * value: an item's as MOVE gives it, another's as text.
	 */
	public static Object invoke(Object o, String name, Object[] args, ICobolVar ret) {
		java.lang.reflect.Method bestMethod = null;
		Object[] bestArgs = null;
		int bestScore = -1;
		boolean bestKeeps = false;
		try {
			for (java.lang.reflect.Method mi : o.getClass().getMethods()) {
				Class[] p = mi.getParameterTypes();
				Object[] v = new Object[args.length];
				int score = mi.getName().equals(name) && p.length == v.length ? 0 : -1;
				boolean keeps = score >= 0;
				for (int i = 0; i < v.length && score >= 0; i++) {
					Object x = args[i];
					boolean num = x instanceof INumericVar;
					// how x fits p[i] (0 not at all, 3 best), and the value it goes as
					int f = x == null ? (p[i].isPrimitive() ? 0 : 1)
							: p[i].isInstance(x) ? (p[i] == Object.class ? 2 : 3)
							: !(x instanceof ICobolVar) ? (p[i].isPrimitive() ? 1 : 0)
							: p[i].isAssignableFrom(String.class) ? (num ? 1 : 3)
							: !p[i].isPrimitive() ? 0 : !num || p[i] == boolean.class || p[i] == char.class ? 1
							: !((INumericVar) x).isInteger() ? (p[i] == double.class ? 3 : 1)
							: p[i] == long.class ? 3 : p[i] == int.class ? 2 : 1;
					v[i] = f == 0 || x == null || p[i].isInstance(x) || !(x instanceof ICobolVar) ? x
							: p[i].isPrimitive() ? ICobolVar.class.getMethod("to" + p[i].getName()).invoke(x)
							: x.toString();
					score = f > 0 ? score + f : -1;
					// a decimal item to an integer parameter drops its digits
					keeps &= score >= 0 && !(num && !((INumericVar) x).isInteger() && (p[i] == long.class
							|| p[i] == int.class || p[i] == short.class || p[i] == byte.class));
				}
				if (keeps != bestKeeps ? keeps : score > bestScore) {
					bestScore = score;
					bestKeeps = keeps;
					bestMethod = mi;
					bestArgs = v;
				}
			}
			if (bestMethod == null)
				throw new NoSuchMethodException(o.getClass().getName() + "." + name);
			Object r = bestMethod.invoke(o, bestArgs);
			if (r instanceof ICobolVar && ret != null)
				ret.setValue((ICobolVar) r);
			else if (ret != null)
				ret.set(String.valueOf(r));
			return r;
		} catch (java.lang.reflect.InvocationTargetException e) {
			// what the method throws, as a call the compiler writes gives it
			if (e.getCause() instanceof Error)
				throw (Error) e.getCause();
			throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause()
					: new VelteraRuntimeException(e.getCause());
		} catch (ReflectiveOperationException e) {
			throw new VelteraRuntimeException(e);
		}
	}

	/**
	 * Enters the main program of a run unit; gives the program to call.
	 */
	public static VelteraCall activeCallsPush(VelteraCall call, Object[] argv) {
		FactoryData fd = get();
		String name = call instanceof WithName ? ((WithName) call).getName() : call.getClass().getSimpleName();
		call = LeveledRecursiveCall.get(call, fd);
		fd.getTdd().calls.put(name, call);
		fd.getTdd().activeCalls.pushMain(call, argv, null, name);
		return call;
	}

	public static void activeCallsPop() {
		get().getTdd().activeCalls.popMain();
	}

	/**
	 * ROLLBACK: the file handlers undo their transaction (the default indexed handler's); a
	 * failure throws TransactionException with its status (30, a permanent error).
	 */
	public static void rollback() {
		if (IndexFile.rollback() == 0)
			com.veltera.io.TransactionException.get(133, "", com.veltera.io.FileStatus.OP_ROLLBACK);
	}

	/**
	 * The command line of a main program run by a server: a generated program keeps it with its
	 * _setCommandLineArgs and gives the arguments of its call; another program gets none.
	 */
	public static Object[] setCommandLineArgs(VelteraCall call, String[] args) {
		try {
			return (Object[]) call.getClass().getMethod("_setCommandLineArgs", new Class[] { String[].class })
					.invoke(call, new Object[] { args });
		} catch (NoSuchMethodException e) {
			get().gArgs = args;
			return null;
		} catch (ReflectiveOperationException e) {
			throw new VelteraRuntimeException(7, call.getClass().getName() + " (" + e + ")");
		}
	}

	/**
	 * The arguments of the program at depth (1 the running program, 2 its caller ...), or null.
	 */
	public static Object[] peekCallParams(int depth) {
		CallBiStack stack = get().getTdd().activeCalls;
		int i = stack.size() - depth;
		return i >= 0 ? stack.argvAt(i) : null;
	}

	/**
	 * The program at depth (1 the running program, 2 its caller ...), or null.
	 */
	public static Object peekCall(int depth) {
		CallBiStack stack = get().getTdd().activeCalls;
		int i = stack.size() - depth;
		return i >= 0 ? stack.callAt(i) : null;
	}

	/**
	 * STOP RUN: ends the programs of the run unit; with exit, ends the process too (on the
	 * application server, the session).
	 */
	public static void stopRun(int returnCode, boolean exit) {
		FactoryData fd = get();
		for (Iterator it = fd.getTdd().calls.values().iterator(); it.hasNext(); ) {
			Object call = it.next();
			if (call instanceof Finalizable) {
				try {
					((Finalizable) call).myFinalize();
				} catch (RuntimeException e) {
				}
			}
		}
		fd.getTdd().calls.clear();
		fd.recurCallList.clear();
		if (fd.remoteConnections != null)
			fd.remoteConnections.disconnectAll();
		// a session of the application server ends alone, not the server's process
		if (exit && Thread.currentThread().getThreadGroup() instanceof AsKill)
			((AsKill) Thread.currentThread().getThreadGroup()).kill(returnCode);
		else if (exit)
			System.exit(returnCode);
	}

	public static void stopRun(int returnCode) {
		stopRun(returnCode, false);
	}

	/**
	 * Shows a runtime error where the run unit has a place of its own for it: its error
	 * procedures (CBL_ERROR_PROC); false when it has none or they leave the error to be shown.
	 */
	public static boolean errorShow(LayoutExceptionCobol le) {
		return callErrorProcs(le.getLocalizedMessage());
	}

	// ---- environment ------------------------------------------------------------------------

	/**
	 * ACCEPT FROM ENVIRONMENT: the value set by the run unit, else the one of the process.
	 */
	public static String acceptFromEnv(String name, boolean mustExist) throws AcceptException {
		String v;
		FactoryData fd = get();
		synchronized (fd.env) {
			v = fd.env.get(name);
		}
		if (v == null)
			v = System.getenv(name);
		if (v == null && mustExist)
			throw new AcceptException(name);
		return v;
	}

	public static String acceptFromEnv(String name) {
		try {
			return acceptFromEnv(name, false);
		} catch (AcceptException e) {
			return null;
		}
	}

	private static PicX digits(int... fieldsAndWidths) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < fieldsAndWidths.length; i += 2) {
			String v = Integer.toString(fieldsAndWidths[i]);
			for (int n = v.length(); n < fieldsAndWidths[i + 1]; n++)
				sb.append('0');
			sb.append(v);
		}
		return PicX.literal(sb.toString());
	}

	/** ACCEPT FROM DATE: YYMMDD. */
	public static PicX acceptFromDate() {
		GregorianCalendar c = CurrentDate.get();
		return digits(c.get(Calendar.YEAR) % 100, 2, c.get(Calendar.MONTH) + 1, 2, c.get(Calendar.DAY_OF_MONTH), 2);
	}

	/** ACCEPT FROM DATE YYYYMMDD. */
	public static PicX acceptFromCenturyDate() {
		GregorianCalendar c = CurrentDate.get();
		return digits(c.get(Calendar.YEAR), 4, c.get(Calendar.MONTH) + 1, 2, c.get(Calendar.DAY_OF_MONTH), 2);
	}

	/** ACCEPT FROM DAY: YYDDD. */
	public static PicX acceptFromDay() {
		GregorianCalendar c = CurrentDate.get();
		return digits(c.get(Calendar.YEAR) % 100, 2, c.get(Calendar.DAY_OF_YEAR), 3);
	}

	/** ACCEPT FROM DAY YYYYDDD. */
	public static PicX acceptFromCenturyDay() {
		GregorianCalendar c = CurrentDate.get();
		return digits(c.get(Calendar.YEAR), 4, c.get(Calendar.DAY_OF_YEAR), 3);
	}

	/** ACCEPT FROM DAY-OF-WEEK: 1 Monday ... 7 Sunday. */
	public static PicX acceptFromDayOfWeek() {
		int d = CurrentDate.get().get(Calendar.DAY_OF_WEEK);
		return digits(d == Calendar.SUNDAY ? 7 : d - 1, 1);
	}

	/** ACCEPT FROM TIME: HHMMSShh (hundredths). */
	public static PicX acceptFromTime() {
		GregorianCalendar c = CurrentDate.get();
		return digits(c.get(Calendar.HOUR_OF_DAY), 2, c.get(Calendar.MINUTE), 2, c.get(Calendar.SECOND), 2,
				c.get(Calendar.MILLISECOND) / 10, 2);
	}

	/** ACCEPT FROM COMMAND-LINE: the arguments separated by a blank. */
	public static PicX acceptFromCommandLine(String[] args) {
		return PicX.literal(args == null ? "" : String.join(" ", args));
	}

	/**
	 * Sets environment values for the run unit.
	 */
	public static boolean setEnv(String[] names, String[] values) {
		FactoryData fd = get();
		synchronized (fd.env) {
			for (int i = 0; i < names.length; i++)
				fd.env.put(names[i].trim(), values[i].trim());
		}
		return true;
	}

	public static String rightTrim(String s) {
		int i = s.length();
		while (i > 0 && s.charAt(i - 1) == ' ')
			i--;
		return s.substring(0, i);
	}

	public static String leftTrim(String s) {
		int i = 0;
		while (i < s.length() && s.charAt(i) == ' ')
			i++;
		return s.substring(i);
	}

	/** Upper case of s: method 0 as the locale does it, any other only the letters a to z. */
	public static String toUpperCase(String s, int method) {
		if (method == 0)
			return s.toUpperCase();
		StringBuilder b = new StringBuilder(s);
		for (int i = 0; i < b.length(); i++)
			if (b.charAt(i) >= 'a' && b.charAt(i) <= 'z')
				b.setCharAt(i, (char) (b.charAt(i) - 32));
		return b.toString();
	}

	/** Lower case of s: method 0 as the locale does it, any other only the letters A to Z. */
	public static String toLowerCase(String s, int method) {
		if (method == 0)
			return s.toLowerCase();
		StringBuilder b = new StringBuilder(s);
		for (int i = 0; i < b.length(); i++)
			if (b.charAt(i) >= 'A' && b.charAt(i) <= 'Z')
				b.setCharAt(i, (char) (b.charAt(i) + 32));
		return b.toString();
	}

	// ---- files ------------------------------------------------------------------------------

	public static CobolFile getFileSequential(String name, int maxLen, ICobolVar rec, int minLen, boolean optional) {
		return new SequentialDFile(name, maxLen, rec, minLen, optional, CobolFile.ACCESS_SEQUENTIAL);
	}

	public static CobolFile getFileIndexed(String name, int maxLen, ICobolVar rec, int minLen, boolean optional,
			int access) {
		return new IndexFile(name, maxLen, rec, minLen, optional, access);
	}

	public static CobolFile getFileRelative(String name, int maxLen, ICobolVar rec, int minLen, boolean optional,
			int access) {
		return new RelativeDFile(name, maxLen, rec, minLen, optional, access);
	}

	public static CobolFile getFileLineSeq8bit(String name, int maxLen, ICobolVar rec, int minLen, boolean optional) {
		return new LineSequentialDFile(name, maxLen, rec, minLen, optional, CobolFile.ACCESS_SEQUENTIAL);
	}

	public static CobolFile getFileLineSeq(String name, int maxLen, ICobolVar rec, int minLen, boolean optional) {
		return new LineSeqFile(name, maxLen, rec, minLen, optional);
	}

	/** The file of an EXTERNAL FD: the one the first program made, one for each name in the run unit. */
	private static CobolFile getFileExt(String name, java.util.function.Supplier<CobolFile> file) {
		FactoryData fd = get();
		synchronized (fd.sharedMem) {
			return (CobolFile) fd.sharedMem.computeIfAbsent(CobolFile.class.getName() + ":" + name, k -> file.get());
		}
	}

	public static CobolFile getFileSequentialExt(String name, int maxLen, ICobolVar rec, int minLen, boolean optional) {
		return getFileExt(name, () -> getFileSequential(name, maxLen, rec, minLen, optional));
	}

	public static CobolFile getFileIndexedExt(String name, int maxLen, ICobolVar rec, int minLen, boolean optional,
			int access) {
		CobolFile f = getFileExt(name, () -> getFileIndexed(name, maxLen, rec, minLen, optional, access));
		f.keyReset(); // the KEY clauses of the caller's SELECT follow, in place of the first program's
		return f;
	}

	public static CobolFile getFileRelativeExt(String name, int maxLen, ICobolVar rec, int minLen, boolean optional,
			int access) {
		return getFileExt(name, () -> getFileRelative(name, maxLen, rec, minLen, optional, access));
	}

	public static CobolFile getFileLineSeq8bitExt(String name, int maxLen, ICobolVar rec, int minLen, boolean optional) {
		return getFileExt(name, () -> getFileLineSeq8bit(name, maxLen, rec, minLen, optional));
	}

	public static CobolFile getFileLineSeqExt(String name, int maxLen, ICobolVar rec, int minLen, boolean optional) {
		return getFileExt(name, () -> getFileLineSeq(name, maxLen, rec, minLen, optional));
	}

	/**
	 * The file of an XD: lineFeed false writes a record on one line, docType is the DOCUMENT-TYPE
	 * (or null); mem gives the memory that holds the document of a file assigned to a pointer
	 * with LENGTH or to an ADDRESS (null for a file).
	 */
	public static XmlFile getFileXml(String name, ICobolVar rec, java.util.function.Supplier<ICobolVar> mem,
			boolean lineFeed, ICobolVar docType) {
		return new XmlFile(name, rec, mem, lineFeed, docType);
	}

	// ---- memory and data items --------------------------------------------------------------

	public static void log(String msg) {
		Logger log = LoggerFactory.getCurrLog();
		if (log != null)
			log.info(msg);
	}

	/**
	 * A system message of the runtime (button captions, edit menu items) in the user's language
	 * (com/veltera/rts/sysmsg*.properties); an '&' marks the mnemonic. The key itself when there
	 * is none.
	 */
	public static String getSysMsg(String key) {
		try {
			return java.util.ResourceBundle.getBundle("com.veltera.rts.sysmsg").getString(key);
		} catch (java.util.MissingResourceException e) {
			return key;
		}
	}

	public static void myArraycopy(byte[] src, int srcPos, byte[] dest, int destPos, int length) {
		System.arraycopy(src, srcPos, dest, destPos, length);
	}

	public static void myFill(byte[] a, int from, int to, byte b) {
		Arrays.fill(a, from, to, b);
	}

	/**
	 * Fills a[from..to) with the bytes of b, repeated.
	 */
	public static void myFill(byte[] a, int from, int to, byte[] b) {
		for (int i = from, j = 0; i < to; i++, j = (j + 1) % b.length)
			a[i] = b[j];
	}

	public static void myFill(char[] a, int from, int to, char c) {
		Arrays.fill(a, from, to, c);
	}

	public static byte[] getMem(int size) {
		return new byte[size];
	}

	/**
	 * Memory of its own for an item (not pooled with others).
	 */
	public static byte[] getNotOptmzdMem(int size) {
		return new byte[size];
	}

	/**
	 * A numeric literal: value without its decimal point, digits and decimal digits.
	 */
	public static NumericVar getNumLiteral(long value, int digits, int decimals, boolean decPointComma) {
		if (decimals == 0)
			return NumericVar.literal(value, decPointComma);
		return NumericVar.literal(BigDecimal.valueOf(value, decimals).toPlainString(), decPointComma);
	}

	public static NumericVar getNumLiteral(String value, boolean decPointComma) {
		return NumericVar.literal(value, decPointComma);
	}

	public static PicX getStrLiteral(String s) {
		return PicX.literal(s);
	}

	/**
	 * Gives the item its VALUE; an item in a table gets it in each occurrence.
	 */
	private static <T extends CobolVar> T init(T var, CobolVar value, int[] sizes, int[] occurs) {
		if (value != null) {
			if (occurs != null)
				value.moveToTable(var, sizes, occurs, 0);
			else
				var.set(value);
		}
		return var;
	}

	/**
	 * BY CONTENT: a copy of the item with memory of its own.
	 */
	public static CobolVar byContent(CobolVar var) {
		return var.copy();
	}

	/**
	 * A compare of -cudc and of alphanumeric items: the bytes of two operands, the shorter one as
	 * if padded with spaces; negative, zero or positive as the first is less, equal or greater.
	 */
	public static int cmp(byte[] m1, int o1, int l1, byte[] m2, int o2, int l2) {
		return CobolVar.compareTo(m1, o1, l1, m2, o2, l2);
	}

	/** Two operands of one length, in the order of the collating alphabet when one is given. */
	public static int cmp(byte[] m1, int o1, byte[] m2, int o2, int len, int[] alphabet) {
		if (alphabet == null)
			return CobolVar.compareTo(m1, o1, len, m2, o2, len);
		return CobolVar.compareTo(Arrays.copyOfRange(m1, o1, o1 + len), Arrays.copyOfRange(m2, o2, o2 + len),
				alphabet);
	}

	public static int cmp(byte[] m1, int o1, byte[] m2, int o2, int len) {
		return cmp(m1, o1, m2, o2, len, null);
	}

	/** An operand against a figurative constant, its byte b repeated. */
	public static int cmp(byte[] m, int o, byte b, int len, int[] alphabet) {
		byte[] f = new byte[len];
		Arrays.fill(f, b);
		return cmp(m, o, f, 0, len, alphabet);
	}

	public static int cmp(byte[] m, int o, byte b, int len) {
		return cmp(m, o, b, len, null);
	}

	public static int cmp(byte b, byte[] m, int o, int len, int[] alphabet) {
		return -cmp(m, o, b, len, alphabet);
	}

	public static int cmp(byte b, byte[] m, int o, int len) {
		return -cmp(m, o, b, len, null);
	}

	/**
	 * Every program gives the options it was compiled with when its class is loaded; the
	 * runtime runs programs compiled with any of them.
	 */
	public static void checkCompileFlags(String[] flags) {
	}

	public static LiteralAll getAllLiteral(String s) {
		return new LiteralAll(s);
	}

	public static LiteralAll getAllLiteral(byte[] b) {
		return new LiteralAll(b);
	}

	public static LiteralAll getAllLiteralH(byte[] b) {
		return new LiteralAll(b);
	}

	public static LiteralAllN getAllLiteralN(String s) {
		return new LiteralAllN(s);
	}

	public static LiteralAllN getAllLiteralNH(String s) {
		return new LiteralAllN(s);
	}

	public static LiteralAll getFigurativeSpace() {
		return new LiteralAll(" ");
	}

	public static LiteralAll getFigurativeAllSpace() {
		return new LiteralAll(" ");
	}

	public static LiteralAll getFigurativeQuote() {
		return new LiteralAll("\"");
	}

	public static NumericLiteralAll getFigurativeZero(boolean decPointComma) {
		return new NumericLiteralAll(0L, 1, 0, decPointComma);
	}

	public static NumericLiteralAll getAllNumLiteral(long value, int digits, int decimals, boolean decPointComma) {
		return new NumericLiteralAll(value, digits, decimals, decPointComma);
	}

	public static NumericLiteralAll getAllNumLiteral(double value, boolean decPointComma) {
		BigDecimal d = BigDecimal.valueOf(value);
		return new NumericLiteralAll(d.unscaledValue().longValue(), d.precision(), d.scale(), decPointComma);
	}

	public static PicX getVarAlphanum(byte[] mem, int offset, int len, boolean external, CobolVar value,
			int[] sizes, int[] occurs, String name, boolean decPointComma, boolean justified) {
		return init(new PicX(mem, offset, len, sizes, occurs, name, decPointComma, justified), value, sizes, occurs);
	}

	public static PicX getVarAlphanum(CobolVar parent, int offset, int len, boolean external, CobolVar value,
			int[] sizes, int[] occurs, String name, boolean decPointComma, boolean justified) {
		return init(new PicX(parent, offset, len, sizes, occurs, name, decPointComma, justified), value, sizes, occurs);
	}

	/**
	 * An alphanumeric item the runtime keeps for a program (TRANSACTION-STATUS ...).
	 */
	public static PicX getVarAlphanumPrv(byte[] mem, int offset, int len, boolean external, CobolVar value,
			int[] sizes, int[] occurs, String name, boolean decPointComma, boolean justified) {
		return getVarAlphanum(mem, offset, len, external, value, sizes, occurs, name, decPointComma, justified);
	}

	public static NumericVar getVarBinary(byte[] mem, int offset, int len, boolean external, NumericVar value,
			int[] sizes, int[] occurs, String name, boolean decPointComma, int digits, int decimals,
			boolean signed, boolean signSeparate, boolean signLeading) {
		return init(new PicBinary(mem, offset, len, signed, digits - decimals, decimals, sizes, occurs,
				name, decPointComma), value, sizes, occurs);
	}

	public static NumericVar getVarBinary(CobolVar parent, int offset, int len, boolean external, NumericVar value,
			int[] sizes, int[] occurs, String name, boolean decPointComma, int digits, int decimals,
			boolean signed, boolean signSeparate, boolean signLeading) {
		return init(new PicBinary(parent, offset, len, signed, digits - decimals, decimals, sizes, occurs,
				name, decPointComma), value, sizes, occurs);
	}

	public static NumericVar getVarDisplayAcu(byte[] mem, int offset, int len, boolean external, NumericVar value,
			int[] sizes, int[] occurs, String name, boolean decPointComma, int digits, int decimals,
			boolean signed, boolean signSeparate, boolean signLeading) {
		return init(new PicDisplay(mem, offset, digits, decimals, signed, sizes, occurs, name, 0,
				signSeparate, signLeading, decPointComma), value, sizes, occurs);
	}

	public static NumericVar getVarDisplayAcu(CobolVar parent, int offset, int len, boolean external, NumericVar value,
			int[] sizes, int[] occurs, String name, boolean decPointComma, int digits, int decimals,
			boolean signed, boolean signSeparate, boolean signLeading) {
		return init(new PicDisplay(parent, offset, digits, decimals, signed, sizes, occurs, name, 0,
				signSeparate, signLeading, decPointComma), value, sizes, occurs);
	}

	/** A signed number with BLANK WHEN ZERO: its digits and sign, spaces when zero (VALUE SPACES too). */
	public static NumericVar getVarDisplayAcu(byte[] mem, int offset, int len, boolean external, CobolVar value,
			int[] sizes, int[] occurs, String name, boolean decPointComma, int digits, int decimals,
			boolean signed, boolean signSeparate, boolean signLeading, boolean blankWhenZero) {
		PicDisplay v = new PicDisplay(mem, offset, digits, decimals, signed, sizes, occurs, name, 0, signSeparate,
				signLeading, decPointComma);
		v.setBlankWhenZero(blankWhenZero);
		return init(v, value, sizes, occurs);
	}

	public static NumericVar getVarDisplayAcu(CobolVar parent, int offset, int len, boolean external, CobolVar value,
			int[] sizes, int[] occurs, String name, boolean decPointComma, int digits, int decimals,
			boolean signed, boolean signSeparate, boolean signLeading, boolean blankWhenZero) {
		PicDisplay v = new PicDisplay(parent, offset, digits, decimals, signed, sizes, occurs, name, 0, signSeparate,
				signLeading, decPointComma);
		v.setBlankWhenZero(blankWhenZero);
		return init(v, value, sizes, occurs);
	}

	public static ObjectVar getVarObject(byte[] mem, int offset, int len, boolean external, NumericVar value,
			int[] sizes, int[] occurs, String name, boolean decPointComma, int digits, int decimals,
			boolean signed, boolean signSeparate, boolean signLeading) {
		return new ObjectVar(mem, offset, sizes, occurs, name);
	}

	public static ObjectVar getVarObject(CobolVar parent, int offset, int len, boolean external, NumericVar value,
			int[] sizes, int[] occurs, String name, boolean decPointComma, int digits, int decimals,
			boolean signed, boolean signSeparate, boolean signLeading) {
		return new ObjectVar(parent, offset, sizes, occurs, name);
	}

	public static PicXAnyLength getVarXAnyLength(byte[] mem, int offset, int len, boolean external, CobolVar value,
			int[] sizes, int[] occurs, String name, boolean decPointComma, boolean justified) {
		return init(new PicXAnyLength(mem, offset, len, sizes, occurs, name, decPointComma, justified), value, sizes, occurs);
	}

	public static PicXAnyLength getVarXAnyLength(CobolVar parent, int offset, int len, boolean external, CobolVar value,
			int[] sizes, int[] occurs, String name, boolean decPointComma, boolean justified) {
		return init(new PicXAnyLength(parent, offset, len, sizes, occurs, name, decPointComma, justified), value, sizes, occurs);
	}

	public static PicN getVarNational(byte[] mem, int offset, int len, boolean external, CobolVar value,
			int[] sizes, int[] occurs, String name, boolean decPointComma, boolean justified) {
		return init(new PicN(mem, offset, len, sizes, occurs, name, decPointComma, justified), value, sizes, occurs);
	}

	public static PicN getVarNational(CobolVar parent, int offset, int len, boolean external, CobolVar value,
			int[] sizes, int[] occurs, String name, boolean decPointComma, boolean justified) {
		return init(new PicN(parent, offset, len, sizes, occurs, name, decPointComma, justified), value, sizes, occurs);
	}

	/**
	 * BINARY of a size given in bytes (truncated to its bytes, not to its digits when lenInBytes).
	 */
	public static NumericVar getVarBinary(byte[] mem, int offset, int len, boolean external, NumericVar value,
			int[] sizes, int[] occurs, String name, boolean decPointComma, int digits, int decimals,
			boolean signed, boolean signSeparate, boolean signLeading, boolean lenInBytes) {
		return init(new Pic9Comp_4(mem, offset, len, signed, digits - decimals, decimals, sizes, occurs,
				name, true, lenInBytes), value, sizes, occurs);
	}

	public static NumericVar getVarBinary(CobolVar parent, int offset, int len, boolean external, NumericVar value,
			int[] sizes, int[] occurs, String name, boolean decPointComma, int digits, int decimals,
			boolean signed, boolean signSeparate, boolean signLeading, boolean lenInBytes) {
		return init(new Pic9Comp_4(parent, offset, len, signed, digits - decimals, decimals, sizes, occurs,
				name, true, lenInBytes), value, sizes, occurs);
	}

	public static NumericVar getVarCompX(byte[] mem, int offset, int len, boolean external, NumericVar value,
			int[] sizes, int[] occurs, String name, boolean decPointComma, int digits, int decimals,
			boolean signed, boolean signSeparate, boolean signLeading) {
		return init(new Pic9Comp_X(mem, offset, len, digits, decimals, sizes, occurs, signed, name,
				decPointComma), value, sizes, occurs);
	}

	public static NumericVar getVarCompX(CobolVar parent, int offset, int len, boolean external, NumericVar value,
			int[] sizes, int[] occurs, String name, boolean decPointComma, int digits, int decimals,
			boolean signed, boolean signSeparate, boolean signLeading) {
		return init(new Pic9Comp_X(parent, offset, len, digits, decimals, sizes, occurs, signed, name,
				decPointComma), value, sizes, occurs);
	}

	public static NumericVar getVarCompN(byte[] mem, int offset, int len, boolean external, NumericVar value,
			int[] sizes, int[] occurs, String name, boolean decPointComma, int digits, int decimals,
			boolean signed, boolean signSeparate, boolean signLeading) {
		return init(new Pic9Comp_N(mem, offset, len, digits, decimals, sizes, occurs, signed, name,
				decPointComma), value, sizes, occurs);
	}

	public static NumericVar getVarCompN(CobolVar parent, int offset, int len, boolean external, NumericVar value,
			int[] sizes, int[] occurs, String name, boolean decPointComma, int digits, int decimals,
			boolean signed, boolean signSeparate, boolean signLeading) {
		return init(new Pic9Comp_N(parent, offset, len, digits, decimals, sizes, occurs, signed, name,
				decPointComma), value, sizes, occurs);
	}

	public static NumericVar getVarShort(byte[] mem, int offset, int len, boolean external, NumericVar value,
			int[] sizes, int[] occurs, String name, boolean decPointComma, int digits, int decimals,
			boolean signed, boolean signSeparate, boolean signLeading) {
		return init(new PicShort(mem, offset, digits, sizes, occurs, name, decPointComma), value, sizes, occurs);
	}

	public static NumericVar getVarShort(CobolVar parent, int offset, int len, boolean external, NumericVar value,
			int[] sizes, int[] occurs, String name, boolean decPointComma, int digits, int decimals,
			boolean signed, boolean signSeparate, boolean signLeading) {
		return init(new PicShort(parent, offset, digits, sizes, occurs, name, decPointComma), value, sizes, occurs);
	}

	public static NumericVar getVarDisplay1(byte[] mem, int offset, int len, boolean external, NumericVar value,
			int[] sizes, int[] occurs, String name, boolean decPointComma, int digits, int decimals,
			boolean signed, boolean signSeparate, boolean signLeading) {
		return init(new PicDisplay(mem, offset, digits, decimals, signed, sizes, occurs, name, 1,
				signSeparate, signLeading, decPointComma), value, sizes, occurs);
	}

	public static NumericVar getVarDisplay1(CobolVar parent, int offset, int len, boolean external, NumericVar value,
			int[] sizes, int[] occurs, String name, boolean decPointComma, int digits, int decimals,
			boolean signed, boolean signSeparate, boolean signLeading) {
		return init(new PicDisplay(parent, offset, digits, decimals, signed, sizes, occurs, name, 1,
				signSeparate, signLeading, decPointComma), value, sizes, occurs);
	}

	public static NumericVar getVarDisplayMF(byte[] mem, int offset, int len, boolean external, NumericVar value,
			int[] sizes, int[] occurs, String name, boolean decPointComma, int digits, int decimals,
			boolean signed, boolean signSeparate, boolean signLeading) {
		return init(new PicDisplay(mem, offset, digits, decimals, signed, sizes, occurs, name, 2,
				signSeparate, signLeading, decPointComma), value, sizes, occurs);
	}

	public static NumericVar getVarDisplayMF(CobolVar parent, int offset, int len, boolean external, NumericVar value,
			int[] sizes, int[] occurs, String name, boolean decPointComma, int digits, int decimals,
			boolean signed, boolean signSeparate, boolean signLeading) {
		return init(new PicDisplay(parent, offset, digits, decimals, signed, sizes, occurs, name, 2,
				signSeparate, signLeading, decPointComma), value, sizes, occurs);
	}

	public static NumericVar getVarDisplayMBP(byte[] mem, int offset, int len, boolean external, NumericVar value,
			int[] sizes, int[] occurs, String name, boolean decPointComma, int digits, int decimals,
			boolean signed, boolean signSeparate, boolean signLeading) {
		return init(new PicDisplay(mem, offset, digits, decimals, signed, sizes, occurs, name, 3,
				signSeparate, signLeading, decPointComma), value, sizes, occurs);
	}

	public static NumericVar getVarDisplayMBP(CobolVar parent, int offset, int len, boolean external, NumericVar value,
			int[] sizes, int[] occurs, String name, boolean decPointComma, int digits, int decimals,
			boolean signed, boolean signSeparate, boolean signLeading) {
		return init(new PicDisplay(parent, offset, digits, decimals, signed, sizes, occurs, name, 3,
				signSeparate, signLeading, decPointComma), value, sizes, occurs);
	}

	public static NumericVar getVarDisplayRea(byte[] mem, int offset, int len, boolean external, NumericVar value,
			int[] sizes, int[] occurs, String name, boolean decPointComma, int digits, int decimals,
			boolean signed, boolean signSeparate, boolean signLeading) {
		return init(new PicDisplay(mem, offset, digits, decimals, signed, sizes, occurs, name, 4,
				signSeparate, signLeading, decPointComma), value, sizes, occurs);
	}

	public static NumericVar getVarDisplayRea(CobolVar parent, int offset, int len, boolean external, NumericVar value,
			int[] sizes, int[] occurs, String name, boolean decPointComma, int digits, int decimals,
			boolean signed, boolean signSeparate, boolean signLeading) {
		return init(new PicDisplay(parent, offset, digits, decimals, signed, sizes, occurs, name, 4,
				signSeparate, signLeading, decPointComma), value, sizes, occurs);
	}

	public static NumericVar getVarPackedAcu(byte[] mem, int offset, int len, boolean external, NumericVar value,
			int[] sizes, int[] occurs, String name, boolean decPointComma, int digits, int decimals,
			boolean signed, boolean signSeparate, boolean signLeading) {
		return init(new Pic9Comp_3(mem, offset, digits - decimals, decimals, signed, sizes, occurs, name, 0, false), value, sizes, occurs);
	}

	public static NumericVar getVarPackedAcu(CobolVar parent, int offset, int len, boolean external, NumericVar value,
			int[] sizes, int[] occurs, String name, boolean decPointComma, int digits, int decimals,
			boolean signed, boolean signSeparate, boolean signLeading) {
		return init(new Pic9Comp_3(parent, offset, digits - decimals, decimals, signed, sizes, occurs, name, 0, false), value, sizes, occurs);
	}

	public static NumericVar getVarPackedNoAcu(byte[] mem, int offset, int len, boolean external, NumericVar value,
			int[] sizes, int[] occurs, String name, boolean decPointComma, int digits, int decimals,
			boolean signed, boolean signSeparate, boolean signLeading) {
		return init(new Pic9Comp_3(mem, offset, digits - decimals, decimals, signed, sizes, occurs, name, 2, false), value, sizes, occurs);
	}

	public static NumericVar getVarPackedNoAcu(CobolVar parent, int offset, int len, boolean external, NumericVar value,
			int[] sizes, int[] occurs, String name, boolean decPointComma, int digits, int decimals,
			boolean signed, boolean signSeparate, boolean signLeading) {
		return init(new Pic9Comp_3(parent, offset, digits - decimals, decimals, signed, sizes, occurs, name, 2, false), value, sizes, occurs);
	}

	public static NumericVar getVarPackedNCR(byte[] mem, int offset, int len, boolean external, NumericVar value,
			int[] sizes, int[] occurs, String name, boolean decPointComma, int digits, int decimals,
			boolean signed, boolean signSeparate, boolean signLeading) {
		return init(new Pic9Comp_3(mem, offset, digits - decimals, decimals, signed, sizes, occurs, name, 3, false), value, sizes, occurs);
	}

	public static NumericVar getVarPackedNCR(CobolVar parent, int offset, int len, boolean external, NumericVar value,
			int[] sizes, int[] occurs, String name, boolean decPointComma, int digits, int decimals,
			boolean signed, boolean signSeparate, boolean signLeading) {
		return init(new Pic9Comp_3(parent, offset, digits - decimals, decimals, signed, sizes, occurs, name, 3, false), value, sizes, occurs);
	}

	/**
	 * COMP-3 with the sign nibbles of compOption.
	 */
	public static NumericVar getVarPackedNoAcu(byte[] mem, int offset, int len, boolean external, NumericVar value,
			int[] sizes, int[] occurs, String name, boolean decPointComma, int digits, int decimals,
			boolean signed, int compOption) {
		return init(new Pic9Comp_3(mem, offset, digits - decimals, decimals, signed, sizes, occurs, name, compOption, false), value, sizes, occurs);
	}

	/**
	 * COMP-3 with the sign nibbles of compOption.
	 */
	public static NumericVar getVarPackedNoAcu(CobolVar parent, int offset, int len, boolean external, NumericVar value,
			int[] sizes, int[] occurs, String name, boolean decPointComma, int digits, int decimals,
			boolean signed, int compOption) {
		return init(new Pic9Comp_3(parent, offset, digits - decimals, decimals, signed, sizes, occurs, name, compOption, false), value, sizes, occurs);
	}

	public static NumericVar getVarPackedUnsignedAcu(byte[] mem, int offset, int len, boolean external, NumericVar value,
			int[] sizes, int[] occurs, String name, boolean decPointComma, int digits, int decimals,
			boolean signed, boolean signSeparate, boolean signLeading) {
		return init(new Pic9Comp_6(mem, offset, digits - decimals, decimals, sizes, occurs, name, false), value, sizes, occurs);
	}

	public static NumericVar getVarPackedUnsignedAcu(CobolVar parent, int offset, int len, boolean external, NumericVar value,
			int[] sizes, int[] occurs, String name, boolean decPointComma, int digits, int decimals,
			boolean signed, boolean signSeparate, boolean signLeading) {
		return init(new Pic9Comp_6(parent, offset, digits - decimals, decimals, sizes, occurs, name, false), value, sizes, occurs);
	}

	public static NumericVar getVarPackedUnsignedNoAcu(byte[] mem, int offset, int len, boolean external, NumericVar value,
			int[] sizes, int[] occurs, String name, boolean decPointComma, int digits, int decimals,
			boolean signed, boolean signSeparate, boolean signLeading) {
		return init(new Pic9Comp_6(mem, offset, digits - decimals, decimals, sizes, occurs, name, false), value, sizes, occurs);
	}

	public static NumericVar getVarPackedUnsignedNoAcu(CobolVar parent, int offset, int len, boolean external, NumericVar value,
			int[] sizes, int[] occurs, String name, boolean decPointComma, int digits, int decimals,
			boolean signed, boolean signSeparate, boolean signLeading) {
		return init(new Pic9Comp_6(parent, offset, digits - decimals, decimals, sizes, occurs, name, false), value, sizes, occurs);
	}

	public static NumericVar getVarNativeBinary(byte[] mem, int offset, int len, boolean external, NumericVar value,
			int[] sizes, int[] occurs, String name, boolean decPointComma, int digits, int decimals,
			boolean signed, boolean signSeparate, boolean signLeading) {
		return init(new Pic9Comp_5(mem, offset, len, signed, digits - decimals, decimals, sizes, occurs, name, false, false), value, sizes, occurs);
	}

	public static NumericVar getVarNativeBinary(CobolVar parent, int offset, int len, boolean external, NumericVar value,
			int[] sizes, int[] occurs, String name, boolean decPointComma, int digits, int decimals,
			boolean signed, boolean signSeparate, boolean signLeading) {
		return init(new Pic9Comp_5(parent, offset, len, signed, digits - decimals, decimals, sizes, occurs, name, false, false), value, sizes, occurs);
	}

	public static NumericVar getVarNativeBinary(byte[] mem, int offset, int len, boolean external, NumericVar value,
			int[] sizes, int[] occurs, String name, boolean decPointComma, int digits, int decimals,
			boolean signed, boolean signSeparate, boolean signLeading, boolean lenInBytes) {
		return init(new Pic9Comp_5(mem, offset, len, signed, digits - decimals, decimals, sizes, occurs, name, false, lenInBytes), value, sizes, occurs);
	}

	public static NumericVar getVarNativeBinary(CobolVar parent, int offset, int len, boolean external, NumericVar value,
			int[] sizes, int[] occurs, String name, boolean decPointComma, int digits, int decimals,
			boolean signed, boolean signSeparate, boolean signLeading, boolean lenInBytes) {
		return init(new Pic9Comp_5(parent, offset, len, signed, digits - decimals, decimals, sizes, occurs, name, false, lenInBytes), value, sizes, occurs);
	}

	public static NumericVar getVarInt(byte[] mem, int offset, int len, boolean external, NumericVar value,
			int[] sizes, int[] occurs, String name, boolean decPointComma, int digits, int decimals,
			boolean signed, boolean signSeparate, boolean signLeading) {
		return init(new PicInt(mem, offset, digits, sizes, occurs, name, decPointComma), value, sizes, occurs);
	}

	public static NumericVar getVarInt(CobolVar parent, int offset, int len, boolean external, NumericVar value,
			int[] sizes, int[] occurs, String name, boolean decPointComma, int digits, int decimals,
			boolean signed, boolean signSeparate, boolean signLeading) {
		return init(new PicInt(parent, offset, digits, sizes, occurs, name, decPointComma), value, sizes, occurs);
	}

	public static NumericVar getVarLong(byte[] mem, int offset, int len, boolean external, NumericVar value,
			int[] sizes, int[] occurs, String name, boolean decPointComma, int digits, int decimals,
			boolean signed, boolean signSeparate, boolean signLeading) {
		return init(new PicLong(mem, offset, digits, sizes, occurs, name, decPointComma), value, sizes, occurs);
	}

	public static NumericVar getVarLong(CobolVar parent, int offset, int len, boolean external, NumericVar value,
			int[] sizes, int[] occurs, String name, boolean decPointComma, int digits, int decimals,
			boolean signed, boolean signSeparate, boolean signLeading) {
		return init(new PicLong(parent, offset, digits, sizes, occurs, name, decPointComma), value, sizes, occurs);
	}

	public static NumericVar getVarFloat(byte[] mem, int offset, int len, boolean external, NumericVar value,
			int[] sizes, int[] occurs, String name, boolean decPointComma, int digits, int decimals,
			boolean signed, boolean signSeparate, boolean signLeading) {
		return init(new PicNativeFloat(mem, offset, 4, sizes, occurs, name, true), value, sizes, occurs);
	}

	public static NumericVar getVarFloat(CobolVar parent, int offset, int len, boolean external, NumericVar value,
			int[] sizes, int[] occurs, String name, boolean decPointComma, int digits, int decimals,
			boolean signed, boolean signSeparate, boolean signLeading) {
		return init(new PicNativeFloat(parent, offset, 4, sizes, occurs, name, true), value, sizes, occurs);
	}

	public static NumericVar getVarDouble(byte[] mem, int offset, int len, boolean external, NumericVar value,
			int[] sizes, int[] occurs, String name, boolean decPointComma, int digits, int decimals,
			boolean signed, boolean signSeparate, boolean signLeading) {
		return init(new PicNativeFloat(mem, offset, 8, sizes, occurs, name, true), value, sizes, occurs);
	}

	public static NumericVar getVarDouble(CobolVar parent, int offset, int len, boolean external, NumericVar value,
			int[] sizes, int[] occurs, String name, boolean decPointComma, int digits, int decimals,
			boolean signed, boolean signSeparate, boolean signLeading) {
		return init(new PicNativeFloat(parent, offset, 8, sizes, occurs, name, true), value, sizes, occurs);
	}

	public static PicNumEdit getVarNumEdit(byte[] mem, int offset, int len, boolean external, CobolVar value,
			int[] sizes, int[] occurs, String name, boolean decPointComma, String picture) {
		return init(new PicNumEdit(mem, offset, len, sizes, occurs, name, picture, decPointComma), value, sizes, occurs);
	}

	public static PicNumEdit getVarNumEdit(CobolVar parent, int offset, int len, boolean external, CobolVar value,
			int[] sizes, int[] occurs, String name, boolean decPointComma, String picture) {
		return init(new PicNumEdit(parent, offset, len, sizes, occurs, name, picture, decPointComma), value, sizes, occurs);
	}

	public static PicNumEdit getVarNumEdit(byte[] mem, int offset, int len, boolean external, CobolVar value,
			int[] sizes, int[] occurs, String name, boolean decPointComma, String picture, boolean blankWhenZero) {
		return init(new PicNumEdit(mem, offset, len, sizes, occurs, name, picture, decPointComma, blankWhenZero, '$'), value, sizes, occurs);
	}

	public static PicNumEdit getVarNumEdit(CobolVar parent, int offset, int len, boolean external, CobolVar value,
			int[] sizes, int[] occurs, String name, boolean decPointComma, String picture, boolean blankWhenZero) {
		return init(new PicNumEdit(parent, offset, len, sizes, occurs, name, picture, decPointComma, blankWhenZero, '$'), value, sizes, occurs);
	}

	/** With the CURRENCY SIGN clause's text and picture symbol. */
	public static PicNumEdit getVarNumEdit(byte[] mem, int offset, int len, boolean external, CobolVar value,
			int[] sizes, int[] occurs, String name, boolean decPointComma, String picture, boolean blankWhenZero,
			String currency, char currencyChar) {
		return init(new PicNumEdit(mem, offset, len, sizes, occurs, name, picture, decPointComma, blankWhenZero, currency,
				currencyChar), value, sizes, occurs);
	}

	public static PicNumEdit getVarNumEdit(CobolVar parent, int offset, int len, boolean external, CobolVar value,
			int[] sizes, int[] occurs, String name, boolean decPointComma, String picture, boolean blankWhenZero,
			String currency, char currencyChar) {
		return init(new PicNumEdit(parent, offset, len, sizes, occurs, name, picture, decPointComma, blankWhenZero,
				currency, currencyChar), value, sizes, occurs);
	}

	public static PicAlphaEdit getVarAlphaEdit(byte[] mem, int offset, int len, boolean external, CobolVar value,
			int[] sizes, int[] occurs, String name, boolean decPointComma, String picture) {
		return setAsIs(new PicAlphaEdit(mem, offset, len, sizes, occurs, name, picture, decPointComma), value, sizes, occurs);
	}

	public static PicAlphaEdit getVarAlphaEdit(CobolVar parent, int offset, int len, boolean external, CobolVar value,
			int[] sizes, int[] occurs, String name, boolean decPointComma, String picture) {
		return setAsIs(new PicAlphaEdit(parent, offset, len, sizes, occurs, name, picture, decPointComma), value, sizes, occurs);
	}

	/**
	 * The VALUE of an alphanumeric-edited item (at its start and by INITIALIZE ... TO VALUE) is its
	 * value as written: stored as is through a plain view of its bytes, not edited again.
	 */
	public static <T extends CobolVar> T setAsIs(T var, CobolVar value, int[] sizes, int[] occurs) {
		if (value != null)
			init(new PicX(var.getMemory(), var.getOffset(), var.getLength(), sizes, occurs, null, false, false),
					value, sizes, occurs);
		return var;
	}

	/**
	 * What is known of a class, as Version tells it: for a compiled program the version it was
	 * built with and the one it requires.
	 */
	public static String info(Class clx) throws Exception {
		return info(clx, clx.getDeclaredConstructor().newInstance());
	}

	/** info of the class clx as its object o tells it (COMPILED-INFO). */
	public static String info(Class clx, Object o) {
		if (o instanceof VelteraClass) {
			VelteraClass ic = (VelteraClass) o;
			return clx.getName() + " version#" + ic.velteraVersion() + " require#" + ic.velteraRequired();
		}
		return clx.getName() + " not Veltera object";
	}

	/** -sddp: DECIMAL-POINT IS COMMA when the run-time setting veltera.decimal_point_is_comma is true. */
	public static boolean isDPC() {
		return Config.getBooleanValue(".decimal_point_is_comma", false);
	}

	/** -sdcs: the currency sign, the first character of the run-time setting veltera.currency_sign ('$' when unset). */
	public static char getCS() {
		String cs = Config.getValue(".currency_sign", "");
		return cs.isEmpty() ? '$' : cs.charAt(0);
	}
	// ---- system information, native libraries, error procedures --------------------------------

	/**
	 * ACCEPT FROM SYSTEM-INFO: 68 bytes, the operating system (10), the user (20) and the
	 * station, the name of the host (10), each padded with spaces, then spaces.
	 */
	public static PicX acceptFromSystemInfo() {
		String host;
		try {
			host = java.net.InetAddress.getLocalHost().getHostName();
		} catch (java.io.IOException e) {
			host = "";
		}
		StringBuilder sb = new StringBuilder(68);
		String[] fields = { System.getProperty("os.name", ""), System.getProperty("user.name", ""), host };
		int[] widths = { 10, 20, 10 };
		for (int i = 0; i < fields.length; i++) {
			String f = fields[i].length() > widths[i] ? fields[i].substring(0, widths[i]) : fields[i];
			sb.append(f);
			for (int n = f.length(); n < widths[i]; n++)
				sb.append(' ');
		}
		while (sb.length() < 68)
			sb.append(' ');
		return PicX.literal(sb.toString());
	}

	/**
	 * C$UNLOAD_NATIVE: unloads the native library of the name; false when none was unloaded.
	 */
	public static boolean unloadNative(String name) {
		String r = com.veltera.so.DynamicCall.unload(name.trim());
		return r != null && r.length() > 0;
	}

	/** The error procedures of the run unit in VelteraSystem: {name, program of -xms}, the last installed first. */
	private static final Object ERROR_PROCS = new Object();

	/**
	 * CBL_ERROR_PROC: flag 0 installs the program of the name as an error procedure, called when
	 * a run-time error ends the run unit; flag 1 removes it.
	 */
	public static void setErrorProc(int flag, String name) {
		setErrorProc(flag, name, false);
	}

	/**
	 * As setErrorProc(int, String); xms tells that the procedure is a program of the second
	 * memory model (com.veltera.rts_n).
	 */
	public static void setErrorProc(int flag, String name, boolean xms) {
		name = prepareCallName(name);
		synchronized (VelteraSystem.getContext()) {
			java.util.LinkedList<Object[]> procs = (java.util.LinkedList<Object[]>) VelteraSystem.get(ERROR_PROCS);
			if (procs == null)
				VelteraSystem.set(ERROR_PROCS, procs = new java.util.LinkedList<Object[]>());
			for (Iterator<Object[]> it = procs.iterator(); it.hasNext(); )
				if (it.next()[0].equals(name))
					it.remove();
			if (flag == 0)
				procs.addFirst(new Object[] { name, Boolean.valueOf(xms) });
		}
	}

	/**
	 * Calls the error procedures, the last installed first, with the message of the error; each
	 * is called once. One that gives 0 (or ends the run unit) ends the calls: the error then is
	 * not shown, and true is returned.
	 */
	public static boolean callErrorProc(Throwable e) throws Exception {
		String msg = e.getLocalizedMessage();
		return callErrorProcs(msg == null || msg.length() == 0 ? e.getClass().getName() : msg);
	}

	private static boolean callErrorProcs(String msg) {
		java.util.LinkedList<Object[]> procs;
		synchronized (VelteraSystem.getContext()) {
			procs = (java.util.LinkedList<Object[]>) VelteraSystem.get(ERROR_PROCS);
			VelteraSystem.set(ERROR_PROCS, null);
		}
		if (procs == null)
			return false;
		if (msg == null)
			msg = "";
		for (Object[] proc : procs) {
			Object r;
			try {
				if (((Boolean) proc[1]).booleanValue())
					r = com.veltera.rts_n.Factory.call((String) proc[0], null,
							new Object[] { com.veltera.types_n.PicX.literal(msg) });
				else
					r = call((String) proc[0], null, new Object[] { PicX.literal(msg) });
			} catch (StopRunException sre) {
				return true;
			} catch (CallOverflowException coe) {
				continue;
			}
			if (r instanceof ICobolVar && ((ICobolVar) r).toint() == 0)
				return true;
		}
		return false;
	}

	// ---- members of the Java bridge (com.veltera.java) and CANCEL -----------------------------

	/**
	 * CALL of a program in a new state: it is cancelled first (isNew), then called.
	 */
	public static CobolVar call(String name, Object caller, Object[] argv, boolean isNew) throws CallOverflowException {
		if (isNew)
			cancel(name);
		return call(name, caller, argv);
	}

	/**
	 * CANCEL: the program is released (its files closed), its next CALL finds it in its initial
	 * state.
	 */
	public static void cancel(String name) {
		FactoryData fd = get();
		Object call = fd.getTdd().calls.remove(prepareCallName(name));
		if (call != null)
			release(fd, call);
	}

	/**
	 * CANCEL ALL: every program of the thread that is not running is released.
	 */
	public static void cancelAll() {
		FactoryData fd = get();
		CallBiStack stack = fd.getTdd().activeCalls;
		java.util.Set active = java.util.Collections.newSetFromMap(new java.util.IdentityHashMap());
		for (int i = 0; i < stack.size(); i++)
			active.add(stack.callAt(i));
		for (Iterator it = fd.getTdd().calls.values().iterator(); it.hasNext(); ) {
			Object call = it.next();
			if (!active.contains(call)) {
				it.remove();
				release(fd, call);
			}
		}
	}

	private static void release(FactoryData fd, Object call) {
		if (call instanceof LeveledRecursiveCall)
			((LeveledRecursiveCall) call).forceAllFinalize();
		else if (call instanceof VelteraCall)
			((VelteraCall) call).finalize();
		fd.recurCallList.values().remove(call);
	}

	/** Sets an environment value for the run unit. */
	public static boolean setEnv(String name, String value) {
		return setEnv(new String[] { name }, new String[] { value });
	}

	/**
	 * The memory of an EXTERNAL item or record: one for each name in the run unit.
	 */
	public static byte[] getSharedMem(String name, int size) {
		FactoryData fd = get();
		synchronized (fd.sharedMem) {
			byte[] mem = (byte[]) fd.sharedMem.get(name);
			if (mem == null || mem.length < size) {
				byte[] m = new byte[size];
				if (mem != null)
					System.arraycopy(mem, 0, m, 0, mem.length);
				fd.sharedMem.put(name, mem = m);
			}
			return mem;
		}
	}

	/** The bytes a literal written in hexadecimal stands for. */
	private static byte[] hex(String s) {
		byte[] b = new byte[s.length() / 2];
		for (int i = 0; i < b.length; i++)
			b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
		return b;
	}

	/** A national literal: two bytes a character, most significant byte first. */
	private static PicN natLiteral(byte[] b) {
		return new PicN(b, 0, b.length, null, null, "$literal$", false, false);
	}

	public static PicX getStrLiteralH(String s) {
		return new PicX(hex(s), false);
	}

	public static PicN getStrLiteralN(String s) {
		return natLiteral(s.getBytes(java.nio.charset.StandardCharsets.UTF_16BE));
	}

	public static PicN getStrLiteralNH(String s) {
		return natLiteral(hex(s));
	}

	public static LiteralAll getAllLiteralH(String s) {
		return new LiteralAll(hex(s));
	}

	/**
	 * A literal naming a resource copied into the program (COPY RESOURCE): the routines find the
	 * resource by this name.
	 */
	public static PicX getResourceX(String name) {
		return PicX.literal(name);
	}

	public static PicN getResource(String name) {
		return getStrLiteralN(name);
	}

	public static com.veltera.types.Pic1 getBooleanLiteral(String s) {
		return new com.veltera.types.Pic1(s);
	}

	/**
	 * COMP-1: two bytes binary.
	 */
	public static NumericVar getVarShortBinary(byte[] mem, int offset, int len, boolean external, NumericVar value,
			int[] sizes, int[] occurs, String name, boolean decPointComma, int digits, int decimals,
			boolean signed, boolean signSeparate, boolean signLeading) {
		return init(new com.veltera.types.Pic9Comp_1(mem, offset, len, digits, decimals, sizes, occurs, signed, name, decPointComma), value, sizes, occurs);
	}

	public static NumericVar getVarShortBinary(CobolVar parent, int offset, int len, boolean external, NumericVar value,
			int[] sizes, int[] occurs, String name, boolean decPointComma, int digits, int decimals,
			boolean signed, boolean signSeparate, boolean signLeading) {
		return init(new com.veltera.types.Pic9Comp_1(parent, offset, len, digits, decimals, sizes, occurs, signed, name, decPointComma), value, sizes, occurs);
	}

	/**
	 * Decimal storage (COMP-2 of the dialect): a digit a byte.
	 */
	public static NumericVar getVarDecimalStorageAcu(byte[] mem, int offset, int len, boolean external, NumericVar value,
			int[] sizes, int[] occurs, String name, boolean decPointComma, int digits, int decimals,
			boolean signed, boolean signSeparate, boolean signLeading) {
		return init(new com.veltera.types.Pic9Comp_2(mem, offset, digits - decimals, decimals, signed, sizes, occurs, name, 0, false), value, sizes, occurs);
	}

	public static NumericVar getVarDecimalStorageAcu(CobolVar parent, int offset, int len, boolean external, NumericVar value,
			int[] sizes, int[] occurs, String name, boolean decPointComma, int digits, int decimals,
			boolean signed, boolean signSeparate, boolean signLeading) {
		return init(new com.veltera.types.Pic9Comp_2(parent, offset, digits - decimals, decimals, signed, sizes, occurs, name, 0, false), value, sizes, occurs);
	}

	public static NumericVar getVarDecimalStorageNoAcu(byte[] mem, int offset, int len, boolean external, NumericVar value,
			int[] sizes, int[] occurs, String name, boolean decPointComma, int digits, int decimals,
			boolean signed, boolean signSeparate, boolean signLeading) {
		return init(new com.veltera.types.Pic9Comp_2(mem, offset, digits - decimals, decimals, signed, sizes, occurs, name, 1, false), value, sizes, occurs);
	}

	public static NumericVar getVarDecimalStorageNoAcu(CobolVar parent, int offset, int len, boolean external, NumericVar value,
			int[] sizes, int[] occurs, String name, boolean decPointComma, int digits, int decimals,
			boolean signed, boolean signSeparate, boolean signLeading) {
		return init(new com.veltera.types.Pic9Comp_2(parent, offset, digits - decimals, decimals, signed, sizes, occurs, name, 1, false), value, sizes, occurs);
	}

	/**
	 * COMP-9 (ordered packed).
	 */
	public static NumericVar getVarOrderedPacked(byte[] mem, int offset, int len, boolean external, NumericVar value,
			int[] sizes, int[] occurs, String name, boolean decPointComma, int digits, int decimals,
			boolean signed, boolean signSeparate, boolean signLeading) {
		return init(new com.veltera.types.Pic9Comp_9(mem, offset, digits - decimals, decimals, signed, sizes, occurs, name, false), value, sizes, occurs);
	}

	public static NumericVar getVarOrderedPacked(CobolVar parent, int offset, int len, boolean external, NumericVar value,
			int[] sizes, int[] occurs, String name, boolean decPointComma, int digits, int decimals,
			boolean signed, boolean signSeparate, boolean signLeading) {
		return init(new com.veltera.types.Pic9Comp_9(parent, offset, digits - decimals, decimals, signed, sizes, occurs, name, false), value, sizes, occurs);
	}

	/**
	 * PIC N ANY LENGTH.
	 */
	public static com.veltera.types.PicNAnyLength getVarNAnyLength(byte[] mem, int offset, int len, boolean external, CobolVar value,
			int[] sizes, int[] occurs, String name, boolean decPointComma, boolean justified) {
		return init(new com.veltera.types.PicNAnyLength(mem, offset, len, sizes, occurs, name, decPointComma, justified), value, sizes, occurs);
	}

	public static com.veltera.types.PicNAnyLength getVarNAnyLength(CobolVar parent, int offset, int len, boolean external, CobolVar value,
			int[] sizes, int[] occurs, String name, boolean decPointComma, boolean justified) {
		return init(new com.veltera.types.PicNAnyLength(parent, offset, len, sizes, occurs, name, decPointComma, justified), value, sizes, occurs);
	}

	/**
	 * PIC G.
	 */
	public static com.veltera.types.PicG getVarGAlphanum(byte[] mem, int offset, int len, boolean external, CobolVar value,
			int[] sizes, int[] occurs, String name, boolean decPointComma, boolean justified) {
		return init(new com.veltera.types.PicG(mem, offset, len, sizes, occurs, name, decPointComma, justified), value, sizes, occurs);
	}

	public static com.veltera.types.PicG getVarGAlphanum(CobolVar parent, int offset, int len, boolean external, CobolVar value,
			int[] sizes, int[] occurs, String name, boolean decPointComma, boolean justified) {
		return init(new com.veltera.types.PicG(parent, offset, len, sizes, occurs, name, decPointComma, justified), value, sizes, occurs);
	}

	/**
	 * PIC G ANY LENGTH: moved as PIC X ANY LENGTH.
	 */
	public static PicXAnyLength getVarGAnyLength(byte[] mem, int offset, int len, boolean external, CobolVar value,
			int[] sizes, int[] occurs, String name, boolean decPointComma, boolean justified) {
		return getVarXAnyLength(mem, offset, len, external, value, sizes, occurs, name, decPointComma, justified);
	}

	public static PicXAnyLength getVarGAnyLength(CobolVar parent, int offset, int len, boolean external, CobolVar value,
			int[] sizes, int[] occurs, String name, boolean decPointComma, boolean justified) {
		return getVarXAnyLength(parent, offset, len, external, value, sizes, occurs, name, decPointComma, justified);
	}

	/**
	 * PIC 1.
	 */
	public static com.veltera.types.Pic1 getVarBoolean(byte[] mem, int offset, int len, boolean external, com.veltera.types.Pic1 value,
			int[] sizes, int[] occurs, String name, boolean decPointComma) {
		return init(new com.veltera.types.Pic1(mem, offset, len, sizes, occurs, name, decPointComma), value, sizes, occurs);
	}

	public static com.veltera.types.Pic1 getVarBoolean(CobolVar parent, int offset, int len, boolean external, com.veltera.types.Pic1 value,
			int[] sizes, int[] occurs, String name, boolean decPointComma) {
		return init(new com.veltera.types.Pic1(parent, offset, len, sizes, occurs, name, decPointComma), value, sizes, occurs);
	}

	/**
	 * PIC 1 of bitLength bits from bitOffset.
	 */
	public static com.veltera.types.Pic1 getVarBooleanBit(byte[] mem, int offset, int len, boolean external, com.veltera.types.Pic1 value,
			int[] sizes, int[] occurs, String name, boolean decPointComma, int bitOffset, int bitLength) {
		return init(new com.veltera.types.Pic1Bit(mem, offset, len, sizes, occurs, name, decPointComma, bitOffset, bitLength), value, sizes, occurs);
	}

	public static com.veltera.types.Pic1 getVarBooleanBit(CobolVar parent, int offset, int len, boolean external, com.veltera.types.Pic1 value,
			int[] sizes, int[] occurs, String name, boolean decPointComma, int bitOffset, int bitLength) {
		return init(new com.veltera.types.Pic1Bit(parent, offset, len, sizes, occurs, name, decPointComma, bitOffset, bitLength), value, sizes, occurs);
	}

	// ---- COBOL threads ----------------------------------------------------------------------

	/** The started COBOL threads (Monitor) by their thread. */
	private static final java.util.Map<Thread, Monitor> monitors = new java.util.HashMap<Thread, Monitor>();

	public static void addMonitor(Monitor monitor, Thread thread) {
		synchronized (monitors) {
			monitors.put(thread, monitor);
		}
	}

	public static void removeMonitor(Monitor monitor, Thread thread) {
		synchronized (monitors) {
			if (monitors.get(thread) == monitor)
				monitors.remove(thread);
		}
	}

	/**
	 * The COBOL thread known by the handle id, or null.
	 */
	public static Monitor getMonitorById(int id) {
		Object o = UserHandles.getId(id);
		return o instanceof Monitor ? (Monitor) o : null;
	}

	/**
	 * The COBOL thread running: the one started for the current thread, else the main thread of
	 * the run unit (made for the first thread of the run unit that asks).
	 */
	public static Monitor getCurrentMonitor() {
		Monitor m;
		synchronized (monitors) {
			m = monitors.get(Thread.currentThread());
		}
		if (m == null) {
			synchronized (VelteraSystem.getContext()) {
				m = (Monitor) VelteraSystem.get(Monitor.class);
				if (m == null)
					VelteraSystem.set(Monitor.class, m = new Monitor() {
						public void launch() {
						}
					});
			}
		}
		return m;
	}

	/** ACCEPT t FROM THREAD: the handle of the COBOL thread running (getCurrentMonitor). */
	public static int getCurrentThreadId() {
		return getCurrentMonitor().getId();
	}

	/** The sort file (SD) of a SORT or MERGE statement. */
	public static com.veltera.io.CobolSort getSort(String name, ICobolVar assign, CobolVar rec, int minLen,
			ICobolVar fileStatus) {
		return new com.veltera.io.CobolSort(name, assign, rec, minLen, fileStatus);
	}

	/** A print file (ASSIGN TO PRINTER / PRINT); -cm gives the MF form. */
	public static CobolFile getFilePrinter(String name, int maxLen, ICobolVar rec, int minLen, boolean optional) {
		return new com.veltera.io.PrinterFile(name, maxLen, rec, minLen, optional);
	}

	public static CobolFile getFilePrinterMF(String name, int maxLen, ICobolVar rec, int minLen, boolean optional) {
		return new com.veltera.io.PrinterFileMF(name, maxLen, rec, minLen, optional);
	}

	// ---- debugger helper: console, CALL THREAD / CALL RUN, local storage -------------------

	/** DISPLAY UPON SYSOUT from the debugger: the text, with a line end when lineFeed is set. */
	public static void displayUponSysOut(String sourceFile, int sourceLine, boolean checkStopRun,
			boolean lineFeed, String message, boolean flush) {
		com.veltera.gui.server.ScrFactory.getGUIEnviroment().display(null, 0, true, message, lineFeed);
	}

	/**
	 * DISPLAY UPON SYSOUT: the text and a line end, to the OUTDD file when one is named (made new
	 * at its first DISPLAY of the run), filled or cut to outddSize (when above 0) on the left or
	 * on the right.
	 */
	public static void displayUponSysOut(String outdd, int outddSize, boolean outddLeft,
			boolean flush, String message) {
		if (outdd == null) {
			com.veltera.gui.server.ScrFactory.getGUIEnviroment().display(outdd, outddSize, outddLeft, message, true);
			return;
		}
		if (outddSize > 0 && message.length() != outddSize) {
			String fill = outddSize > message.length() ? " ".repeat(outddSize - message.length()) : "";
			message = outddLeft ? (message + fill).substring(0, outddSize)
					: (fill + message).substring(fill.length() + message.length() - outddSize);
		}
		synchronized (outddWriters) {
			try {
				java.io.PrintStream w = outddWriters.get(outdd);
				if (w == null)
					outddWriters.put(outdd, w = new java.io.PrintStream(new java.io.FileOutputStream(outdd)));
				w.print(message + System.lineSeparator());
				w.flush();
			} catch (java.io.IOException e) {
				throw new VelteraRuntimeException(30, e.toString());
			}
		}
	}

	/** The files DISPLAY UPON SYSOUT writes (OUTDD), open from their first DISPLAY on. */
	private static final java.util.Map<String, java.io.PrintStream> outddWriters =
		new java.util.HashMap<String, java.io.PrintStream>();

	/** ACCEPT FROM CONSOLE: a line of the standard input. */
	public static PicX acceptFromConsole() {
		return acceptFromConsole(null);
	}

	/** ACCEPT FROM SYSIN: a line of the file named (INDD), or of the standard input when none. */
	public static PicX acceptFromConsole(String indd) {
		try {
			if (indd != null) {
				java.io.BufferedReader r;
				synchronized (inddReaders) {
					r = inddReaders.get(indd);
					if (r == null)
						inddReaders.put(indd, r = new java.io.BufferedReader(new java.io.FileReader(indd)));
				}
				String line = r.readLine();
				return PicX.literal(line != null ? line : "");
			}
			com.veltera.gui.GuiFactory gf = com.veltera.gui.ScreenUtility.getGuiFactory();
			if (gf != null)
				return PicX.literal(gf.acceptFromSysIn());
			StringBuilder b = new StringBuilder();
			int c;
			while ((c = System.in.read()) >= 0 && c != '\n')
				if (c != '\r')
					b.append((char) c);
			return PicX.literal(b.toString());
		} catch (java.io.IOException e) {
			throw new VelteraRuntimeException(30, e.toString());
		}
	}

	/**
	 * ACCEPT OMITTED of a program with no screen: waits for the user's Enter (a line, as
	 * acceptFromConsole reads it), taking nothing.
	 */
	public static void acceptOmitted(String indd) {
		acceptFromConsole(indd);
	}

	/** The files ACCEPT FROM SYSIN reads (INDD), open from their first ACCEPT on. */
	private static final java.util.Map<String, java.io.BufferedReader> inddReaders =
		new java.util.HashMap<String, java.io.BufferedReader>();

	/** An EXTERNAL item of that name is shared in the run unit (getSharedMem made its memory). */
	public static boolean isExternal(String name) {
		FactoryData fd = get();
		synchronized (fd.sharedMem) {
			return fd.sharedMem.containsKey(name);
		}
	}

	/**
	 * CALL THREAD: runs the program (or the one called by name when prog is null) in a new COBOL
	 * thread (Monitor) that shares the run unit; handle gets the thread's handle, returning the
	 * program's result.
	 */
	public static void callThread(final NumericVar handle, final String name, final VelteraCall prog,
			final Object[] args, final CobolVar returning, final MonitorNotifier monitor) {
		// the program is looked up in the new thread while the caller waits: one not found is the
		// caller's ON EXCEPTION
		final CallOverflowException[] notFound = new CallOverflowException[1];
		final java.util.concurrent.CountDownLatch lookedUp = new java.util.concurrent.CountDownLatch(1);
		new Monitor(handle, getCurrentMonitor()) {
			public void launch() {
				VelteraCall p = prog;
				try {
					if (p == null)
						p = getCall(prepareCallName(name));
				} catch (CallOverflowException e) {
					notFound[0] = e;
					return;
				} finally {
					lookedUp.countDown();
				}
				callRun(name, p, args, returning, monitor);
			}
		}.start();
		try {
			lookedUp.await();
		} catch (InterruptedException e) {
			throw new StoppedThreadException();
		}
		if (notFound[0] != null)
			throw notFound[0];
	}

	/**
	 * SEND: the message goes to the COBOL thread of the handle, with LAST THREAD to the one this
	 * thread last talked with, else (ALL THREADS) to every thread of the run unit but this one; a
	 * thread that has ended gets none.
	 */
	public static void send(INumericVar handle, ICobolVar message, boolean last) {
		Monitor from = getCurrentMonitor();
		if (handle != null || last) {
			Monitor to = last ? from.getLastMonitor() : getMonitorById(handle.integer());
			if (to != null)
				from.send(to, message);
		} else {
			for (Monitor to : getOtherMonitors(from))
				from.send(to, message);
		}
	}

	/** The COBOL threads of the run unit of from but from (ALL THREADS, ANY THREAD). */
	public static java.util.List<Monitor> getOtherMonitors(Monitor from) {
		Monitor main = from.getMainMonitor();
		java.util.List<Monitor> all;
		synchronized (monitors) {
			all = new java.util.ArrayList<Monitor>(monitors.values());
		}
		all.add(main);
		java.util.List<Monitor> others = new java.util.ArrayList<Monitor>();
		for (Monitor to : all)
			if (to != from && to.getMainMonitor() == main)
				others.add(to);
		return others;
	}

	/**
	 * CALL RUN: runs the program (or the one called by name when prog is null) as a run unit of
	 * its own in this thread; STOP RUN in it ends only that run unit and gives its code. A program
	 * not found throws CallOverflowException (ON EXCEPTION).
	 */
	public static void callRun(String name, VelteraCall prog, Object[] args, CobolVar returning,
			MonitorNotifier monitor) {
		if (monitor != null)
			monitor.startThread();
		try {
			if (prog == null)
				prog = getCall(prepareCallName(name));
			prog = activeCallsPush(prog, args);
			Object r;
			try {
				r = prog.call(args);
			} catch (StopRunException e) {
				r = NumericVar.literal(e.getExitCode(), false);
			} finally {
				activeCallsPop();
			}
			if (returning != null && r instanceof CobolVar)
				((CobolVar) r).moveTo(returning);
		} finally {
			if (monitor != null)
				monitor.endThread();
		}
	}

	/** CALL THREAD of a thin client: the program runs where the run unit is, found by name. */
	public static void clientCallThread(NumericVar handle, String name, Object[] args, CobolVar returning,
			MonitorNotifier monitor) {
		callThread(handle, name, null, args, returning, monitor);
	}

	/** CALL RUN of a thin client: the program runs where the run unit is, found by name. */
	public static void clientCallRun(String name, Object[] args, CobolVar returning, MonitorNotifier monitor) {
		callRun(name, null, args, returning, monitor);
	}

	/** The LOCAL-STORAGE of the active program. */
	public static Object peekCallLocalStorage() {
		CallBiStack s = get().getTdd().activeCalls;
		return s.size() > 0 ? s.localStorageAt(s.size() - 1) : null;
	}

	/** The LOCAL-STORAGE of the active method (methods are on the stack of active calls). */
	public static Object peekMethodLocalStorage() {
		return peekCallLocalStorage();
	}

	/** The THREAD-LOCAL-STORAGE of the active program. */
	public static Object peekCallThreadLocalStorage() {
		CallBiStack s = get().getTdd().activeCalls;
		return s.size() > 0 ? s.threadLocalStorageAt(s.size() - 1) : null;
	}

	/** The THREAD-LOCAL-STORAGE of the active method. */
	public static Object peekMethodThreadLocalStorage() {
		return peekCallThreadLocalStorage();
	}
	// ---- C$OPENSAVEBOX ------------------------------------------------------------------------

	/**
	 * CALL CLIENT: the program runs on the thin client of the run unit (gui.ClientCall), the items
	 * it changes come back; a program run on its own runs it here.
	 */
	public static CobolVar clientCall(String name, Object[] args) throws CallOverflowException {
		if (VelteraSystem.get(com.veltera.gui.AppFactory.class) == null)
			return call(name, null, args);
		try {
			return (CobolVar) IsRemoteFactoryImpl.results(args,
					getClientCall().call(prepareCallName(name), args));
		} catch (java.io.IOException e) {
			throw new CallOverflowException(VelteraRuntimeException.getErrorDesc(2) + name + " (" + e + ")");
		}
	}

	/** Copies the bytes of src into dst from offset on, as many as dst holds. */
	public static void cp(byte[] src, byte[] dst, int offset) {
		System.arraycopy(src, 0, dst, offset, Math.min(src.length, dst.length - offset));
	}

	// ---- ENVIRONMENT-NAME / ENVIRONMENT-VALUE, COMMAND-LINE, DATE-AND-TIME ----------------------

	/** The name DISPLAY UPON ENVIRONMENT-NAME gave, in VelteraSystem. */
	private static final Object ENV_NAME = new Object();

	/** DISPLAY UPON ENVIRONMENT-NAME: the name of the variable the next ENVIRONMENT-VALUE is of. */
	public static void displayUponEnvName(String name, boolean exception) {
		VelteraSystem.set(ENV_NAME, name.trim());
	}

	/**
	 * DISPLAY UPON ENVIRONMENT-VALUE: sets the variable named before; with none named, nothing is
	 * set (DisplayException when an ON EXCEPTION waits for it).
	 */
	public static void displayUponEnvValue(String value, boolean exception) {
		String name = (String) VelteraSystem.get(ENV_NAME);
		if (name == null || name.length() == 0) {
			if (exception)
				throw new DisplayException(0);
			return;
		}
		setEnv(new String[] { name }, new String[] { value });
	}

	/** ACCEPT FROM ENVIRONMENT-VALUE: the value of the variable named before. */
	public static String acceptFromEnvValue(boolean exception) {
		String name = (String) VelteraSystem.get(ENV_NAME);
		if (name == null || name.length() == 0) {
			if (exception)
				throw new AcceptException("ENVIRONMENT-NAME");
			return null;
		}
		return acceptFromEnv(name, exception);
	}

	/** ACCEPT FROM ENVIRONMENT-NAME: the name displayed upon ENVIRONMENT-NAME. */
	public static String acceptFromEnvName(boolean exception) {
		String name = (String) VelteraSystem.get(ENV_NAME);
		if (name == null && exception)
			throw new AcceptException("ENVIRONMENT-NAME");
		return name;
	}

	/** DISPLAY UPON COMMAND-LINE: the command line the run unit then has, its words. */
	public static String[] displayUponCommandLine(String line) {
		line = line.trim();
		return line.length() == 0 ? new String[0] : line.split("\\s+");
	}

	/** ACCEPT FROM DATE-AND-TIME: as FUNCTION CURRENT-DATE, YYYYMMDDhhmmsscc and the offset from UTC. */
	public static PicX acceptFromTimestamp() {
		return Functions.currentDate();
	}

	/**
	 * ACCEPT FROM LINE NUMBER: the number of the terminal line the program runs on (N of
	 * /dev/pts/N or /dev/ttyN of its standard input), 0 when it has none.
	 */
	public static NumericVar acceptFromLineNumber(boolean decimalPointComma) {
		long n = 0;
		try {
			String tty = java.nio.file.Files.readSymbolicLink(java.nio.file.Paths.get("/proc/self/fd/0")).toString();
			if (tty.matches("/dev/(pts/|tty)[0-9]+"))
				n = Long.parseLong(tty.replaceAll("[^0-9]", ""));
		} catch (Exception e) {
			// no terminal line
		}
		return NumericVar.literal(n, decimalPointComma);
	}
	// ---- SYSERR, switches, CHAIN, CANCEL CLIENT ------------------------------------------------

	/** DISPLAY UPON SYSERR: the text on the standard error, then a new line unless NO ADVANCING. */
	public static void displayUponSysErr(boolean checkStopRun, String message, boolean advancing) {
		if (advancing)
			System.err.println(message);
		else {
			System.err.print(message);
			System.err.flush();
		}
	}

	/**
	 * The items of the switches (SPECIAL-NAMES SWITCH-n, by number, null for those not named):
	 * they start OFF, nothing of the run unit turns a switch on before the program runs.
	 */
	public static void setSwitches(NumericVar[] switches) {
		for (NumericVar sw : switches)
			if (sw != null)
				sw.set(0);
	}

	/** A USE FOR DEBUGGING declarative runs each time its paragraph is entered. */
	public static boolean mustExecuteDebugCode() {
		return true;
	}

	/**
	 * A new instance of the program of the name, as the main program of a run unit; a program
	 * that cannot be found or loaded throws CallOverflowException.
	 */
	public static VelteraCall newProgram(String name) {
		Object call;
		try {
			call = loadCallClass(name).getDeclaredConstructor().newInstance();
		} catch (ClassNotFoundException | NoClassDefFoundError e) {
			throw new CallOverflowException(VelteraRuntimeException.getErrorDesc(2) + name);
		} catch (ReflectiveOperationException e) {
			throw new VelteraRuntimeException(7, name + " (" + e + ")");
		}
		if (!(call instanceof VelteraCall))
			throw new CallOverflowException(VelteraRuntimeException.getErrorDesc(2) + name);
		return (VelteraCall) call;
	}

	/**
	 * CHAIN: the program named becomes the main program of the run unit, the arguments its
	 * linkage; the chaining program ends (its main goes on with the new one).
	 */
	public static void chainProgram(String name, Object[] args) {
		throw new NewRunUnitException(newProgram(prepareCallName(name)), args);
	}

	/** The thin client's peer of CALL CLIENT and CANCEL CLIENT, asked once in the run unit. */
	private static com.veltera.gui.ClientCall getClientCall() throws java.io.IOException {
		com.veltera.gui.ClientCall cc = (com.veltera.gui.ClientCall) VelteraSystem.get(com.veltera.gui.ClientCall.class);
		if (cc == null) {
			cc = com.veltera.gui.ScreenUtility.getGuiFactory().getClientCall();
			VelteraSystem.set(com.veltera.gui.ClientCall.class, cc);
		}
		return cc;
	}

	/** CANCEL CLIENT: the program is cancelled on the thin client; a program run on its own cancels it here. */
	public static void clientCancel(String name) {
		if (VelteraSystem.get(com.veltera.gui.AppFactory.class) == null) {
			cancel(name);
			return;
		}
		try {
			getClientCall().cancel(prepareCallName(name));
		} catch (java.io.IOException e) {
			com.veltera.gui.ScreenUtility.handleIOException(e);
		}
	}

	public static void clientCancelAll() {
		if (VelteraSystem.get(com.veltera.gui.AppFactory.class) == null) {
			cancelAll();
			return;
		}
		try {
			getClientCall().cancelAll();
		} catch (java.io.IOException e) {
			com.veltera.gui.ScreenUtility.handleIOException(e);
		}
	}
}
