package com.veltera.rts_n;

import com.veltera.logger.Logger;
import com.veltera.io.CobolFile;
import com.veltera.logger.LoggerFactory;
import com.veltera.rts.AcceptException;
import com.veltera.rts.CallBiStack;
import com.veltera.rts.CallLoader;
import com.veltera.rts.CallManager;
import com.veltera.rts.CallOverflowException;
import com.veltera.rts.FactoryData;
import com.veltera.rts.ICobolVar;
import com.veltera.rts.LayoutExceptionCobol;
import com.veltera.rts.LeveledRecursiveCall;
import com.veltera.rts.Memory;
import com.veltera.rts.VelteraCall;
import com.veltera.rts.VelteraClass;
import com.veltera.rts.VelteraRuntimeException;
import com.veltera.rts.Version;
import com.veltera.types_n.CobolVar;
import com.veltera.types_n.LiteralAll;
import com.veltera.types_n.LiteralAllN;
import com.veltera.types_n.MemoryFast;
import com.veltera.types_n.NumericLiteralAll;
import com.veltera.types_n.NumericVar;
import com.veltera.types_n.ObjectVar;
import com.veltera.types_n.Pic1;
import com.veltera.types_n.Pic1Bit;
import com.veltera.types_n.Pic9Comp_2;
import com.veltera.types_n.Pic9Comp_3;
import com.veltera.types_n.Pic9Comp_4;
import com.veltera.types_n.Pic9Comp_5;
import com.veltera.types_n.Pic9Comp_6;
import com.veltera.types_n.PicAlphaEdit;
import com.veltera.types_n.PicBinary;
import com.veltera.types_n.PicDisplay;
import com.veltera.types_n.PicG;
import com.veltera.types_n.PicInt;
import com.veltera.types_n.PicLong;
import com.veltera.types_n.PicN;
import com.veltera.types_n.PicNAnyLength;
import com.veltera.types_n.PicNativeDouble;
import com.veltera.types_n.PicNativeFloat;
import com.veltera.types_n.PicNumEdit;
import com.veltera.types_n.PicShort;
import com.veltera.types_n.PicX;
import com.veltera.types_n.PicXAnyLength;
import com.veltera.types_n.Pic9Comp_N;
import com.veltera.types_n.Pic9Comp_X;

import java.math.BigDecimal;

/**
 * The runtime's entry for code compiled for the second memory model (-xms): the data items of
 * com.veltera.types_n over a Memory, and the CALL of programs and of the lib_n routines. The
 * run unit itself (its data, the stack of active calls, STOP RUN) is the default runtime's,
 * com.veltera.rts.Factory. The items are made as there: the memory (or the item they are part
 * of), the offset and length in bytes, external, the VALUE, the element sizes and the
 * occurrences of the tables they are in, the name, DECIMAL-POINT IS COMMA, then for numeric
 * items the digits, the decimal digits, signed, sign separate and sign leading.
 */
public final class Factory {
	/** Reference modification may reach past the item, up to the end of its memory. */
	public static boolean substrUnbound;

	private static final String LIB_PACKAGE = "com.veltera.lib_n.";

	private Factory() {
	}

	// ---- run unit ---------------------------------------------------------------------------

	public static com.veltera.rts.Factory get() {
		return com.veltera.rts.Factory.get();
	}

	public static FactoryData getCurrent() {
		return com.veltera.rts.Factory.getCurrent();
	}

	public static void preload() {
		com.veltera.rts.Factory.preload();
	}

	public static String prepareCallName(String name) {
		return com.veltera.rts.Factory.prepareCallName(name);
	}

	public static CallManager getCalls() {
		return com.veltera.rts.Factory.getCalls();
	}

	public static VelteraCall activeCallsPush(VelteraCall call, Object[] argv) {
		return com.veltera.rts.Factory.activeCallsPush(call, argv);
	}

	/** activeCallsPush of a program held as an Object. */
	public static Object activeCallsPush(Object call, Object[] argv) {
		return activeCallsPush((VelteraCall) call, argv);
	}

	public static void storeCall(CallManager calls, VelteraCall call, String name, FactoryData fd) {
		com.veltera.rts.Factory.storeCall(calls, call, name, fd);
	}

	public static Class classForName(String name) throws ClassNotFoundException {
		return com.veltera.rts.Factory.classForName(name);
	}

	public static String acceptFromEnv(String name, boolean mustExist) throws AcceptException {
		return com.veltera.rts.Factory.acceptFromEnv(name, mustExist);
	}

	public static String acceptFromEnv(String name) {
		return com.veltera.rts.Factory.acceptFromEnv(name);
	}

	public static boolean setEnv(String[] names, String[] values) {
		return com.veltera.rts.Factory.setEnv(names, values);
	}

	public static String rightTrim(String s) {
		return com.veltera.rts.Factory.rightTrim(s);
	}

	public static String leftTrim(String s) {
		return com.veltera.rts.Factory.leftTrim(s);
	}

	public static void activeCallsPop() {
		com.veltera.rts.Factory.activeCallsPop();
	}

	public static Object[] peekCallParams(int depth) {
		return com.veltera.rts.Factory.peekCallParams(depth);
	}

	public static Object peekCall(int depth) {
		return com.veltera.rts.Factory.peekCall(depth);
	}

	public static void stopRun(int returnCode) {
		com.veltera.rts.Factory.stopRun(returnCode);
	}

	public static void stopRun(int returnCode, boolean exit) {
		com.veltera.rts.Factory.stopRun(returnCode, exit);
	}

	public static boolean errorShow(LayoutExceptionCobol le) {
		return com.veltera.rts.Factory.errorShow(le);
	}

	public static CallLoader getLoader() {
		return com.veltera.rts.Factory.getLoader();
	}

	public static void log(String msg) {
		com.veltera.rts.Factory.log(msg);
	}

	/**
	 * The program called by name, loaded on its first call: a program of the code prefix or the
	 * classpath, else the lib_n routine, else a program of the application server of veltera.remote.code_prefix
	 * (see rts.Factory). A routine is kept under its class name, so that the routine of the same
	 * name of the default model (com.veltera.lib) is another one.
	 */
	static VelteraCall getCall(String name) throws CallOverflowException {
		CallManager calls = getCalls();
		Object call = calls.get(name);
		if (call != null && (call instanceof LeveledRecursiveCall ? ((LeveledRecursiveCall) call).getCallClass()
				: call.getClass()).getName().startsWith("com.veltera.lib."))
			call = null;
		if (call == null)
			call = calls.get(LIB_PACKAGE + name);
		if (call instanceof com.veltera.rts.IsInitial)
			call = null; // an initial program is made again at each call, from its VALUEs
		if (call == null) {
			String key = name;
			Class c;
			try {
				try {
					com.veltera.rts.CallLoader loader = com.veltera.rts.Factory.getLoader();
					c = loader != null ? loader.loadClass(name) : com.veltera.rts.Factory.classForName(name);
				} catch (ClassNotFoundException e) {
					if (name.indexOf('.') >= 0)
						throw e;
					c = com.veltera.rts.Factory.classForName(key = LIB_PACKAGE + name);
				}
				call = c.getDeclaredConstructor().newInstance();
			} catch (ClassNotFoundException | NoClassDefFoundError e) {
				final VelteraCall remote = com.veltera.rts.Factory.getRemoteCall(get(), key = name);
				if (remote == null)
					throw new CallOverflowException(VelteraRuntimeException.getErrorDesc(2) + name);
				call = defaultModelCall(remote);
			} catch (ReflectiveOperationException e) {
				throw new VelteraRuntimeException(7, name + " (" + e + ")");
			}
			if (!(call instanceof VelteraCall))
				throw new CallOverflowException(VelteraRuntimeException.getErrorDesc(2) + name);
			if (call instanceof VelteraClass)
				Version.checkVersion((VelteraClass) call);
			com.veltera.rts.Factory.storeCall(calls, (VelteraCall) call, key, get());
			call = calls.get(key);
		}
		return (VelteraCall) call;
	}

	/**
	 * A call of the default model (the server takes the items as the default model's, iscp: hands
	 * them on to a program of this model; the thin client of CALL CLIENT): a PicX of each item's
	 * bytes, whose bytes come back into the item.
	 */
	private static VelteraCall defaultModelCall(final VelteraCall remote) {
		return new VelteraCall() {
			public Object call(Object[] argv) {
				if (argv == null)
					argv = new Object[0];
				Object[] a = java.util.Arrays.copyOf(argv, argv.length, Object[].class);
				for (int i = 0; i < a.length; i++)
					if (a[i] instanceof CobolVar)
						a[i] = new com.veltera.types.PicX(((CobolVar) a[i]).getBytes(), false);
				Object ret = remote.call(a);
				for (int i = 0; i < a.length; i++)
					if (a[i] != argv[i] && !((CobolVar) argv[i]).isFinal()) {
						CobolVar v = (CobolVar) argv[i];
						byte[] b = ((ICobolVar) a[i]).getBytes();
						v.getMemory().set(v.getOffset(), b, 0, Math.min(b.length, v.length()));
					}
				return ret instanceof ICobolVar ? getNumLiteral(((ICobolVar) ret).tolong(), 18, 0, false) : ret;
			}

			public void perform(int section, int paragraph) {
			}

			public void finalize() {
				remote.finalize();
			}
		};
	}

	/**
	 * CALL: runs the program named with the arguments (the items by reference or by value);
	 * gives its RETURN-CODE or returned item. A program contained in the caller (not null) comes
	 * before the others. A program that cannot be found or loaded throws CallOverflowException.
	 */
	public static CobolVar call(String name, Object caller, Object[] argv) throws CallOverflowException {
		name = prepareCallName(name);
		VelteraCall call = caller != null ? com.veltera.rts.Factory.getContainedCall(caller, name) : null;
		if (call == null)
			call = getCall(name);
		CallBiStack stack = get().getTdd().activeCalls;
		Logger log = LoggerFactory.get(2);
		if (log != null)
			log.info("CALL '" + name + "' {");
		stack.push(call, argv, null, name);
		try {
			return (CobolVar) call.call(argv);
		} finally {
			stack.pop();
			if (log != null)
				log.info("} '" + name + "'");
		}
	}

	/** INVOKE of an untyped OBJECT REFERENCE (see rts.Factory). */
	public static Object invoke(Object o, String name, Object[] args, ICobolVar ret) {
		return com.veltera.rts.Factory.invoke(o, name, args, ret);
	}

	/**
	 * The command line of a main program run by a server (see rts.Factory).
	 */
	public static Object[] setCommandLineArgs(VelteraCall call, String[] args) {
		return com.veltera.rts.Factory.setCommandLineArgs(call, args);
	}

	/** ROLLBACK (see rts.Factory). */
	public static void rollback() {
		com.veltera.rts.Factory.rollback();
	}

	/**
	 * Every program gives the options it was compiled with when its class is loaded.
	 */
	public static void checkCompileFlags(String[] flags) {
		com.veltera.rts.Factory.checkCompileFlags(flags);
	}

	/** -sddp: DECIMAL-POINT IS COMMA of the run-time setting (see rts.Factory). */
	public static boolean isDPC() {
		return com.veltera.rts.Factory.isDPC();
	}

	/** -sdcs: the currency sign of the run-time setting (see rts.Factory). */
	public static char getCS() {
		return com.veltera.rts.Factory.getCS();
	}

	/**
	 * BY CONTENT: a copy of the item with memory of its own.
	 */
	public static CobolVar byContent(CobolVar var) {
		return var.copy();
	}

	/** The compares of rts.Factory.cmp, on Memory. */
	public static int cmp(Memory m1, int o1, int l1, Memory m2, int o2, int l2) {
		return CobolVar.compareTo(m1, o1, l1, m2, o2, l2);
	}

	public static int cmp(Memory m1, int o1, Memory m2, int o2, int len, int[] alphabet) {
		if (alphabet == null)
			return CobolVar.compareTo(m1, o1, len, m2, o2, len);
		return CobolVar.compareTo(m1.toByteArray(o1, len), m2.toByteArray(o2, len), alphabet);
	}

	public static int cmp(Memory m1, int o1, Memory m2, int o2, int len) {
		return cmp(m1, o1, m2, o2, len, null);
	}

	public static int cmp(Memory m, int o, byte b, int len, int[] alphabet) {
		byte[] f = new byte[len];
		java.util.Arrays.fill(f, b);
		return cmp(m, o, new Memory(f), 0, len, alphabet);
	}

	public static int cmp(Memory m, int o, byte b, int len) {
		return cmp(m, o, b, len, null);
	}

	public static int cmp(byte b, Memory m, int o, int len, int[] alphabet) {
		return -cmp(m, o, b, len, alphabet);
	}

	public static int cmp(byte b, Memory m, int o, int len) {
		return -cmp(m, o, b, len, null);
	}

	// ---- files (the handlers of the default runtime: records are ICobolVar) ---------------------

	public static CobolFile getFileIndexed(String name, int maxLen, ICobolVar rec, int minLen, boolean optional,
			int access) {
		return com.veltera.rts.Factory.getFileIndexed(name, maxLen, rec, minLen, optional, access);
	}

	public static CobolFile getFileRelative(String name, int maxLen, ICobolVar rec, int minLen, boolean optional,
			int access) {
		return com.veltera.rts.Factory.getFileRelative(name, maxLen, rec, minLen, optional, access);
	}

	public static CobolFile getFileLineSeq8bit(String name, int maxLen, ICobolVar rec, int minLen, boolean optional) {
		return com.veltera.rts.Factory.getFileLineSeq8bit(name, maxLen, rec, minLen, optional);
	}

	public static CobolFile getFileLineSeq(String name, int maxLen, ICobolVar rec, int minLen, boolean optional) {
		return com.veltera.rts.Factory.getFileLineSeq(name, maxLen, rec, minLen, optional);
	}

	/** The file of an EXTERNAL FD: one for each name in the run unit. */
	public static CobolFile getFileSequentialExt(String name, int maxLen, ICobolVar rec, int minLen, boolean optional) {
		return com.veltera.rts.Factory.getFileSequentialExt(name, maxLen, rec, minLen, optional);
	}

	public static CobolFile getFileIndexedExt(String name, int maxLen, ICobolVar rec, int minLen, boolean optional,
			int access) {
		return com.veltera.rts.Factory.getFileIndexedExt(name, maxLen, rec, minLen, optional, access);
	}

	public static CobolFile getFileRelativeExt(String name, int maxLen, ICobolVar rec, int minLen, boolean optional,
			int access) {
		return com.veltera.rts.Factory.getFileRelativeExt(name, maxLen, rec, minLen, optional, access);
	}

	public static CobolFile getFileLineSeq8bitExt(String name, int maxLen, ICobolVar rec, int minLen, boolean optional) {
		return com.veltera.rts.Factory.getFileLineSeq8bitExt(name, maxLen, rec, minLen, optional);
	}

	public static CobolFile getFileLineSeqExt(String name, int maxLen, ICobolVar rec, int minLen, boolean optional) {
		return com.veltera.rts.Factory.getFileLineSeqExt(name, maxLen, rec, minLen, optional);
	}

	/**
	 * A sequential file of records of maxLen bytes read into / written from rec.
	 */
	public static CobolFile getFileSequential(String name, int maxLen, ICobolVar rec, int minLen, boolean optional) {
		return com.veltera.rts.Factory.getFileSequential(name, maxLen, rec, minLen, optional);
	}

	/** The file of an XD (ORGANIZATION XML). */
	public static com.veltera.io.XmlFile getFileXml(String name, ICobolVar rec,
			java.util.function.Supplier<ICobolVar> mem, boolean lineFeed, ICobolVar docType) {
		return com.veltera.rts.Factory.getFileXml(name, rec, mem, lineFeed, docType);
	}

	/** A print file (ASSIGN TO PRINTER / PRINT); -cm gives the MF form. */
	public static CobolFile getFilePrinter(String name, int maxLen, ICobolVar rec, int minLen, boolean optional) {
		return com.veltera.rts.Factory.getFilePrinter(name, maxLen, rec, minLen, optional);
	}

	public static CobolFile getFilePrinterMF(String name, int maxLen, ICobolVar rec, int minLen, boolean optional) {
		return com.veltera.rts.Factory.getFilePrinterMF(name, maxLen, rec, minLen, optional);
	}

	/** The sort file (SD) of a SORT or MERGE statement. */
	public static com.veltera.io.CobolSort getSort(String name, ICobolVar assign, CobolVar rec, int minLen,
			ICobolVar fileStatus) {
		return new com.veltera.io.CobolSort(name, assign, rec, minLen, fileStatus);
	}

	// ---- memory and literals ------------------------------------------------------------------

	public static Memory getMem(int size) {
		return new MemoryFast(size);
	}

	/**
	 * Memory of its own for an item (not pooled with others).
	 */
	public static Memory getNotOptmzdMem(int size) {
		return new MemoryFast(size);
	}

	/** The memory ALLOCATE gave under -cp, by its address: one pool, each block after the last. */
	private static final java.util.Map<Long, Memory> allocMem = new java.util.HashMap<Long, Memory>();
	private static long poolEnd = 16;

	/** ALLOCATE under -cp: mem put in the pool; its address, what a pointer holds. */
	public static long allocMem(Memory mem) {
		synchronized (allocMem) {
			long addr = poolEnd;
			poolEnd += mem.length + 16;
			allocMem.put(addr, mem);
			return addr;
		}
	}

	/** The memory ALLOCATE gave at the address (-cp), null when none. */
	public static Memory getAllocMem(long addr) {
		synchronized (allocMem) {
			return allocMem.get(addr);
		}
	}

	/**
	 * A numeric literal: value without its decimal point, digits and decimal digits.
	 */
	public static NumericVar getNumLiteral(long value, int digits, int decimals, boolean decPointComma) {
		if (decimals == 0)
			return NumericVar.literal(value, decPointComma);
		return NumericVar.literal(BigDecimal.valueOf(value, decimals).toPlainString(), decPointComma);
	}

	/**
	 * A numeric literal as written (a point or, with DECIMAL-POINT IS COMMA, a comma).
	 */
	public static NumericVar getNumLiteral(String value, boolean decPointComma) {
		return NumericVar.literal(decPointComma ? value.replace(',', '.') : value, decPointComma);
	}

	public static PicX getStrLiteral(String s) {
		return PicX.literal(s);
	}

	/** The bytes a literal written in hexadecimal stands for. */
	private static byte[] hex(String s) {
		byte[] b = new byte[s.length() / 2];
		for (int i = 0; i < b.length; i++)
			b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
		return b;
	}

	public static PicX getStrLiteralH(String s) {
		return new PicX(hex(s));
	}

	public static PicN getStrLiteralN(String s) {
		return new PicN(s);
	}

	public static PicN getStrLiteralNH(String s) {
		return new PicN(hex(s));
	}

	public static LiteralAll getAllLiteral(String s) {
		return new LiteralAll(s);
	}

	public static LiteralAll getAllLiteral(byte[] b) {
		return new LiteralAll(b);
	}

	public static LiteralAll getAllLiteralH(String s) {
		return new LiteralAll(hex(s));
	}

	public static LiteralAllN getAllLiteralN(String s) {
		return new LiteralAllN(s);
	}

	public static LiteralAllN getAllLiteralNH(String s) {
		return new LiteralAllN(hex(s));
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

	public static Pic1 getBooleanLiteral(String s) {
		return new Pic1(s);
	}

	// ---- data items ---------------------------------------------------------------------------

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

	/** Digits of a COMP-X/COMP-N item declared by its bytes only (digits 0). */
	private static int binDigits(int len, int digits, int decimals) {
		return (digits > 0 ? digits : (int) Math.ceil(len * 8 * Math.log10(2))) - decimals;
	}

	public static PicX getVarAlphanum(Memory mem, int offset, int len, boolean external, CobolVar value,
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
	public static PicX getVarAlphanumPrv(Memory mem, int offset, int len, boolean external, CobolVar value,
			int[] sizes, int[] occurs, String name, boolean decPointComma, boolean justified) {
		return init(new PicX(mem, offset, len, sizes, occurs, name, decPointComma, justified), value, sizes, occurs);
	}

	public static PicX getVarAlphanumPrv(CobolVar parent, int offset, int len, boolean external, CobolVar value,
			int[] sizes, int[] occurs, String name, boolean decPointComma, boolean justified) {
		return init(new PicX(parent, offset, len, sizes, occurs, name, decPointComma, justified), value, sizes, occurs);
	}

	/**
	 * PIC X ANY LENGTH.
	 */
	public static PicXAnyLength getVarXAnyLength(Memory mem, int offset, int len, boolean external, CobolVar value,
			int[] sizes, int[] occurs, String name, boolean decPointComma, boolean justified) {
		return init(new PicXAnyLength(mem, offset, len, sizes, occurs, name, decPointComma, justified), value, sizes, occurs);
	}

	public static PicXAnyLength getVarXAnyLength(CobolVar parent, int offset, int len, boolean external, CobolVar value,
			int[] sizes, int[] occurs, String name, boolean decPointComma, boolean justified) {
		return init(new PicXAnyLength(parent, offset, len, sizes, occurs, name, decPointComma, justified), value, sizes, occurs);
	}

	/**
	 * PIC N: len in bytes, two a character.
	 */
	public static PicN getVarNational(Memory mem, int offset, int len, boolean external, CobolVar value,
			int[] sizes, int[] occurs, String name, boolean decPointComma, boolean justified) {
		return init(new PicN(mem, offset, len, sizes, occurs, name, decPointComma, justified), value, sizes, occurs);
	}

	public static PicN getVarNational(CobolVar parent, int offset, int len, boolean external, CobolVar value,
			int[] sizes, int[] occurs, String name, boolean decPointComma, boolean justified) {
		return init(new PicN(parent, offset, len, sizes, occurs, name, decPointComma, justified), value, sizes, occurs);
	}

	/**
	 * PIC N ANY LENGTH.
	 */
	public static PicNAnyLength getVarNAnyLength(Memory mem, int offset, int len, boolean external, CobolVar value,
			int[] sizes, int[] occurs, String name, boolean decPointComma, boolean justified) {
		return init(new PicNAnyLength(mem, offset, len, sizes, occurs, name, decPointComma, justified), value, sizes, occurs);
	}

	public static PicNAnyLength getVarNAnyLength(CobolVar parent, int offset, int len, boolean external, CobolVar value,
			int[] sizes, int[] occurs, String name, boolean decPointComma, boolean justified) {
		return init(new PicNAnyLength(parent, offset, len, sizes, occurs, name, decPointComma, justified), value, sizes, occurs);
	}

	/**
	 * PIC G.
	 */
	public static PicG getVarGAlphanum(Memory mem, int offset, int len, boolean external, CobolVar value,
			int[] sizes, int[] occurs, String name, boolean decPointComma, boolean justified) {
		return init(new PicG(mem, offset, len, sizes, occurs, name, decPointComma, justified), value, sizes, occurs);
	}

	public static PicG getVarGAlphanum(CobolVar parent, int offset, int len, boolean external, CobolVar value,
			int[] sizes, int[] occurs, String name, boolean decPointComma, boolean justified) {
		return init(new PicG(parent, offset, len, sizes, occurs, name, decPointComma, justified), value, sizes, occurs);
	}

	/**
	 * BINARY (COMP-4): big-endian, truncated by its digits.
	 */
	public static NumericVar getVarBinary(Memory mem, int offset, int len, boolean external, NumericVar value,
			int[] sizes, int[] occurs, String name, boolean decPointComma, int digits, int decimals,
			boolean signed, boolean signSeparate, boolean signLeading) {
		return init(new PicBinary(mem, offset, len, signed, digits - decimals, decimals, sizes, occurs, name, decPointComma), value, sizes, occurs);
	}

	public static NumericVar getVarBinary(CobolVar parent, int offset, int len, boolean external, NumericVar value,
			int[] sizes, int[] occurs, String name, boolean decPointComma, int digits, int decimals,
			boolean signed, boolean signSeparate, boolean signLeading) {
		return init(new PicBinary(parent, offset, len, signed, digits - decimals, decimals, sizes, occurs, name, decPointComma), value, sizes, occurs);
	}

	/**
	 * BINARY with the length in bytes the item takes (truncated by its bytes when lenInBytes).
	 */
	public static NumericVar getVarBinary(Memory mem, int offset, int len, boolean external, NumericVar value,
			int[] sizes, int[] occurs, String name, boolean decPointComma, int digits, int decimals,
			boolean signed, boolean signSeparate, boolean signLeading, boolean lenInBytes) {
		return init(new Pic9Comp_4(mem, offset, len, signed, digits - decimals, decimals, sizes, occurs, name, false, lenInBytes), value, sizes, occurs);
	}

	public static NumericVar getVarBinary(CobolVar parent, int offset, int len, boolean external, NumericVar value,
			int[] sizes, int[] occurs, String name, boolean decPointComma, int digits, int decimals,
			boolean signed, boolean signSeparate, boolean signLeading, boolean lenInBytes) {
		return init(new Pic9Comp_4(parent, offset, len, signed, digits - decimals, decimals, sizes, occurs, name, false, lenInBytes), value, sizes, occurs);
	}

	/**
	 * COMP-1: two bytes binary, signed.
	 */
	public static NumericVar getVarShortBinary(Memory mem, int offset, int len, boolean external, NumericVar value,
			int[] sizes, int[] occurs, String name, boolean decPointComma, int digits, int decimals,
			boolean signed, boolean signSeparate, boolean signLeading) {
		return init(new com.veltera.types_n.Pic9Comp_1(mem, offset, len, digits, decimals, sizes, occurs, signed, name, decPointComma), value, sizes, occurs);
	}

	public static NumericVar getVarShortBinary(CobolVar parent, int offset, int len, boolean external, NumericVar value,
			int[] sizes, int[] occurs, String name, boolean decPointComma, int digits, int decimals,
			boolean signed, boolean signSeparate, boolean signLeading) {
		return init(new com.veltera.types_n.Pic9Comp_1(parent, offset, len, digits, decimals, sizes, occurs, signed, name, decPointComma), value, sizes, occurs);
	}

	/**
	 * COMP-5: native byte order (low byte first here).
	 */
	public static NumericVar getVarNativeBinary(Memory mem, int offset, int len, boolean external, NumericVar value,
			int[] sizes, int[] occurs, String name, boolean decPointComma, int digits, int decimals,
			boolean signed, boolean signSeparate, boolean signLeading) {
		return init(new Pic9Comp_5(mem, offset, len, signed, digits - decimals, decimals, sizes, occurs, name, false, false), value, sizes, occurs);
	}

	public static NumericVar getVarNativeBinary(CobolVar parent, int offset, int len, boolean external, NumericVar value,
			int[] sizes, int[] occurs, String name, boolean decPointComma, int digits, int decimals,
			boolean signed, boolean signSeparate, boolean signLeading) {
		return init(new Pic9Comp_5(parent, offset, len, signed, digits - decimals, decimals, sizes, occurs, name, false, false), value, sizes, occurs);
	}

	public static NumericVar getVarNativeBinary(Memory mem, int offset, int len, boolean external, NumericVar value,
			int[] sizes, int[] occurs, String name, boolean decPointComma, int digits, int decimals,
			boolean signed, boolean signSeparate, boolean signLeading, boolean lenInBytes) {
		return init(new Pic9Comp_5(mem, offset, len, signed, digits - decimals, decimals, sizes, occurs, name, false, lenInBytes), value, sizes, occurs);
	}

	public static NumericVar getVarNativeBinary(CobolVar parent, int offset, int len, boolean external, NumericVar value,
			int[] sizes, int[] occurs, String name, boolean decPointComma, int digits, int decimals,
			boolean signed, boolean signSeparate, boolean signLeading, boolean lenInBytes) {
		return init(new Pic9Comp_5(parent, offset, len, signed, digits - decimals, decimals, sizes, occurs, name, false, lenInBytes), value, sizes, occurs);
	}

	/**
	 * COMP-X: big-endian, truncated by its bytes.
	 */
	public static NumericVar getVarCompX(Memory mem, int offset, int len, boolean external, NumericVar value,
			int[] sizes, int[] occurs, String name, boolean decPointComma, int digits, int decimals,
			boolean signed, boolean signSeparate, boolean signLeading) {
		return init(new Pic9Comp_X(mem, offset, len, binDigits(len, digits, decimals) + decimals, decimals, sizes, occurs, signed, name, decPointComma), value, sizes, occurs);
	}

	public static NumericVar getVarCompX(CobolVar parent, int offset, int len, boolean external, NumericVar value,
			int[] sizes, int[] occurs, String name, boolean decPointComma, int digits, int decimals,
			boolean signed, boolean signSeparate, boolean signLeading) {
		return init(new Pic9Comp_X(parent, offset, len, binDigits(len, digits, decimals) + decimals, decimals, sizes, occurs, signed, name, decPointComma), value, sizes, occurs);
	}

	/**
	 * COMP-N: as COMP-X, low byte first.
	 */
	public static NumericVar getVarCompN(Memory mem, int offset, int len, boolean external, NumericVar value,
			int[] sizes, int[] occurs, String name, boolean decPointComma, int digits, int decimals,
			boolean signed, boolean signSeparate, boolean signLeading) {
		return init(new Pic9Comp_N(mem, offset, len, binDigits(len, digits, decimals) + decimals, decimals, sizes, occurs, signed, name, decPointComma), value, sizes, occurs);
	}

	public static NumericVar getVarCompN(CobolVar parent, int offset, int len, boolean external, NumericVar value,
			int[] sizes, int[] occurs, String name, boolean decPointComma, int digits, int decimals,
			boolean signed, boolean signSeparate, boolean signLeading) {
		return init(new Pic9Comp_N(parent, offset, len, binDigits(len, digits, decimals) + decimals, decimals, sizes, occurs, signed, name, decPointComma), value, sizes, occurs);
	}

	/**
	 * DISPLAY, sign encodings of the dialects: 0 the default, 1 IBM, 2 MF, 3 MBP, 4 RM.
	 */
	public static NumericVar getVarDisplayAcu(Memory mem, int offset, int len, boolean external, NumericVar value,
			int[] sizes, int[] occurs, String name, boolean decPointComma, int digits, int decimals,
			boolean signed, boolean signSeparate, boolean signLeading) {
		return init(new PicDisplay(mem, offset, digits - decimals, decimals, signed, sizes, occurs, name, 0, signSeparate, signLeading, decPointComma), value, sizes, occurs);
	}

	public static NumericVar getVarDisplayAcu(CobolVar parent, int offset, int len, boolean external, NumericVar value,
			int[] sizes, int[] occurs, String name, boolean decPointComma, int digits, int decimals,
			boolean signed, boolean signSeparate, boolean signLeading) {
		return init(new PicDisplay(parent, offset, digits - decimals, decimals, signed, sizes, occurs, name, 0, signSeparate, signLeading, decPointComma), value, sizes, occurs);
	}

	/** A signed number with BLANK WHEN ZERO: its digits and sign, spaces when zero (VALUE SPACES too). */
	public static NumericVar getVarDisplayAcu(Memory mem, int offset, int len, boolean external, CobolVar value,
			int[] sizes, int[] occurs, String name, boolean decPointComma, int digits, int decimals,
			boolean signed, boolean signSeparate, boolean signLeading, boolean blankWhenZero) {
		PicDisplay v = new PicDisplay(mem, offset, digits - decimals, decimals, signed, sizes, occurs, name, 0, signSeparate,
				signLeading, decPointComma);
		v.setBlankWhenZero(blankWhenZero);
		return init(v, value, sizes, occurs);
	}

	public static NumericVar getVarDisplayAcu(CobolVar parent, int offset, int len, boolean external, CobolVar value,
			int[] sizes, int[] occurs, String name, boolean decPointComma, int digits, int decimals,
			boolean signed, boolean signSeparate, boolean signLeading, boolean blankWhenZero) {
		PicDisplay v = new PicDisplay(parent, offset, digits - decimals, decimals, signed, sizes, occurs, name, 0, signSeparate,
				signLeading, decPointComma);
		v.setBlankWhenZero(blankWhenZero);
		return init(v, value, sizes, occurs);
	}

	public static NumericVar getVarDisplay1(Memory mem, int offset, int len, boolean external, NumericVar value,
			int[] sizes, int[] occurs, String name, boolean decPointComma, int digits, int decimals,
			boolean signed, boolean signSeparate, boolean signLeading) {
		return init(new PicDisplay(mem, offset, digits - decimals, decimals, signed, sizes, occurs, name, 1, signSeparate, signLeading, decPointComma), value, sizes, occurs);
	}

	public static NumericVar getVarDisplay1(CobolVar parent, int offset, int len, boolean external, NumericVar value,
			int[] sizes, int[] occurs, String name, boolean decPointComma, int digits, int decimals,
			boolean signed, boolean signSeparate, boolean signLeading) {
		return init(new PicDisplay(parent, offset, digits - decimals, decimals, signed, sizes, occurs, name, 1, signSeparate, signLeading, decPointComma), value, sizes, occurs);
	}

	public static NumericVar getVarDisplayMF(Memory mem, int offset, int len, boolean external, NumericVar value,
			int[] sizes, int[] occurs, String name, boolean decPointComma, int digits, int decimals,
			boolean signed, boolean signSeparate, boolean signLeading) {
		return init(new PicDisplay(mem, offset, digits - decimals, decimals, signed, sizes, occurs, name, 2, signSeparate, signLeading, decPointComma), value, sizes, occurs);
	}

	public static NumericVar getVarDisplayMF(CobolVar parent, int offset, int len, boolean external, NumericVar value,
			int[] sizes, int[] occurs, String name, boolean decPointComma, int digits, int decimals,
			boolean signed, boolean signSeparate, boolean signLeading) {
		return init(new PicDisplay(parent, offset, digits - decimals, decimals, signed, sizes, occurs, name, 2, signSeparate, signLeading, decPointComma), value, sizes, occurs);
	}

	public static NumericVar getVarDisplayMBP(Memory mem, int offset, int len, boolean external, NumericVar value,
			int[] sizes, int[] occurs, String name, boolean decPointComma, int digits, int decimals,
			boolean signed, boolean signSeparate, boolean signLeading) {
		return init(new PicDisplay(mem, offset, digits - decimals, decimals, signed, sizes, occurs, name, 3, signSeparate, signLeading, decPointComma), value, sizes, occurs);
	}

	public static NumericVar getVarDisplayMBP(CobolVar parent, int offset, int len, boolean external, NumericVar value,
			int[] sizes, int[] occurs, String name, boolean decPointComma, int digits, int decimals,
			boolean signed, boolean signSeparate, boolean signLeading) {
		return init(new PicDisplay(parent, offset, digits - decimals, decimals, signed, sizes, occurs, name, 3, signSeparate, signLeading, decPointComma), value, sizes, occurs);
	}

	public static NumericVar getVarDisplayRea(Memory mem, int offset, int len, boolean external, NumericVar value,
			int[] sizes, int[] occurs, String name, boolean decPointComma, int digits, int decimals,
			boolean signed, boolean signSeparate, boolean signLeading) {
		return init(new PicDisplay(mem, offset, digits - decimals, decimals, signed, sizes, occurs, name, 4, signSeparate, signLeading, decPointComma), value, sizes, occurs);
	}

	public static NumericVar getVarDisplayRea(CobolVar parent, int offset, int len, boolean external, NumericVar value,
			int[] sizes, int[] occurs, String name, boolean decPointComma, int digits, int decimals,
			boolean signed, boolean signSeparate, boolean signLeading) {
		return init(new PicDisplay(parent, offset, digits - decimals, decimals, signed, sizes, occurs, name, 4, signSeparate, signLeading, decPointComma), value, sizes, occurs);
	}

	/**
	 * PACKED-DECIMAL (COMP-3), positive sign nibble F.
	 */
	public static NumericVar getVarPackedAcu(Memory mem, int offset, int len, boolean external, NumericVar value,
			int[] sizes, int[] occurs, String name, boolean decPointComma, int digits, int decimals,
			boolean signed, boolean signSeparate, boolean signLeading) {
		return init(new Pic9Comp_3(mem, offset, digits - decimals, decimals, signed, sizes, occurs, name, 0, false), value, sizes, occurs);
	}

	public static NumericVar getVarPackedAcu(CobolVar parent, int offset, int len, boolean external, NumericVar value,
			int[] sizes, int[] occurs, String name, boolean decPointComma, int digits, int decimals,
			boolean signed, boolean signSeparate, boolean signLeading) {
		return init(new Pic9Comp_3(parent, offset, digits - decimals, decimals, signed, sizes, occurs, name, 0, false), value, sizes, occurs);
	}

	/**
	 * PACKED-DECIMAL, positive sign nibble C.
	 */
	public static NumericVar getVarPackedNoAcu(Memory mem, int offset, int len, boolean external, NumericVar value,
			int[] sizes, int[] occurs, String name, boolean decPointComma, int digits, int decimals,
			boolean signed, boolean signSeparate, boolean signLeading) {
		return init(new Pic9Comp_3(mem, offset, digits - decimals, decimals, signed, sizes, occurs, name, 2, false), value, sizes, occurs);
	}

	public static NumericVar getVarPackedNoAcu(CobolVar parent, int offset, int len, boolean external, NumericVar value,
			int[] sizes, int[] occurs, String name, boolean decPointComma, int digits, int decimals,
			boolean signed, boolean signSeparate, boolean signLeading) {
		return init(new Pic9Comp_3(parent, offset, digits - decimals, decimals, signed, sizes, occurs, name, 2, false), value, sizes, occurs);
	}

	/**
	 * PACKED-DECIMAL with the sign option compOption (the nibbles of Pic9Comp_3).
	 */
	public static NumericVar getVarPackedNoAcu(Memory mem, int offset, int len, boolean external, NumericVar value,
			int[] sizes, int[] occurs, String name, boolean decPointComma, int digits, int decimals,
			boolean signed, int compOption) {
		return init(new Pic9Comp_3(mem, offset, digits - decimals, decimals, signed, sizes, occurs, name, compOption, false), value, sizes, occurs);
	}

	public static NumericVar getVarPackedNoAcu(CobolVar parent, int offset, int len, boolean external, NumericVar value,
			int[] sizes, int[] occurs, String name, boolean decPointComma, int digits, int decimals,
			boolean signed, int compOption) {
		return init(new Pic9Comp_3(parent, offset, digits - decimals, decimals, signed, sizes, occurs, name, compOption, false), value, sizes, occurs);
	}

	/**
	 * PACKED-DECIMAL, positive sign nibble B.
	 */
	public static NumericVar getVarPackedNCR(Memory mem, int offset, int len, boolean external, NumericVar value,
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
	 * Unsigned packed decimal (COMP-6).
	 */
	public static NumericVar getVarPackedUnsignedAcu(Memory mem, int offset, int len, boolean external, NumericVar value,
			int[] sizes, int[] occurs, String name, boolean decPointComma, int digits, int decimals,
			boolean signed, boolean signSeparate, boolean signLeading) {
		return init(new Pic9Comp_6(mem, offset, digits - decimals, decimals, sizes, occurs, name, false), value, sizes, occurs);
	}

	public static NumericVar getVarPackedUnsignedAcu(CobolVar parent, int offset, int len, boolean external, NumericVar value,
			int[] sizes, int[] occurs, String name, boolean decPointComma, int digits, int decimals,
			boolean signed, boolean signSeparate, boolean signLeading) {
		return init(new Pic9Comp_6(parent, offset, digits - decimals, decimals, sizes, occurs, name, false), value, sizes, occurs);
	}

	public static NumericVar getVarPackedUnsignedNoAcu(Memory mem, int offset, int len, boolean external, NumericVar value,
			int[] sizes, int[] occurs, String name, boolean decPointComma, int digits, int decimals,
			boolean signed, boolean signSeparate, boolean signLeading) {
		return init(new Pic9Comp_6(mem, offset, digits - decimals, decimals, sizes, occurs, name, false), value, sizes, occurs);
	}

	public static NumericVar getVarPackedUnsignedNoAcu(CobolVar parent, int offset, int len, boolean external, NumericVar value,
			int[] sizes, int[] occurs, String name, boolean decPointComma, int digits, int decimals,
			boolean signed, boolean signSeparate, boolean signLeading) {
		return init(new Pic9Comp_6(parent, offset, digits - decimals, decimals, sizes, occurs, name, false), value, sizes, occurs);
	}

	/**
	 * Decimal storage (COMP-2 of the dialect): a digit a byte.
	 */
	public static NumericVar getVarDecimalStorageAcu(Memory mem, int offset, int len, boolean external, NumericVar value,
			int[] sizes, int[] occurs, String name, boolean decPointComma, int digits, int decimals,
			boolean signed, boolean signSeparate, boolean signLeading) {
		return init(new Pic9Comp_2(mem, offset, digits - decimals, decimals, signed, sizes, occurs, name, 0, false), value, sizes, occurs);
	}

	public static NumericVar getVarDecimalStorageAcu(CobolVar parent, int offset, int len, boolean external, NumericVar value,
			int[] sizes, int[] occurs, String name, boolean decPointComma, int digits, int decimals,
			boolean signed, boolean signSeparate, boolean signLeading) {
		return init(new Pic9Comp_2(parent, offset, digits - decimals, decimals, signed, sizes, occurs, name, 0, false), value, sizes, occurs);
	}

	public static NumericVar getVarDecimalStorageNoAcu(Memory mem, int offset, int len, boolean external, NumericVar value,
			int[] sizes, int[] occurs, String name, boolean decPointComma, int digits, int decimals,
			boolean signed, boolean signSeparate, boolean signLeading) {
		return init(new Pic9Comp_2(mem, offset, digits - decimals, decimals, signed, sizes, occurs, name, 1, false), value, sizes, occurs);
	}

	public static NumericVar getVarDecimalStorageNoAcu(CobolVar parent, int offset, int len, boolean external, NumericVar value,
			int[] sizes, int[] occurs, String name, boolean decPointComma, int digits, int decimals,
			boolean signed, boolean signSeparate, boolean signLeading) {
		return init(new Pic9Comp_2(parent, offset, digits - decimals, decimals, signed, sizes, occurs, name, 1, false), value, sizes, occurs);
	}

	/**
	 * COMP-1.
	 */
	public static NumericVar getVarFloat(Memory mem, int offset, int len, boolean external, NumericVar value,
			int[] sizes, int[] occurs, String name, boolean decPointComma, int digits, int decimals,
			boolean signed, boolean signSeparate, boolean signLeading) {
		return init(new PicNativeFloat(mem, offset, len, sizes, occurs, name, signed), value, sizes, occurs);
	}

	public static NumericVar getVarFloat(CobolVar parent, int offset, int len, boolean external, NumericVar value,
			int[] sizes, int[] occurs, String name, boolean decPointComma, int digits, int decimals,
			boolean signed, boolean signSeparate, boolean signLeading) {
		return init(new PicNativeFloat(parent, offset, len, sizes, occurs, name, signed), value, sizes, occurs);
	}

	/**
	 * COMP-2.
	 */
	public static NumericVar getVarDouble(Memory mem, int offset, int len, boolean external, NumericVar value,
			int[] sizes, int[] occurs, String name, boolean decPointComma, int digits, int decimals,
			boolean signed, boolean signSeparate, boolean signLeading) {
		return init(new PicNativeDouble(mem, offset, len, sizes, occurs, name, signed), value, sizes, occurs);
	}

	public static NumericVar getVarDouble(CobolVar parent, int offset, int len, boolean external, NumericVar value,
			int[] sizes, int[] occurs, String name, boolean decPointComma, int digits, int decimals,
			boolean signed, boolean signSeparate, boolean signLeading) {
		return init(new PicNativeDouble(parent, offset, len, sizes, occurs, name, signed), value, sizes, occurs);
	}

	/**
	 * 2, 4 and 8 byte signed binary, high byte first.
	 */
	public static NumericVar getVarShort(Memory mem, int offset, int len, boolean external, NumericVar value,
			int[] sizes, int[] occurs, String name, boolean decPointComma, int digits, int decimals,
			boolean signed, boolean signSeparate, boolean signLeading) {
		return init(new PicShort(mem, offset, digits, sizes, occurs, name, decPointComma), value, sizes, occurs);
	}

	public static NumericVar getVarShort(CobolVar parent, int offset, int len, boolean external, NumericVar value,
			int[] sizes, int[] occurs, String name, boolean decPointComma, int digits, int decimals,
			boolean signed, boolean signSeparate, boolean signLeading) {
		return init(new PicShort(parent, offset, digits, sizes, occurs, name, decPointComma), value, sizes, occurs);
	}

	public static NumericVar getVarInt(Memory mem, int offset, int len, boolean external, NumericVar value,
			int[] sizes, int[] occurs, String name, boolean decPointComma, int digits, int decimals,
			boolean signed, boolean signSeparate, boolean signLeading) {
		return init(new PicInt(mem, offset, digits, sizes, occurs, name, decPointComma), value, sizes, occurs);
	}

	public static NumericVar getVarInt(CobolVar parent, int offset, int len, boolean external, NumericVar value,
			int[] sizes, int[] occurs, String name, boolean decPointComma, int digits, int decimals,
			boolean signed, boolean signSeparate, boolean signLeading) {
		return init(new PicInt(parent, offset, digits, sizes, occurs, name, decPointComma), value, sizes, occurs);
	}

	public static NumericVar getVarLong(Memory mem, int offset, int len, boolean external, NumericVar value,
			int[] sizes, int[] occurs, String name, boolean decPointComma, int digits, int decimals,
			boolean signed, boolean signSeparate, boolean signLeading) {
		return init(new PicLong(mem, offset, digits, sizes, occurs, name, decPointComma), value, sizes, occurs);
	}

	public static NumericVar getVarLong(CobolVar parent, int offset, int len, boolean external, NumericVar value,
			int[] sizes, int[] occurs, String name, boolean decPointComma, int digits, int decimals,
			boolean signed, boolean signSeparate, boolean signLeading) {
		return init(new PicLong(parent, offset, digits, sizes, occurs, name, decPointComma), value, sizes, occurs);
	}

	/**
	 * USAGE HANDLE / OBJECT.
	 */
	public static ObjectVar getVarObject(Memory mem, int offset, int len, boolean external, NumericVar value,
			int[] sizes, int[] occurs, String name, boolean decPointComma, int digits, int decimals,
			boolean signed, boolean signSeparate, boolean signLeading) {
		return new ObjectVar(mem, offset, sizes, occurs, name);
	}

	public static ObjectVar getVarObject(CobolVar parent, int offset, int len, boolean external, NumericVar value,
			int[] sizes, int[] occurs, String name, boolean decPointComma, int digits, int decimals,
			boolean signed, boolean signSeparate, boolean signLeading) {
		return new ObjectVar(parent, offset, sizes, occurs, name);
	}

	/**
	 * PIC 1.
	 */
	public static Pic1 getVarBoolean(Memory mem, int offset, int len, boolean external, Pic1 value,
			int[] sizes, int[] occurs, String name, boolean decPointComma) {
		return init(new Pic1(mem, offset, len, sizes, occurs, name, decPointComma), value, sizes, occurs);
	}

	public static Pic1 getVarBoolean(CobolVar parent, int offset, int len, boolean external, Pic1 value,
			int[] sizes, int[] occurs, String name, boolean decPointComma) {
		return init(new Pic1(parent, offset, len, sizes, occurs, name, decPointComma), value, sizes, occurs);
	}

	/**
	 * PIC 1 of bitLength bits from bitOffset.
	 */
	public static Pic1 getVarBooleanBit(Memory mem, int offset, int len, boolean external, Pic1 value,
			int[] sizes, int[] occurs, String name, boolean decPointComma,
			int bitOffset, int bitLength) {
		return init(new Pic1Bit(mem, offset, len, sizes, occurs, name, decPointComma, bitOffset, bitLength), value, sizes, occurs);
	}

	public static Pic1 getVarBooleanBit(CobolVar parent, int offset, int len, boolean external, Pic1 value,
			int[] sizes, int[] occurs, String name, boolean decPointComma,
			int bitOffset, int bitLength) {
		return init(new Pic1Bit(parent, offset, len, sizes, occurs, name, decPointComma, bitOffset, bitLength), value, sizes, occurs);
	}

	/**
	 * Alphanumeric edited.
	 */
	public static PicAlphaEdit getVarAlphaEdit(Memory mem, int offset, int len, boolean external, CobolVar value,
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
	 * Numeric edited.
	 */
	public static PicNumEdit getVarNumEdit(Memory mem, int offset, int len, boolean external, CobolVar value,
			int[] sizes, int[] occurs, String name, boolean decPointComma, String picture) {
		return init(new PicNumEdit(mem, offset, len, sizes, occurs, name, picture, decPointComma), value, sizes, occurs);
	}

	public static PicNumEdit getVarNumEdit(CobolVar parent, int offset, int len, boolean external, CobolVar value,
			int[] sizes, int[] occurs, String name, boolean decPointComma, String picture) {
		return init(new PicNumEdit(parent, offset, len, sizes, occurs, name, picture, decPointComma), value, sizes, occurs);
	}
	public static PicNumEdit getVarNumEdit(Memory mem, int offset, int len, boolean external, CobolVar value,
			int[] sizes, int[] occurs, String name, boolean decPointComma, String picture, boolean blankWhenZero) {
		return init(new PicNumEdit(mem, offset, len, sizes, occurs, name, picture, decPointComma, blankWhenZero, '$'), value, sizes, occurs);
	}

	public static PicNumEdit getVarNumEdit(CobolVar parent, int offset, int len, boolean external, CobolVar value,
			int[] sizes, int[] occurs, String name, boolean decPointComma, String picture, boolean blankWhenZero) {
		return init(new PicNumEdit(parent, offset, len, sizes, occurs, name, picture, decPointComma, blankWhenZero, '$'), value, sizes, occurs);
	}

	/** With the CURRENCY SIGN clause's text and picture symbol. */
	public static PicNumEdit getVarNumEdit(Memory mem, int offset, int len, boolean external, CobolVar value,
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
	/** ACCEPT FROM SYSTEM-INFO (see rts.Factory). */
	public static PicX acceptFromSystemInfo() {
		return PicX.literal(com.veltera.rts.Factory.acceptFromSystemInfo().toString());
	}

	/** C$UNLOAD_NATIVE: unloads the native library of the name; false when none was unloaded. */
	public static boolean unloadNative(String name) {
		String r = com.veltera.son.DynamicCall.unload(name.trim());
		return r != null && r.length() > 0;
	}

	/** CBL_ERROR_PROC of a program of this model (see rts.Factory). */
	public static void setErrorProc(int flag, String name) {
		com.veltera.rts.Factory.setErrorProc(flag, name, true);
	}

	public static boolean callErrorProc(Throwable e) throws Exception {
		return com.veltera.rts.Factory.callErrorProc(e);
	}

	// ---- members of the Java bridge (com.veltera.java.generator_n) and CANCEL -----------------

	/**
	 * CALL of a program in a new state: it is cancelled first (isNew), then called.
	 */
	public static CobolVar call(String name, Object caller, Object[] argv, boolean isNew) throws CallOverflowException {
		if (isNew)
			cancel(name);
		return call(name, caller, argv);
	}

	/**
	 * CANCEL: the program (or the lib_n routine) is released, see rts.Factory.cancel.
	 */
	public static void cancel(String name) {
		com.veltera.rts.Factory.cancel(name);
		com.veltera.rts.Factory.cancel(LIB_PACKAGE + prepareCallName(name));
	}

	public static void cancelAll() {
		com.veltera.rts.Factory.cancelAll();
	}

	/**
	 * The memory of an EXTERNAL item or record: one for each name in the run unit.
	 */
	public static Memory getSharedMem(String name, int size) {
		FactoryData fd = get();
		synchronized (fd.sharedMem) {
			String key = Memory.class.getName() + ":" + name;
			Memory mem = (Memory) fd.sharedMem.get(key);
			if (mem == null) {
				mem = new MemoryFast(size);
				fd.sharedMem.put(key, mem);
			}
			return mem;
		}
	}

	/**
	 * A literal naming a resource copied into the program (COPY RESOURCE).
	 */
	public static PicX getResourceX(String name) {
		return getStrLiteral(name);
	}

	public static PicN getResource(String name) {
		return getStrLiteralN(name);
	}

	/**
	 * COMP-9 (ordered packed).
	 */
	public static NumericVar getVarOrderedPacked(Memory mem, int offset, int len, boolean external, NumericVar value,
			int[] sizes, int[] occurs, String name, boolean decPointComma, int digits, int decimals,
			boolean signed, boolean signSeparate, boolean signLeading) {
		return init(new com.veltera.types_n.Pic9Comp_9(mem, offset, digits - decimals, decimals, signed, sizes, occurs, name, false), value, sizes, occurs);
	}

	public static NumericVar getVarOrderedPacked(CobolVar parent, int offset, int len, boolean external, NumericVar value,
			int[] sizes, int[] occurs, String name, boolean decPointComma, int digits, int decimals,
			boolean signed, boolean signSeparate, boolean signLeading) {
		return init(new com.veltera.types_n.Pic9Comp_9(parent, offset, digits - decimals, decimals, signed, sizes, occurs, name, false), value, sizes, occurs);
	}

	/**
	 * PIC G ANY LENGTH: moved as PIC X ANY LENGTH.
	 */
	public static PicXAnyLength getVarGAnyLength(Memory mem, int offset, int len, boolean external, CobolVar value,
			int[] sizes, int[] occurs, String name, boolean decPointComma, boolean justified) {
		return getVarXAnyLength(mem, offset, len, external, value, sizes, occurs, name, decPointComma, justified);
	}

	public static PicXAnyLength getVarGAnyLength(CobolVar parent, int offset, int len, boolean external, CobolVar value,
			int[] sizes, int[] occurs, String name, boolean decPointComma, boolean justified) {
		return getVarXAnyLength(parent, offset, len, external, value, sizes, occurs, name, decPointComma, justified);
	}

	/**
	 * The COBOL thread running (see rts.Factory).
	 */
	public static com.veltera.rts.Monitor getCurrentMonitor() {
		return com.veltera.rts.Factory.getCurrentMonitor();
	}

	/** ACCEPT t FROM THREAD (see rts.Factory). */
	public static int getCurrentThreadId() {
		return com.veltera.rts.Factory.getCurrentThreadId();
	}
	// ---- ACCEPT FROM DATE, DAY, TIME ... (the default runtime's, as items of this model) --------

	public static PicX acceptFromDate() {
		return PicX.literal(com.veltera.rts.Factory.acceptFromDate().toString());
	}

	public static PicX acceptFromCenturyDate() {
		return PicX.literal(com.veltera.rts.Factory.acceptFromCenturyDate().toString());
	}

	public static PicX acceptFromDay() {
		return PicX.literal(com.veltera.rts.Factory.acceptFromDay().toString());
	}

	public static PicX acceptFromCenturyDay() {
		return PicX.literal(com.veltera.rts.Factory.acceptFromCenturyDay().toString());
	}

	public static PicX acceptFromDayOfWeek() {
		return PicX.literal(com.veltera.rts.Factory.acceptFromDayOfWeek().toString());
	}

	public static PicX acceptFromTime() {
		return PicX.literal(com.veltera.rts.Factory.acceptFromTime().toString());
	}

	public static PicX acceptFromCommandLine(String[] args) {
		return PicX.literal(com.veltera.rts.Factory.acceptFromCommandLine(args).toString());
	}

	public static NumericVar acceptFromLineNumber(boolean decimalPointComma) {
		return NumericVar.literal(com.veltera.rts.Factory.acceptFromLineNumber(decimalPointComma).tolong(),
				decimalPointComma);
	}

	// ---- debugger helper: console, CALL THREAD / CALL RUN, local storage (see rts.Factory) --

	public static void displayUponSysOut(String sourceFile, int sourceLine, boolean checkStopRun,
			boolean lineFeed, String message, boolean flush) {
		com.veltera.rts.Factory.displayUponSysOut(sourceFile, sourceLine, checkStopRun, lineFeed, message, flush);
	}

	public static void displayUponSysOut(String outdd, int outddSize, boolean outddLeft,
			boolean flush, String message) {
		com.veltera.rts.Factory.displayUponSysOut(outdd, outddSize, outddLeft, flush, message);
	}

	public static PicX acceptFromConsole() {
		return PicX.literal(com.veltera.rts.Factory.acceptFromConsole().toString());
	}

	public static PicX acceptFromConsole(String indd) {
		return PicX.literal(com.veltera.rts.Factory.acceptFromConsole(indd).toString());
	}

	public static void acceptOmitted(String indd) {
		com.veltera.rts.Factory.acceptOmitted(indd);
	}

	public static boolean isExternal(String name) {
		return com.veltera.rts.Factory.isExternal(Memory.class.getName() + ":" + name);
	}

	/**
	 * CALL THREAD: runs the program (or the one called by name when prog is null) in a new COBOL
	 * thread (Monitor) that shares the run unit; handle gets the thread's handle, returning the
	 * program's result.
	 */
	public static void callThread(final NumericVar handle, final String name, final VelteraCall prog,
			final Object[] args, final CobolVar returning, final com.veltera.rts.MonitorNotifier monitor) {
		// the program is looked up in the new thread while the caller waits: one not found is the
		// caller's ON EXCEPTION
		final CallOverflowException[] notFound = new CallOverflowException[1];
		final java.util.concurrent.CountDownLatch lookedUp = new java.util.concurrent.CountDownLatch(1);
		new MonitorN(handle, getCurrentMonitor()) {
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
			throw new com.veltera.rts.StoppedThreadException();
		}
		if (notFound[0] != null)
			throw notFound[0];
	}

	/** SEND: as the first memory model's. */
	public static void send(NumericVar handle, CobolVar message, boolean last) {
		com.veltera.rts.Factory.send(handle, message, last);
	}

	/**
	 * CALL RUN: runs the program (or the one called by name when prog is null) as a run unit of
	 * its own in this thread; STOP RUN in it ends only that run unit and gives its code. A program
	 * not found throws CallOverflowException (ON EXCEPTION).
	 */
	public static void callRun(String name, VelteraCall prog, Object[] args, CobolVar returning,
			com.veltera.rts.MonitorNotifier monitor) {
		if (monitor != null)
			monitor.startThread();
		try {
			if (prog == null)
				prog = getCall(prepareCallName(name));
			prog = activeCallsPush(prog, args);
			Object r;
			try {
				r = prog.call(args);
			} catch (com.veltera.rts.StopRunException e) {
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

	public static void clientCallThread(NumericVar handle, String name, Object[] args, CobolVar returning,
			com.veltera.rts.MonitorNotifier monitor) {
		callThread(handle, name, null, args, returning, monitor);
	}

	public static void clientCallRun(String name, Object[] args, CobolVar returning,
			com.veltera.rts.MonitorNotifier monitor) {
		callRun(name, null, args, returning, monitor);
	}

	public static Object peekCallLocalStorage() {
		return com.veltera.rts.Factory.peekCallLocalStorage();
	}

	public static Object peekMethodLocalStorage() {
		return com.veltera.rts.Factory.peekMethodLocalStorage();
	}

	public static Object peekCallThreadLocalStorage() {
		return com.veltera.rts.Factory.peekCallThreadLocalStorage();
	}

	public static Object peekMethodThreadLocalStorage() {
		return com.veltera.rts.Factory.peekMethodThreadLocalStorage();
	}

	/** CALL CLIENT (see rts.Factory.clientCall): the thin client takes the items as the default model's. */
	public static CobolVar clientCall(final String name, Object[] args) throws CallOverflowException {
		if (com.veltera.rts.VelteraSystem.get(com.veltera.gui.AppFactory.class) == null)
			return call(name, null, args);
		return (CobolVar) defaultModelCall(new VelteraCall() {
			public Object call(Object[] argv) {
				return com.veltera.rts.Factory.clientCall(name, argv);
			}

			public void perform(int section, int paragraph) {
			}

			public void finalize() {
			}
		}).call(args);
	}

	/** Copies the bytes of src into dst from offset on, as many as dst holds. */
	public static void cp(Memory src, Memory dst, int offset) {
		src.copy(0, dst, offset, Math.min(src.length, dst.length - offset));
	}
	// ---- ENVIRONMENT-NAME / ENVIRONMENT-VALUE, COMMAND-LINE, DATE-AND-TIME (see rts.Factory) ----

	public static void displayUponEnvName(String name, boolean exception) {
		com.veltera.rts.Factory.displayUponEnvName(name, exception);
	}

	public static void displayUponEnvValue(String value, boolean exception) {
		com.veltera.rts.Factory.displayUponEnvValue(value, exception);
	}

	public static String acceptFromEnvValue(boolean exception) {
		return com.veltera.rts.Factory.acceptFromEnvValue(exception);
	}

	public static String acceptFromEnvName(boolean exception) {
		return com.veltera.rts.Factory.acceptFromEnvName(exception);
	}

	public static String[] displayUponCommandLine(String line) {
		return com.veltera.rts.Factory.displayUponCommandLine(line);
	}

	public static PicX acceptFromTimestamp() {
		return PicX.literal(com.veltera.rts.Factory.acceptFromTimestamp().toString());
	}
	// ---- SYSERR, switches, CHAIN, CANCEL CLIENT (see rts.Factory) -----------------------------

	public static void displayUponSysErr(boolean checkStopRun, String message, boolean advancing) {
		com.veltera.rts.Factory.displayUponSysErr(checkStopRun, message, advancing);
	}

	public static void setSwitches(NumericVar[] switches) {
		for (NumericVar sw : switches)
			if (sw != null)
				sw.set(0);
	}

	public static boolean mustExecuteDebugCode() {
		return com.veltera.rts.Factory.mustExecuteDebugCode();
	}

	/** CHAIN of a program of this model: its main catches this model's NewRunUnitException. */
	public static void chainProgram(String name, Object[] args) {
		throw new NewRunUnitException(com.veltera.rts.Factory.newProgram(prepareCallName(name)), args);
	}

	/** CANCEL CLIENT (see rts.Factory.clientCancel); a program run on its own cancels it here. */
	public static void clientCancel(String name) {
		if (com.veltera.rts.VelteraSystem.get(com.veltera.gui.AppFactory.class) == null)
			cancel(name);
		else
			com.veltera.rts.Factory.clientCancel(name);
	}

	/** CANCEL CLIENT ALL: the default model's (cancelAll is its own too). */
	public static void clientCancelAll() {
		com.veltera.rts.Factory.clientCancelAll();
	}
}
