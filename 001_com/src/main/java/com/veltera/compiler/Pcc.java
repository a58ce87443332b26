/*
 * Turns COBOL sources into Java. main reads the options and an optional incremental-build record,
 * then hands each source to run. run preprocesses the source, builds a TokenManager and a Pcc,
 * parses it through start, generates Java source through the Phases object and leaves the Java
 * compile to generateBinaryCode, which batches the generated files for a Java compiler. A Pcc is
 * also the compile-time model of one unit: either a class with factory and object parts, or a
 * chain of CobolProgram objects, together with the variable tables, local scopes, special names,
 * SQL cursors and debug tables that code generation reads back. Referenced classes are parsed on
 * demand through getReferencedPcc, share one referencedPccs map and are compiled fully after the
 * main source. Several settings live in static fields shared by every run in the JVM (hyphenRepl,
 * identifierSep, srcDirMain, easyLinkStubs, eisCheck), and resetAllCounters puts them back before
 * an unrelated compilation.
 */
package com.veltera.compiler;
import com.veltera.compiler.phases.Phases;
import com.veltera.compiler.phases.PhasesFactory;
import com.veltera.interfaces.compiler.IPccExtension6;
import com.veltera.interfaces.compiler.InvokeNotifier;
import com.veltera.interfaces.compiler.ReferencedPccNotifier;
import com.veltera.interfaces.compiler.VerbNotifier;
import com.veltera.rts.Config;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.Vector;
import com.veltera.compiler.bincode.BinaryCodeGenerator;
import com.veltera.compiler.bincode.BinaryCodeGeneratorException;
import com.veltera.compiler.bincode.BinaryCodeGeneratorFactory;
import com.veltera.compiler.bincode.Callable;
import com.veltera.compiler.bincode.NoJavaCompilerException;
import com.veltera.compiler.remote.OutputData;
import com.veltera.compiler.remote.PPFileOutput;
import com.veltera.compiler.remote.client.Client;
import com.veltera.interfaces.compiler.FileFinder;
import com.veltera.interfaces.compiler.PreProcessorReaderProvider;
import com.veltera.rpc.dualrpc.client.NotConnectedException;
import java.io.Reader;
import java.util.List;
import com.veltera.compiler.remote.RemoteBridgeFile;
import com.veltera.compiler.remote.RemoteFileFinder;
import com.veltera.compiler.remote.server.RemoteCompiler;
import com.veltera.interfaces.runtime.IEasyDB;
import java.lang.reflect.InvocationTargetException;
import java.util.Enumeration;
import java.util.Iterator;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import com.veltera.rts.RtsUtil;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import com.veltera.interfaces.compiler.ClassFileFinder;
import com.veltera.interfaces.compiler.IPcc;
import java.lang.reflect.Modifier;
import java.util.Locale;
import java.util.Properties;
import java.util.Date;
import com.veltera.interfaces.compiler.IDataSection;
import com.veltera.rts.Base64;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.LineNumberReader;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.zip.DeflaterOutputStream;
import java.util.Collection;


/**
 * One instance per compiled unit. The code tests `this` against CobolProgram, CobolClass and
 * CobolMethod, so those are subclasses that share this state. Many getters fall back to the parent
 * unit when their own value is unset, and some setters store only on the root.
 */
public class Pcc implements CobolToken, ErrorsNumbers, IPccExtension6
{

	/**
	 * Pairs the paragraph of a USE FOR DEBUGGING declarative with the number of the paragraph it
	 * watches. addUseForDebugging treats the number Integer.MAX_VALUE as clashing with every other
	 * entry, so at most one such entry can exist, and only alone.
	 */
	private static final class UseForDebugging {
		final Paragraph useForDebugSection;
		final int debuggedParagraphNumber; 
		UseForDebugging(Paragraph useForDebugSection, int debuggedParagraphNumber) {
			this.debuggedParagraphNumber = debuggedParagraphNumber;
			this.useForDebugSection = useForDebugSection;
		}
	}

	/**
	 * Holds the two arrays that checkEIS, checkJJMS, writeClassEEA and writeClassUID pass together
	 * to getDate, which hands them on to Config.loadContext.
	 */
	private static class Ctx { // FASE 0 - PROTECTION
		byte[] data; byte[] mask;
		Ctx(byte[] data, byte[] mask) { this.data = data; this.mask = mask; }
	}
	
	// FASE 0 - PROTECTION
	private static final Ctx ctxs[] = new Ctx[] {
		new Ctx(new byte[] {105, 115, 99, 111, 98, 111, 108, 46, 101, 105, 115, 46, 108, 105, 99, 101, 110, 115, 101, 46, 50, 48, 50, 54},
				new byte[] {0, 0, 0, 0, 0, 0, 0, 0}),
		new Ctx(new byte[] {105, 115, 99, 111, 98, 111, 108, 46, 109, 111, 98, 105, 108, 101, 46, 108, 105, 99, 101, 110, 115, 101, 46, 50, 48, 50, 54},
				new byte[] {0, 0, 0, 0, 0, 0, 0, 0}),
		new Ctx(new byte[] {105, 115, 99, 111, 98, 111, 108, 46, 101, 97, 115, 121, 100, 98, 46, 108, 105, 99, 101, 110, 115, 101, 46, 50, 48, 50, 54},
				new byte[] {0, 0, 0, 0, 0, 0, 0, 0}),
		new Ctx(new byte[] {105, 115, 99, 111, 98, 111, 108, 46, 106, 106, 109, 115, 46, 108, 105, 99, 101, 110, 115, 101, 46, 50, 48, 50, 54},
				new byte[] {0, 0, 0, 0, 0, 0, 0, 0}),		
	};
	private static final byte[] d3 = {105, 115, 99, 111, 98, 111, 108, 46, 108, 105, 99, 105, 110, 102, 111};
	private static final byte[] d4 = {105, 115, 99, 111, 98, 111, 108, 46, 101, 120, 112, 105, 114, 101, 100};
	
	/**
	 * Type names for the event object and event source special names. getBeanCode writes the same
	 * names literally into the generated accessors, so the two places must agree.
	 */
	public static final String EVENT_OBJECT_CLASSNAME = "java.util.EventObject";
	public static final String EVENT_SOURCE_CLASSNAME = "com.veltera.gui.server.CobolGUIJavaBean";

	// Used when declaring local variables it is the name of the wrapper class
	// used for the local variables.
	static final String LOCAL_STORAGE_CLASS_NAME = "_my_loc_stg_";
	// Used when declaring inline local variables. It is a Stack that after
	// calling the class (if necessary) will be populated with the class.
	// Necessary when dealing with CALL !!!!!
	static final String LOCAL_STORAGE_STACK_NAME = "$my_loc_stk$";
	// It is used of static methods. It is a class instance variable that is instantiated
	// at static ctor time. Used by compute etc.
	static final String LOCAL_STORAGE_FIELD_NAME = "$my_loc_stg$";
	// Used when declaring local variables declared as thread local
	static final String THREAD_LOCAL_STORAGE_CLASS_NAME = "_my_thloc_stg_";
	/**
	 * Field from which a method's generated code reads its thread-local storage object; see
	 * getThreadLocalStorageCode, which builds the expression L.this.$my_thloc_stg$.
	 */
	static final String THREAD_LOCAL_STORAGE_FIELD_NAME = "$my_thloc_stg$";
	// Used to allocate objects ( = new Date () ) and then registering them.
	static final String OBJECT_IDS = "$objectIds$";
	/**
	 * A ready-made field declaration. doCodeForClass writes the same text literally when the
	 * object part needs object ids.
	 */
	static final String OBJECT_IDS_DECL = "   private final java.util.Vector<CobolVar> " + OBJECT_IDS + 
		" = new java.util.Vector<CobolVar>();";
	/**
	 * Static counterpart of OBJECT_IDS, declared when the factory part needs object ids.
	 */
	static final String ST_OBJECT_IDS = "$st_objectIds$";
	static final String ST_OBJECT_IDS_DECL = "   private static final java.util.Vector<CobolVar> "
			+ ST_OBJECT_IDS + " = new java.util.Vector<CobolVar>();";
	// Used in split programs to name inner classes
	static final String INNER_PREFIX = "inner_";
	/**
	 * Suffix of the constants classes. removeClasses deletes every class file whose name starts
	 * with the program name plus this suffix.
	 */
	static final String CONST_SUFFIX = "_CONST";
	// Static constants
	static final int MAX_CONSTANTS_STRING_LENGTH = 65000; // 65535 in java
	// Used as constants
	static final int LINE_BREAK = 500;
	/**
	 * Same value as the 160-character threshold that writeDeclaration applies when it counts an
	 * overlong line as several lines.
	 */
	static final int DO_LINE_BREAK = 160;
	static final int MAX_SWITCH_LABELS = 1500;

	/**
	 * Limits of the debugger tables. DEBUG_MAX_PARAGRAPHS also seeds MAX_PARAGRAPHS until run
	 * reloads that value from configuration.
	 */
	static final int DEBUG_MAX_LINES = 2000;
	static final int DEBUG_MAX_PARAGRAPHS = 300;
	static final int DEBUG_MAX_COPYFILES = 100;
	static final int DEBUG_MAX_FILENAMES = 100;
	static final int DEBUG_MAX_REPENTRIES = 100;
    /**
     * Names of members that the generated code declares. writeDebugCode emits debugger$helper, and
     * getInlineDeclarationCode emits $localVarsStack$ with -d.
     */
    static final String DEBUGGER_HELPER_FIELD_NAME="debugger$helper";
    static final String INL_STK_FIELD_NAME="$localVarsStack$";
    /**
     * Static flag field that compFlagsCheck writes when -sddp is set. doCodeForClass writes it
     * instead for split classes.
     */
    static final String DPC_FLAG_NAME ="$isDPC$";	
    /**
     * Static currency-sign field, written under the same rule as $isDPC$ but for -sdcs, and only
     * while SDCS is not ignored.
     */
    static final String CS_FLAG_NAME ="$CurrencySign$";	
    /**
     * Sentinel stored in referencedPccs for class names that could not be found. It is built by
     * the no-argument constructor, so it has no token manager, and getSourceFileName on it would
     * fail. Most loops over referencedPccs skip it by identity. The loop after a failed compile
     * passes over it because its progName is the empty string.
     */
    static final Pcc CLASS_NOT_FOUND=new Pcc();


	/**
	 * Exit status main uses for a bad command line or an unknown -incr= keyword.
	 */
	private static final int ERR_WRONG_COMMAND_LINE = 5;
	/**
	 * True when the platform default charset encodes a space as 32, as ASCII-based charsets do,
	 * and false for EBCDIC-style encodings.
	 */
	static final boolean asciiEncoding = " ".getBytes()[0] == 32;
	
	/**
	 * Result of checkEIS, computed once. It is null until the first call, the empty string after a
	 * pass and the failure text otherwise. resetAllCounters sets it back to null.
	 */
	private static String eisCheck; // FASE 0 - PROTECTION 
	/**
	 * Static, so each constructor's choice made from -xms/-cp overwrites it for every unit.
	 * commonHeader imports whatever the most recently constructed Pcc set.
	 */
	public static String TYPES_PACKAGE;
	/**
	 * run replaces this from .compiler.max_paragraphs (default 300) whenever it does a full
	 * compilation.
	 */
	static int MAX_PARAGRAPHS = DEBUG_MAX_PARAGRAPHS;
	/**
	 * Reloaded by run from .compiler.max_constants (default 1000) under the same condition as
	 * MAX_PARAGRAPHS.
	 */
	static int MAX_CONSTANTS = 1000;
	/**
	 * Directory of the first source that run sees after a reset, with its trailing separator, or
	 * empty for a bare file name. loadOutDir falls back to it when no output directory is given.
	 */
	protected static String srcDirMain;
	/**
	 * Character that isValidMethodName and isValidClassName put in place of '-'. run sets it from
	 * the options, and resetAllCounters sets it to '-', not to this initializer's '_'.
	 */
	protected static char hyphenRepl = '_';
	/**
	 * run sets this to 'd' whenever hyphenRepl is not '_'. makeEasyBridgeRoutines forces '$' for
	 * its own duration and restores it after.
	 */
	protected static char identifierSep = '$';
	/**
	 * Pending call stubs keyed by name, USING count and stub signature (see setCallEasyStub).
	 * Because it is static, it collects stubs from every unit until makeEasyLinkageStubRoutines
	 * consumes and clears it.
	 */
	private static Map<String, Call> easyLinkStubs = new HashMap<String, Call>();
    /**
     * Static hook held for other code through getInvokeNotifier; this class only stores it.
     */
    private static InvokeNotifier invokeNotifier;
    private static VerbNotifier verbNotifier;
    /**
     * When set from outside, run asks it for the output directory of each referenced class it
     * compiles. A null answer keeps the default directory.
     */
    private static ReferencedPccNotifier referencedPccNotifier;
    /**
     * Maps full class name to the Pcc parsed for it. One map is shared by the main unit, its
     * programs and every referenced compilation of one run. CLASS_NOT_FOUND marks names that were
     * already searched in vain.
     */
    protected Map<String, Pcc> referencedPccs;
	
	/**
	 * Top-level programs of this source. _start inserts a program that is not a function before
	 * the first function in the container's list, so functions stay at the end.
	 */
	private Vector<CobolProgram> thePrograms = new Vector<CobolProgram>(); // Program
	/**
	 * Names of function programs seen so far. findNestedFunction also adds every function id that
	 * its one-time scan finds.
	 */
	private Vector<String> nestedFunctions= new Vector<String>(); // String
	/**
	 * True until findNestedFunction has scanned the rest of the source once, whether that scan
	 * succeeded or not.
	 */
	private boolean findAllNestedFunctions = true;
	/**
	 * Stored data divisions. When no bridge-enabled first program exists but .compiler.easydb is
	 * on, run generates bridge routines for them from last to first.
	 */
	protected Vector<DataDivision> theDatas = new Vector<DataDivision>();
	/**
	 * Keys made of database kind plus file descriptor name, so the bridge generator runs at most
	 * once for each pair even when run visits a data division twice.
	 */
	protected Vector<String> theEdbiis = new Vector<String>();
	protected Map<Token, TokenList> tableXtl = new HashMap<Token, TokenList>();
	/**
	 * The two class parts. _start swaps them when the first part it reads turns out not to be the
	 * factory.
	 */
	private CobolClass factoryPart;
	private CobolClass objectPart;
	/**
	 * Both arrays start empty. The method pre-scan in _start replaces them for classes.
	 */
	private MyMethod[] myMethods = new MyMethod[0];
	private MyField[] myFields = new MyField[0];
	/**
	 * Every declaration, grouped by data name. A name declared more than once has several entries,
	 * and getAny picks among them by qualification.
	 */
	private Map<String, VariableDeclarationList> allVariables = new HashMap<String, VariableDeclarationList>(); // <className, List>
	/**
	 * Filled by putLocalVariable only while the root unit is not generating code.
	 */
	private VariableDeclarationList allLocalVariables = new VariableDeclarationList();
	/**
	 * One map per open block. pushLocalVariables copies the enclosing map into the new one, so the
	 * top map alone holds every local visible at that point.
	 */
	private Stack<Map<String, VariableDeclaration>> localVariables = new Stack<Map<String, VariableDeclaration>>();
	private Map<String, VariableDeclaration> typedefVariables = new HashMap<String, VariableDeclaration>(); // Map of real definitions of structures defined as TYPEDEFs
	VariableName functionReturning;
	/**
	 * Destination of writeExtDataMap. run sets it when -edo= or -edm is given; otherwise it stays
	 * null and no XML map is written.
	 */
	private File edmFile;
	protected String className = "";
	/**
	 * For a class, doCodeForClass sets this to the path of the generated .java or .sqlj file, and
	 * doSqljCompilation renames it to .java with -jc. run records these paths in genClassList and
	 * deletes them when a referenced compilation fails.
	 */
	protected String progName = "";
	private String path = "";
	/**
	 * Set by doCodeForClass from the part of a dotted class name before its last dot. Null means
	 * the default package, and getPackageName then answers the empty string.
	 */
	private String packageName;
	// e` un elenco di tutti i cursori SQL nel programma (in alcuni casi e` un array)
	private SwitchList switches;
	/**
	 * Declared SQL cursors. addSqlCursor keeps names unique across this unit and all of its
	 * parents.
	 */
	private VerbList sqlCursors = new VerbList();

	Vector sqlCursorMethodsCode = new Vector();
	/**
	 * Names given to addSqlDatabase. It stays null until the first one, and while it is null
	 * isValidDatabase accepts any name.
	 */
	private HashSet sqlDatabase;
	/**
	 * Open blocks, pushed by addBlock and popped by popBlock. The top one is the current block.
	 */
	private Stack<Block> blocks = new Stack<Block>();
	private final Phases phases; // Fasi
	protected IdentificationDivision gIdentification;
	protected EnvironmentDivision gEnvironment;
	protected ProcedureDivision procedure;
	protected BlockList allBlocks = new BlockList();
	/**
	 * Called program tokens keyed by their upper-cased name, so existsCall matches regardless of
	 * case.
	 */
	protected Hashtable calls = new Hashtable();
	// Container for alternate entry points
	protected HashSet<Entry> entryPoints = new HashSet<Entry>();
	// Contains a list of LineCompiled objects (used from cpr2lin)
	protected Vector statementLines = new Vector();
	// Contains a vector of paragraph names used in the generation of the debug table
	// This is used, for the toString() of the variables of GOTO TO type.
	protected Vector paragraphNames = new Vector();
	// Contains variables for GO TO ... DEPENDING ON statement
	protected Vector variableTargetGoto;
	protected TokenManager tm;
	protected OptionList options;
	/**
	 * Kept on the root unit only; isSdcsIgnored and setSdcsIgnored both walk up to it.
	 */
	private boolean sdcsIgnored;
	/**
	 * Set by -cm or -cv. It lets getAny pad a reference that lacks subscripts with subscripts of 1
	 * instead of failing.
	 */
	private boolean assumeFirstOcc;
	/**
	 * Set by main when both -sqlj and -jj are given on the command line. doSqljCompilation then
	 * passes -compile=false to the translator.
	 */
	private static boolean jjAndSqlj = false;
	private static boolean jcAndSqlj = false;
	protected Errors error;
	/**
	 * Enclosing unit, null for the root. Lookups of special names, cursors, sign settings and
	 * mnemonics defer to it when the own value is missing.
	 */
	protected Pcc parent = null;
	protected String outDir;
	protected String sourceDir;
	protected String outName;
	protected String fileName;
	private boolean hasSqlj=false;
	/**
	 * Counter kept on the root only. getNewProgClass hands out 1, 2, 3 and so on across all nested
	 * units.
	 */
	private int progClass;
	int sqlDeclareCursorProg;
	// Fixed vars are saved for each program
	public VariableDeclarationList fixedVars = new VariableDeclarationList();
	/**
	 * Declarations whose COUNT IN target is still unresolved. mergeCounters removes them as their
	 * targets are declared, and loadCounters registers whatever remains.
	 */
	private VariableDeclarationList counters = new VariableDeclarationList();
	boolean inDeclaratives;
	boolean inProcedure;
	DataDivision data;
	LinkageSection lks;
	// Special Names references:
	private VariableDeclaration snCrtStatus;
	private VariableDeclaration snCursor;
	private VariableDeclaration snEventStatus;
	private VariableDeclaration snScreenControl;
	private VariableDeclaration snEventObject;
	private VariableDeclaration snEventSource;

	/**
	 * Import list chosen by the constructor from -xms/-cp. commonHeader writes one import line per
	 * entry.
	 */
	private String[] RTS_IMPORTS;
	/**
	 * Normalized names (hyphens to '_', lower case) mapped to every token that uses them.
	 * getNumElkName derives a '__n' suffix from a token's position in its list.
	 */
	private Hashtable serviceBridgeElkNames = new Hashtable();
	private Hashtable serviceBridgeNames = new Hashtable();
	/**
	 * Kept on the root. Being a set, identical fragments appear once, and their order in
	 * getFinalizeCode is not fixed.
	 */
	protected HashSet<String> finalizeCode = new HashSet<String>();
	/**
	 * Java text added by addInlineDeclarationCode; writeTrailer writes it out through
	 * getInlineDeclarationCode.
	 */
	protected StringBuffer inlineDeclarationCode = new StringBuffer();
	boolean consoleIsCrt;
	boolean useScreen;
	boolean findingMethods;
	String declInput;
	String declOutput;
	String declIO;
	String declExtend;
	String declTransaction;
	SqlWhenever warning;
	SqlWhenever notFound;
	SqlWhenever werror;

	private ArrayList<UseForDebugging> useForDebugging = new ArrayList<UseForDebugging>();
	/**
	 * Null means not set in this unit, and getNumericSignTrailingSeparate then asks the parent.
	 */
	private Boolean numericSignTrailSep;
	private Hashtable specialNamesClasses = new Hashtable();
	private Hashtable mnemonicSystem = new Hashtable();
	/**
	 * Set by loadVariable as soon as any loaded declaration is an object reference; it is never
	 * cleared there.
	 */
	private boolean hasObjectReferences;
	boolean xmlVarsDeclared;
	boolean jsonVarsDeclared;
	/**
	 * Created on first use, on the root unit only. putSession and getSession both go through
	 * getRoot.
	 */
	private Hashtable session;
	/**
	 * Complete import lines added through addImport on the root. commonHeader prints each entry
	 * exactly as stored.
	 */
	private HashSet imports;
	/**
	 * One declarative per file selection. putDeclarative keeps the first and refuses later ones.
	 */
	private Hashtable selAndDecl = new Hashtable();
	/**
	 * Special-name function names, pre-filled by an instance initializer with each name mapped to
	 * itself; putSNFunc and getSNFunc use the root's table.
	 */
	private Hashtable snFuncNames = new Hashtable();
	int lastReplLine;
	protected boolean serviceBridgeActivated;
	protected boolean easydbActivated;
	boolean generateObjectIds;
	/**
	 * Zero until getTimestamp first runs; after that it is fixed for the unit.
	 */
	private long timestamp;
	private Hashtable externalExecs;  // parses external exec, mantains counter for same macro and note the linesed
	private HashSet externalExecMacros;// mantains macros needed to be loaded from XEC file
	private LinkedList externalExecLines;// analyzes the cobol file when building and LinkedList containing the lines to be changed
	private boolean hasSort;
	
	/**
	 * Built lazily by getSelfVarDecl and reused afterwards.
	 */
	private VariableDeclaration self;
	private boolean generateCode;
	/**
	 * Program names returned by the bridge generator, appended one after another.
	 * getEasyDBProgramsNames drops the last character and splits the rest on '!'.
	 */
	private String subsEasyDB = "";
	/**
	 * Script list of the first generator run that produced one; later runs leave it unchanged.
	 */
	private ArrayList<String> scriptList;
	/**
	 * Database kind mapped to its generator flag, with a second table below mapping it to its
	 * default prefix. Both are filled by instance initializers.
	 */
	private Hashtable easyDbNames = new Hashtable();
	private Hashtable easyDbPrefix = new Hashtable();
	public int indCount; //counter for the index of indicators vectors
	public HashSet<String> callStubs = new HashSet<String>();	
	
	/**
	 * All iterator declarations added by addIterator and addIterDeclaration, each preceded by a
	 * line end. addIterDeclaration uses it to detect duplicates by substring.
	 */
	private String sqljIteratorDeclaration = "";
	private String sqljResultSetDeclaration = "";
	/**
	 * Iterator name mapped to its declaration. commonHeader writes the non-public ones into the
	 * header and each public one to its own .sqlj file.
	 */
	public Hashtable<String, String> sqljIterDecl = new Hashtable<String, String>(); 
	/**
	 * Set once any EXEC SQL is met. writeTrailer writes the SQLJ helper methods only when it is
	 * true.
	 */
	private boolean hasExecSql;

	boolean optionMS;
	boolean capitalizeNames;
	boolean registerScreenAttrs;

	Map<String, String> screenVars = new LinkedHashMap<String, String>();
	/**
	 * Names already handed out by newScreenName.
	 */
	HashSet<String> screenNames = new HashSet<String>();
	/**
	 * Returns the name itself when it is free, else the first free name + '_' + i. With A and A_1
	 * taken, newScreenName("A") tries A, then A_1, returns A_2 and reserves it.
	 */
	String newScreenName(String name) {
		String realName = name;
		int i = 1;
		while (screenNames.contains(realName)) {
			realName = name + "_" + i;
			i++;
		}
		screenNames.add(realName);
		return realName;
	}

	Map<String, String> screenObjVars = new LinkedHashMap<String, String>();
	Map<String, String> screenProcs = new LinkedHashMap<String, String>();
	/**
	 * Supplies the SQLCA field names used when writeTrailer emits the SQLJ helpers.
	 */
	SQLCA sqlca = new SQLCA();

	public void setHasExecSql() {
		this.hasExecSql=true;		
	}
	public boolean hasExecSql() {
		return this.hasExecSql;		
	}
	public static String getCopyrightInfo() {
		return Version.getCopyright();
	}

	/**
	 * Writes the given bytes to the named file.
	 * 
	 * @param b
	 * @param fChiaro
	 */
	static void writeFile(byte[] b, String fChiaro) {
		FileOutputStream fos = null;
		// A failure is printed to standard error and not reported to the caller, which cannot tell
		// whether the file was written.
		try {
			fos = new FileOutputStream(fChiaro);
			fos.write(b);
			fos.close();
		} catch (IOException ioException) {
			ioException.printStackTrace();
		}

	}

	/**
	 * Single-pair form of the removal below, used for one program in one directory.
	 */
	public static void removeClasses(String path, String progName,
			boolean verbose) {
			removeClasses(new String[][]{{path, progName}}, verbose);	
	}
	
	
	/**
	 * For each directory/program pair, deletes that program's class files: name.class exactly,
	 * inner classes name$*.class and constants classes name_CONST*.class. For program P it removes
	 * P.class, P$1.class and P_CONST.class but keeps PX.class. Pairs with no program name are
	 * skipped, an empty directory means the current one, and a path that is not a directory is
	 * ignored.
	 */
	private static void removeClasses(String[][] files, boolean verbose) {
		int removed = 0;
		for (String[] file : files) {
			String path = file[0];
			String progName = file[1];
			if (progName == null || progName.length() <= 0) continue;
			if (path == null || path.length() == 0) path = ".";
			File dir = new File(path);
			if (dir.isDirectory()) {
				File[] list = dir.listFiles();
				String inner = progName + '$';
				String constants = progName + CONST_SUFFIX;
				String classFile = progName + ".class";
				int classFileLength = classFile.length();
				// For each file in the directory
				for (int i = 0; i < list.length; i++) {
					String f = list[i].getName();
					int len = f.length();
					// If the file is one of an inner class or one of a constants
					if ((len > classFileLength && f.startsWith(inner) && f
							.endsWith(".class"))
							|| (len > classFileLength
									&& f.startsWith(constants) && f
									.endsWith(".class"))
							|| (len == classFileLength && f.equals(classFile))) {
						// remove the file
						if (list[i].delete()) {
							removed++;
						} else if (verbose) {
							System.err.println("Cannot remove " + f);
						}
					}
				}
			}
		}
		// Prints, for example, "1 class removed." or "3 classes removed.".
		if (verbose) {
			System.out.println("" + removed + " class"
					+ (removed != 1 ? "es" : "") + " removed.");
		}
	}

	/**
	 * Command-line driver. An exit status other than zero ends the JVM through System.exit;
	 * success simply returns.
	 */
	public static void main(String[] args) throws Exception
	{
		// The thread name is tagged while OptionList parses the arguments and restored right
		// after.
		String prevThreadName = Config.tagThreadName("PCC");
		if (args.length < 1) {
			System.err.println("usage: java Pcc -help|[options] source_file");
			System.exit(ERR_WRONG_COMMAND_LINE);
		}

		OptionList opt = new OptionList(args);
		Thread.currentThread().setName(prevThreadName);
		String incrOptions = "incr.iscc"; // default, se non specificato diversamente
		// -incr= takes keywords and, after ';', a path. "clean,build;/tmp/x" uses /tmp/x/incr.iscc
		// when /tmp/x is a directory and the file /tmp/x otherwise. Without a ';' the record is
		// incr.iscc in the current directory.
		String incrOpt = opt.getOption("-incr=");
		String options = null, dirToUse = null;
		boolean clean = false, build = false;
		if (incrOpt != null) {
			int pos = incrOpt.indexOf(';');
			if (pos >= 0) {
			    options = incrOpt.substring(0, pos).toLowerCase();
			    File dir = new File(incrOpt.substring(pos + 1));
				if (dir.isDirectory()) {
					dirToUse=dir.getAbsolutePath()+(File.separator+"incr.iscc");
				} else {
					dirToUse=dir.getAbsolutePath();					
				}
			} else {
			    options = incrOpt.toLowerCase();
  				dirToUse = new File(incrOptions).getAbsolutePath();
			}
		}
		if (options != null) {
   			// Keywords may be separated by spaces or commas. Anything other than clean or build
   			// prints error 146 and exits with status 5.
   			StringTokenizer st = new StringTokenizer(options, " ,");
			while (st.hasMoreTokens()) {
				String token = st.nextToken();
				if ("clean".equals(token)) {
					clean = true;
				} else if ("build".equals(token)) {
					build = true;
				} else {
					(new Errors(opt.getOption("-xmsgfmt="))).print(146,
							4, 0, 0, opt.getOption("-incr="), null,
							null);					
					System.exit(ERR_WRONG_COMMAND_LINE);
				}
			}
		}
		// finfo is null only when -incr= is absent, and clean or build can only be set when it is
		// present, so the uses below always have a file.
		File finfo = dirToUse==null?null:new File(dirToUse);
		boolean verbose = opt.getOption("-verbose") != null;
		// clean deletes the build record. With verbose, a message says whether it existed.
		if (clean) {
			if (finfo.exists()) {
				finfo.delete();
				if (verbose)
					System.err.println("Removed '" + finfo + "' file");
			} else {
				if (verbose)
					System.err.println("'" + finfo + "' file not found");
			}
			// Without build, main stops here with status 0. clean together with build goes on, and
			// since the record was just deleted the map stays empty and every source is
			// recompiled.
			if (!build)
				System.exit(0); // clean-up done, exit without compiling
		}
		// -dx (debugging with the paragraphs' declaratives flag) implies -d.
		if (opt.getOption("-dx") != null && opt.getOption("-d") == null)
			opt.addOption("-d");
		// -sqlj implies -jj. When -jj was also given explicitly, jjAndSqlj records it for
		// doSqljCompilation.
		if (opt.getOption("-sqlj") != null) {
			if (opt.getOption("-jj") != null) {
				jjAndSqlj = true; // cf. -jj
			} else
				opt.addOption("-jj");
		}
		if (opt.getOption("-helpx") != null) {
			// checkJJMS(true) turns a failed check into false instead of an exception, so the help
			// text can still print.
			opt.help(true, checkJJMS(true));  // FASE 0 - PROTECTION
			System.exit(0);
		} else if (opt.getOption("-help") != null) {
			opt.help(false, checkJJMS(true));  // FASE 0 - PROTECTION
			System.exit(0);
		} else if (opt.getOption("-v") != null) {
			StandardPhases.copyright();
		}else if (opt.getOption("-zmf") != null) {
			// With -zmf the argument array is reordered so that -zmf comes first, the old first
			// argument taking its slot. The array is then passed to the static main of a class
			// loaded by name. Any failure prints the exception and exits with status 5. If that
			// call returns, main continues with the code below.
			try {
				for (int i = 0; i < args.length; i++) {
					if (args[i].toLowerCase().equals("-zmf")) {
						// Inverti i primi due parametri:
						args[i] = args[0];
						args[0] = "-zmf";
						Class<?> cls = Class.forName("com.cymevel.cobol.compiler.Compiler");
						Method method = cls.getMethod("main", new Class[]{String[].class});
						method.invoke(null, new Object[]{args});
						break;
					}
				}
				
			} catch (Exception e) {
				System.err.println(e);
				System.exit(5);
				
			}
		} else if (opt.hasErrors()) {
			(new Errors(opt.getOption("-xmsgfmt="))).print(opt.getErrorNum(),
					4, 0, 0, opt.getErrors(), null, null);
			// Option errors are printed with severity 4 and end the run with status 5.
			System.exit(ERR_WRONG_COMMAND_LINE);
		} else if (opt.hasWarning()) {
			// Option warnings are printed one by one with severity 2 and do not stop the run.
			Errors e = new Errors(opt.getOption("-xmsgfmt="));
			int[] wNum = opt.getWarningsNum();
			String[] warns = opt.getWarnings();
			for (int i = 0; i < wNum.length; i++) {
				e.print(wNum[i], 2, 0, 0, warns[i], null, null);
			}
		}
		// Output directory from -od=, normalized to end with the separator so that file names can
		// be appended directly.
		String od = opt.getOption("-od=");
		if (od != null && !od.endsWith(File.separator)) {
			od += File.separator;
		}
		// Build record, mapping a source file to its dependencies. In the file, a line without a
		// leading space names a source, and the space-indented lines after it list that source's
		// dependencies, the first being the class base name (see writeIncrFileInfos).
		Map<File, File[]> map=new LinkedHashMap<File, File[]>();
		if (build&& finfo.exists()) {
			try {
				BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(finfo)));					
			    File current=null;
				Vector<File> v=new Vector<File>();
				for (String line = br.readLine(); line!=null; line = br.readLine()) {
					if (line.startsWith(" ")) {
						v.addElement(new File(line.trim()));
					} else {
						if (current!=null) {
							map.put(current, v.toArray(new File[v.size()]));
							v.clear();
						}
						current=new File(line.trim());
					}
				}
				// The last source has no following header line to flush it, so it is stored after
				// the loop.
				if (current!=null) {
					map.put(current, v.toArray(new File[v.size()]));						
				}
				br.close();
			} catch (IOException e) {}
		}
		String[] fileList = opt.getArgs();
		int exitStatus = 0;
		String existingClassName = null; // classe da instanziare
		if (fileList[0] != null) {
			// Se c'e' un solo sorgente impone implicitamente -es
			boolean haltOnError = fileList.length == 1
					|| opt.getOption("-es") != null;
			// Istanzia un solo oggetto di tipo Phases per tutte
			// le compilazioni di un'unica istanza di Pcc.
			Phases phases = PhasesFactory.create(opt);
			// With a remote host configured the whole job is done remotely, and main returns here.
			if (executeRemoteCompilation(fileList, opt, od, phases,
					haltOnError))
				return;
			// Sources already compiled as referenced classes of an earlier source are skipped by
			// file identity.
			java.util.Set compiled = new HashSet();
			for (int i = 0; i < fileList.length; i++) {
				File f = new File(fileList[i]);
				if (compiled.contains(f))
					continue;
				String outDir;
				// Output goes to -od= or, failing that, next to the source.
				if (od != null) {
					outDir = od;
				} else {
					String parentPath = f.getParent();
					outDir = parentPath != null ? parentPath + File.separator
							: "";
				}
				// The build record is keyed by absolute path. A source without an entry is always
				// recompiled.
				if (!needsToBeCompiled(f, map.get(f.getAbsoluteFile()), outDir)) {
					if (verbose) System.err.println("'"+f+"' unchanged since last compilation, no need to recompile");
					continue;
				}
				try {
					Errors errors = new Errors(opt.getOption("-xmsgfmt="));
					errors.setVerbose(opt.getOption("-verbose") != null);
					HashMap referencedClasses = new HashMap();
					Pcc pcc = null;
					// Each source gets its own Errors, a clone of the options and a fresh
					// referenced-class map, while all sources share one Phases.
					pcc = run(fileList[i], od, (OptionList) opt.clone(),
							phases, errors, null, true, null, null, referencedClasses, false, false);

					// With -ze only the first source's class is remembered, to be executed after
					// the Java compiler succeeds.
					if (i == 0 && pcc!=null && opt.getOption("-ze") != null) {
						existingClassName = pcc.getFullClassName();
					}
					if (pcc != null) {
						// referencedPccs includes the source's own Pcc, which _start registers
						// under its class name, so with build the main source is recorded as well.
						if (pcc.referencedPccs != null) {
							for (Pcc ref : pcc.referencedPccs.values()) {
								if (ref==CLASS_NOT_FOUND) continue;
								compiled.add(new File(ref.getSourceFileName()));
								if (build) writeIncrFileInfos(ref, map);
							}
						}
						//Compile the easyDb program
						String[] easyDBProgramsNames=pcc.getEasyDBProgramsNames();
						// Generated bridge programs compile into the easydb output directory,
						// computed only when there are any.
						String easyDBOutputDir=easyDBProgramsNames.length>0 ? 
								loadOutDir("easydb",od,false):od;
						
						for(int k=0;k<easyDBProgramsNames.length;k++) {
						    opt.restoreProperties();
						    OptionList optEasyDb=(OptionList)opt.clone();
						    optEasyDb.addOption("#ef");
						    optEasyDb.addOption("#st");
						    optEasyDb.addOption("#eo=");
						    optEasyDb.addOption("#lf");
						    optEasyDb.addOption("#lo=");
						    optEasyDb.addOption("#cp");
							Errors easyDbError=new Errors(opt.getOption("-xmsgfmt="));
							easyDbError.setVerbose(opt.getOption("-verbose")!= null);
							// Each bridge program is compiled fully from its file, with the shared
							// Phases and its own Errors.
							run(easyDBProgramsNames[k],easyDBOutputDir, optEasyDb, phases,easyDbError,null,true);
						}
					    
					}
				} catch (ErrorInCompilationException ee) {
					// A failed source still marks its referenced classes as compiled. Then main
					// either exits with the failure's status or, when not halting, remembers
					// status 4 and goes on with the next source.
					Pcc pcc = ee.pcc;
					if (pcc!=null&&pcc.referencedPccs!=null) {
						for (Pcc ref : pcc.referencedPccs.values()) {
							if (ref==CLASS_NOT_FOUND) continue;
							compiled.add(new File(ref.getSourceFileName()));								
						}
					}
					if (haltOnError) {
						System.exit(ee.exitStatus);
					} else {
						exitStatus = 4;
					}
				}
			}
			// Rewrites the whole build record. The first dependency (the class base name) keeps
			// its relative path; the others are written as absolute paths.
			if (build) {
				try {
					// PrintStream on a File truncates it, so the record holds only the current
					// map.
					PrintStream ps=new PrintStream(finfo);
					for (File key:map.keySet()) {
						ps.println(key.getAbsolutePath());
						boolean first=true;
						for (File file:map.get(key)) {
							if (first) {
								ps.println(" "+file.getPath());
								first=false;
							} else {
								ps.println(" "+file.getAbsolutePath());
							}
						}
					}
					ps.close();
				} catch (IOException e) {
				}	
			}
			if (verbose) {
			if (opt.getOption("-d") != null)
				System.err.println("Debugging Info included");
			}
			// The Java compiler runs unless -jj was given without -jc.
			if (opt.getOption("-jj") == null || opt.getOption("-jc") != null) {
				Errors errors = new Errors(opt.getOption("-xmsgfmt="));
				errors.setVerbose(verbose);
			    exitStatus=generateBinaryCode(opt, errors, phases, od);
			    // -ze runs the remembered class only after the compile returned 0; its result
			    // becomes the exit status.
			    if (exitStatus == 0 && existingClassName != null) {
                    exitStatus = doExecute(existingClassName);
                }
			}
		} else {
			System.err.println("Missing source_file");
			System.err.println("usage: java Pcc -help|[options] source_file");
			exitStatus = 1;
		}
		// Only a failure calls System.exit; success returns normally.
		if (exitStatus!=0) {
			System.exit(exitStatus);					
		}
	}

	/**
	 * Writes incremental compiler info to <code>map</code>
	 * @param pcc Pcc main
	 * @param map Map
	 */
	private static void writeIncrFileInfos(Pcc pcc, Map<File, File[]> map) {
		Vector files = new Vector();
		// For pkg.Prog the entry maps the source to Prog, followed by every preprocessed file,
		// which is the form needsToBeCompiled expects.
		String full_classname = pcc.getFullClassName();
		int ext = full_classname.lastIndexOf('.');
		if (ext >= 0)
			full_classname = full_classname.substring(ext+1);
		files.add(new File(full_classname));
		
		// Every file the preprocessor chain read for this unit becomes a dependency, so a changed
		// copy file triggers recompilation.
		Vector ppv = pcc.tm.pp.getAllPreProcessors();
		for (PreProcessor pp : (Vector<PreProcessor>)ppv) {
			files.add(new File(pp.getFileName()));
		}
		map.put(new File(pcc.getSourceFileName()), (File[]) files.toArray(new File[files.size()]));
	}
	
	/**
	 * 
	 * @param fromFile File
	 * @param toFiles File[]
	 * @param path String
	 * @return boolean
	 */
	private static boolean needsToBeCompiled(File fromFile, File[] toFiles, String path) {
		// Recompiles when the source has no record, when path + first entry + ".class" is missing,
		// or when the source or any later entry is newer than that class. Equal times count as up
		// to date: with class and source both stamped 1000 the difference is 0 and nothing is
		// rebuilt.
		if (toFiles == null) {
			return true;
		}
		// check if class has been removed
		File clazz = new File(path + toFiles[0].getPath() + ".class");
		if (!clazz.exists())
			return true;
		// check time stamps
		long cobol_last_modified = fromFile.lastModified();
		long java_class_last_modified = clazz.lastModified();
		if (cobol_last_modified- java_class_last_modified > 0L)
			return true;
		for (int i = 1; i < toFiles.length; i++) {
			long last_modified = toFiles[i].lastModified();
			if (last_modified - java_class_last_modified > 0L) {
				return true;
			}
		}
		return false;
	}


	/**
	 * Builds the local path of a file returned by the remote compiler,
	 * relative to <code>outdir</code>.
	 * @param outdir the output directory
	 * @param name the file path returned by the remote compiler
	 * @return the local path, or <code>null</code> if it is not located under <code>outdir</code>
	 */
	private static String remoteOutputPath(String outdir, String name) {
		// Returns outdir + name only when the canonical form of that path lies inside the
		// canonical outdir; otherwise, or when canonicalization fails, it returns null. With
		// outdir /o, "sub/a.lst" gives /o/sub/a.lst, while "../a.lst" resolves to /a.lst and gives
		// null.
		String target = outdir + File.separator + new File(name).getPath();
		try {
			String base = new File(outdir).getCanonicalPath();
			String full = new File(target).getCanonicalPath();
			// The trailing separator keeps a sibling such as /o2 from passing as inside /o.
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			if (full.startsWith(prefix)) {
				return target;
			}
		} catch (IOException e) {
		}
		return null;
	}

	/**
	 * Generate the binary code for the java sources
	 * produced by the compilation phases.
	 * 
	 * @param list the current option list
	 * @param errors the errors instance
	 * @param phases the current set of phases to execute
	 * @param srcDir String source dir
	 * 
	 * @return the first non-zero exit status of the invoked javac. 0 is okay.
	 */
	public static int generateBinaryCode(OptionList list, Errors errors,
			Phases phases, String srcDir) {
		// exit keeps the first non-zero status returned by any batch.
		int exit = 0;

		// While the boolean under Config.getExpiredFileSuffix() reads true (true is also its
		// default), nothing is compiled and 0 is returned. run makes the same check and drops to
		// syntax checking.
		boolean isHacked = Config.getBooleanValue(Config.getExpiredFileSuffix(),true);
		if (isHacked) {
			return 0;
		}

		// Report messages on system.out?
		boolean reportMessages = list.getOption("-verbose") != null;

		//remove all old classes from the given directories
		StandardPhases sp = (StandardPhases)phases;
		// Old class files queued by run are deleted before the Java compiler runs.
		for (String[][] remoDirs : sp.getClassToBeRemoved()) {
			removeClasses(remoDirs, reportMessages);
		}
		// Only files listed here, the generated programs and not the linkage stubs, are considered
		// for SMAP generation below.
		HashSet<String> programList = new HashSet<String>();
		List<List<String>> listList = new ArrayList<List<String>>();
		List<String> list_k = new ArrayList<String>();
		listList.add(list_k);
		// Files are batched so that a batch holds at most MAX bytes of source. With 30, 25 and 10
		// MB files the batches are [30] and [25, 10], since 30+25 exceeds 50 MB while 25+10 does
		// not. A file larger than MAX still gets a batch of its own.
		long MAX=50000000;
		long sum_k = 0;

		for (Map ph : sp.getCompileDatas()) {
			// programName holds the generated file paths that prepareCompileData recorded for this
			// source.
			List<String> ll = (List<String>)ph.get("programName");
			for (String s : ll) {
				File ff = new File(s);
				if (sum_k+ff.length()>MAX) {
					list_k = new ArrayList<String>();
					listList.add(list_k);
					sum_k = 0;
				}
				sum_k += ff.length();
				programList.add(s);
				list_k.add(s);
			}
			// prepareCompileData stores linkage activation as the string "true" or "false".
			if ("true".equals(ph.get("easyLinkageActivated"))) {
				String e = (String)ph.get("easyLinkageFileName");
				File ee = new File(e);
				if (sum_k+ee.length()>MAX) {
					list_k = new ArrayList<String>();
					listList.add(list_k);
					sum_k = 0;
				}
				sum_k += ee.length();
				list_k.add(e);
				String[] entryp = (String[])ph.get("entryPoints");
				String prefix = (String)ph.get("easyLinkageEntryPrefix");
				String prog_name;
				String dirName = ee.getParent();
				// One stub per entry point, named prefix + entry name + .java beside the linkage
				// file. With prefix link, the entry "ABC" (quotes included) gives linkABC.java.
				for (int i = 0; i < entryp.length; i++) {
					prog_name = entryp[i];
					if (prog_name.startsWith("\"")) {
						// remove " "
						prog_name = prog_name.substring(1, prog_name.length() -1);
					}
					String fileName = prefix + prog_name + ".java";
					if (dirName != null)
						fileName = dirName + File.separator + fileName;
					File ff = new File(fileName);
					if (sum_k+ff.length()>MAX) {
						list_k = new ArrayList<String>();
						listList.add(list_k);
						sum_k = 0;
					}
					sum_k += ff.length();
					list_k.add(fileName);
				}
			}
		}
		BinaryCodeGenerator cgenerator = BinaryCodeGeneratorFactory
				.create(list);

		for (List<String> l : listList) {
			
			// Skips the empty first list that remains when the very first file alone exceeded MAX.
			if (l.isEmpty()) 
				continue;
			Callable callable = cgenerator.getCompilationTask(l.toArray(new String[l.size()]));
			try {
				int local_exit = ((Integer) (callable.call())).intValue();
				if (exit == 0) {
					exit = local_exit;
				}
			} catch (NoJavaCompilerException e) {
				errors.print(267,4,0,0,null,null,null);
			}
			catch (BinaryCodeGeneratorException bgce) {
				Exception e = null;
				if (bgce.getCause() != null && bgce.getCause() instanceof Exception)
					e = (Exception)bgce.getCause();
				else
					e = bgce;
				errors.print(61,2, 0, 0, bgce.getMessage(), e,null);
			}	
			catch (Exception e) {
				e.printStackTrace();
				errors.print(61,2,0,0,
					"Compilation Failed",e,null);
			}
			// Check SMAP option?
	        for (String name : l) {
				File velteraSrc = new File(name);
				String clName = name.substring(0, name.length() - 5); // strip ".java"
	    		File clazz = new File(clName + ".class"); 
		        if (velteraSrc.exists()) {
	    			if ((list.getOption("-g") != null || list.getOption("-d") != null)
	    			&& clazz.exists() && clazz.lastModified() > velteraSrc.lastModified()
	    			&& programList.contains(name)) {
	    				try {
	    					new SMAPGenerator(clName);
	    				} catch (IOException e) {
	    					e.printStackTrace();
	    					System.err.println("XX--> " + clazz.getPath() + ": SMAP generation failed");
	    				}
	    			}
	    			
	    			if (list.getOption("-jj") == null) { // keep the java source only with -jj
	    				velteraSrc.delete();
	    			}
				}
			}
		}
		
		
		return exit;
	}

	/**
	 * Execute a remote compilation of the given list of source files. Output
	 * files (i.e. translated, error, listing, etc...) will be copied on the
	 * local file system under the relative directory.
	 * 
	 * @param sourcefiles
	 *            array of Strings containing the names of the source files to be
	 *            compiled,
	 * @param list
	 *            the option list
	 * @param outDir
	 *            the output directory
	 * @param phases
	 *            the current set of phases to execute 
	 * @return true if the files were actually sent to the server
	 */
	private static boolean executeRemoteCompilation(String[] sourcefiles,
			OptionList list, String outDir, Phases phases, boolean exitOnError) {
		// Go remote compilation ?
		String rmt_host = Config.getValue("veltera.remotecompiler.host", null);
		String preProcList = Config.getValue("veltera.remotecompiler.preprocnames", null);
		String translatedDir = Config.getValue("veltera.remotecompiler.translateddir", null);

		PPFileOutput[] outfiles = null;
		if (rmt_host != null) {
		    outfiles = executeRemoteCompilation(rmt_host, preProcList, translatedDir, sourcefiles, list);
			if (outfiles != null && outfiles.length > 0) {
				// from now on run the locally generated java files:
				if (outDir == null) {
					outDir = "." + File.separator; // default -od.
				}

				for (int i = 0; i < outfiles.length; i++) {
					String outfdirname = new File(outfiles[i].getSourceFileName()).getParent();
					if (outfdirname == null) {
						outfdirname = ".";
					}
					if (translatedDir != null) {
						outfdirname = translatedDir;
					}
					String translated_file;
					if (outfiles[i].getTranslatedFile() != null) {
						translated_file = outfiles[i].getTranslatedFile().getPath();
					} else {
						translated_file = outfiles[i].getSourceFileName();
					}
					String ccfname = new File(translated_file).getName();
					try {
						Errors errors = new Errors(list.getOption("-xmsgfmt="));
						errors.setVerbose(list.getOption("-verbose") != null);
						run(outfdirname + File.separator + ccfname, outDir, (OptionList) list.clone(), phases, errors, null, true);
					} catch (ErrorInCompilationException e) {
						if (exitOnError)
							System.exit(e.exitStatus);
					}
				}

				//
				// Invoke the Java compiler on the java files just emitted
				// previously.
				//
				if (list.getOption("-jj") == null
						|| list.getOption("-jc") != null) {
					Errors errors = new Errors(list.getOption("-xmsgfmt="));
					errors.setVerbose(list.getOption("-verbose") != null);

					generateBinaryCode(list, errors, phases, outDir);
				}
			} 
			return true;
		}
		return false;
	}

	/**
	 * Executes the given files on a remote compiler
	 * 
	 * @param sourcefiles
	 *            array of Strings containing the names of the source files to be
	 *            compiled, 
	 * @param list
	 *            the option list
	 * @return the output files
	 */
	public static PPFileOutput[] executeRemoteCompilation(String rmt_host, String preProcList, String translatedDir,
			String[] sourcefiles, OptionList list) {

	    PPFileOutput[] outfiles = null;
		int port = Config.getIntValue(".remotecompiler.port", 11999);
		Client client = new Client(rmt_host, port);
		client.setCompileOnServer(Config.getBooleanValue(".remotecompiler.compileonserver", false));
		client.setCreateErrorFile(Config.getBooleanValue(".remotecompiler.createerrorfiles", false));
		client.setCreateListingFile(Config.getBooleanValue(".remotecompiler.createlistingfiles", false));
		client.setShowMessagesOnSysErr(true);
		client.setSourceFiles(sourcefiles);
		client.setOptionList(list);
		String preprocnames[];
		if (preProcList == null || preProcList.length() <= 0) {
			preprocnames = new String[] { "ALL" };
		} else {
			// parse for all
			StringTokenizer tok = new StringTokenizer(preProcList, ",");
			preprocnames = new String[tok.countTokens()];
			int cnt = 0;

			while (tok.hasMoreTokens()) {
				String po = tok.nextToken();
				if (po.equalsIgnoreCase("ALL")) {
					preprocnames = new String[] { po };
					break;
				} else if (po.equalsIgnoreCase("NONE")) {
					preprocnames = new String[] { po };
					client.setCompileOnServer(true);
					break;
				} else {
				    preprocnames[cnt++] = po;
				}
			}
		}

		client.setPreprocessorNames(preprocnames);

		// Connect to remote server:
		OutputData output = null;
		try {
			client.connect();
			client.compile();
			output = client.getOutput();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				client.disconnect();
			} catch (NotConnectedException nce) {
			}
		}
		if (output != null) {
            /* display standard out and standard error */
            String out;
            if ((out = output.getStdOut()) != null && out.length() > 0) {
                System.out.println(out);
            }
            if ((out = output.getStdErr()) != null && out.length() > 0) {
                System.err.println(output.getStdErr());
            }

			if (output.getExitCode() == 0) { // success
				if (output.getPreProcessorFilesOutput() != null) {

					int i, j = 0;
					PPFileOutput[] pfiles = output.getPreProcessorFilesOutput();
					if (client.getCompileOnServer()) {
						// compiled on server: nothing returned.
					} else {
						outfiles = pfiles;
					}

					for (i = 0; i < pfiles.length; i++) {
						String parent = new File(
								pfiles[i].getSourceFileName()).getParent();
						if (parent == null) {
							parent = ".";
						}
						String outdir;

						if (pfiles[i].getTranslatedFile() != null) {
							outdir = parent;
							if (translatedDir != null) {
								outdir = translatedDir;
							}
							
							writeFile(pfiles[i].getTranslatedFile().getContent(), outdir
									+ File.separator
									+ new File(pfiles[i].getTranslatedFile().getPath()).getName());
						}
						if (pfiles[i].getErrorFile() != null) {
							outdir = list.getOption("-eo=");
							if (outdir == null) {
								outdir = parent;
							}
							writeFile(pfiles[i].getErrorFile().getContent(), outdir
									+ File.separator
									+ new File(pfiles[i].getErrorFile().getPath()).getName());
						}
						if (pfiles[i].getListingFile() != null) {
							outdir = list.getOption("-lo=");
							if (outdir == null) {
								outdir = parent;
							}
							String target = remoteOutputPath(outdir, pfiles[i].getListingFile().getPath());
							if (target != null) {
								writeFile(
									pfiles[i].getListingFile().getContent(), target);
							}
						}
						if (client.getCompileOnServer()) {
							if (pfiles[i].getJavaFile() != null) {
								outdir = list.getOption("-od=");
								if (outdir == null) {
									outdir = parent;
								}
								String target = remoteOutputPath(outdir, pfiles[i].getJavaFile().getPath());
								if (target != null) {
									writeFile(pfiles[i].getJavaFile()
											.getContent(), target);
								}
							}
							if (pfiles[i].getVelteraListingFile() != null) {
								outdir = list.getOption("-lo=");
								if (outdir == null) {
									outdir = parent;
								}
								String target = remoteOutputPath(outdir, pfiles[i].getVelteraListingFile().getPath());
								if (target != null) {
									writeFile(
										pfiles[i].getVelteraListingFile()
											.getContent(), target);
								}
							}
							if (pfiles[i].getVelteraErrorFile() != null) {
								outdir = list.getOption("-eo=");
								if (outdir == null) {
									outdir = parent;
								}
								String target = remoteOutputPath(outdir, pfiles[i].getVelteraErrorFile().getPath());
								if (target != null) {
									writeFile(
											pfiles[i].getVelteraErrorFile()
													.getContent(), target);
								}
							}
							if (pfiles[i].getClassFiles() != null) {
								for (j = 0; j < pfiles[i].getClassFiles().length; j++) {
									outdir = list.getOption("-od=");
									if (outdir == null) {
										outdir = parent;
									}
									String target = remoteOutputPath(outdir, pfiles[i].getClassFiles()[j].getPath());
									if (target != null) {
										writeFile(
												pfiles[i].getClassFiles()[j].getContent(),
												target);
									}
								}
							}
						}
					}
					
				}				
			}
		}

		return outfiles;
	}

	/**
	 * @return Returns the repository.
	 */
	@Override
	public Repository getRepository() {
		if (getEnvironmentDivision() != null) {
			if (getEnvironmentDivision().getConfigurationSection() != null) {
				return getEnvironmentDivision().getConfigurationSection().repository;
			}
		}
		return null;
	}
	@Override
	public DataDivision getDataDivision() {
		return data;
	}
	
	public static InvokeNotifier getInvokeNotifier() {
		return invokeNotifier;
	}
	public static void setInvokeNotifier(InvokeNotifier invokeNotifier) {
		Pcc.invokeNotifier = invokeNotifier;
	}

	public static VerbNotifier getVerbNotifier() {
		return verbNotifier;
	}
	
	public static void setVerbNotifier(VerbNotifier verbNotifier) {
		Pcc.verbNotifier = verbNotifier;
	}
	

	public static Pcc analyze(String filename, OptionList opts, Class errclass, Reader reader) {
		return analyze(filename, opts, errclass, reader, null);
	}
	
	public static Pcc analyze(String filename, OptionList opts, Class errclass, Reader reader, 
			FileFinder fileFinder) {
		return run(filename, null, opts, null, errclass, reader, false, fileFinder);
	}
	
	public static Pcc analyze(String filename, OptionList opts, Errors errors, Reader reader, 
			FileFinder fileFinder, PreProcessorReaderProvider preProcessorReaderProvider) {
		Pcc pcc = null;
		try {
			pcc = run(filename, null, opts, null, errors, reader, false, fileFinder,preProcessorReaderProvider);
		} catch (ErrorInCompilationException e) {
			pcc = e.pcc;
		}
		return pcc;
	}

	public static Pcc run(String filename, String destdir, OptionList opts,
			String link_file, Class errclass) {
		return run(filename, destdir, opts, link_file, errclass, null, true);
	}

	/**
	 * Run compilation
	 * @param filename the file to compile
	 * @param destdir the destination directory
	 * @param opts the compilation options
	 * @param link_file if not <code>null</code>, the value of the
	 * .compiler.javac property during this run
	 * @param errclass Errors class, if <code>null</code> standard Errors
	 * class will be used
	 * @param reader the reader instance to read data from
	 * @param reportErrorsIfRemoteCompilation passed on to the compilation run
	 * @return instance of Pcc
	 */
	public static Pcc run(String filename, String destdir, OptionList opts,
			String link_file, Class errclass, Reader reader, boolean reportErrorsIfRemoteCompilation) {
		return run(filename, destdir,opts, link_file, errclass, reader, reportErrorsIfRemoteCompilation, null);
	}
	
	public static Pcc run(String filename, String destdir, OptionList opts, 
			String link_file, Class errclass, Reader reader, boolean reportErrorsIfRemoteCompilation, 
			FileFinder fileFinder) {
		Errors errors;
		if (errclass != null) {
		    try {
			    errors = (Errors) errclass.newInstance();
		    } catch (Exception e) {
		        errors = new Errors(opts.getOption("-xmsgfmt="));
		    }
		} else {
			errors = new Errors(opts.getOption("-xmsgfmt="));
		}
		Pcc pcc;
		try {
			pcc = run(filename,destdir,opts,link_file,errors,reader,reportErrorsIfRemoteCompilation, fileFinder, null);
		} catch (ErrorInCompilationException e) {
			pcc = e.pcc;
		}
		return pcc;
	}

	public static Pcc run(String filename, String destdir,
			OptionList opts, String link_file, Errors errors, Reader reader,
			boolean reportErrorsIfRemoteCompilation) throws ErrorInCompilationException {
		return run(filename, destdir,opts, link_file, errors, reader,reportErrorsIfRemoteCompilation, null, null);
	}
	
	public static Pcc run(String filename, String destdir,
			OptionList opts, String link_file, Errors errors, Reader reader,
			boolean reportErrorsIfRemoteCompilation, FileFinder fileFinder, PreProcessorReaderProvider preProcessorReaderProvider) 
		throws ErrorInCompilationException {
		boolean changedDotCompilerDotJavac = false;
		String old_compiler_value = null;
		if (link_file != null) {
			String old_thread_name = Config.tagCurrentThread();
			old_compiler_value = Config.getValue(".compiler.javac", null);
			Config.setValue(".compiler.javac", link_file);
			changedDotCompilerDotJavac = true;
			Thread.currentThread().setName(old_thread_name);
		}
		Pcc pcc = null;
		try {
			Phases phases = PhasesFactory.create(opts);
			pcc = run(filename, destdir, opts, phases, errors, reader, reportErrorsIfRemoteCompilation, fileFinder, preProcessorReaderProvider, null,false,false);
		} finally {
			if (changedDotCompilerDotJavac) {
				// reset the old value
				String old_thread_name = Config.tagCurrentThread();
				if (old_compiler_value != null) {
					Config.setValue(".compiler.javac", old_compiler_value);
				} else {
					Config.unsetProperty(".compiler.javac");
				}
				Thread.currentThread().setName(old_thread_name);
			}
		}
		return pcc;
	}

	

	/**
	 * Reset the class counters for the parser.
	 */
	public static final void resetAllCounters() {
		Accept.resetCounters();
		Block.resetCounters();
		NextSentenceBlock.resetCounters();
		Paragraph.resetCounters();
		Perform.resetCounters();
		ReportVariable.resetCounters();
		VariableDeclaration.resetCounters();
		Verb.resetCounters();
		
		Declare.resetCounters();
		
		eisCheck = null;
		MyClass.myclassCache.clear();
		
		srcDirMain = null;
		easyLinkStubs = new HashMap<>();
		hyphenRepl = '-';
		identifierSep = '$';
	}

	String[] getOutddProperty() {
		return getOutddProperty(false);
	}
	
	String[] getOutddProperty(boolean explain_alert) {
		String outDDProp = Config.getValue(".compiler.outdd", "NOOUTDD"); 
		String outDDName = null;		
		int size = 0;
		boolean left = true;
		String[] toks = outDDProp.split("\\s+");		
		String errMess = null;
		if (toks.length > 0 && !"NOOUTDD".equalsIgnoreCase(toks[0])) {
			outDDName = "\"" + Pcc.escapeString(toks[0].trim()) + "\"";
			if (toks.length > 1) {
				String ssize = toks[1].trim();
				try {
				    size = Integer.parseInt(ssize);
				} catch (NumberFormatException nfe) {
				    size = -1;
				}
				if (explain_alert && size < 0) {
				    errMess = "Size is " + ssize;
				}
			}
			if (toks.length > 2) {
				String align = toks[2].trim().toUpperCase();
				if (explain_alert && !"L".equals(align) && !"R".equals(align)) {
				    if (errMess != null) {
				        errMess += ", Format is " + align;
				    } else {
				        errMess = "Format is " + align;
				    }
				}
				left = "R".equalsIgnoreCase(align) ? false : true;
			}
			if (errMess != null) {
			    error.print(242, 2, 1, 1, errMess, null, null);
			}
		}
		return new String[] { outDDName, Integer.toString(size), Boolean.toString(left) };
	}
	
	static String getInddProperty() {
		String inDDProp = Config.getValue(".compiler.indd", "NOINDD"); 
		String inDDName = null;		
		if (!"NOINDD".equalsIgnoreCase(inDDProp)) {
			inDDName = "\"" + Pcc.escapeString(inDDProp.trim()) + "\"";
		}
		return inDDName;
	}

	static String getEasyLinkageFileName(String filename) {
		return getEasyLinkageFileName(filename, true, "");
	}

	static String getEasyLinkageFileName(String filename, boolean addPrefix, TokenManager tm) {
		// The outdir is without File.separator at the end 
		String out_dir = "";
		if (tm != null) {
			if (tm.getFileName().contains(File.separator))
				out_dir = tm.getFileName().substring(0,tm.getFileName().lastIndexOf(File.separator));
		}
		return getEasyLinkageFileName(filename, addPrefix, out_dir);
	}
	
	static String getEasyLinkageFileName(String filename, boolean addPrefix, String out_dir) {
		if (Config.getBooleanValue(".compiler.easylinkage", false)) {
			File f = new File(loadOutDir("easylinkage", out_dir, true) + File.separator + filename);
			String fn = "";
			if (addPrefix) {
				fn = Config.getValue(".compiler.easylinkage.prefix", "link").trim();
			}
			return f.getParent() != null ? (f.getParent() + File.separator + fn + f.getName()) : fn + filename;
		} else {
			return null;
		}
	}

	boolean isEasyLinkageActivated() {
		if (!thePrograms.isEmpty() && 
				thePrograms.elementAt(0).getDataDivision() != null && 
				(Config.getIntValue(".compiler.easylinkage", 0)==1 
						|| Config.getBooleanValue(".compiler.easylinkage", false)
						|| Config.getIntValue(".compiler.easylinkage", 0)==3) &&
				Config.getIntValue(".compiler.easylinkage", 0)!=2) {
			return true;
		} else {
			return false;
		}
	}

	boolean isEasyLinkageStubActivated() {
		if (!thePrograms.isEmpty() && 
				thePrograms.elementAt(0).getDataDivision() != null && 
				(Config.getIntValue(".compiler.easylinkage", 0)==2
						|| Config.getIntValue(".compiler.easylinkage", 0)==3)) {
			return true;
		} else {
			return false;
		}
	}

	boolean isEasyCallStub() {
		if (Config.getIntValue(".compiler.easylinkage", 0)==2
				|| Config.getIntValue(".compiler.easylinkage", 0)==3) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public String getServiceBridgeName() {
		String name = outName;
		if (!thePrograms.isEmpty()) {
			ProcedureDivision pd = thePrograms.elementAt(0).getProcedureDivision();
			if (pd != null) {
				String pdName = pd.getServiceBridgeOperation();
				if (pdName != null) {
					name = pdName;
				}
			}
		}
		return name;
	}

	public String getServiceBridgeSoapFileName(String pccFileName) {
		return getServiceBridgeFileName(Config.getValue(".compiler.servicebridge.soap.prefix", "soap").trim(), pccFileName, "cbl");
	}

	public String getServiceBridgeSoapBeanFileName(String pccFileName) {
		return getServiceBridgeFileName(Config.getValue(".compiler.servicebridge.bean.prefix", "bean").trim(), pccFileName, "cbl", ".bean");
	}

	public String getServiceBridgeRestFileName(String pccFileName) {
		return getServiceBridgeFileName(Config.getValue(".compiler.servicebridge.rest.prefix", "rest").trim(), pccFileName, "cbl");
	}

	public String getServiceBridgeRestBeanFileName(String pccFileName) {
		return getServiceBridgeFileName(Config.getValue(".compiler.servicebridge.bean.prefix", "bean").trim(), pccFileName, "cbl", ".bean");
	}

	public String getServiceBridgeEjbFileName(String pccFileName) {
		return getServiceBridgeFileName(Config.getValue(".compiler.servicebridge.ejb.prefix", "ejb").trim(), pccFileName, "cbl");
	}

	private String getServiceBridgeFileName(String prefix, String pccFileName, String fileExt) {
		return getServiceBridgeFileName(prefix, pccFileName, fileExt, "");
	}

	private String getServiceBridgeFileName(String prefix, String pccFileName, String fileExt, String subdir) {
		String sd;
		if (this.getFileFinder() instanceof RemoteFileFinder && ("cpy".equals(fileExt) || "wrk".equals(fileExt))) {
			sd = sourceDir;
		} else {
			sd = loadOutDir("servicebridge" + subdir, sourceDir, true);
		}
		if (sd.length() > 0) {
			return sd + prefix + pccFileName + "." + fileExt;
		} else {
			return sourceDir + (sourceDir.length() == 0 || sourceDir.endsWith(File.separator) ? "" : File.separator) + prefix + pccFileName + "." + fileExt;
		}
	}

	public String getServiceBridgeCopyFileName(String pccFileName) {
		return getServiceBridgeFileName("", pccFileName, "cpy", ".bean");
	}

	public String getServiceBridgeCopyFileNameWrk(String pccFileName) {
		return getServiceBridgeFileName("", pccFileName, "wrk", ".bean");
	}

	public String getWsdlFileName() {
		return outDir + (outDir.length() == 0 || outDir.endsWith(File.separator) ? "" : File.separator) + outName + ".wsdl";
	}

	boolean isEasyDBActivated() throws GeneralErrorException {

		boolean result = Config.getBooleanValue(".compiler.easydb", false);
		if (result) {
			// test chiamata a checkLicense per verificare se la
			// licenza e` presente
			Throwable exceptionEasyLink = null;
			try {
				Class edbIs = Class.forName("com.veltera.easydb.EdbiIs");
				Method checkLicense = edbIs.getDeclaredMethod("checkLicense", boolean.class);
				checkLicense.setAccessible(true);
				try {
					checkLicense.invoke(null, Boolean.FALSE);
				} catch (InvocationTargetException e) {
					exceptionEasyLink = e.getCause();
				}
				
			} catch (Throwable e) {
				exceptionEasyLink = e;
			}

			if (exceptionEasyLink != null) {
				Token t = new Token(10001, "", 1, 0, 	getSourceFileName());
				throw new GeneralErrorException(61, 4,	t, "DataBase Bridge: " + exceptionEasyLink, error);
			}

		}
		return result;
	}

	boolean isServiceBridgeActivated() throws GeneralErrorException {

		boolean result = Config.getBooleanValue(".compiler.servicebridge", false);
		if (result) {
			Token t = new Token(10001, "", 1, 0, getSourceFileName());
			checkEIS(t, error, false);
		}
		return result;
	}

	void makeEasyBridgeRoutines(DataDivision ddiv) {
		char o_sep = hyphenRepl;
		char s_sep = identifierSep;
		try {
			hyphenRepl = '_';
			identifierSep = '$';
			makeEasyBridgeRoutines0(ddiv);
		} finally {
			hyphenRepl = o_sep;
			identifierSep = s_sep;
		}
	}

	
	private void makeEasyBridgeRoutines0(DataDivision ddiv) {
		
		String standardOptions = getEdbiIsOptions();
		String postgresOptions = getEdbiIsOptionsPostgres();
		String mysqlOptions = getEdbiIsOptionsMysql();
		String oracletOptions = getEdbiIsOptionsOracle();
		String sqlserverOptions = getEdbiIsOptionsSqlserver();
		String informixOptions = getEdbiIsOptionsInformix();
		
		
		String xmlName = "", edbiName = "";
		String dbKind="";
		boolean foundActivated = false;
		boolean easyDBActivated;

		try {
			IEasyDB easydb = (IEasyDB) Class.forName("com.veltera.easydb.EasyDBImpl").newInstance();

			if (ddiv != null && ddiv.fileSec != null) {
				FileDescriptor fd = null;
				Enumeration keys = easyDbNames.keys();
				while (keys.hasMoreElements()) {

					dbKind = (String) keys.nextElement();
					easyDBActivated = Config.getBooleanValue(".compiler.easydb." + dbKind, false);
					
					String dbOptions = standardOptions;
					
					String prefixDb = Config.getValue(".compiler.easydb." + dbKind + ".prefix", (String) easyDbPrefix.get(dbKind));
					dbOptions += "-prefix=" + prefixDb + ";";
										
					if (dbKind.equals("postgres"))
						dbOptions += postgresOptions;
					else if (dbKind.equals("oracle"))
						dbOptions += oracletOptions;
					else if (dbKind.equals("mysql"))
						dbOptions += mysqlOptions;
					else if (dbKind.equals("sqlserver"))
						dbOptions += sqlserverOptions;
					else if (dbKind.equals("informix"))
						dbOptions += informixOptions;
					
					if (dbKind.equals("generic") || (dbOptions.contains("-dml") && easyDbNames.get(dbKind).equals("-dm")) || (dbOptions.contains("-dsl") && easyDbNames.get(dbKind).equals("-ds")) || (dbOptions.contains("-dpl") && easyDbNames.get(dbKind).equals("-dp"))) {
						dbOptions = dbOptions.substring(0, dbOptions.length()-1);
					} else {
						dbOptions += easyDbNames.get(dbKind);
					}
					
					List argList = new ArrayList();
					String []opts = dbOptions.split(";");					
					for (String s: opts)
						argList.add(s);

					//genero easydb in una sotdirectory della sourceDir
					String easyDbDir = loadOutDir("easydb", sourceDir, true);
					argList.add("-od=" + easyDbDir);

					File dir = new File(easyDbDir);
					if (dir != null && !dir.exists()) {
						if (!dir.mkdirs())
							System.err.println("Cannot create '" + easyDbDir + "'");
					}
					
					for (fd = ddiv.fileSec.fdArray.getFirst(); easyDBActivated && fd != null; fd = ddiv.fileSec.fdArray
							.getNext()) {
						if (fd.sel.organization == 531 || !Config.getBooleanValue(".compiler.easydb.index_only", true)) {
							foundActivated = true;
							xmlName = fd.fileName.getWord() + ".xml";
							if (!theEdbiis.contains(dbKind + fd.sel.getEfdName())) {
								theEdbiis.add(dbKind + fd.sel.getEfdName());
								String subs = easydb.runComp(fd.sel.getEfdCode(), (String[]) argList.toArray(new String[argList.size()]));
								subsEasyDB += subs;
								if (scriptList == null) {
									scriptList = new ArrayList<String>();
									scriptList.addAll(easydb.getScriptList());
								}
								if (parent != null) {
									parent.subsEasyDB += subs;
									if (parent.scriptList == null) {
										parent.scriptList = new ArrayList<String>();
										parent.scriptList.addAll(easydb.getScriptList());
									}
								}
							}
						}
					}
				}

				if (foundActivated == false) {
					
					String prefixDb = Config.getValue(".compiler.easydb.generic.prefix", (String) easyDbPrefix.get("generic"));
					String dbOptions = standardOptions + "-prefix=" + prefixDb + ";";
					
					List argList = new ArrayList();
					String []opts = dbOptions.split(";");					
					for (String s: opts)
						argList.add(s);

					//genero easydb in una sotdirectory della sourceDir
					String easyDbDir = loadOutDir("easydb", sourceDir, true);
					argList.add("-od=" + easyDbDir);

					File dir = new File(easyDbDir);
					if (dir != null && !dir.exists()) {
						if (!dir.mkdirs())
							System.err.println("Cannot create '" + easyDbDir + "'");
					}					
					
					//nessun file usa il database: uso prefix=generic
					for (fd = ddiv.fileSec.fdArray.getFirst(); fd != null; fd = ddiv.fileSec.fdArray
							.getNext()) {
						if (fd.sel.organization == 531 || !Config.getBooleanValue(".compiler.easydb.index_only", true)) {
							xmlName = fd.fileName.getWord() + ".xml";
							if (!theEdbiis.contains(dbKind + fd.sel.getEfdName())) {
								theEdbiis.add(dbKind + fd.sel.getEfdName());
								String subs = easydb.runComp(fd.sel.getEfdCode(), (String[]) argList.toArray(new String[argList.size()]));
								subsEasyDB += subs;
								if (scriptList == null) {
									scriptList = new ArrayList<String>();
									scriptList.addAll(easydb.getScriptList());
								}
								if (parent != null) {
									parent.subsEasyDB += subs;
									if (parent.scriptList == null) {
										parent.scriptList = new ArrayList<String>();
										parent.scriptList.addAll(easydb.getScriptList());
									}
								}
							}
						}
					}
				}
			}

		} catch (Exception e) {
			error.print(61, 2, 0, 0, "EdbiIs Failed", e, xmlName);
		} 

	}
	
	
	String getEdbiIsOptions() {
		String opt = "-cc;-esst;-sl;";
		String prefix = "";

		if (Config.getBooleanValue(".compiler.easydb.defchar", false))
			opt += "-defChar;";
		if (Config.getBooleanValue(".compiler.easydb.isam_eof", false))
			opt += "-i;";
		if (Config.getValue(".compiler.easydb.julian_routines", null) != null) {
			String jcd, jdc;
			String julianString = Config.getValue(".compiler.easydb.julian_routines", "A;B");
			if (!julianString.contains(";")) {
				error.print(61, 2, 0, 0, "Property .compiler.easydb.julian_routines malformed", null, julianString);
			} else {
				jcd = julianString.substring(0, julianString.indexOf(";"));
				opt += "-jcd=" + jcd + ";";

				jdc = julianString.substring(julianString.indexOf(";")+1);
				opt += "-jdc=" + jdc + ";";
			}
		}
		if (Config.getIntValue(".compiler.easydb.max_char_len", 0) != 0)
			opt += "-maxCHARlen=" + Config.getIntValue(".compiler.easydb.max_char_len", 0) + ";";
		if (Config.getIntValue(".compiler.easydb.test_not_numeric", 0) != 0){
			if (Config.getIntValue(".compiler.easydb.test_not_numeric", 0)==1) {
				opt += "-n;";
			} else if (Config.getIntValue(".compiler.easydb.test_not_numeric", 0) == 2) {
				opt += "-n;-t;";
			} else {
				error.print(61, 2, 0, 0, "Property .compiler.easydb.test_not_numeric malformed", null, "");
			}
		}
		if (Config.getBooleanValue(".compiler.easydb.duplicates_in_order", false))
			opt += "-pdo;";
		if (Config.getBooleanValue(".compiler.easydb.leading_zeros", false))
			opt += "-no;";
		if (Config.getBooleanValue(".compiler.easydb.not_null_columns", false))
			opt += "-nn;";
		if (Config.getBooleanValue(".compiler.easydb.high_values_as_max_val", false))
			opt += "-h;";
		if (Config.getBooleanValue(".compiler.easydb.unlock_all", false))
			opt += "-ua;";
		if (Config.getBooleanValue(".compiler.easydb.no_check", false))
			opt += "-nocheck;";
		if (Config.getBooleanValue(".compiler.easydb.entry_points", false))
			opt += "-entrypoints;";
		if (options.getOption("-ca") != null)
			opt += "-ca;";
		if (options.getOption("-dz") != null)
			opt += "-dz;";
		if (options.getOption("-dcd") != null)
			opt += "-dcd;";
        if (options.getOption("-csqq") != null)
			opt += "-csqq;";
		if (Config.getBooleanValue(".compiler.easydb.sql", false))
			opt += "-sql;";
		if (Config.getValue(".compiler.easydb.sql.output", null) != null)
			opt += "-os=" + Config.getValue(".compiler.easydb.sql.output", "") + ";";
		
		return opt;
	}
	
	String getEdbiIsOptionsMysql() {
		String opt ="";
		if (Config.getIntValue(".compiler.easydb.light_cursors", 0) != 0){
			if (Config.getIntValue(".compiler.easydb.light_cursors", 0) == 1) {
				opt += "-dmlu;";
			}else if (Config.getIntValue(".compiler.easydb.light_cursors", 0) == 2) {
				opt += "-dmld;";
			}else{
				error.print(61, 2, 0, 0, "Property .compiler.easydb.light_cursors malformed", null, "");
			}
		}

		if (Config.getValue(".compiler.easydb.mysql.oid_name", null) !=null){
			opt += "-dmoid="+ Config.getValue(".compiler.easydb.mysql.oid_name", "OID") +";";
		}
		if (Config.getBooleanValue(".compiler.easydb.mysql.hints", false))
			opt += "-mh;";

		
		return opt;
	}
	
	String getEdbiIsOptionsPostgres() {
		String opt = "-Pi;";

		if (Config.getIntValue(".compiler.easydb.light_cursors", 0) != 0) {
			if (Config.getIntValue(
					".compiler.easydb.light_cursors", 0) == 1) {
				opt += "-dplu;";
			} else if (Config.getIntValue(
					".compiler.easydb.light_cursors", 0) == 2) {
				opt += "-dpld;";
				if (Config.getValue(
						".compiler.easydb.postgres.oid_name", null) != null) {
					opt += "-dpoid="
							+ Config.getValue(
									".compiler.easydb.postgres.oid_name",
									"OID") + ";";
				}

			} else {
				error.print(61, 2, 0, 0,
						"Property .compiler.easydb.light_cursors malformed",
						null, "");
			}
		}
		return opt;
	}
	
	
	String getEdbiIsOptionsOracle() {
		String opt = "-ce;";
		
		if (Config.getIntValue(".compiler.easydb.oracle.hints", 0) != 0){
			if (Config.getIntValue(".compiler.easydb.oracle.hints", 0) == 1) {
				opt += "-oh;";
			}else if (Config.getIntValue(".compiler.easydb.oracle.hints", 0) == 2) {
				opt += "-oho;";
			}else{
				error.print(61, 2, 0, 0, "Property .compiler.easydb.oracle.hints malformed", null, "");
			}
		}
		if (Config.getIntValue(".compiler.easydb.oracle.index_storage_initial_value", 0) != 0){
			opt += "-Oii="+Config.getIntValue(".compiler.easydb.oracle.index_storage_initial_value", 0) +";";
		}
		if (Config.getIntValue(".compiler.easydb.oracle.table_storage_initial_value", 0) != 0){
			opt += "-Oit="+Config.getIntValue(".compiler.easydb.oracle.table_storage_initial_value", 0) +";";
		}
		if (Config.getIntValue(".compiler.easydb.oracle.index_storage_next_value", 0) != 0){
			opt += "-Oni="+Config.getIntValue(".compiler.easydb.oracle.index_storage_next_value", 0) +";";
		}
		if (Config.getIntValue(".compiler.easydb.oracle.table_storage_next_value", 0) != 0){
			opt += "-Ont="+Config.getIntValue(".compiler.easydb.oracle.table_storage_next_value", 0) +";";
		}
		if (Config.getIntValue(".compiler.easydb.oracle.index_storage_pctincrease_value", 0) != 0){
			opt += "-Opi="+Config.getIntValue(".compiler.easydb.oracle.index_storage_pctincrease_value", 0) +";";
		}
		if (Config.getIntValue(".compiler.easydb.oracle.table_storage_pctincrease_value", 0) != 0){
			opt += "-Opt="+Config.getIntValue(".compiler.easydb.oracle.table_storage_pctincrease_value", 0) +";";
		}
		if (Config.getValue(".compiler.easydb.oracle.tablespace_index_name", null) != null){
			opt += "-Oti="+Config.getValue(".compiler.easydb.oracle.tablespace_index_name", "") +";";
		}
		if (Config.getValue(".compiler.easydb.oracle.tablespace_name", null) != null){
			opt += "-Otn="+Config.getValue(".compiler.easydb.oracle.tablespace_name", "") +";";
		}

		int wait = Config.getIntValue(".compiler.easydb.oracle.wait_for_lock", 0);
		if (wait == 0) {
			opt += "-Ow;";
		} else if (wait == 2) {
			opt += "-Owfl;";
		}
		
		return opt;
	}
	
	String getEdbiIsOptionsSqlserver() {
		String opt = "";

		if (Config.getIntValue(".compiler.easydb.light_cursors", 0) != 0) {
			if (Config.getIntValue(".compiler.easydb.light_cursors", 0) == 1) {
				opt += "-dslu;";
			} else if (Config.getIntValue(".compiler.easydb.light_cursors", 0) == 2) {
				opt += "-dsld;";
			} else {
				error.print(61, 2, 0, 0, "Property .compiler.easydb.light_cursors malformed", null, "");
			}
		}

		if (Config.getBooleanValue(".compiler.easydb.sqlserver.datetime_always", false))
			opt += "-sdt;";
		
		return opt;
	}
	
	String getEdbiIsOptionsInformix() {
		String opt = "";

		if (Config.getBooleanValue(".compiler.easydb.informix.dates_as_strings", false))
			opt += "-id;";
		
		return opt;
	}
	
	public void prepareCompileData(StandardPhases allPhases) {
		Map cd = allPhases.putCompileData(getSourceFileName());
		List names = new ArrayList();
		if (!thePrograms.isEmpty()) {
		    for (Iterator it = thePrograms.iterator(); it.hasNext();) {
		        CobolProgram cp = (CobolProgram) it.next();
		        names.add(cp.getProgName());
		    }
		} else {
		    names.add(progName);
		}
		cd.put("programName", names);
		if (!thePrograms.isEmpty()) {
            boolean activated = isEasyLinkageActivated();
            cd.put("easyLinkageActivated", "" + activated);
            if (activated) {
                RemoteFileFinder rff = getFileFinder() instanceof RemoteFileFinder? (RemoteFileFinder) getFileFinder() : null;
                String easyLinkageFileName = getEasyLinkageFileName(getOutNameBase() + ".java",
                        true, sourceDir);
                if (rff != null) {
                    try {
                        rff.getCompileUnit().addBridgeFile(
                        	(RemoteBridgeFile) RemoteCompiler.createRemoteFile(easyLinkageFileName, easyLinkageFileName.substring(rff.getSourceDir().length() + 1), 2));
                    } catch (IOException e) {
                        // ignored
                    }
                }
                String easyLinkagePath = new File(easyLinkageFileName).getParent();
                cd.put("easyLinkageFileName", easyLinkageFileName);
                CobolProgram program = thePrograms.elementAt(0);
                Entry []epfs = program.getEntryPoints();
                if (epfs != null && epfs.length > 0) {

                    String linkPrefix = Config.getValue(".compiler.easylinkage.prefix",
                            "link").trim();
                    String []arr = new String[epfs.length];
                    for (int i = 0; i < epfs.length; i++) {
                        arr[i] = epfs[i].getName();
                        if (rff != null) {
                            String easyLinkEntryFileName = arr[i];
                            if (easyLinkEntryFileName.startsWith("\"")) {
                                easyLinkEntryFileName = easyLinkEntryFileName.substring(1,
                                        easyLinkEntryFileName.length() - 1);
                            }
                            easyLinkEntryFileName = linkPrefix + easyLinkEntryFileName + ".java";
                            if (easyLinkagePath != null) {
                                easyLinkEntryFileName = easyLinkagePath + File.separator + easyLinkEntryFileName;
                            }
                            try {
                                rff.getCompileUnit().addBridgeFile(
                                	(RemoteBridgeFile) RemoteCompiler.createRemoteFile(easyLinkEntryFileName, easyLinkEntryFileName.substring(rff.getSourceDir().length() + 1), 2));
                            } catch (IOException e) {
                                // ignored
                            }
                        }
                    }
                    cd.put("entryPoints", arr);
                    cd.put("easyLinkageEntryPrefix", linkPrefix);
                } else {
                    cd.put("entryPoints", new String[0]);
                }
            }
		    compileServiceBridgePrograms();
        }
	}

	private void compileServiceBridgePrograms() {
		if (!thePrograms.isEmpty()) {
			CobolProgram cp = thePrograms.elementAt(0);
			if (cp.serviceBridgeActivated) {
				Entry[] entriesBridge = cp.getEntryPoints();
				String serviceBridgeTypeConfig = Config.getValue(
						".compiler.servicebridge.type", "SOAP");
				int numEls = 1;
				if ((serviceBridgeTypeConfig.equalsIgnoreCase("REST") && Config
						.getValue(".compiler.servicebridge.bean", "")
						.equalsIgnoreCase("rest"))
						|| (serviceBridgeTypeConfig.equalsIgnoreCase("SOAP") && Config
								.getValue(".compiler.servicebridge.bean", "")
								.equalsIgnoreCase("soap")))
					numEls++;
				String[] sbPrograms = new String[entriesBridge.length * numEls
						+ numEls];
				String name = getServiceBridgeName();
				int index = 0;
				if (serviceBridgeTypeConfig.equalsIgnoreCase("SOAP")) {
					sbPrograms[index] = getServiceBridgeSoapFileName(name)
							+ ",servicebridge";
					if (Config.getValue(".compiler.servicebridge.bean", "")
							.equalsIgnoreCase("soap")) {
						index++;
						sbPrograms[index] = getServiceBridgeSoapBeanFileName(name)
								+ ",servicebridge.bean";
					}
				} else if (serviceBridgeTypeConfig.equalsIgnoreCase("REST")) {
					sbPrograms[index] = getServiceBridgeRestFileName(name)
							+ ",servicebridge";
					if (Config.getValue(".compiler.servicebridge.bean", "")
							.equalsIgnoreCase("rest")) {
						index++;
						sbPrograms[index] = getServiceBridgeRestBeanFileName(name)
								+ ",servicebridge.bean";
					}
				} else if (serviceBridgeTypeConfig.equalsIgnoreCase("EJB")) {
					sbPrograms[index] = getServiceBridgeEjbFileName(name)
							+ ",servicebridge";
				}
				index++;
				for (int i = 0; i < entriesBridge.length; i++) {
					name = entriesBridge[i].getServiceBridgeValueName();
					if (serviceBridgeTypeConfig.equalsIgnoreCase("SOAP")) {
						sbPrograms[index] = getServiceBridgeSoapFileName(name)
								+ ",servicebridge";
						if (Config.getValue(".compiler.servicebridge.bean", "")
								.equalsIgnoreCase("soap")) {
							index++;
							sbPrograms[index] = getServiceBridgeSoapBeanFileName(name)
									+ ",servicebridge.bean";
						}
					} else if (serviceBridgeTypeConfig
							.equalsIgnoreCase("REST")) {
						sbPrograms[index] = getServiceBridgeRestFileName(name)
								+ ",servicebridge";
						if (Config.getValue(".compiler.servicebridge.bean", "")
								.equalsIgnoreCase("rest")) {
							index++;
							sbPrograms[index] = getServiceBridgeRestBeanFileName(name)
									+ ",servicebridge.bean";
						}
					} else if (serviceBridgeTypeConfig.equalsIgnoreCase("EJB")) {
						sbPrograms[index] = getServiceBridgeEjbFileName(name)
								+ ",servicebridge";
					}
					index++;
				}
				OptionList optionListClone = (OptionList) options.clone();
				optionListClone.restoreProperties();
				optionListClone.addOption("#st");
				optionListClone.addOption("#sa");
				optionListClone.addOption("#smat");
				optionListClone.addOption("#xoldsmat");
				optionListClone.addOption("#sf");
				optionListClone.addOption("#ef");
				optionListClone.addOption("#eo=");
				optionListClone.addOption("#lf");
				optionListClone.addOption("#lo=");
				optionListClone.addOption("-st");
				FileFinder ff = getFileFinder();
				RemoteFileFinder rff = ff instanceof RemoteFileFinder ? (RemoteFileFinder) ff
						: null;
				for (int i = 0; i < sbPrograms.length; i++) {
					String[] spPair = sbPrograms[i].split(",");
					String thisOutDir, thisSrcDir;
					if (rff != null) {
						thisOutDir = outDir;
						thisSrcDir = rff.getSourceDir();
						try {
							rff.getCompileUnit().addBridgeFile(
									(RemoteBridgeFile) RemoteCompiler
											.createRemoteFile(spPair[0],
													spPair[0].substring(rff
															.getSourceDir()
															.length() + 1),
													3));
						} catch (IOException ioe) {
						}
					} else {
						thisOutDir = loadOutDir(spPair[1], outDir, false);
						thisSrcDir = loadOutDir(spPair[1], sourceDir, true);
					}
					try {
						if (thisSrcDir.length() > 0) {
							optionListClone.addOption("#sp=");
							optionListClone.addOption("-sp=" + thisSrcDir);
						}
						if ((new File(spPair[0])).exists()) {
							run(spPair[0], thisOutDir, optionListClone, phases,
									error, null, true, ff);
						}
					} catch (ErrorInCompilationException e) {
						Exception ex;
						if (e.getCause() != null
								&& e.getCause() instanceof Exception) {
							ex = (Exception) e.getCause();
						} else {
							ex = e;
						}
						error.print(61, 2, 0, 0, e.getMessage(), ex,
								spPair[0]);
					} catch (Exception e) {
						if (sbPrograms[i] != null) {
							error.print(61, 2, 0, 0,
									"Compilation Failed", e, spPair[0]);
						} else {
							error.print(61, 2, 0, 0,
									"Compilation Failed", e, "");
						}
					}
				}
			}
		}
	}

	@Override
	public String[] getEasyDBProgramsNames() {
		if (subsEasyDB.length() == 0) {
			return new String[0];
		}
		return subsEasyDB.substring(0, subsEasyDB.length() - 1).split("!");
	}

	public static Pcc run(String fName, String outDir, OptionList optionList,
			Phases phases, Errors error, Reader source, boolean cobolCompilable) throws ErrorInCompilationException {
		return run(fName, outDir, optionList, phases, error, source, cobolCompilable, null);
	}
	
	public static Pcc run(String fName, String outDir,
			OptionList optionList, Phases phases, Errors error, Reader source,
			boolean cobolCompilable, FileFinder fileFinder) throws ErrorInCompilationException {
		return run(fName, outDir, optionList, phases, error, source,
				cobolCompilable, fileFinder, null, null, false, false);
	}

	private static Pcc run(String fName, String outDir,
			OptionList optionList, Phases phases, Errors error, Reader source,
			boolean cobolCompilable, FileFinder fileFinder, PreProcessorReaderProvider prov,
			Map<String,Pcc> referencedPccs, boolean findingMethods, boolean dependency) 
					throws ErrorInCompilationException {
		/*
		 * If the -jjms option has been provided, try to check if we can launch
		 * the JJMS (a message is printed only when an error occurs).
		 */
		if (optionList.getOption("-jjms") != null) {
			try {
				checkJJMS(false);
			} catch (Throwable th) {
				String msg = th.toString();
				error.print(61, 4, 0, 0, "JJMS: "
						+ msg.substring(Math.max(0, msg.indexOf('M'))), null, fName);
				return null;
			}
		}

		// 0 means success; any other value is a failure code
		int endCode = 0;
		final String currentThreadName = Config.tagCurrentThread();

		if (cobolCompilable) {
			MAX_PARAGRAPHS = Config.getIntValue(".compiler.max_paragraphs", 300);
			MAX_CONSTANTS = Config.getIntValue(".compiler.max_constants", 1000);
		}
		final boolean onlyListing = optionList.getOption("-lfo") != null
				|| optionList.getOption("-po") != null;

		Pcc result = null;
		PreProcessor preproc = null;
		try {
			File listFile = null;
			String listFileName = null;
			String outListingFileName = null;
			File edmFile = null;
			String genSrcDir, name, currentOutDir, xmlName;
			int k = fName.lastIndexOf(File.separator);
			if (k >= 0) {
				genSrcDir = fName.substring(0, k+1);
				name = fName.substring(k+1,fName.length());
			} else {
				genSrcDir = "";
				name = fName;
			}
			if (srcDirMain == null) {
				srcDirMain = genSrcDir;
			}
			if (outDir == null || outDir.equals("")) {
				currentOutDir = genSrcDir;
			} else {
				currentOutDir = outDir;
			}
			k = name.lastIndexOf('.');
			if (k > 0) {
				name = name.substring(0, k);
			}

			// prepare listing files
			String loPar = optionList.getOption("-lo=");
			if (loPar != null || onlyListing 
					|| optionList.getOption("-ld") != null
					|| optionList.getOption("-la") != null
					|| optionList.getOption("-lf") != null
					) {
				if (loPar == null) { // /source/file.list
					listFileName = genSrcDir + name + ".list";
				} else { // /dir/file.list
					if (loPar.endsWith(File.separator)) {
						listFileName = loPar + name + ".list";
					} else {
						listFileName = loPar + File.separator + name + ".list";
					}
				}
				if (listFileName.length() == 0 || listFileName.equals(fName)) {
					System.err.println(Errors.errorDesc.get(new Integer(116))+"-lo=");
					System.exit(5);
				}
				listFile = new File(listFileName);
				outListingFileName = listFileName;
			}

			// prepare xml files
			String xmpar = null;
			if ((xmpar = optionList.getOption("-edo=")) != null
					|| optionList.getOption("-edm") != null) {
				if (xmpar == null) { // /source/file.xml
					xmlName = genSrcDir + name + ".xml";
				} else { // /dir/file.xml
					if (xmpar.endsWith(File.separator)) {
						xmlName = xmpar + name + ".xml";
					} else {
						xmlName = xmpar + File.separator + name + ".xml";
					}
				}
				if (xmlName.length() == 0 || xmlName.equals(fName)) {
					System.err.println(Errors.errorDesc.get(new Integer(116))+"-edo=");
					System.exit(5);
				}
				edmFile = new File(xmlName);
			}
			if (Config.getBooleanValue(Config.getExpiredFileSuffix(), true)) {
				System.err.println(Config.getExpiredMessage()+"!\n");
				cobolCompilable = false;
			}
			if (source == null) {
				if (optionList.getOption("-verbose") != null) {
					System.out.println("I --> " + fName);
				}
				if (outListingFileName != null) {
					System.out.println("List: " + outListingFileName);
				}
			}
			/*
			 * Maximum number of errors
			 */
			int esme;
			try {
				esme = Integer.parseInt(optionList.getOption("-esme="));
			} catch(NullPointerException|NumberFormatException e) {
				/* no option or wrong param */
				esme = 0;
			}
			error.setMaxErrors(esme);
			hyphenRepl = optionList.getHyphenReplacingChar();
			if (hyphenRepl != '_') {
				identifierSep = 'd';
			}
			preproc = new PreProcessor(fName, currentOutDir,
					optionList, error, fileFinder, prov);
			preproc.setFormat();
			Hashtable externalExecs = null;
			// without compiler generation, the compilation is stopped after
			// syntax analysis
			Reader preprocessedReader = source;
			LinkedList externalExecLines = null;
			try {
				externalExecs = checkExec(optionList);
			} catch (Exception e) {
				error.print(146, 4, 0, 0, e
						.getMessage(), null, fName);
			}
			if (externalExecs != null) {
				ExecHandlerIntf[] execs = new ExecHandlerIntf[externalExecs
						.size()];
				Enumeration enume = externalExecs.elements();
				int x = 0;
				while (enume.hasMoreElements()) {
					execs[x] = (ExecHandlerIntf) enume.nextElement();
					x++;
				}
				if (preprocessedReader == null) {
					try {
						preprocessedReader = new FileReader(fName);
					} catch (FileNotFoundException e) {
						error.print(10, 4, 0, 0, null, null, fName);
						return result;
					}
				}
				externalExecLines = new LinkedList();
				preprocessedReader = new PreProcsChain(execs, optionList,
						externalExecLines).init(preprocessedReader);
			}
			if (preproc.start(preprocessedReader, listFile)) {
				try {
					TokenManager tm = new TokenManager(preproc, optionList,
							error);
					result = new Pcc(name, genSrcDir, currentOutDir,
							tm, optionList, error, phases);
					tm.syntaxChecking = !cobolCompilable;
					result.edmFile = edmFile;
					if (referencedPccs == null) {
						referencedPccs = new HashMap<String, Pcc>();
					}
					result.referencedPccs = referencedPccs;
					result.findingMethods = findingMethods;
					if (externalExecLines != null) {
						result.externalExecLines = externalExecLines;
					}
					result.setGenerateCode(cobolCompilable);
					cobolCompilable &= result.initExec(externalExecs,
							cobolCompilable);
					if (onlyListing) {
						cobolCompilable = false;
						error.ignoreFurtherErrors();
					}
					if (!result.start(cobolCompilable, preproc)) {
						endCode = 2;
					}
				} catch (ErrorDirective e) {
					error.print(112, 4, e.tk.getFLN(), e.tk
							.getOffset(), e.tk.getWord(), null, e.tk
							.getFileName());
					endCode = -1;
				}
			} else {
				endCode = 1;
			}   			

			if (findingMethods) {
				return result;
			}

			//Ottengo tutti i messaggi
			Vector allMsg=error.getAllMessages();

			if (result != null && cobolCompilable) {
				int xc = 0;
				List<Pcc> pccToCompile = new ArrayList<Pcc>();
				List<String> genClassList = new ArrayList<String>();
				if (endCode == 0) {
					genClassList.add(result.progName);
				}
				for (Pcc pcc : result.referencedPccs.values()) {
					if (pcc != CLASS_NOT_FOUND && pcc.findingMethods) {
						pcc.findingMethods = false;
						pccToCompile.add(pcc);
					}
				}
				if (!pccToCompile.isEmpty()) {
					for (Pcc pcc : pccToCompile) {
						OptionList ol = (OptionList) optionList.clone();
						ol.addOption("#jc");
						ol.addOption("-jj");
						String dir = outDir != null ? outDir : currentOutDir;
						if (referencedPccNotifier != null) {
							String d = referencedPccNotifier.getOutputDir(pcc);
							if (d != null) {
							dir = d;
							}
						}
						try {
							error.saveErrors();
							Pcc subPcc = run(pcc.getSourceFileName(), dir, ol,
									phases, error, null, true, pcc.getFileFinder(),
									pcc.tm.pp.getReaderProvider(), result.referencedPccs, false, true);
							if (subPcc != null) {
								genClassList.add(subPcc.progName);
							}
							if (subPcc != null && (optionList.getOption("-jj") == null
									|| optionList.getOption("-jc") != null)) {
								phases.generateBinaryCode(subPcc);
							}
						} catch (ErrorInCompilationException e) {
							endCode = 3;
							xc = 3;
							break;
						}
					}
				}
				if (xc != 0) {
					for (String className : genClassList) {
						(new File(className)).delete();
					}
				}
			}
			if (result != null) {
				if (!result.optionMS
						&& (optionList.getOption("-jj") == null 
								|| optionList.getOption("-jc") != null)) {
					List classList = ((StandardPhases) phases)
							.getClassToBeRemoved();
					for (Pcc pcc : referencedPccs.values()) {
						if (pcc != CLASS_NOT_FOUND //
								&& (pcc != result || endCode == 0)) {
							classList.add(new String[][] { { currentOutDir, pcc.className } });
						}
					}
				}
			}
			if (endCode == 0 && !onlyListing && cobolCompilable) {				
				if (!result.thePrograms.isEmpty()
						&& result.thePrograms.elementAt(0).easydbActivated 
						&& result.thePrograms.elementAt(0).getDataDivision() != null) {
					if (result.thePrograms.size() > 1) {
						CobolProgram pt = null;
						for (int i = result.thePrograms.size() - 1; i >= 0; i--) {
							pt = result.thePrograms.elementAt(i);
							result.makeEasyBridgeRoutines(pt.getDataDivision());
							if (pt.getCobolPrograms().size() > 1) {
								for (int x = pt.getCobolPrograms().size() - 1; x >= 0; x--) {
									result
									.makeEasyBridgeRoutines(pt
											.getCobolPrograms().elementAt(x)
											.getDataDivision());
								}
							}
						}
					}
					result.makeEasyBridgeRoutines(result.thePrograms
							.elementAt(0).getDataDivision());
				} else if (!result.theDatas.isEmpty() && Config.getBooleanValue(
						".compiler.easydb", false)) {
					if (result.thePrograms.size() > 1) {
						CobolProgram pt = null;
						for (int i = result.thePrograms.size() - 1; i >= 0; i--) {
							pt = result.thePrograms.elementAt(i);
							result.makeEasyBridgeRoutines(pt.getDataDivision());
							if (pt.getCobolPrograms().size() > 1) {
								for (int x = pt.getCobolPrograms().size() - 1; x >= 0; x--) {
									result
									.makeEasyBridgeRoutines(pt
											.getCobolPrograms().elementAt(x)
											.getDataDivision());
								}
							}
						}
					}
					for (int i = result.theDatas.size() - 1; i >= 0; i--) {
						DataDivision dta = result.theDatas.elementAt(i);
						result.makeEasyBridgeRoutines(dta);
					}
				}
				if (result.isEasyLinkageStubActivated()) {
					result.makeEasyLinkageStubRoutines();
				}
			}

			/*
			 * Check if we have to continue with Java compilation...
			 */
			if (optionList.getOption("-jj") != null
					&& optionList.getOption("-jc") == null) {
				if (endCode == 0 && cobolCompilable) {
					result.compileServiceBridgePrograms();
					String[] easyDBPrograms = result.getEasyDBProgramsNames();
					String odir = loadOutDir("easydb", outDir, false);
					if (odir.length() == 0) {
						odir = outDir;
					}
					for (int i = 0; i < easyDBPrograms.length; i++) {
						optionList.restoreProperties();
						optionList.addOption("#ef");
						optionList.addOption("#st");
						optionList.addOption("#eo=");
						optionList.addOption("#lf");
						optionList.addOption("#lo=");
						optionList.addOption("#cp");
						error = new Errors(optionList.getOption("-xmsgfmt="));
						error.setVerbose(optionList.getOption("-verbose") != null);
						run(easyDBPrograms[i], odir, (OptionList) optionList
								.clone(), phases, error, null, true, result.getFileFinder());
					}
				}
			} else if (!onlyListing) {
				if (endCode == 0) {
					endCode = phases.generateBinaryCode(result);
				} else if (referencedPccs != null) {
					for (Pcc pcc: referencedPccs.values()) {
						if (pcc.progName != null && pcc.progName.length() > 0) {
							phases.generateBinaryCode(pcc);
						}
					}
				}
			}
			if (endCode != 0) {
				if (!onlyListing) {
					System.err.println("X --> " + fName + ": compilation failed");
					endCode = 4;
				}
				if (result != null && optionList.getOption("-edc") != null) {
					removeClasses(currentOutDir, result.className,
							optionList.getOption("-verbose") != null);
				}
			}

			// prepare error files
			String postFileName = null;
			String loPar2=null;
			if (!onlyListing
					&& (loPar2 = optionList.getOption("-eo=")) != null
					|| optionList.getOption("-ef") != null) {
				if (loPar2 == null) { // /source/file.err
					postFileName = genSrcDir + name + ".err";
				} else { // /dir/file.err
					if (loPar2.endsWith(File.separator)) {
						postFileName = loPar2 + name + ".err";
					} else {
						postFileName = loPar2 + File.separator + name + ".err";
					}
				}
				if (postFileName.length() == 0 || postFileName.equals(fName)) {
					System.err.println(Errors.errorDesc.get(new Integer(116))+"-lo=");
					System.exit(5);
				}
				File f = new File(postFileName);
				f.delete();
				if (error.getTotalErrorCount() > 0) {
					try {
						OutputStreamWriter postFileWr = PreProcessor.newOutputStreamWriter(f);					
						postFileWr.write("I --> " + fName + eol);
						for (int n = 0; n < allMsg.size(); n++)
							postFileWr.write(allMsg.elementAt(n) + eol);
						postFileWr.close();
					} catch (Exception e) {
						System.err.println(e);
					}
				}
			}
			if (endCode != 0) {
				throw new ErrorInCompilationException(result, endCode);
			}
			return result;
		} catch (ErrorLimitReachedException e) {
			throw new ErrorInCompilationException(result, -1);
		} finally {
			if (preproc != null) {
				preproc.closeSource();
				preproc.closeListing();
			}
			optionList.restoreProperties();
			Thread.currentThread().setName(currentThreadName);
		}
	}
	{
		snFuncNames.put("C01", "C01");
		snFuncNames.put("C02", "C02");
		snFuncNames.put("C03", "C03");
		snFuncNames.put("C04", "C04");
		snFuncNames.put("C05", "C05");
		snFuncNames.put("C06", "C06");
		snFuncNames.put("C07", "C07");
		snFuncNames.put("C08", "C08");
		snFuncNames.put("C09", "C09");
		snFuncNames.put("C10", "C10");
		snFuncNames.put("C11", "C11");
		snFuncNames.put("C12", "C12");
		snFuncNames.put("CSP", "CSP");
		snFuncNames.put("CSP", "CSP");
		snFuncNames.put("AFP-5A", "AFP-5A");
	}
	{
		easyDbNames.put("db2", "-d2");
		easyDbNames.put("db2_as400", "-db24");
		easyDbNames.put("dbmaker", "-dd");
		easyDbNames.put("generic", "");
		easyDbNames.put("informix", "-di");
		easyDbNames.put("oracle", "-do");
		easyDbNames.put("mysql", "-dm");
		easyDbNames.put("postgres", "-dp");
		easyDbNames.put("sqlserver", "-ds");
	}
	{
		easyDbPrefix.put("db2", "db2");
		easyDbPrefix.put("db2_as400", "d24");
		easyDbPrefix.put("dbmaker", "dbm");
		easyDbPrefix.put("generic", "gen");
		easyDbPrefix.put("informix", "ifx");
		easyDbPrefix.put("oracle", "ora");
		easyDbPrefix.put("mysql", "mys");
		easyDbPrefix.put("postgres", "pgs");
		easyDbPrefix.put("sqlserver", "srv");
	}

	
	public Pcc(String outName
			,String sourceDir
			,String outDir				
			,TokenManager tm
			,OptionList options
			,Errors error
			,Phases phases) {
		this.outName = outName;
		this.sourceDir = sourceDir;
		this.outDir = outDir;
		
		this.tm = tm;
		this.options = options;
		this.assumeFirstOcc = options.getOption("-cm") != null || options.getOption("-cv") != null;
		this.error = error;
		this.phases = phases;
		loadConstants();
		try {
			tm.pushCurrentPcc(this);
			tm.getToken();
			tm.ungetToken();
		} catch (EndOfProgramException eope) {			
		} catch (GeneralErrorException gee) {
		} finally {
			tm.popCurrentPcc();
		}
		
		if ((this.options.getOption("-xms") != null) || (this.options.getOption("-cp") != null)) {
			TYPES_PACKAGE = "com.veltera.types_n";
			RTS_IMPORTS = new String[] {
					"com.veltera.rts.AcceptException",
					"com.veltera.rts.CallOverflowException",
					"com.veltera.rts.CobValue",
					"com.veltera.rts.DisplayException",
					"com.veltera.rts.EntryPoint",
					"com.veltera.rts.Esql",
					"com.veltera.rts.ExprUtil",
					"com.veltera.rts.FactoryData",
					"com.veltera.rts.GotoException",
					"com.veltera.rts.ICobolVar",
					"com.veltera.rts.IOConstants",
					"com.veltera.rts.VelteraSystem",
					"com.veltera.rts.Memory",
					"com.veltera.rts.ModifyException",
					"com.veltera.rts.Monitor",
					"com.veltera.rts.SNClass",
					"com.veltera.rts.SignEncOpt",
					"com.veltera.rts.StopRunException",
					"com.veltera.rts.ThreadException",
					"com.veltera.rts_n.*",
					"com.veltera.types.CobolNum"};
			if (this.options.getOption("-cp") != null) {
				this.options.addOption("-xms");
				this.options.addOption("-xmsn");
			}
		} else {
			TYPES_PACKAGE = "com.veltera.types";
			RTS_IMPORTS = new String[] {"com.veltera.rts.*"};
		}
	}
	
	protected Pcc() {
		this.phases = null;
	}
	
	protected Pcc(Pcc pcc) {
		this(pcc.outName,
				pcc.sourceDir,
				pcc.outDir,
				pcc.tm,
				pcc.options,				
				pcc.error,
				pcc.getPhases());		
		this.externalExecs = pcc.externalExecs;
		this.externalExecMacros = pcc.externalExecMacros;
		this.externalExecLines = pcc.externalExecLines;
	}
	
	public static String[] getVersionCode(boolean _set) {
		String version = "";
		int idx;
		// the build number follows the '#' in the release string
		if ((idx = Version.getRelease().indexOf('#')) > 0) {
			for (++idx;idx < Version.getRelease().length(); ++idx) {
				char c = Version.getRelease().charAt(idx);
				if (Character.isDigit(c)) {
					version += c;
				} else {
					break;
				}
			}
		}
		
		if (version.length() == 0) {
			version = "0";
		}
		
		ArrayList list = new ArrayList(12);
		list.add("/** Added by velteRa compiler. */");
		list.add("   public int velteraVersion () {");
		list.add("      return " + version + ";");
		list.add("   }");
		list.add("/** Added by velteRa compiler. */");
		list.add("   public int velteraRequired () {");
		list.add("      return " + Version.getRequiredVersion() + ";");
		list.add("   }");
		String[] ss = new String[list.size()];
		list.toArray(ss);
		return ss;
	}
	
	boolean isSdcsIgnored() {
		return parent != null ? parent.isSdcsIgnored() : sdcsIgnored;
	}

	void setSdcsIgnored() {
		if (parent != null) {
			parent.setSdcsIgnored();
		} else {
			sdcsIgnored = true;
			if(options.getOption("-sdcs") != null) {
				error.print(323,3,1,1,null,null,fileName);
			}
		}
	}

	protected void compFlagsCheck(PrintWriter pw) {
		if (optionMS) {
			pw.println("   private static final NumConst Num = NumConst.getInstance("+ (tm.getDecimalPoint() == ',' ? "true" : "false") + ");");
			pw.println("   private static final StrConst Str = StrConst.getInstance();");
		}
		if(options.getOption("-sddp") != null){
			pw.println("/** Added by velteRa compiler. */");
			if(!getSplitFlag()){
				pw.println("   public static final boolean $isDPC$ = Factory.isDPC();");
			}
		}
		if(options.getOption("-sdcs") != null && !isSdcsIgnored()){
			pw.println("/** Added by velteRa compiler. */");
			if(!getSplitFlag()){
				pw.println("   public static final char $CurrencySign$ = Factory.getCS();");
			}
		}
		if (!optionMS || Config.getBooleanValue("veltera.compiler.jjms.gen_comp_flags", false)) {
			pw.println("/** Added by velteRa compiler. */");
			pw.println("   public static final String $comp_flags$[] = {");
			pw.print("      \"" + getClassName() + "\"");
			for(Enumeration e = options.getAllKeys();e.hasMoreElements();){
				String key = (String)e.nextElement();
				String value = options.getOption(key);
				if (value != null) {
					// escape the value for a Java string literal
					int index=0;
					while ((index=value.indexOf('\\',index))>=0) {
						value = value.substring(0,index) + '\\' + value.substring(index, value.length());
						index++;
						index++;
					}
					index=0;
					while ((index=value.indexOf('"',index))>=0) {
						value = value.substring(0,index) + '\\' + value.substring(index, value.length());
						index++;
						index++;
					}
			
					key+=value;
				}
				pw.println(",");
				pw.print("      \"" + key + "\"");
			}
			pw.println(" };");
			if (getOption("-sysc") == null) {
				pw.println("   static {");
				pw.println("      try {");
				pw.println("         Factory.checkCompileFlags($comp_flags$);");
				pw.println("      } catch (NoSuchMethodError e) {}");
				pw.println("   }");
			}
		}
	}

	protected void writeAlterTargets(PrintWriter writer) {
		if(variableTargetGoto != null) {
			writer.println("/** Added by velteRa compiler. */");
			for(int i=variableTargetGoto.size() - 1; i>=0; i--) {
				Goto gotoo = (Goto)variableTargetGoto.get(i);
				String gotoName = gotoo.getAlterVarName();
				if (isFactory()) {
					writer.print("   private static");
				} else {
					writer.print("   private");
				}
				writer.print(" int " + gotoName);
				if (gotoo.getToNums() != null && gotoo.getToNums().length > 0) {
					writer.println(" = " + gotoo.getToNums()[0] + ";");
				} else {
					writer.println(";");
				}
			}

		}
	}

	private static Hashtable checkExec(OptionList options) throws Exception {
		Hashtable externalExecs = null;
		String exec = options.getOption("-exec=");
		if (exec != null) {
			externalExecs = new Hashtable();
			for(StringTokenizer st = new StringTokenizer(exec, ","); st.hasMoreTokens();) {
				String so = st.nextToken();
				String className = Pcc.class.getPackage().getName() + "." + so + ".ExecHandler";
				Object o = null;
				try {
					o = Class.forName(
							className, true, Thread.currentThread().getContextClassLoader()).newInstance();
				} catch (Throwable t) {
					throw new Exception("exec=" + so + "("	+ t + ")");
				}
				if(!(o instanceof ExecHandlerIntf)) {
					throw new Exception("exec=" + so + " (invalid class "
							+ className + ")");
				} else {
					externalExecs.put(so, (ExecHandlerIntf)o);
				}
			}
		}
		return externalExecs;
	}

	private boolean initExec(Hashtable externalExecs, boolean split) {
		boolean ok = split;
		if (externalExecs != null) {
			externalExecMacros  = new HashSet();
			this.externalExecs = externalExecs;
			for (Enumeration e = this.externalExecs.elements(); e.hasMoreElements();) {
				ExecHandlerIntf execIntf = (ExecHandlerIntf)e.nextElement();
				ok = execIntf.init(this, tm, split);
				externalExecMacros.addAll(execIntf.getAllMacros());
			}
		}
		return ok;
	}
	/**
	 * @see com.veltera.interfaces.compiler.IPccExtension6#getExecHandler(java.lang.String)
	 */
	@Override
	public ExecHandlerIntf getExecHandler(String handlerName) {
		if (externalExecs != null) {
			return (ExecHandlerIntf) externalExecs.get(handlerName);
		} else {
			return null;
		}
	}

	boolean isExecMacro(Token token) {
		if (externalExecMacros != null) {
			return externalExecMacros.contains(token.getWord());
		} else {
			return false;
		}
	}

	String getExecMacro(Token token, TokenManager tm) throws EndOfProgramException, MalformedDataNameException, GeneralErrorException {
		String macro = null;
		if (externalExecs != null) {
			for (Enumeration e = externalExecs.elements();
			e.hasMoreElements() && (macro = ((ExecHandlerIntf)e.nextElement()).getMacro(token, tm, error)) == null;);
		}
		return macro;
	}

	/* (non-Javadoc)
	 * @see com.veltera.interfaces.compiler.IPccExtension6#getExternalExecLines()
	 */
	@Override
	public LinkedList getExternalExecLines() {
		return externalExecLines;
	}
	boolean getSplitFlag() {
		return (options.getOption("-big") != null && (!optionMS) && (!isDefault()));
	}

	public boolean isDefault() {
		return false;
	}

	boolean start() {
		return start(true);
	}

	boolean start(boolean unget) {
		return start(unget, null);
	}

	boolean start(boolean unget, PreProcessor previousPreproc) {
		tm.pushCurrentPcc(this);
		try {	
			return _start(unget, previousPreproc);
		} finally {
			tm.popCurrentPcc();
		}
	}

	private boolean _start(boolean generate, PreProcessor lclPP) {
		Pcc prevPcc = this;
		@SuppressWarnings("unchecked")
		Vector<CobolProgram> programs = new Vector();
		boolean ok = true;
		try {
			Token tk;
			while (true) {
				try {
					tk = tm.getToken();
				} catch (EndOfProgramException ex) {
					if (programs.size() > 0) {
						break;
					}
					throw ex;
				}

				/*
				 * Check -exec=html e -wd2
				 */
				if ("html".equalsIgnoreCase(getOption("-exec="))) {
					checkEIS(new Token(10001, "-exec=html", 1, 0, tk.getFileName()), error, false);
				}
				if (getOption("-wd2") != null || getOption("-whttp") != null) {
					checkEIS(new Token(10001, "-wd2", 1, 0, tk.getFileName()), error, true);
				}

				try {
					if (tk.getToknum() != 524 && tk.getToknum() != 523) {
						tm.ungetToken();
					} else {
						tk = tm.getToken();
						if (tk.getToknum() != 412) {
							throw new UnexpectedTokenException(tk, error);
						}
						if (tm.getToken().getToknum() != 10006) {
							error.print(188, 3, tk, "'.'");
							tm.ungetToken();
						}
					}
					gIdentification = new IdentificationDivision(this, tm, error);
					if (gIdentification.getClassId() != null || gIdentification.isFunction()) {
						className = gIdentification.getClassName();
					}
				} catch (GeneralErrorException ex) {
					tm.skipTill(new int[] { 460, 388, 707, 653 });
				}

				referencedPccs.put(getFullClassName(), this);
				boolean eop = false;
				try {
					tk = tm.getToken();
				} catch (EndOfProgramException ex) {
					if (gIdentification != null && gIdentification.getClassId() != null) {
						eop = true;
					} else {
						throw ex;
					}
				}

				if (eop == false) {
					try {
						if (tk.getToknum() == 460) {
							tk = tm.getToken();
							if (tk.getToknum() != 412) {
								throw new UnexpectedTokenException(tk, error);
							}
							if (tm.getToken().getToknum() != 10006) {
								error.print(188, 3, tk, "'.'");
								tm.ungetToken();
							}
						} else {
							tm.ungetToken();
						}
						gEnvironment = new EnvironmentDivision(this, tm, error, tk);
					} catch (GeneralErrorException ex) {
						tm.skipTill(new int[] { 388, 707, 653 });
					}
				}

				// PROGRAM-ID and CLASS-ID are mutually exclusive, and one of them is required
				if (gIdentification != null
						&& (gIdentification.getProgramId() != null) == (gIdentification.getClassId() != null)) {
					error.print(86, 4, tm.getLineNumber(), 0, null, null, tm.getFileName());
					return false;
				}

				try {
					if (gIdentification != null) {
						gIdentification.doCheck();
					}
				} catch (GeneralErrorException ex) {
				}
				if (gIdentification != null && gIdentification.getClassId() != null) {
					className = gIdentification.getClassName();

					if (options.getOption("-pt0") != null || options.getOption("-pt2") != null) {
						error.print(116, 4, 0, 0, "-pt0/-pt2 used for OO programs", null, tm.getFileName());
						return false;
					}

					TokenManager.Marker marker = tm.getMarker();
					PreProcessor.ConstVars constVars = tm.pp.getConstVarsClone();
					tm.setMarker(marker);
					FindAllMethods fm = new FindAllMethods(this);
					tm.pp.setConstVars(constVars);
					tm.rewindToMarker(marker);
					myMethods = fm.getMyMethods();
					myFields = fm.getMyFields();

					factoryPart = new CobolClass(this, null);
					ok = factoryPart.start();
					if (ok) {
						if (factoryPart.isFactory()) {
							Token tmp;
							try {
								tmp = tm.getToken();
							} catch (EndOfProgramException egop) {
								tmp = null;
							}
							if (tmp != null) {
								if ((tmp != null && tmp.getToknum() == 524) || tmp.getToknum() == 523) {
									tm.ungetToken();
									objectPart = new CobolClass(this, factoryPart);
									ok = objectPart.start();
								} else {
									endClass(tmp);
								}
							}
						} else {
							objectPart = factoryPart;
							factoryPart = null;
							Token tmp;
							try {
								tmp = tm.getToken();
							} catch (EndOfProgramException egop) {
								tmp = null;
							}
							if (tmp != null) {
								if (tmp.getToknum() != 524 && tmp.getToknum() != 523) {
									endClass(tmp);
								} else {
									tm.ungetToken();
									factoryPart = new CobolClass(this, factoryPart);
									ok = factoryPart.start();
									if (ok && !factoryPart.isFactory()) {
										error.print(92, 4, tmp, "OBJECT");
									}
								}
							}
						}
					}
					// When only collecting methods, stop after reading the parts (the methods'
					// signatures), with no checks or code.
					if (findingMethods) {
						return true;
					}
					if (ok) {
						try {
							doCheck();
						} catch (GeneralErrorException ex) {
							ok = false;
						}
						// check interfaces
						try {
							MyClass myClass = existsClass(className);
							gIdentification.checkInterface(myClass.getMethods(false));
						} catch (ClassNotFoundException e) {
						} catch (GeneralErrorException ex) {
						}

						if (ok && generate) {
							fileName = outName;
							int ix;
							if ((ix = fileName.lastIndexOf('.')) > 0) {
								fileName = fileName.substring(0, ix);
							} else if (ix == 0) {
								throw new GeneralErrorException(38, 4, 0, 0, fileName, tm.getFileName(),
										null, error);
							}
							fileName = fileName.replace('-', '_');
							checkClassName(fileName);
							if (!error.printEndMessage()) {
								try {
									doCode();
								} catch (GeneralErrorException ex) {
									return false;
								}
							} else {
								ok = false;
							}
						} else {
							error.printEndMessage();
						}
					} else {
						error.printEndMessage();
					}

					if (getOption("-ld") != null && lclPP != null && lclPP.lst != null) {
						ArrayList<String> labels = new ArrayList<String>();
						ArrayList<DataDivision> divisions = new ArrayList<DataDivision>();
						if (factoryPart != null) {
							labels.add("FACTORY.");
							divisions.add(factoryPart.getDataDivision());
							for (CobolMethod method : factoryPart.getAllMethods()) {
								labels.add("METHOD '" + method.getMethodDesc() + "'.");
								divisions.add(method.getDataDivision());
							}
						}
						if (objectPart != null) {
							labels.add("OBJECT.");
							divisions.add(objectPart.getDataDivision());
							for (CobolMethod method : objectPart.getAllMethods()) {
								labels.add("METHOD '" + method.getMethodDesc() + "'.");
								divisions.add(method.getDataDivision());
							}
						}

						lclPP.writeDataMap(labels.toArray(new String[labels.size()]),
								divisions.toArray(new DataDivision[divisions.size()]));
					}

					if (edmFile != null) {
						ArrayList<String> labels = new ArrayList<String>();
						ArrayList<DataDivision> divisions = new ArrayList<DataDivision>();
						if (factoryPart != null) {
							labels.add("factory");
							divisions.add(factoryPart.getDataDivision());
							for (CobolMethod method : factoryPart.getAllMethods()) {
								labels.add("method " + method.getMethodDesc());
								divisions.add(method.getDataDivision());
							}
						}
						if (objectPart != null) {
							labels.add("object");
							divisions.add(objectPart.getDataDivision());
							for (CobolMethod method : objectPart.getAllMethods()) {
								labels.add("method " + method.getMethodDesc());
								divisions.add(method.getDataDivision());
							}
						}
						writeExtDataMap(labels.toArray(new String[labels.size()]),
								divisions.toArray(new DataDivision[divisions.size()]));
					}
					break;
				}

				CobolProgram cp = new CobolProgram(this, gIdentification, gEnvironment);
				boolean found = false;
				if (cp.isFunction()) {
					className = gIdentification.getClassName();
				} else {
					if (gIdentification != null && gIdentification.getProgramId() != null) {
						boolean f = false;
						for (CobolProgram pr : programs) {
							if (!pr.isFunction()) {
								f = true;
								break;
							}
						}
						if (f) {
							cp.outName = gIdentification.getProgramId().getWord();
						}
					}
					for (int ix1 = 0; ix1 < prevPcc.thePrograms.size() && !found; ix1++) {
						if (prevPcc.thePrograms.elementAt(ix1).isFunction()) {
							prevPcc.thePrograms.add(ix1, cp);
							found = true;
						}
					}
				}
				if (!found) {
					prevPcc.thePrograms.addElement(cp);
				}
				if (cp.isFunction()) {
					nestedFunctions.addElement(cp.identification.getClassName());
				}
				programs.addElement(cp);
				if (prevPcc instanceof CobolProgram) {
					cp.setEnclosingProgram((CobolProgram) prevPcc);
				}
				cp.referencedPccs = referencedPccs;
				ok = cp.start(false);
				if (cp.foundEndProgram) {
					prevPcc = cp.getEnclosingProgram();
					while (prevPcc instanceof CobolProgram) {
						try {
							tk = tm.getToken();
							if (tk.getToknum() == 424) {
								tk = tm.getToken();
								if (tk.getToknum() == 655) {
									prevPcc = ((CobolProgram) prevPcc).getEnclosingProgram();
									tk = tm.getToken();
									if (tk.getToknum() == 10009) {
										tk = tm.getToken();
									}
									while (tk.getToknum() == 10006) {
										tk = tm.getToken();
									}
									tm.ungetToken();
								} else {
									tm.ungetToken();
									tm.ungetToken();
									break;
								}
							} else {
								tm.ungetToken();
								break;
							}
						} catch (EndOfProgramException ex) {
							break;
						}
					}
					if (prevPcc == null) {
						prevPcc = this;
					}
				} else if (cp.foundProgramId) {
					prevPcc = cp;
				} else {
					break;
				}
			}
		} catch (EndOfProgramException ex) {
			error.print(12, 4, tm.getLineNumber(), 0, null, null, tm.getFileName());
			return false;
		} catch (GeneralErrorException ex) {
			error.printEndMessage();
			return false;
		} catch (StackOverflowError soe) {
			try {
				tm.ungetToken();
				Token myToken = tm.getToken();
				error.print(166, 4, myToken.getFLN(), myToken.getOffset(), myToken.getWord(), null,
						myToken.getFileName());
			} catch (EndOfProgramException e) {
				error.print(166, 4, tm.getLineNumber(), 0, null, null, tm.getFileName());
			} catch (GeneralErrorException e) {
				error.print(166, 4, tm.getLineNumber(), 0, null, null, tm.getFileName());
			}
			error.printEndMessage();
			return false;
		}

		/*
		 * Programmi standard, procedura ad-hoc
		 */
		if (programs.size() > 0) {
			for (CobolProgram cobolProgram : programs) {
				ok = cobolProgram.setClassName() && ok;
				if (getOption("-ld") != null && lclPP != null && lclPP.lst != null) {
					lclPP.writeDataMap(new String[1], new DataDivision[] { cobolProgram.getDataDivision() });
				}
				if (edmFile != null) {
					writeExtDataMap(new String[] { "program" }, new DataDivision[] { cobolProgram.getDataDivision() });
				}
			}
		}
		if (!error.printEndMessage()) {
			if (generate && programs.size() > 0) {
				for (CobolProgram cobolProgram : programs) {
					if (cobolProgram.getEnclosingProgram() == null) {
						ok = cobolProgram.generateCode(cobolProgram.getClassName(), true) && ok;
					}
				}
			}
		} else {
			ok = false;
		}
		return ok;
	}

	protected long getTimestamp() {
		if (timestamp == 0) {
			timestamp = System.currentTimeMillis();
		}
		return timestamp;
	}

	private final void writeExtDataMap(String[] labels, DataDivision[] divisions) {
		try {
			Document myDoc = RtsUtil.newDocumentBuilderFactory().newDocumentBuilder().newDocument();
			Element program = null;
			Element isClass = null;
			Element section = null;
			for (int i = 0; i < labels.length; i++) {
				if ("program".equals(labels[i])) {
					program = myDoc.createElement("program");
					program.setAttribute("name", getClassName());
					myDoc.appendChild(program);
				} else if ("factory".equals(labels[i])) {
					isClass = myDoc.createElement("class");
					isClass.setAttribute("name", getClassName());
					myDoc.appendChild(isClass);
					section = program = myDoc.createElement("factory");
					isClass.appendChild(program);
				} else if ("object".equals(labels[i])) {
					section = program = myDoc.createElement("object");
					if (isClass == null) {
						isClass = myDoc.createElement("class");
						isClass.setAttribute("name", getClassName());
						myDoc.appendChild(isClass);
					}
					isClass.appendChild(program);
				} else if (labels[i].startsWith("method ")) {
					program = myDoc.createElement("method");
					program.setAttribute("description", labels[i].substring(7));
					section.appendChild(program);
				}
				divisions[i].writeExtDataMap(program);
			}
			Transformer tf = TransformerFactory.newInstance().newTransformer();
			DOMSource source = new DOMSource(myDoc);
			StreamResult result = new StreamResult(edmFile);
			tf.setOutputProperty(OutputKeys.INDENT, "yes");
			tf.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			tf.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "3");
			tf.transform(source, result);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void endClass(Token tmp) throws GeneralErrorException {
		boolean eop;
		eop = false;
		if (tmp != null && tmp.getToknum() == 424) {
			try {
				tmp = tm.getToken();
			} catch (EndOfProgramException egop) {
				tmp = null;
			}
			boolean isInterface = gIdentification.isInterface();
			eop = tmp != null
					&& ((tmp.getToknum() == 325 && !isInterface) || (tmp.getToknum() == 542 && isInterface));
		}
		if (!eop) {
			throw new ExpectedFoundException(tmp, error, "IDENTIFICATION DIVISION");
		}
	}

	private void doCheck() throws GeneralErrorException {
		getOutddProperty(true);
		for (CobolProgram cp : thePrograms) {
			cp.doCheck();
		}
		if (factoryPart != null) {
			factoryPart.doCheck();
		}
		if (objectPart != null) {
			objectPart.doCheck();
		}
	}

	protected void checkClassName(String s) throws GeneralErrorException {
		char[] ch = s.toCharArray();
        for (char c : ch) {
			if (!Character.isJavaIdentifierPart(c)) {
				throw new GeneralErrorException(38, 4, 0, 0, s, tm.getFileName(), null, error);
			}
		}
	}

	/**
	 * Generates the source file for the class.
	 */
	public void doCodeForClass() throws GeneralErrorException {
		PrintWriter writer;

		// get only the filename (to separate package from filename)
		path = outDir;
		int ix;
		if ((ix = className.lastIndexOf('.')) > 0) {
			packageName = className.substring(0, ix);
			className = className.substring(ix + 1, className.length());
		}
		if (!className.equals(fileName)) {
			error.print(isInterface() ? 282 : 281, 2, gIdentification.getClassId(), className);
		}

		try {
			if (getOption("-sqlj") != null) {
				progName = path + className + ".sqlj";
			} else {
				progName = path + className + ".java";
			}
			writer = PreProcessor.newPrintWriter(progName);
		} catch (IOException ex) {
			throw new GeneralErrorException(39, 4, 0, 0, className, tm.getFileName(), ex, error);
		}
		commonHeader(writer);

		writer.println(gIdentification.getDoc());
		writer.print(tm.getCommentCode(gIdentification.getClassId(), ""));
		boolean interface_ = gIdentification.isInterface();
		boolean debug = getOption("-d") != null;
		if (interface_) { // interface structure
			writer.print("public interface " + getClassName());
			if (gIdentification.getImplements() != null) {
				writer.print(" extends " + gIdentification.getImplements());
			}
			writer.println(" {");
		} else { // class structure
			writer.print("public class " + getClassName() + " ");
			if (getInheritsClass() != null) {
				writer.print("extends " + getInheritsClass() + " ");
			}
			writer.print("implements com.veltera.rts.VelteraClass");
			if (gIdentification.getImplements() != null) {
				writer.print("," + gIdentification.getImplements());
			}
			if (debug) // if need debugger
			{
				writer.print(",VelteraDebugger");
			}
			if (getOption("-dx") != null) {
				writer.print(",VelteraDebuggerExtension");
			}
			writer.println(" {");

			String[] s = getVersionCode(debug);
			for (int ii = 0; ii < s.length; ii++) {
				writer.println(s[ii]);
			}

			compFlagsCheck(writer);
			if (getHasSort() && getOption("-cv") != null) {
				writer.println("/** Added by velteRa compiler. */");
				writer.println("   private static class SortAbort extends RuntimeException {}");
			}
			if (factoryPart != null && factoryPart.generateObjectIds) {
				writer.println(
						"   private static final java.util.Vector<CobolVar> $st_objectIds$ = new java.util.Vector<CobolVar>();");
			}
			if (objectPart != null && objectPart.generateObjectIds) {
				writer.println(
						"   private final java.util.Vector<CobolVar> $objectIds$ = new java.util.Vector<CobolVar>();");
			}
			if (getOption("-ccmf") != null) {
				writer.print(getCallBridgeMethodsCode());
			}
		}

		writeResources(writer, true);
		// the parts' code first, so that the literals its fields take are declared before them
		StringWriter partsCode = new StringWriter();
		PrintWriter parts = new PrintWriter(partsCode);
		if (factoryPart != null) {
			factoryPart.doCode(parts);
		}
		if (objectPart != null) {
			objectPart.doCode(parts);
		}
		parts.flush();
		String s = tm.declareAllLiterals(true);
		if (s.length() > 0) {
			writer.println(s);
		}
		writer.print(partsCode);
		if (interface_) {
			// no data fields for interfaces!
			writeLiterals(writer, true);
		} else {
			if (getSplitFlag()) {
				if (options.getOption("-sddp") != null) {
					writer.println("   public static final boolean $isDPC$ = Factory.isDPC();");
				}
				if (options.getOption("-sdcs") != null && !isSdcsIgnored()) {
					writer.println("   public static final char $CurrencySign$ = Factory.getCS();");
				}
			}
			writeLiterals(writer, true);
			if (factoryPart != null) {
				factoryPart.writeLiterals(writer, true);
			}
			if (factoryPart != null) {
				factoryPart.doCodeUnnamed(writer);
			}
			if (objectPart != null) {
				objectPart.doCodeUnnamed(writer);
			}
		}

		writeTrailer(writer);
		writer.close();
	}

	private void doCode() throws GeneralErrorException {
		if (!thePrograms.isEmpty()) {
			for (CobolProgram cp : thePrograms) {
				getPhases().generateSourceCode(cp);
			}
		} else {
			getPhases().generateSourceCode(this);
		}
	}

	public static int doExecute(String classToExec) {
		try {
			Class<?> msc = Class.forName(classToExec);
			Method m = msc.getMethod("main", new Class[] { String[].class });
			m.invoke(null, new Object[] { new String[0] });
		} catch (Exception ex) {
			ex.printStackTrace();
			return -1;
		}
		return 0;
	}

	/**
	 * Retrieves a paragraph with the specified name.
	 *
	 * @param name
	 *            paragraph to retrieve.
	 * @param parent
	 *            current paragraph.
	 * @return paragraph or null.
	 */
	public Paragraph getDeclParagraph(String name, Paragraph parent) {
		return getParagraph(name, parent, true);
	}

	public Paragraph getParagraph(String name, Paragraph parent) {
		return getParagraph(name, parent, false);
	}

	public Paragraph getParagraph(String parName, String secName, boolean allSections) {
		return (procedure != null ? procedure.getParagraph(parName, secName, allSections) : null);
	}

	public Paragraph getParagraphById(int parId, boolean allSections) {
		return (procedure != null ? procedure.getParagraphById(parId, allSections) : null);
	}

	public Paragraph getParagraph(String name, Paragraph parent, boolean allSections) {
		return (procedure != null ? procedure.getParagraph(name, parent, allSections) : null);
	}

	/*
	 * Entry Point
	 */
	public boolean setEntryPoint(Entry ep) {
		return entryPoints.add(ep);
	}

	/*
	 * Call Points
	 */
	public void setCall(Token program) {
		calls.put(program.getWord().toUpperCase(), program);
	}

	public boolean existsCall(Token program) {
		return calls.containsKey(program.getWord().toUpperCase());
	}

	boolean isFunction() {
		return gIdentification != null && gIdentification.isFunction();
	}
	
    void addBlock(Block a)
    {
        allBlocks.addItem(a);
        blocks.push(a);
    }

    void popBlock()
    {
        if (blocks.pop().hasLocalVariables)
            popLocalVariables();
    }

    Block getCurrentBlock()
    {
        return(blocks.peek());
    }

    Block getCurrentBlockIfExists()
    {
        if(blocks.isEmpty())
            return(null);
        return(blocks.peek());
    }

    public void addLine(StatementDesc thesStatementDesc)
    {
        statementLines.addElement(thesStatementDesc);
    }

    public void addParagraph(ParagraphDesc theParagraphDesc)
    {
        paragraphNames.addElement(theParagraphDesc);
    }
    
    public void addVariableTargetGoto(Goto tgtGoto) {
    	if(variableTargetGoto == null)
    		variableTargetGoto = new Vector();
    	variableTargetGoto.add(tgtGoto);
    }

	public Map<String, VariableDeclarationList> getAllVariables() {
		return allVariables;
	}

	@Override
	public Map<String, VariableDeclaration> getTypedefVariables() {
		return typedefVariables;
	}

	void putTypedefVar(String name, VariableDeclaration vd) 
	{
		typedefVariables.put(name, vd);
	}

	VariableDeclaration getTypedefVar(String name) 
	{
		return(typedefVariables.get(name));
	}

	final VariableDeclaration getAny(VariableName vn, boolean checkSubscripts) throws GeneralErrorException {
		return this.getAny(vn, checkSubscripts, false);
	}

	final VariableDeclaration getAny(VariableName vn, boolean checkSubscripts, boolean nodie) throws GeneralErrorException {
		return this.getAny(vn, checkSubscripts, nodie, false,  GetVarOpts.NO_OPTS);
	}
	
	VariableDeclaration getAny(VariableName vn, boolean checkSubscripts, boolean nodie, boolean noInner, GetVarOpts svopts) throws GeneralErrorException 
	{
		VariableDeclaration vd = null;      
		if(!localVariables.isEmpty() && (vd = localVariables.peek().get(vn.getName())) != null)
		{
			return vd;
		}
        
        VariableDeclarationList vdl = allVariables.get(vn.getName());
		if(vdl == null) 
		{
			if(getEnclosingProgram() != null) 
			{
				vd = getEnclosingProgram().getAny(vn, checkSubscripts, true, true, svopts);
			}
			if(vd == null  && parent != null) {
				vd = parent.getAny(vn, checkSubscripts, true, false, svopts);
			}
			if(vd == null && (this instanceof CobolMethod || this instanceof CobolProgram)) {
				SetGetProperty sgp = checkPropertyName(vn, getRoot().getRepository(), svopts.propType);
				if(sgp != null) {
					vd = new InlineSetGetProperty(sgp, svopts.v, this, vn.getNameToken(), tm);
				}
			}
			if(vd == null && this instanceof CobolProgram && "LINAGE-COUNTER".equals(vn.getName())) {
				vd = getLinageCounter(vn);
			}
			if(vd != null) 
			{
				return vd;
			} 
			else if(nodie) 
			{
				return null;
			}
			throw new UndefinedException(vn.getNameToken(),error,vn.getName());
		}
		else
        {
			int matchCount = 0;
			for(VariableDeclaration cur = vdl.getFirst(); cur != null; cur = vdl.getNext()) {    
				if(cur.level > 0) { 
					if(cur.isVar(vn)) {
						if(noInner && !cur.isGlobal()) {
							continue;
						}
                        if((cur instanceof CapacityVar) && svopts.propType == 1 && !svopts.capacityAllowed) {
                        	throw new GeneralErrorException(319, 4, vn.getNameToken(), vn.getNameToken().getWord(), error);
                        }
                        vd = cur;
                        matchCount++;
                    }
				}
			}

			if(matchCount > 1) {
				throw new AmbiguousException(vn.getNameToken(),error,vn.getName());
			} 
			else if(matchCount == 0) {
				vd = null;
			}
		}

		if(vd == null  && parent != null) {
			vd = parent.getAny(vn, checkSubscripts, true, false, svopts);
		}

		if(vd == null && (this instanceof CobolMethod || this instanceof CobolProgram)) {
			SetGetProperty sgp = checkPropertyName(vn, getRoot().getRepository(), svopts.propType);
			if(sgp != null) {
				vd = new InlineSetGetProperty(sgp, svopts.v, this, vn.getNameToken(), tm);
			}
		}
		
		if(vd != null && checkSubscripts && !vn.isRecordPosition())
		{
			int mysubscripts = vn.getDimension();
			if(!vd.checkDimension(mysubscripts))
			{
				if(assumeFirstOcc && !vd.isObjectReference())
				{
					int missingSubscripts = vd.dimension+vd.getDyDimension() - mysubscripts;
					if(missingSubscripts > 0) {
						SubscriptList sl = vn.getIndexes();
						if(sl == null)
							sl = new SubscriptList();
						for(int i=0; i<missingSubscripts; i++) {
							sl.addItem(Subscript.get("1"));
						}
						vn.setIndexes(sl);
						error.print(299, 3, vn.getNameToken(), vn.getNameToken().getWord());
					} else {
						throw new GeneralErrorException(41, 4, vn.getNameToken(), vn.getNameToken().getWord(), error);
					}
				}
				else
				{
					throw new GeneralErrorException(41, 4, vn.getNameToken(), vn.getNameToken().getWord(), error);
				}
			}
		}
		
		if(vd != null) vd.incrCounter();
		return vd;
	}

	/**
	 * LINAGE-COUNTER [OF file]: the counter of the file with LINAGE (#36 when more have it),
	 * read from the file; null when there is none.
	 */
	private VariableDeclaration getLinageCounter(VariableName vn) throws GeneralErrorException {
		Select sel = vn.getOf() != null ? getSelect(vn.getOf().getNameToken().getWord())
				: getLinageSelect(vn.getNameToken(), error);
		if(sel == null || !sel.hasLinage()) {
			return null;
		}
		// -xms: the counter as a numeric item of its types
		vn.setCode(getOption("-xms") != null || getOption("-cp") != null
				? "NumericVar.literal(" + sel.getName() + ".linageCounter(), false)"
				: sel.getName() + ".getLinageCounter()");
		return VariableDeclaration.getPicDefaultNum(this, tm, vn.getNameToken(), false);
	}

	private SetGetProperty checkPropertyName(VariableName vn, Repository repository, int propType) throws GeneralErrorException {
		if (repository == null) {
			return null;
		}
		VariableName of = vn.getOf();
		if (of == null) {
			return null;
		}
		VariableDeclarationList classNames = repository.getAllProperties();
		VariableDeclaration vd = null;
		for (vd = classNames.getFirst(); vd != null; vd = classNames.getNext()) {
			if (vd.getName().equals(vn.getName())) {
				break;
			}
		}
		String className = null;
		if (vd == null) {
			className = vn.getName();
		} else {
			className = vd.getClassName();
		}
		String propName = className.replace('-', '_').toUpperCase();

		if (of.getOf() != null) {
			SetGetProperty property = checkPropertyName(of, repository, 0);
			if (property != null) {
				return getProperty(of, property, propName, propType);
			}
		} else {
			return getProperty(of, null, propName, propType);
		}
		return null;
	}

	private SetGetProperty getProperty(VariableName vn, SetGetProperty property, String propName, int propType) throws GeneralErrorException  {
		MyClass type = null;
		boolean scanStatic = false;
		MyClass self = null;
		if(property != null) {
			type = property.getType();
		} else {
			Pcc pccmethod = null;
			if(this instanceof CobolMethod) {
				pccmethod = this.parent.parent;
			} else {
				pccmethod = this;
			}
			if(vn.getName().equals("SELF")) {
				self = MyClass.getInstance(pccmethod, 0);
				type = self;
				vn.isSelf = true;
			} else if(vn.getName().equals("SUPER")) {
				self = MyClass.getInstance(pccmethod, 0);
				type = self.getSuperclass();
				vn.isSuper = true;
			} else {
				VariableDeclaration vd = getAny(vn, false, true, false, GetVarOpts.NO_OPTS);
				if(vd == null) {
					return null;
				} else {
					if(vd.getClassName() == null) {
						return null;
					}
					try {
						type = vd.getType();
					} catch(ClassNotFoundException ex) {
						throw new MissingClassException(vd.getTypeName(), vn.getNameToken(), error);
					}
					scanStatic = vd.isFactory();					
					vn.varDecl = vd;
					vd.setUsed();
				}
			}
		}
		
		if(type != null)  {
			try {
				MyField optionalField = null;
				try {
					optionalField = type.getField(propName, false);
				} catch(Exception ex) {					
				}
				if(optionalField != null && (Modifier.isStatic(optionalField.getModifiers()) || !scanStatic)) {
					return new SetGetProperty(vn, self, optionalField.getType(), propName, propType, true, property);
				} else {					
					SetGetProperty sgpr = null;
					SetGetProperty sgpw = null;
					if(propType == 0 || propType == 2) {
						String getPropName = "get"+propName;
						for(MyMethod method : type.getMethods(false)) {
							if(!method.getName().equals(getPropName)) continue;
							if(!(Modifier.isStatic(method.getModifiers()) || !scanStatic)) continue;
							if("void".equals(method.getReturnType().getName())) continue;
							if(method.getParameterTypes().length != 0) continue;
							sgpr = new SetGetProperty(vn, self, method.getReturnType(), propName, 0, false, property);
							break;
						}
					}
					if(propType == 1 || propType == 2) {
						String setPropName = "set" + propName;
						for(MyMethod method : type.getMethods(false)) {
							if(!method.getName().equals(setPropName)) continue;
							if(!(Modifier.isStatic(method.getModifiers()) || !scanStatic)) continue;
							if(!"void".equals(method.getReturnType().getName())) continue;
							if(method.getParameterTypes().length != 1) continue;
							sgpw = new SetGetProperty(vn, self, method.getParameterTypes()[0], propName, 1, false, property);
							break;
						}
					}
					if(propType == 0) {
						return sgpr;
					} else if(propType == 1) {
						return sgpw;
					}
					if(sgpr != null && sgpw != null) {
						sgpr.setPropType(propType);
						return sgpr;
					} else if (sgpr == null) {
						return sgpw;
					} else {
						return sgpr;
					}
				}
			} catch (Exception e) {
				return null;
			}
		} else {
			return null;
		}
	}

	@Override
	public String getDecimalPointIsComma() {
		return tm.getDecimalPointIsComma();
	}

	void debugAllVars()
    {
        Iterator it = allVariables.values().iterator();
        while(it.hasNext())
        {
            VariableDeclarationList vdl = (VariableDeclarationList) it.next();
            VariableDeclaration vd = vdl.getFirst();
            while(vd != null)
            {
                System.out.println(vd.getUnivoqueName());
                vd = vdl.getNext();
            }
        }
    }

	public VariableDeclaration getVar(VariableName vn) throws GeneralErrorException {
		return getVar(vn, true);
	}
	
	public VariableDeclaration getVar(VariableName vn, boolean checkSubscript) throws GeneralErrorException {
		VariableDeclaration vd = getAny(vn, checkSubscript, false);
		if(vd != null && vd.isObjectReference()) {
			throw new GeneralErrorException(75, 4, vn.getNameToken(), vn.getNameToken().getWord(), error);
		}
		return vd;
	}
	
    private void loadConstants() {
		final Properties realProp = Config.getRawProperties();
		String prefix = Config.getPrefix()+"compiler.const.";
        final int l= prefix.length();
        Enumeration en=realProp.propertyNames();
        while(en.hasMoreElements()) {
            final String k=(String)en.nextElement();
            if (! k.startsWith(prefix)) continue;
            if (k.length() > l) {
                final String v=(String)realProp.get(k);
                final String c=k.substring(l).toUpperCase(Locale.US).
                                        replace('_','-');
                VariableDeclaration vdd=VariableDeclaration.getConstant(this,tm,
                                                                     c,v);
                tm.addConstant(vdd);
            }
        }
    }

	public void loadProgVariable(VariableDeclaration vd) {
		if(this.parent != null) {
			this.parent.loadProgVariable(vd);
		} else {
			this.loadVariable(vd);
		}
	}
	
	public void loadVariable(VariableDeclaration vd) {	
		if(vd.isTypedef()) {
			return;
		}
		VariableDeclarationList alllist;
		String vn = vd.getName();
		if(vn != null) {
			if((alllist = allVariables.get(vn)) == null) {
				alllist = new VariableDeclarationList();
				alllist.addItem(vd);
				allVariables.put(vn,alllist);
			} else {
				if(!vd.isFiller() && optionMS) {
					int fileIndex = vd.getNameToken().getFileIndex();					
					VariableDeclaration vdd = null;
					for(vdd = alllist.getFirst(); vdd != null; vdd = alllist.getNext()) {
						if(vdd.getNameToken().getFileIndex() == fileIndex) {
							Vector v = getTokenManager().getAllPreProcessors();
							PreProcessor pp = (PreProcessor) v.elementAt(fileIndex);
							int p = ++pp.vardeclProg;
							vd.setProg(p);
							break;
						}
					}
				} else {
					vd.setProg(alllist.getItemNum());
				}
				alllist.addItem(vd);
			}
		}				
		if((alllist = vd.getChildren()) != null) {
			VariableDeclaration  tvd = alllist.getFirst();
			while(tvd != null) {
				loadVariable(tvd);
				tvd = alllist.getNext();
			}
		}
		VariableNameList vnl;
		if((vnl = vd.getAllIndexes()) != null) {
			VariableName vname = vnl.getFirst();
			while(vname != null) {
				loadVariable(vname.getVarDecl());
				vname = vnl.getNext();
			}
		}
		if(vd.getCapacity() != null) loadVariable(vd.getCapacity().getVarDecl());
		hasObjectReferences |= vd.isObjectReference();
	}

	public boolean hasObjectReferences() {
		return hasObjectReferences;
	}

	public void setHasObjectReferences(boolean hasObjectReferences) {
		this.hasObjectReferences = hasObjectReferences;
	}

	protected void checkPost() throws GeneralErrorException {
		Iterator it = allVariables.values().iterator();
		while(it.hasNext()) {
			VariableDeclarationList vdl = (VariableDeclarationList) it.next();
			VariableDeclaration vd = vdl.getFirst();
			while(vd != null) {
				vd.checkPost(this);
				vd = vdl.getNext();
			}
		}
	}

	protected void checkUsed() {
		if(getOption("-wu") == null) return;
		Iterator it = allVariables.values().iterator();
		while(it.hasNext()) {
			VariableDeclarationList vdl = (VariableDeclarationList) it.next();
			VariableDeclaration vd = vdl.getFirst();
			while(vd != null) {
				vd.checkUsed();
				vd = vdl.getNext();
			}
		}
	}


	public static String isValidMethodName(String mname) {
		char mn[] = mname.toCharArray();
		for(int i=0; i<mn.length; i++) {
			switch(mn[i]) {
				case '-': mn[i] = hyphenRepl; break;
			}
			if(i == 0) {
				if(!Character.isJavaIdentifierStart(mn[i])) {
					return(null);
				}
			}
			else if(!Character.isJavaIdentifierPart(mn[i])) {
				return(null);
			}
		}
		return(new String(mn));
	}

	@Override
	public boolean hasNested() {
		return thePrograms.size() > 1 || (thePrograms.size()  == 1 && thePrograms.elementAt(0).getCobolPrograms().size() > 0);
	}

	public static String isValidClassName(String cname) {
		char cn[] = cname.toCharArray();
		for(int i=0; i<cn.length; i++) {
			switch(cn[i]) {
				case '-': cn[i] = hyphenRepl; // fall through
				default:
					if(i == 0) {
						if(!Character.isJavaIdentifierStart(cn[i])) {
							return(null);
						}
					}
					else if(!Character.isJavaIdentifierPart(cn[i])) {
						return(null);
					}
					break;
				case '.': break;
				case '[':
					while(i+1 < cn.length) {
						if(cn[i++] != '[' || cn[i++] != ']')
							return null;
					}
					if(i != cn.length)
						return null;
					break;
			}
		}
		return(new String(cn));
	}

	public boolean velteRaClass() {
		return(gIdentification != null && gIdentification.getClassId() != null);
	}


	public boolean isThisClass(String cname) {
		int distart = cname.indexOf('[');
		if(distart == 0) {
			int di = 0;
			while(di < cname.length() && cname.charAt(di) == '[')
				di++;
			if(cname.charAt(di) != 'L')
				return(false);
			cname = cname.substring(di+1, cname.length()-1);
		} else if(distart > 0) {
			// array
			int di = cname.length()-1;
			while(di > distart) {
				if(cname.charAt(di--) != ']')
					return(false);
				if(cname.charAt(di--) != '[')
					return(false);
			}
			cname = cname.substring(0,distart);
		}
		return(cname == null ? false : (cname.equals(getFullClassName())));
	}

	@Override
	public Errors getErrors() {
		return error;
	}
	
	@Override
	public Vector getCopyFilesNames() {
		return tm.getCopyFileNames();
	}

	private static int getDimensions(String cname) {
		int distart = cname.indexOf('[');
		if(distart == 0) {
			int di = 0;
			while(di < cname.length() && cname.charAt(di) == '[') di++;
			return di;
		} else if(distart > 0) {
			int di = cname.length()-1;			
			return (di - distart + 1)/2;
		}
		return 0;
	}
	
	public MyClass existsClass(String cname) throws ClassNotFoundException {
		return existsClass(cname, false);
	}
	
	public MyClass existsClass(String cname, boolean skipKW) throws ClassNotFoundException {
		if (!skipKW) {
			if("this".equals(cname) || isThisClass(cname)) {
				return MyClass.getInstance(this, getDimensions(cname));
			}	else if("super".equals(cname)) {
				return MyClass.getInstance(this, 0).getSuperclass();
			} else if("byte".equals(cname)) {
				return MyClass.getInstance(byte.class);
			} else if("char".equals(cname)) {
				return MyClass.getInstance(char.class);
			} else if("short".equals(cname)) {
				return MyClass.getInstance(short.class);
			} else if("int".equals(cname)) {
				return MyClass.getInstance(int.class);
			} else if("long".equals(cname)) {
				return MyClass.getInstance(long.class);
			} else if("float".equals(cname)) {
				return MyClass.getInstance(float.class);
			} else if("double".equals(cname)) {
				return MyClass.getInstance(double.class);
			} else if("boolean".equals(cname)) {
				return MyClass.getInstance(boolean.class);
			} else if("void".equals(cname)) {
				return MyClass.getInstance(void.class);
			}
		}
		String newCname = cname;
		int distart = MyClass.getGenericTypeStartIndex(cname) >= 0 
				    ? 0 
				    : cname.indexOf('[');
		String simple = null;
		if(distart > 0) {
			simple = cname.substring(0, distart);
			int len = cname.length();
			int di = distart;
			int dcount = 0;
			while(di < len) {
				if(cname.charAt(di++) != '[' || cname.charAt(di++) != ']')
					throw new ClassNotFoundException(cname);
				dcount++;
			}
			if(di != len)
				throw new ClassNotFoundException(cname);
			if("byte".equals(simple))
				newCname = "B";
			else if("char".equals(simple))
				newCname = "C";
			else if("short".equals(simple))
				newCname = "S";
			else if("int".equals(simple))
				newCname = "I";
			else if("long".equals(simple))
				newCname = "J";
			else if("float".equals(simple))
				newCname = "F";
			else if("double".equals(simple))
				newCname = "D";
			else if("boolean".equals(simple))
				newCname = "Z";
			else if("void".equals(simple))
				newCname = "V";
			else
				newCname = "L" + simple + ";";
			for(int i=0; i<dcount; i++) {
				newCname = "[" + newCname;
			}
		}
		if(newCname.equals(getFullClassName()))
			return MyClass.getInstance(this, 0);
		else {
			return MyClass.getInstance(newCname, this);
		}
	}

	@Override
	public IPcc[] getReferencedPccs() {
		List list = new ArrayList();
		Iterator iterator = referencedPccs.values().iterator();
		while(iterator.hasNext()) {
			Pcc pcc = (Pcc) iterator.next();
			if (pcc != this && pcc != CLASS_NOT_FOUND) list.add(pcc);
		}
		return (IPcc[]) list.toArray(new IPcc[list.size()]);
	}

	Pcc getReferencedPcc(String name) {
		if (getOption("-noarcc") != null) return CLASS_NOT_FOUND;
		Pcc root = getRoot();
		Map referencedPccs = root.referencedPccs;
		Pcc referenced = (Pcc) referencedPccs.get(name);
		if (referenced == null) {
			String ext = "";
			String fileName = getSourceFileName();
			int extidx = fileName.lastIndexOf('.');
			if (extidx >= 0 && extidx < fileName.length()) {
				ext = fileName.substring(extidx);
			}
			String classFileName = name.replace('.', '/') + ext;
			
			FileFinder ff = getFileFinder();
			File file = null;
			if (ff instanceof ClassFileFinder) {
				file = ((ClassFileFinder) ff).findClassFile(classFileName);
			} else if (ff != null) {
				file = ff.findFile(classFileName);
			} else {
				// no finder (Pcc's command line): the source beside this one
				file = new File(new File(fileName).getAbsoluteFile().getParentFile(), classFileName);
				if (!file.isFile())
					file = null;
			}
			if (file != null) {
				Errors e = new Errors(options.getOption("-xmsgfmt="));
				OptionList options = (OptionList) this.options.clone();
				options.addOption("#ef");
				options.addOption("#eo=");
				options.addOption("#lf");
				options.addOption("#lo=");
				try {
					referenced = run(file.getPath(), outDir, options, phases, e, null, false, ff, tm.pp.getReaderProvider(), referencedPccs, true, false);
				} catch (ErrorInCompilationException ex) {
					referencedPccs.put(name, referenced);
				}
			}
			if (referenced == null) {
				referenced = CLASS_NOT_FOUND;
				referencedPccs.put(name, referenced);
			}
		}
		return referenced;
	}

	public static String escapeString(String s) {
		if(s==null)
			return("");
		StringBuffer sb = new StringBuffer();
		char cs[] = s.toCharArray();
		for(int i=0; i<cs.length; i++) {
			if(cs[i] == '"' || cs[i] == '\\')
				sb.append('\\');
			sb.append(cs[i]);
		}
		return(sb.toString());
	}

	public String getOption(String optname) {
		return(options.getOption(optname));
	}
	
	public void addOption(String optname) {
		options.addOption(optname);
	}
	
	protected String getParaPrefix() {
		return("");
	}

	protected String getVarPrefix() {
		return "";
	}

	protected boolean isFactory() {
		return false;
	}

	public void setProgName(String progName) {
		this.progName = progName;
	}

	@Override
	public String getProgName() {
		return progName;
	}

	protected void setClassName(String className) {
		this.className = className;
	}

	@Override
	public CobolProgram getCobolProgram() {
		return thePrograms.isEmpty() ? null : thePrograms.elementAt(0);
	}

	public Vector<CobolProgram> getCobolPrograms() {
		return thePrograms;
	}

	@Override
	public IPccExtension6[] getPrograms() {
		return thePrograms.toArray(new IPccExtension6[thePrograms.size()]);
	}

	/**
	 * @return Returns the factoryPart.
	 */
	@Override
	public CobolClass getFactoryPart() {
		return factoryPart;
	}

	/**
	 * @return Returns the objectPart.
	 */
	@Override
	public CobolClass getObjectPart() {
		return objectPart;
	}

	@Override
	public ProcedureDivision getProcedureDivision() {
		return procedure;
	}

	@Override
	public String getClassName() {
		return className;
	}

	@Override
	public EnvironmentDivision getEnvironmentDivision() {
		return gEnvironment;
	}

	public boolean isDebuggingMode() {
		EnvironmentDivision ed = getEnvironmentDivision();

		return ed != null && ed.confSec != null && ed.confSec.isDebuggingMode();
	}

	public SelectList getSelectList() {
		throw new InternalErrorException("Pcc.getSelectList()");
	}

	public Select getSelect(String fileName) {
		throw new InternalErrorException("Pcc.getSelect(String fileName)");
	}

	public Select getLinageSelect(Token linage, Errors error) throws GeneralErrorException {
		throw new InternalErrorException("Pcc.getLinageSelect()");
	}

	public ReportDescriptor getReport(Token rptName) throws GeneralErrorException {
		if (data != null && data.repoSec != null) {
			return data.repoSec.getReport(rptName);
		}
		return null;
	}

	public ReportGroup getDetail(Token rdName) throws GeneralErrorException {
		if (data != null && data.repoSec != null) {
			return data.repoSec.getDetail(rdName);
		}
		return null;
	}

	public ReportGroup getReportGroup(Token rgName) throws GeneralErrorException {
		if (data != null && data.repoSec != null) {
			return data.repoSec.getReportGroup(rgName);
		}
		return null;
	}

	public Pcc getRoot() {
		Pcc root = this;
		while (!(root instanceof CobolProgram) && root.parent != null)
			root = root.parent;
		return root;
	}

	public MyMethod[] getMyMethods() {
		return myMethods;
	}

	public MyField[] getMyFields() {
		if (myFields == null) {
			Vector v = new Vector();
			if (factoryPart != null)
				loadFields(v, factoryPart.data, true, true);
			if (objectPart != null)
				loadFields(v, objectPart.data, false, true);
			myFields = (MyField[]) v.toArray(new MyField[v.size()]);
		}
		return myFields;
	}

	public CobolMethod[] getMethods() {
		CobolMethod[] factory = null;
		if (factoryPart != null)
			factory = factoryPart.getAllMethods();
		else
			factory = new CobolMethod[0];
		CobolMethod[] object = null;
		if (objectPart != null)
			object = objectPart.getAllMethods();
		else
			object = new CobolMethod[0];
		CobolMethod[] ret = new CobolMethod[factory.length + object.length];
		int cnt = 0;
		for (int i = 0; i < factory.length; i++)
			ret[cnt++] = factory[i];
		for (int i = 0; i < object.length; i++)
			ret[cnt++] = object[i];
		return ret;
	}

	/*
	 * Returns the FD that contains a given record.
	 * If not found returns null.
	 */
	public FileDescriptor getFdByRecord(VariableDeclaration rec) {
		if (data != null && data.fileSec != null) {
			FileDescriptor fd = data.fileSec.fdArray.getFirst();
			while (fd != null) {
				if (fd.hasRecord(rec))
					return fd;
				fd = data.fileSec.fdArray.getNext();
			}
		}
		return null;
	}

	/*
	 * Returns the FD that contains a given report.
	 * If not found returns null.
	 */
	public FileDescriptor getFdByReport(String repName) {
		if (data != null && data.fileSec != null) {
			FileDescriptor fd = data.fileSec.fdArray.getFirst();
			while (fd != null) {
				if (fd.hasReport(repName))
					return fd;
				fd = data.fileSec.fdArray.getNext();
			}
		}
		return null;
	}

	// scrive commento, package e import
	protected void commonHeader(PrintWriter outFile) {

		boolean isInterface = isInterface();

		outFile.println("/**");
		outFile.println(" * Program generated by velteRa compiler");
		outFile.println(" * " + Version.getRelease());
		outFile.println(" * " + getCopyrightInfo());
		outFile.println(" *");
		outFile.println(" * source file name: " + tm.getFileName().replace('\\', '/'));
		outFile.println(" * date generated  : " + new java.util.Date());
		outFile.println(" * compiler options: " + options.getAll().replace('\\', '/'));
		outFile.println(" */");
		outFile.println("");

		// An explicit packageName wins. Otherwise a non-interface compiled with -sysc goes to
		// com.veltera.lib_n when -xms or -cp is set, else to com.veltera.lib. All remaining cases
		// stay in the default package.
		if (packageName != null) {
			outFile.println("package " + packageName + ";");
			outFile.println("");
		} else if (!isInterface) {
			if (getOption("-sysc") != null) {
				if (getOption("-xms") != null || getOption("-cp") != null) {
					outFile.println("package com.veltera.lib_n;");
				} else {
					outFile.println("package com.veltera.lib;");
				}
			}
		}

		outFile.println("import java.util.*;");
		if (RTS_IMPORTS != null)
			for (int i = 0; i < RTS_IMPORTS.length; i++)
				outFile.println("import " + RTS_IMPORTS[i] + ";");
		outFile.println("import " + TYPES_PACKAGE + ".*;");

		if (optionMS) {
			outFile.println("import com.veltera.java.*;");
			if (getOption("-xms") != null || getOption("-cp") != null) {
				outFile.println("import com.veltera.java.generator.ScreenGroupParams;");
				outFile.println("import com.veltera.java.generator_n.*;");
			} else {
				outFile.println("import com.veltera.java.generator.*;");
			}
		}

		outFile.println("import com.veltera.io.*;");
		outFile.println("import com.veltera.lib.*;");
		outFile.println("import com.veltera.gui.*;");
		outFile.println("import com.veltera.gui.server.*;");
		if (data != null && data.repoSec != null)
			outFile.println("import com.veltera.report.*;");
		if (imports != null) {
			Iterator it = imports.iterator();
			while (it.hasNext()) {
				outFile.println(it.next());
			}
		}
		boolean debuggingMode = getOption("-d") != null;
		if (debuggingMode) {
			outFile.println("import com.veltera.debugger.*;");
		}
		if (getOption("-sqlj")!=null && hasSqlj()) {
			outFile.println("import sqlj.runtime.*;");
			outFile.println("import sqlj.runtime.ref.DefaultContext;");
			outFile.println("import java.sql.*;");
			//DA configurare in caso di utilizzo DB/2
			if (getOption("-csdb2") != null || Config.getBooleanValue(".compiler.esql.db2", false)) {
				outFile.println("import com.ibm.db2.jcc.DB2ResultSet;");
				outFile.println("import com.ibm.db2.jcc.DB2Diagnosable;");
				outFile.println("import com.ibm.db2.jcc.DB2Sqlca;");
				outFile.println("import java.math.BigDecimal;");
				outFile.println("");
			} else
				outFile.println("import java.sql.ResultSet;");
			outFile.println("");
			
			//scrivo le dichiarazioni degli iteratori 
			//scrivo file per ogni iteratore public
			Iterator it = null;
			String sqljIterCurrent = "";
			
			it = sqljIterDecl.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry entry = (Map.Entry) it.next();
				if (((String)entry.getValue()).startsWith("#sql public iterator ")) {
					sqljIterCurrent = Pcc.eol + 
						"import java.sql.*;" + Pcc.eol +
						entry.getValue() + 
						Pcc.eol + Pcc.eol;
			      
					// the iterator name follows "#sql public iterator "
					String iterDecl = ((String) entry.getValue()).substring(21);
					String fileName = outDir + 
							iterDecl.trim().substring(0, iterDecl.trim().indexOf (" ")) + 
							".sqlj";
					writeFile(sqljIterCurrent.getBytes(), fileName);
				} else {
					outFile.println(entry.getValue() + Pcc.eol);
				}
			}
			
			outFile.println("");
		}

	}

	// scrive le risorse
	protected void writeResources(PrintWriter outFile, boolean forMonitor) {
		outFile.println(tm.declareResources(forMonitor));
	}

	protected int writeLiterals(PrintWriter outFile, boolean forMonitor) {
		int[] literalCounter = new int[] {0};

		outFile.println(
				tm.declareLiterals(getClassName(), getSplitFlag() && !velteRaClass(), literalCounter, forMonitor));
		return literalCounter[0];
	}

	protected String getSqlcaCobolClassPrefix() {
			// Cerco la variabile SQLCA
		boolean oldignore = error.ignoreErrors;
		String sqlcaCobolClassPrefix = "";
		try {
			error.ignoreErrors = true;
			sqlcaCobolClassPrefix = getVar(new VariableName("SQLCA")).getCobolClassPrefix();
		} catch (GeneralErrorException ee) {
		} finally {
			//ripristino ignoreErrors
			error.ignoreErrors = oldignore;
		}
		return  sqlcaCobolClassPrefix; 
	}
	
	protected void writeTrailer(PrintWriter outFile) {
			// an interface gets a body only if it has default or static methods
			boolean writeMembers = true;
			if (isInterface()) {
				writeMembers = false;
				for (CobolMethod method : getMethods()) {
					if (method.isDefault() || method.isStatic()) {
						writeMembers = true;
						break;
					}
				}
			}
			if (writeMembers) {
				String sqlcaCobolClassPrefix="";
				if (getEnclosingProgram() == null) {
					if (getOption("-sqlj") != null && hasSqlj()) {
						if (hasExecSql) {
							sqlcaCobolClassPrefix = getSqlcaCobolClassPrefix();
							//Scrive metodo setSqljConnection
							outFile.println("   private final void setSqljConnection () throws SQLException { ");	
							if (data != null && data.lsSec != null) {
								StringBuffer localStorageCode = new StringBuffer();
								getLocalStorageCode(localStorageCode);
								outFile.println("   " +localStorageCode.toString());
							}
							outFile.println("      Connection con = Esql.GET_CONNECTION(new Object[] {" + sqlcaCobolClassPrefix +  sqlca.SQLCA + "});");
							outFile.println("      try {");
							outFile.println("         ctx" + getClassName() + " = new DefaultContext(con);");
							outFile.println("      }");
							outFile.println("      catch (Exception e) {");
							outFile.println("         throw new SQLException(\"Exception automatic connection \" + e.getMessage());");
							outFile.println("      }");
							outFile.println("   }");
							outFile.println(eol);
							//Scrive metodo clearSqlca
							outFile.println("   private final void clearSqlca (CobolVar SQLCA) {");
							if (data != null && data.lsSec != null) {
								StringBuffer localStorageCode = new StringBuffer();
								getLocalStorageCode(localStorageCode);
								outFile.println("   " +localStorageCode.toString());
							}
							outFile.println("      " + sqlcaCobolClassPrefix +  sqlca.SQLCAID + ".set(\"SQLCA\");");
							outFile.println("      " + sqlcaCobolClassPrefix +  sqlca.SQLWARN + ".set(\"     \");");
							outFile.println("      " + sqlcaCobolClassPrefix +  sqlca.SQLCABC + ".set(SQLCA.getLength());");
							outFile.println("      " + sqlcaCobolClassPrefix +  sqlca.SQLCODE + ".set(0);");
							outFile.println("      " + sqlcaCobolClassPrefix +  sqlca.SQLSTATE + ".set(\"00000\");");
							outFile.println("      " + sqlcaCobolClassPrefix +  sqlca.SQLERRML + ".set(0);");
							outFile.println("      " + sqlcaCobolClassPrefix +  sqlca.SQLERRMC + ".set(\"\");");
							outFile.println("      " + sqlcaCobolClassPrefix + sqlca.SQLERRMC  + ".set(\"\");");
							outFile.println("      for (int i = 1; i <= 6; i++)");
							outFile.println("         " + sqlcaCobolClassPrefix +  sqlca.SQLERRD + ".at(new int[] {i}).set(0);");
							outFile.println("  }");

							//Scrive metodo fillSqlcaSqlj
							outFile.println("   private final void fillSqlcaSqlj (SQLException sqlex, CobolVar SQLCA) {");
							if (data != null && data.lsSec != null) {
								StringBuffer localStorageCode = new StringBuffer();
								getLocalStorageCode(localStorageCode);
								outFile.println("    " +localStorageCode.toString());
							}
							outFile.println("       if (sqlex == null)");
							outFile.println("          return;");
							outFile.println("       String state = sqlex.getSQLState();");
							outFile.println("       if (state == null)");
							outFile.println("           state = \"XXXXX\";");
							outFile.println("       if (sqlex.getMessage().equals(\"VelteRaNotFound\")) {");
							outFile.println("           " + sqlcaCobolClassPrefix +  sqlca.SQLCODE + ".set (100);");
							outFile.println("           " + sqlcaCobolClassPrefix +  sqlca.SQLERRMC + ".set (\"Row not found\");");
							outFile.println("           return;");
							outFile.println("       }");
							outFile.println("       else if (sqlex.getMessage().equals(\"VelteRaNull\")) {");
							outFile.println("           " + sqlcaCobolClassPrefix +  sqlca.SQLCODE + ".set (EsqlRuntime.codeNull);");
							outFile.println("           " + sqlcaCobolClassPrefix +  sqlca.SQLERRMC + ".set (\" \");");
							outFile.println("           return;");
							outFile.println("       }");
							outFile.println("       else if (sqlex.getMessage().equals(\"VelteRaNoData\")) {");
							outFile.println("           " + sqlcaCobolClassPrefix +  sqlca.SQLCODE + ".set (EsqlRuntime.noData);");
							outFile.println("           " + sqlcaCobolClassPrefix +  sqlca.SQLERRMC + ".set (\"02000\");");
							outFile.println("           return;");
							outFile.println("       }");
							if (getOption("-csdb2") != null || Config.getBooleanValue(".compiler.esql.db2", false))
							{
								outFile.println("       DB2Sqlca db2Sqlca = null;");
								outFile.println("       if (sqlex instanceof DB2Diagnosable)");
								outFile.println("          db2Sqlca = ((DB2Diagnosable)sqlex).getSqlca();");
								outFile.println("       if (db2Sqlca != null) {");
								outFile.println("          " + sqlcaCobolClassPrefix +  sqlca.SQLCODE + ".set(db2Sqlca.getSqlCode());");
								outFile.println("          if (db2Sqlca.getSqlErrmc() != null) {");
								outFile.println("             " + sqlcaCobolClassPrefix +  sqlca.SQLERRMC + ".set(db2Sqlca.getSqlErrmc());");
								outFile.println("             if (db2Sqlca.getSqlErrmc().length()  > 0 && ");
								outFile.println("                 db2Sqlca.getSqlErrmc().length() < 71)");
								outFile.println("                " + sqlcaCobolClassPrefix +  sqlca.SQLERRML + ".set(db2Sqlca.getSqlErrmc().length());");
								outFile.println("             else if (db2Sqlca.getSqlErrmc().length() > 70) ");
								outFile.println("                " + sqlcaCobolClassPrefix +  sqlca.SQLERRML + ".set(70);");
								outFile.println("             else");
								outFile.println("                " + sqlcaCobolClassPrefix +  sqlca.SQLERRML + ".set(0);");
								outFile.println("          }");
								outFile.println("          else");
								outFile.println("             " + sqlcaCobolClassPrefix +  sqlca.SQLERRML + ".set(0);");
								outFile.println("          " + sqlcaCobolClassPrefix +  sqlca.SQLERRP  + ".set(db2Sqlca.getSqlErrp());");
								outFile.println("          " + sqlcaCobolClassPrefix +  sqlca.SQLSTATE + ".set(db2Sqlca.getSqlState());");
								outFile.println("          " + sqlcaCobolClassPrefix +  sqlca.SQLERRD + ".at(1).set(db2Sqlca.getSqlErrd()[0]);");
								outFile.println("          " + sqlcaCobolClassPrefix +  sqlca.SQLERRD + ".at(2).set(db2Sqlca.getSqlErrd()[1]);");
								outFile.println("          " + sqlcaCobolClassPrefix +  sqlca.SQLERRD + ".at(3).set(db2Sqlca.getSqlErrd()[2]);");
								outFile.println("          " + sqlcaCobolClassPrefix +  sqlca.SQLERRD + ".at(4).set(db2Sqlca.getSqlErrd()[3]);");
								outFile.println("          " + sqlcaCobolClassPrefix +  sqlca.SQLERRD + ".at(5).set(db2Sqlca.getSqlErrd()[4]);");
								outFile.println("          " + sqlcaCobolClassPrefix +  sqlca.SQLERRD + ".at(6).set(db2Sqlca.getSqlErrd()[5]);");
								outFile.println("          " + sqlcaCobolClassPrefix + sqlca.SQLWARN0 + ".set(db2Sqlca.getSqlWarn()[0]);");
								outFile.println("          " + sqlcaCobolClassPrefix + sqlca.SQLWARN1 + ".set(db2Sqlca.getSqlWarn()[1]);");
								outFile.println("          " + sqlcaCobolClassPrefix + sqlca.SQLWARN2 + ".set(db2Sqlca.getSqlWarn()[2]);");
								outFile.println("          " + sqlcaCobolClassPrefix + sqlca.SQLWARN3 + ".set(db2Sqlca.getSqlWarn()[3]);");
								outFile.println("          " + sqlcaCobolClassPrefix + sqlca.SQLWARN4 + ".set(db2Sqlca.getSqlWarn()[4]);");
								outFile.println("          " + sqlcaCobolClassPrefix + sqlca.SQLWARN5 + ".set(db2Sqlca.getSqlWarn()[5]);");
								outFile.println("          " + sqlcaCobolClassPrefix + sqlca.SQLWARN6 + ".set(db2Sqlca.getSqlWarn()[6]);");
								outFile.println("          " + sqlcaCobolClassPrefix + sqlca.SQLWARN7 + ".set(db2Sqlca.getSqlWarn()[7]);");
								outFile.println("          " + sqlcaCobolClassPrefix +  sqlca.SQLSTATE + ".set(db2Sqlca.getSqlState());");
								outFile.println("       }");
								outFile.println("       else {");
							}
							outFile.println("          " + sqlcaCobolClassPrefix +  sqlca.SQLSTATE + ".set(state);");
							outFile.println("          " + sqlcaCobolClassPrefix +  sqlca.SQLERRMC + ".set (sqlex.getMessage());");
							outFile.println("          " + sqlcaCobolClassPrefix +  sqlca.SQLERRML + ".set (sqlex.getMessage().length());");
							outFile.println("          if (sqlex instanceof SQLWarning) {");
							outFile.println("             if (warnings)");
							outFile.println("                " + sqlcaCobolClassPrefix +  sqlca.SQLCODE + ".set (sqlex.getErrorCode());");
							outFile.println("          else");
							outFile.println("                " + sqlcaCobolClassPrefix +  sqlca.SQLCODE + ".set (0);");
							outFile.println("          " + sqlcaCobolClassPrefix + sqlca.SQLWARN0 + ".set(\"W\");");
							outFile.println("          if (state.charAt(4) == '4')");
							outFile.println("             " + sqlcaCobolClassPrefix + sqlca.SQLWARN1 + ".set(\"W\");");
							outFile.println("          } else {");
							outFile.println("             int errCode = sqlex.getErrorCode();");
							outFile.println("             " + sqlcaCobolClassPrefix +  sqlca.SQLCODE + ".set (errCode);");
							outFile.println("          }");
							outFile.println("       }");
							if (getOption("-csdb2") != null || Config.getBooleanValue(".compiler.esql.db2", false))
							{
								outFile.println("  }");
							}
						}

					}
				}
				
				if (!getSplitFlag()&&(getSNEventObject() != null || getSNEventSource() != null))
					writeBeanCode(outFile);
				outFile.print(getInlineDeclarationCode());

				if (getEnclosingProgram() == null) {//to skip nested programs
					try {
						writeDebugCode(outFile);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			outFile.println("}");
			
			
	}

	protected String getInlineDeclarationCode() {
		StringBuffer bf = new StringBuffer();
		bf.append(inlineDeclarationCode);

		boolean debuggingMode = getOption("-d") != null;
		if (debuggingMode) {
			bf.append("   ");
			if (!isInterface()) {
				bf.append("private ");
			}
			bf.append("final ThreadLocal<java.util.Stack<Object>> $localVarsStack$ = ThreadLocal.withInitial(");
			if (getOption("-sqlj") != null) {
				bf.append("new java.util.function.Supplier<java.util.Stack<Object>>() {" + eol);
				bf.append("      public java.util.Stack<Object> get() {" + eol);
				bf.append("         return new java.util.Stack<Object>();" + eol);
				bf.append("      }" + eol);
				bf.append("   });" + eol);
			}
			else {
				bf.append("() -> { return new java.util.Stack<Object>(); });" + eol);
			}
		}
		return bf.toString();
	}

	void writeBeanCode(PrintWriter outFile) {
		outFile.print(getBeanCode());
	}

	String getBeanCode() {
		StringBuffer sb = new StringBuffer();
		sb.append("   public void setEventObject(");
		sb.append("java.util.EventObject eo) { ");
		if (getSNEventObject() != null)
			sb.append(getSNEventObject().getUnivoqueName() + ".setId(eo); ");
		sb.append("}" + eol);
		sb.append("   public ");
		sb.append("java.util.EventObject getEventObject() { return ");
		if (getSNEventObject() != null)
			sb.append("(java.util.EventObject) " + getSNEventObject().getUnivoqueName() + ".getId()");
		else
			sb.append("null");
		sb.append("; }" + eol);
		sb.append("   public void setEventSource(");
		sb.append("com.veltera.gui.server.CobolGUIJavaBean es) { ");
		if (getSNEventSource() != null)
			sb.append(getSNEventSource().getUnivoqueName() + ".setId(es); ");
		sb.append("}" + eol);
		sb.append("   public ");
		sb.append("com.veltera.gui.server.CobolGUIJavaBean getEventSource() { return ");
		if (getSNEventSource() != null)
			sb.append("(com.veltera.gui.server.CobolGUIJavaBean) " + getSNEventSource().getUnivoqueName() + ".getId()");
		else
			sb.append("null");
		sb.append("; }" + eol);
		return sb.toString();
	}

	void getConstants(VariableDeclarationList list) {
		DataDivision dv = getDataDivision();
		if (dv == null)
			return;
		IDataSection[] sections = { dv.getWorkingStorageSection(),
				dv.getLocalStorageSection(), dv.getThreadLocalStorageSection(),
				dv.getLinkageSection() };
		VariableDeclarationList vlist;
		for (int i = 0; i < sections.length; i++) {
			if (sections[i] != null) {
				vlist = (VariableDeclarationList) sections[i]
						.getVariableDeclarationList();
				for (VariableDeclaration vd = vlist.getFirst(); vd != null; vd = vlist
						.getNext())
					getConstants(vd, list);
			}
		}
	}

	private void writeDebugCode(PrintWriter out) throws IOException {
		boolean withDebugger = getOption("-d") != null;
		boolean withDebugInfo = getOption("-g") != null;
		if (!(withDebugger || withDebugInfo))
			return;

		Vector cpfiles = tm.getCopyFiles();
		if (withDebugger) {
			boolean isIface = isInterface();
			out.println("   static final com.veltera.rts.IDebuggerHelper debugger$helper = new DebuggerHelper();");
			out.println("   public static com.veltera.rts.IDebuggerHelper get$DebuggerHelper() { return debugger$helper; }");
			if (!isIface)
				out.println("   static { Debugger.activeRemoteDebugging(); }");
			ByteArrayOutputStream ba = new ByteArrayOutputStream();
			DataOutputStream o = new DataOutputStream(new DeflaterOutputStream(
					ba));
			o.writeUTF(File.separator);
			o.writeUTF(File.pathSeparator);
			Vector svr = statementLines;
			o.writeInt(svr.size());
			StatementDesc sd;
			for (Iterator it = svr.iterator(); it.hasNext();) {
				sd = (StatementDesc) it.next();
				o.writeInt(sd.getLineNumber());
				o.writeShort(sd.getFileIndex());
				o.writeInt(sd.getParagraphId());
				o.writeBoolean(sd.isDeclaratives());
			}
			svr = paragraphNames;
			o.writeInt(svr.size());
			ParagraphDesc pd;
			for (Iterator it = svr.iterator(); it.hasNext();) {
				pd = (ParagraphDesc) it.next();
				o
						.writeUTF(pd.getMethod() != null ? pd.getMethod() : "");
				o.writeUTF(pd.getLabelName());
				o.writeInt(pd.getLineNumber());
				o.writeShort(pd.getFileIndex());
				o.writeBoolean(pd.isDeclaratives());
				o.writeInt(pd.getId());
				o.writeBoolean(pd.isSection());
			}

			String name = tm.getFileName();
			if (File.separatorChar != '/')
				name = name.replace(File.separatorChar, '/');
			o.writeUTF(name);

			VariableDeclarationList vlist = new VariableDeclarationList();
			if (this instanceof CobolProgram)
				getConstants(vlist);
			else {
				if (getFactoryPart() != null)
					getFactoryPart().getConstants(vlist);
				if (getObjectPart() != null)
					getObjectPart().getConstants(vlist);
			}
			o.writeInt(vlist.getItemNum());
			VariableDeclaration vd;
			for (vd = vlist.getFirst(); vd != null; vd = vlist.getNext()) {
				o.writeUTF(vd.getName());
				String val = vd.getValue(false);
				// strip the quotes of alphanumeric literals
				if (vd.getValueToken().getToknum() == 10001)
					val = val.substring(1, val.length() - 1);
				StringBuffer hex = new StringBuffer();
				char[] c = val.toCharArray();
				String h;
				for (int i = 0; i < c.length; i++) {
					h = Integer.toHexString(c[i]).toUpperCase();
					if (h.length() == 1)
						hex.append("0");
					hex.append(h);
				}
				o.writeUTF(hex.toString());
			}

			o.writeInt(cpfiles.size());
			CopyBookDesc cb;
			for (Iterator it = cpfiles.iterator(); it.hasNext();) {
				cb = (CopyBookDesc) it.next();
				o
						.writeUTF(cb.getParentName().replace('\\', '/'));
				o.writeInt(cb.getParentLineNumber());
				o.writeUTF(cb.getName().replace('\\', '/'));
				o.writeShort(cb.getParentIndex());
				o.writeShort(cb.getIndex());
			}

			o.writeLong(getTimestamp());

			// -dx (format 8): after the programs below, which statements a jump goes to
			boolean dx = getOption("-dx") != null;
			o.writeInt(dx ? 8 : 7);

			if (getEnclosingProgram() == null && parent != null) {
				int size = parent.getCobolPrograms().size();
				if (size > 0) {
					o.writeInt(size);
					CobolProgram prog;
					for (Iterator it = parent.getCobolPrograms().iterator(); it
							.hasNext();) {
						prog = (CobolProgram) it.next();
						o.writeUTF(prog.getClassName());
					}
				} else
					o.writeInt(0);
			} else
				o.writeInt(0);
			for (Iterator it = statementLines.iterator(); dx && it.hasNext();)
				o.writeBoolean(((StatementDesc) it.next()).jumpTarget);

			o.close();
			byte[] data = ba.toByteArray();
			String b64 = new String(Base64.encode(data), "utf-8");

			out
					.println("   public static final String $debugInfos$ = get$debugInfos();");

			out.println("   private static String get$debugInfos() {");
			// long strings are split into chunks of this size
			final int MAX = 1000;
			if (b64.length() > MAX) {
				out.println("      return new StringBuilder()");
				do {
					out.print("         .append(\"");
					if (b64.length() <= MAX) {
						out.println(b64 + "\")");
						out.println("         .toString();");
						break;
					}
					out.println(b64.substring(0, MAX) + "\")");
					b64 = b64.substring(MAX);
				} while (true);
			} else
				out.println("      return \"" + b64 + "\";");
			out.println("   }");

			if (withDebugInfo) {
				out.println("/*!#M" + name + "*/");
				out
						.println("/*!#F"
								+ System.getProperty("file.encoding") + "*/");
				out.println("/*!#N"
						+ (tm.pp.isDebugReplSrc() ? "1" : "0") + "*/");
			}
		}
		if (withDebugInfo) {
			out.print("/*!#C");
			CopyBookDesc c;
			for (Iterator it = cpfiles.iterator(); it.hasNext();) {
				c = (CopyBookDesc) it.next();
				out.print(c.getParentName().replace('\\', '/') + ","
						+ c.getParentLineNumber() + "," + c.getName().replace('\\', '/')
						+ "," + c.getParentIndex() + "," + c.getIndex()
						+ ";");
			}
			out.println("*/");
			out.print("/*!#S");
			Vector fn = tm.getSvrFileNames();
			if (fn != null)
				for (Iterator it = fn.iterator(); it.hasNext();) {
					String name = ((String[]) it.next())[2];
					if (File.separatorChar != '/')
						name = name.replace(File.separatorChar, '/');
					out.print(name + ";");
				}
			else {
				PreProcessor pp;
				for (Iterator it = tm.pp.getAllPreProcessors().iterator(); it
						.hasNext();) {
					pp = (PreProcessor) it.next();
					String name = pp.getFileName();
					if (File.separatorChar != '/')
						name = name.replace(File.separatorChar, '/');
					out.print(name + ";");
				}
			}
			out.println("*/");
			out.print("/*!#E");
			for (File file : tm.getCopyResources()) {
				String name = file.getPath();
				if (File.separatorChar != '/')
					name = name.replace(File.separatorChar, '/');
				out.print(name + ";");
			}
			out.println("*/");
		}
	}

	static void getConstants(VariableDeclaration vd,
			VariableDeclarationList list) {
		if (vd.getLevel() == 78)
			list.addItem(vd);
		else {
			VariableDeclarationList vlist = vd.getChildren();
			for (VariableDeclaration vc = vlist.getFirst(); vc != null; vc = vlist
					.getNext())
				getConstants(vc, list);
		}
	}

	@Override
	public String getPackageName() {
		return packageName != null ? packageName : "";
	}

	@Override
	public String getFullClassName() {
		if (packageName != null && packageName.length() > 0)
			return packageName + "." + className;
		else
			return className;
	}

	public VariableDeclaration getSelfVarDecl() {
		if (self == null) {
			String fqn = getFullClassName();
			String name;
			if (fqn.length() > 0)
				name = fqn + ".this";
			else
				name = "this";
			self = VariableDeclaration.getObject(this, new Token(10009, name, 0,
					0, ""), tm, fqn, false);
		}
		return self;
	}

	@Override
	public String getInheritsClass() {
		return gIdentification != null ? gIdentification.getInheritsClass()
				: null;
	}

	/**
	 * Returns <code>null</code> or a <code>String</code> array containing the
	 * interfaces implemented by a class.
	 * 
	 * @return all the interfaces implemented by the class.
	 */
	@Override
	public String[] getImplementsClass() {
		return gIdentification != null ? gIdentification.getImplementsClass()
				: null;
	}

	public boolean isConstructor() {
		return false;
	}

	@Override
	public IdentificationDivision getIdentificationDivision() {
		return gIdentification;
	}

	public Switch getSwitch(VariableName variable) {
		Switch sw = null;
		if (switches != null)
			for (sw = switches.getFirst(); sw != null; sw = switches.getNext())
				if (variable.getName().equals(sw.getName()))
					break;
		return sw;
	}

	public boolean addSqlCursor(SqlDeclareCursor sqlc) {
		if (checkCursor(sqlc.getName()))
			return false;
		sqlCursors.addItem(sqlc);
		return true;
	}

	public boolean checkCursor(String name) {
		return getCursor(name) != null;
	}

	public SqlDeclareCursor getCursor(String name) {
		for (Enumeration enu = sqlCursors.elements(); enu.hasMoreElements();) {
			Object elem = enu.nextElement();
			if (elem instanceof SqlDeclareCursor
					&& name.equals(((SqlDeclareCursor) elem).getName()))
				return (SqlDeclareCursor) elem;
		}
		if (parent != null)
			return parent.getCursor(name);
		return null;
	}

	public void addSqlDatabase(String name) {
		if (sqlDatabase == null)
			sqlDatabase = new HashSet();
		sqlDatabase.add(name);
	}

	public boolean hasAnySqlDatabase() {
		return sqlDatabase != null;
	}

	public boolean isValidDatabase(String name) {
		return sqlDatabase == null ? true : sqlDatabase.contains(name);
	}

	final int writeDeclaration(final PrintWriter out,
			final StringBuffer declarationCode, final StringBuffer initCode,
			boolean isStatic, int nestedClassCount, final String prefix,
			final boolean withDebugger, final boolean withDebuggerExtension) {

		// number of lines after which the code is split
		final int MAX = nestedClassCount >= 0 ? 1000 : 500;

		if (declarationCode.length() > 0 || nestedClassCount >= 0) {
			LineNumberReader in = new LineNumberReader(new StringReader(
					declarationCode.toString()));

			out.print("   ");
			if (isStatic)
				out.print("static ");
			if (nestedClassCount >= 0) {
				out.print("    public class " + prefix + nestedClassCount);
				if (nestedClassCount > 0) {
					out.print(" extends " + prefix + (nestedClassCount - 1));
				}
				if (withDebugger)
					out.print(" implements VelteraDebugger");
				if (withDebuggerExtension)
					out.print(", VelteraDebuggerExtension");
				out.println(" {");
				out.println("   public " + prefix + nestedClassCount
						+ "() {}");
				nestedClassCount++;
			}
			out.println("{");

			String line;
			int cont = 0;
			try {
				int lineNumber = 1;
				while ((line = in.readLine()) != null) {
					if (line.length() > 160) {
						int splitLine = line.length() / 160;
						do {
							lineNumber++;
							if (lineNumber % MAX != 0) {
								splitLine--;
								continue;
							} else
								break;
						} while (splitLine > 0);
					} else {
						lineNumber++;
					}
					if (lineNumber % MAX == 0) {
						if (nestedClassCount <= 0) {
							out.print("      ");
							if (isStatic)
								out.print("factory$");
							out.println("init$" + lineNumber + "();");
						}
						out.println("   }"); // END init$ or END init Instance Class
						if (nestedClassCount > 0) {
							out.println("   }");
						}
						if (isStatic)
							out.print("static ");
						if (nestedClassCount > 0) {
							out.print("    public class " + prefix
									+ nestedClassCount);
							out.print(" extends " + prefix
									+ (nestedClassCount - 1));
							if (withDebugger)
								out.print(" implements VelteraDebugger");
							if (withDebuggerExtension)
								out.print(", VelteraDebuggerExtension");
							out.println(" {");
							out.println("   public " + prefix
									+ nestedClassCount + "() {}");
							out.println("   {");
							nestedClassCount++;
						} else {
							if (this instanceof CobolClass)
								out.print("   private void ");
							else
								out.print("   void ");
							if (isStatic)
								out.print("factory$");
							out.println("init$" + lineNumber + "() {");
						}
					}
					out.println("      " + line);
				}
			} catch (IOException e) {
			}
			out.println("   }"); // END init$ or END init Instance Class
		}
		if (initCode.length() > 0) {
			out.println("   {");
			out.print(initCode);
			out.println("   }");
		}
		if (nestedClassCount > 0)
			out.println("   }"); // END Last Nested Invisible class
		return nestedClassCount;
	}

	public void setNumericSignTrailingSeparate(boolean trailSep) {
		numericSignTrailSep = new Boolean(trailSep);
	}

	public boolean getNumericSignTrailingSeparate() {
		return numericSignTrailSep != null ? numericSignTrailSep.booleanValue()
				: parent != null ? parent.getNumericSignTrailingSeparate()
						: false;
	}

	public Alphabet getProgramCollatingSeq() {
		return null;
	}

	Alphabet[] getAlphabets() {
		return null;
	}

	Alphabet getAlphabet(Token name) {
		return null;
	}

	public void setSNCrtStatus(VariableDeclaration var) {
		if (snCrtStatus != null && var != snCrtStatus) {
			Token name = var.getNameToken();
			error.print(155, 4, name.getFLN(),
					name.getOffset(), "CRT STATUS", null, name
							.getFileName());
		} else
			snCrtStatus = var;
	}

	public void setSNCursor(VariableDeclaration var) {
		if (snCursor != null && var != snCursor) {
			Token name = var.getNameToken();
			error.print(155, 4, name.getFLN(),
					name.getOffset(), "CURSOR ", null, name.getFileName());
		} else
			snCursor = var;
	}

	public void setSNScreenControl(VariableDeclaration var) {
		if (snScreenControl != null && var != snScreenControl) {
			Token name = var.getNameToken();
			error.print(155, 4, name.getFLN(),
					name.getOffset(), "SCREEN CONTROL ", null, name
							.getFileName());
		} else
			snScreenControl = var;
	}

	public void setSNEventStatus(VariableDeclaration var) {
		if (snEventStatus != null && var != snEventStatus) {
			Token name = var.getNameToken();
			error.print(155, 4, name.getFLN(),
					name.getOffset(), "EVENT STATUS ", null, name
							.getFileName());
		} else
			snEventStatus = var;
	}

	public void setSNEventObject(VariableDeclaration var) {
		snEventObject = var;
	}

	public void setSNEventSource(VariableDeclaration var) {
		snEventSource = var;
	}

	@Override
	public VariableDeclaration getSNCrtStatus() {
		return snCrtStatus != null ? snCrtStatus
				: parent != null ? parent.getSNCrtStatus() : null;
	}

	@Override
	public VariableDeclaration getSNCursor() {
		return snCursor != null ? snCursor : parent != null ? parent
				.getSNCursor() : null;
	}

	@Override
	public VariableDeclaration getSNScreenControl() {
		return snScreenControl != null ? snScreenControl
				: parent != null ? parent.getSNScreenControl() : null;
	}

	@Override
	public VariableDeclaration getSNEventStatus() {
		return snEventStatus != null ? snEventStatus
				: parent != null ? parent.getSNEventStatus() : null;
	}

	@Override
	public VariableDeclaration getSNEventObject() {
		return snEventObject != null ? snEventObject
				: parent != null ? parent.getSNEventObject() : null;
	}

	@Override
	public VariableDeclaration getSNEventSource() {
		return snEventSource != null ? snEventSource
				: parent != null ? parent.getSNEventSource() : null;
	}

	public String getCodeScreenEventStatusSpecialNames() {
		StringBuffer argsBuff = new StringBuffer();
		if (getSNEventStatus() != null)
			argsBuff.append(getSNEventStatus().getUnivoqueName());
		else
			argsBuff.append("(CobolVar)null");
		return argsBuff.toString();
	}

	public String getCodeScreenSpecialNames() {
		StringBuffer argsBuff = new StringBuffer();
		argsBuff.append(getCodeScreenCrtStatusSpecialNames());
		argsBuff.append(getCodeScreenScreenControlSpecialNames());
		argsBuff.append(getCodeScreenEventStatusSpecialNames());
		argsBuff.append(", ");
		if (getSNEventObject() != null || getSNEventSource() != null) {
			if (getSplitFlag()) {
				if (this instanceof CobolMethod)
					argsBuff.append(
							((CobolMethod) this).getLocalDataClass());
				else
					argsBuff.append(getClassName());
				argsBuff.append(".");
			}
			argsBuff.append("this, ");
		} else
			argsBuff.append("null, ");
		return argsBuff.toString();
	}

	public String getCodeScreenScreenControlSpecialNames() {
		StringBuffer argsBuff = new StringBuffer();
		if (getSNScreenControl() != null)
			argsBuff.append(getSNScreenControl().getUnivoqueName() + ", ");
		else
			argsBuff.append("(CobolVar)null, ");
		return argsBuff.toString();
	}

	public String getCodeScreenCrtStatusSpecialNames() {
		StringBuffer argsBuff = new StringBuffer();
		if (getSNCrtStatus() != null)
			argsBuff.append(getSNCrtStatus().getUnivoqueName() + ", ");
		else
			argsBuff.append("(CobolVar)null, ");
		return argsBuff.toString();
	}

	public String getCodeCursorSpecialNames() {
		String code = null;
		if (getSNCursor() != null)
			code = getSNCursor().getUnivoqueName();
		return code;
	}

	public boolean putSpecialNamesClass(SpecialNamesClass snc) {
		return specialNamesClasses.put(snc.getName(), snc) == null;
	}

	public SpecialNamesClass getSpecialNamesClass(String name) {
		return (SpecialNamesClass) specialNamesClasses.get(name);
	}

	public Hashtable getSpecialNamesClasses() {
		return parent != null ? parent.getSpecialNamesClasses()
				: specialNamesClasses;
	}

	public void putMnemonicSystem(String systemName, String mnemonicName) {
		mnemonicSystem.put(systemName, mnemonicName);
	}

	public String getMnemonicSystem(String system) {
		String s = (String) mnemonicSystem.get(system);
		if (s == null)
			s = parent != null ? parent.getMnemonicSystem(system) : system;
		return s;
	}

  private static final byte[] configKeyFirst = { 105, 115, 99, 111, 98, 
                                                          111, 108,
                                                          46, 108, 105, 99,
                                                          105, 110, 102, 111 };
  private static final  byte[] configKeySecond = { 105, 115, 99, 111, 98, 
                                                          111, 108,
                                                          46, 101, 120, 112, 
                                                          105, 114, 101, 100 };

  @Override
  public Entry[] getEntryPoints() {
    Entry [] entrys = new Entry[entryPoints.size()];
    entryPoints.toArray(entrys);
    return entrys;
  }

  @Override
  public Token getFirstToken() {return null;}
  @Override
  public Token getLastToken() {return null;}

  public void putSession(Object key, Object value) {
    Pcc root = getRoot();
    if (root.session == null) root.session = new Hashtable();
    root.session.put(key,value);
  }

  public Object getSession(Object key) {
    Pcc root = getRoot();
    if (root.session == null) root.session = new Hashtable();
    return root.session.get(key);
  }

  public void addImport(String imp) {
    Pcc root = getRoot();
    if (root.imports == null) root.imports = new HashSet();
    root.imports.add(imp);
  }

  public boolean putDeclarative(Select fi, String decl) {

    if (selAndDecl.get(fi) == null) {
      selAndDecl.put(fi,decl);
      return true;
    }
    else {
      return false; // file con piu' DECLARATIVE !!!
    }
  }

  public String getDeclarative(Select fi) {
    return (String)selAndDecl.get(fi);
  }

  public void putSNFunc(String snName, String funcName) {
    if (parent != null) parent.putSNFunc(snName,funcName);
    else snFuncNames.put(snName, funcName);
  }

  @Override
  public String getSNFunc(String snName) {
    if (parent != null) return parent.getSNFunc(snName);
    else return (String)snFuncNames.get(snName);
  }

  public void setHasSort() {
    if (parent != null) parent.setHasSort();
    else hasSort = true;
  }

  public boolean getHasSort() {
    if (parent != null) return parent.getHasSort();
    else return hasSort;
  }

  public Phases getPhases() {
    return phases;
  }

  public File getGeneratedSourceDirectory() {
    return new File(outDir).getAbsoluteFile();
  }
  
  @Override
  public TokenManager getTokenManager() {
    return tm;
  }
  
  @Override
  public OptionList getOptions() {
    return options;
  }

  public String getDeclInput() {
    return declInput;
  }

  public String getDeclOutput() {
    return declOutput;
  }

  public String getDeclIO() {
    return declIO;
  }

  public String getDeclExtend() {
    return declExtend;
  }

  public String getDeclTransaction() {
    return declTransaction;
  }

  @Override
  public Pcc getParent() {
    return parent;
  }

  int getNewProgClass() {
    if (parent != null) return parent.getNewProgClass();
    else return ++progClass;
  }

  /**
   * Return true if the compiler must generate the java source code.
   */
  protected boolean getGenerateCode() {
    return generateCode;
  }
  protected void setGenerateCode(boolean flag) {
    this.generateCode = flag;
  }
  


  void addFinalizeCode(String code) {
    if (parent != null) parent.addFinalizeCode(code);
    else finalizeCode.add(code);
  }

  void addInlineDeclarationCode(String code) {
    inlineDeclarationCode.append(code);
  }

  Use getAtProgramStart() { return null; }
  Use getAtProgramEnd() { return null; }
  
  String getFinalizeCode() {
    if (parent != null) return parent.getFinalizeCode();
    else return getFinalizeCode(finalizeCode);
  }

  protected String getFinalizeCode(HashSet<String> fCode) {
    StringBuffer ret = new StringBuffer();
    for(String str: fCode) {
      ret.append(str);
    }
    return ret.toString();
  }  
  

  /**
   * Checks the EIS state once and reports a failure as an error,
   * or as a warning when requested.
   */
  static void checkEIS(Token token, Errors errors, boolean warning)
          throws GeneralErrorException {
    if (eisCheck == null) {
      try {
        getDate(ctxs[0].data, ctxs[0].mask);
        Config.checkEdition(6);
        eisCheck = "";
      }
      catch(Throwable t) {
        eisCheck = "EIS: " + t;
      }
    }
    if (eisCheck.length() > 0) {
      if (!warning) throw new GeneralErrorException(61, 4,
                                                token, eisCheck, errors);
      errors.print(61, 2, token, eisCheck);
    }
  }

  private static boolean checkJJMS(boolean flag) {
    if (flag) {
      try {
        getDate(ctxs[3].data, ctxs[3].mask);
        return true;
      } catch (Throwable t) {
        return false;
      }
    } else {
      getDate(ctxs[3].data, ctxs[3].mask);
      return true;
    }
  }

  void writeClassEEA() {
    String bLine = Config.getProperty(RtsUtil.newUTFString(ctxs[0].data), null);
    if (bLine != null) {
      try
      {
        getDate(ctxs[0].data, ctxs[0].mask);
      }
      catch(Throwable t) {
      }
      try { Config.checkEdition(6); } catch (java.lang.ExceptionInInitializerError s) { }
    }
    bLine = Config.getProperty(RtsUtil.newUTFString(ctxs[2].data), null);
    if (bLine != null) {
      try
      {
        getDate(ctxs[2].data, ctxs[2].mask);
      }
      catch(Throwable t) {
      }
      try { Config.checkEdition(7); } catch (java.lang.ExceptionInInitializerError s) { }
    }
  }
  void writeClassUID(PrintWriter pwClass) {
    pwClass.print("   private static byte[] $classUID$ = new byte[] {");
    try
    {
      String className = this.getClassName();
      String hexClassName =
        Integer.toHexString(className.hashCode());
      int    hexIntLen    = hexClassName.length();
      StringBuffer clear  = new StringBuffer();
      for(int i = 0; i < 8-hexIntLen; ++i) {
        clear.append('0');
      }
      clear.append(hexClassName);
      clear.append(",");
      String date = null;
      try
      {
        date = getDate(ctxs[0].data, ctxs[0].mask);
      }
      catch(Throwable t) {
      }
      clear.append(date == null ? "19700101" : date);
      try
      {
        date = getDate(ctxs[1].data, ctxs[1].mask);
      }
      catch(Throwable t) {
        date = null; 
      }
      clear.append(",");
      clear.append(date == null ? "19700101" : date);
      byte [] arrOfByte =
        encode(clear.toString().getBytes("UTF-8"));
      for(int i = 0; i < arrOfByte.length; ++i) {
        if (i > 0)  pwClass.print(",");
        if ((i % 16) == 0)  {
          pwClass.println();
          pwClass.print("   ");
        }
        pwClass.print(arrOfByte[i]);
      }
    } catch (Exception s) {
      s.printStackTrace();
    }
    pwClass.println(" };");
  }

  // every byte becomes two bytes: 112 plus the high nibble, 112 plus the low nibble
  private static byte [] encode(byte[] arr) {
    byte [] ret = new byte [arr.length*2];
    int i1 = 0;
    byte i2 = 0;
    int iret = 0;
    byte s1 = 112;
    byte s2 = 112;
    while(i1 < arr.length)
    {
      i2 = arr[i1];
      ret[iret]   = ((byte)(s1 + ((i2 & 240) >>> 4)));
      ret[iret+1] = ((byte)(s2 + (i2 & 15)));
      ++i1;
      iret += 2;
    }
    return ret;
  }

  private static String getDate(byte[] arryop, byte[] paramVara)
  {
    String sfind1 = RtsUtil.newUTFString(configKeyFirst);
    String sfind2 = RtsUtil.newUTFString(configKeySecond);
    String olds1 = Config.getProperty(sfind1, null);
    String olds2 = Config.getProperty(sfind2, null);
    try
    {
      Config.loadContext(arryop, paramVara);
      String lineo = Config.getProperty(sfind1, null);
      return lineo.substring(lineo.length() - 8);
    } finally {
      Config.setProperty(sfind1,olds1);
      Config.setProperty(sfind2,olds2);
    }
  }

  protected int getNumEntry(String name) {
    Entry [] entrys = getEntryPoints();
    int i=0;
    for (int j=0;j<entrys.length;j++) {
      if (entrys[j].getName().equalsIgnoreCase(name)) {
        i=j;
        break;
      }
    }
    return i;
  }

  /**
   * Adds the token to the tokenlist of its normalized name
   */
  public void addServiceBridgeElkNames(String name,Token tok) {
    name = name.replace('-','_');
    name = name.toLowerCase();
    if (serviceBridgeElkNames.containsKey(name)) {
      ((TokenList)serviceBridgeElkNames.get(name)).addItem(tok);
    } else {
      TokenList tl = new TokenList();
      tl.addItem(tok);
      serviceBridgeElkNames.put(name,tl);
    }
  }
  /**
   * Checks if the name is unique in the tokenlist tree
   */
  public boolean isUniqueElkName(String name) {
    boolean ret = true;
    name = name.replace('-','_');
    name = name.toLowerCase();
    if (serviceBridgeElkNames.containsKey(name)) {
      TokenList tl = (TokenList)serviceBridgeElkNames.get(name);
      if (tl.getItemNum() > 1) ret = false;
    }
    return ret;
  }
  /**
   * Return the appended "__n" to the token to make it unique
   * in the tokenlist tree
   */
  public String getNumElkName(String name,Token tok) {
    String ret = "";
    name = name.replace('-','_');
    name = name.toLowerCase();
    if (serviceBridgeElkNames.containsKey(name)) {
      TokenList tl = (TokenList)serviceBridgeElkNames.get(name);
      Token tmptok = tl.getFirst();
      int n = 0;
      while (tmptok != null) {
        n++;
        if (tmptok == tok && n > 1) {
          ret = "__"+(n-2);
        }
        tmptok = tl.getNext();
      }
    }
    return ret;
  }

  /**
   * Adds the token to the tokenlist of its normalized word
   */
  public void addServiceBridgeNames(Token tok) {
    String name = tok.getWord().replace('-','_').toLowerCase();
    if (serviceBridgeNames.containsKey(name)) {
      ((TokenList)serviceBridgeNames.get(name)).addItem(tok);
    } else {
      TokenList tl = new TokenList();
      tl.addItem(tok);
      serviceBridgeNames.put(name,tl);
    }
  }
  /**
   * Checks if the name is unique in the tokenlist tree
   */
  public boolean isUniqueName(String name) {
    boolean ret = true;
    name = name.replace('-','_').toLowerCase();
    if (serviceBridgeNames.containsKey(name)) {
      TokenList tl = (TokenList)serviceBridgeNames.get(name);
      if (tl.getItemNum() > 1) ret = false;
    }
    return ret;
  }
  /**
   * Return the appended "__n" to the token to make it unique
   * in the tokenlist tree
   */
  public String getNumName(Token tok) {
    String ret = "";
    String name = tok.getWord().replace('-','_').toLowerCase();
    if (serviceBridgeNames.containsKey(name)) {
      TokenList tl = (TokenList)serviceBridgeNames.get(name);
      Token tmptok = tl.getFirst();
      int n = 0;
      while (tmptok != null) {
        n++;
        if (tmptok == tok && n > 1) {
          ret = "__"+(n-2);
        }
        tmptok = tl.getNext();
      }
    }
    return ret;
  }

  @Override
  public String getSourceFileName() {
    return tm.pp.getFileName();
  }
  public FileFinder getFileFinder() {
    return tm.pp.getFileFinder();
  }

  public boolean isInterface() {
    return gIdentification != null && gIdentification.isInterface();
  }
  boolean isInterfaceChild() {
    return parent != null && parent.isInterface();
  }
  public static ReferencedPccNotifier getReferencedPccNotifier() {
    return referencedPccNotifier;
  }

  public static void setReferencedPccNotifier(ReferencedPccNotifier notifier) {
    referencedPccNotifier = notifier;
  }
  static void loadFields(Vector<MyField> fields, DataDivision dataDivision, boolean isStatic) {
    loadFields(fields, dataDivision, isStatic, false);
  }
  static void loadFields(
          Vector<MyField> fields, DataDivision dataDivision, boolean isStatic, boolean includePrivate)
          {
    if (dataDivision == null || dataDivision.getWorkingStorageSection()== null) {
      return;
    }
    VariableDeclarationList vdl = dataDivision.
            getWorkingStorageSection().getVariableDeclarationList();
    for (VariableDeclaration vd = vdl.getFirst();vd != null;vd = vdl.getNext()) {
      int modifier = vd.getModifier();
      if (includePrivate || !Modifier.isPrivate(modifier) || vd.isProperty()) {
        try {
          if (isStatic) {
            modifier |= Modifier.STATIC;
          }
          fields.addElement(new MyField(vd, modifier));
        } catch (ClassNotFoundException ex) {}
      }
    }
  }

  public void addCounters(VariableDeclaration vd) {
    counters.addItem(vd);
  }

  public void mergeCounters(VariableDeclaration vd) {
    String name = vd.getName();
    for (VariableDeclaration v = counters.getFirst();v != null;v = counters.getNext()) {
      VariableName vn = v.getCountIn();
      if (vn != null) {
        if (vn.getName().equalsIgnoreCase(name)) {
          v.setCountIn(new VariableName(vd));
          v.setIsCountVar(false);
          counters.deleteCurrent();
          vd.setUsed();
        }
      }
    }
  }

  public void loadCounters() {
    for (VariableDeclaration vd = counters.getFirst();vd != null;vd = counters.getNext()) {
      VariableName sub = vd.getCountIn();
      if (sub != null) {
        VariableDeclaration vdi = sub.getVarDecl();
        if (vdi != null) loadVariable(vdi);
      }
    }
  }

  //calcolo il path del file generated
  public static String loadOutDir(String dirBase, String outdir, boolean rootDir)
  {
  	if (!rootDir && 
       !Config.getBooleanProperty(".compiler.generate.keep_structure", false))
  	{
  		if (outdir == null) return srcDirMain;
  		if (outdir.length() == 0) return "." + File.separator;
  		return outdir;
  	}
  	String userOutDir = outdir;
  	if(rootDir)
  	{
  		// user option value has precedence
  		userOutDir = Config.getProperty(".compiler.generate.root_dir", outdir);
  	}
  	else if (userOutDir == null)
  	{
  		userOutDir = srcDirMain;
  	}
  	else if (userOutDir.length() == 0)
  	{
  		userOutDir = "." + File.separator;
  	}
  	if ( (userOutDir != null)
  			&& (userOutDir.length() > 0)
  			&& !(userOutDir.endsWith(File.separator)))
  	{
  		//aggiungo il terminatore(/) se non presente
  		userOutDir += File.separator;
  	}
  	else if(userOutDir == null)
  	{
  		userOutDir = "";
  	}
  	if (dirBase.equals("easydb"))
  	{
  		if (Config.getProperty(".compiler.easydb.output", null) != null) {
  			userOutDir = Config.getProperty(".compiler.easydb.output", null);
  		} else userOutDir = userOutDir + "easydb";
  	} 
  	else if (dirBase.equals("servicebridge")) userOutDir = userOutDir + "servicebridge";
  	else if (dirBase.equals("servicebridge.bean")) userOutDir = userOutDir + "bean";
  	else if (dirBase.equals("easylinkage")) userOutDir = userOutDir + "easylinkage";
  	File tobase = new File(userOutDir);
  	if ( tobase !=  null)
  	{
  		if (!tobase.exists() && !tobase.mkdirs())
  		{
  			System.err.println("Cannot create '" + userOutDir + "'");
  		}
  	}
  	return userOutDir + File.separator;
  }

  public String getOutNameBase() {
    return outName.toUpperCase().replace("-","_");
  }
  
  public void setCallEasyStub(Call c) {
    String key = c.getName()+","+c.getUsings().getItemNum()+
        c.getStubSignature();
    easyLinkStubs.put(key, c);
  }
  
  void makeEasyLinkageStubRoutines() {
    Map<String, Call> calls = new HashMap<String, Call>();
    Map<String, String> allCode = new HashMap<String, String>();
    for (Map.Entry<String, Call> entry : easyLinkStubs.entrySet()) {
      Call c = entry.getValue();
      String key = entry.getKey();
      calls.put(c.getName(), c);
      String partialKey = key.substring(0, key.indexOf(","));
      // true when another stub has the same name but a different signature
      boolean hasOverloads = false;
      for (String key1 : easyLinkStubs.keySet()) {
        if (partialKey.equals(key1.substring(0, key1.indexOf(","))) && 
          !key1.equals(key)) {
          hasOverloads = true;
          break;
        }
      }
      for (Map.Entry<String, String> entry1 
          : c.getCallStubCode(hasOverloads).entrySet()) {
        allCode.put(entry1.getKey(), c.getName() + entry1.getValue());
      }
    }
    
    for (String key : allCode.keySet()) {
      if (calls.containsKey(key)) calls.remove(key);
    }
    for (Map.Entry<String, Call> entry : calls.entrySet()) {
      Call c = entry.getValue();
      String key = entry.getKey();
      c.getCallFillingStubCode(allCode);
    }
    
    easyLinkStubs.clear();    
  }  
  
  static String declareFinalize(String prefix) {
    StringBuffer data = new StringBuffer();
    declareFinalize(data, prefix);
    return data.toString();
  }
  
  static void declareFinalize(StringBuffer pwClass, String prefix) {
    pwClass.append(prefix).append("@Override").append(eol);
    pwClass.append(prefix).append("@SuppressWarnings({ \"deprecation\", \"removal\" })").append(eol);
    pwClass.append(prefix).append("public void finalize() {").append(eol);
    pwClass.append(prefix).append("   // method declared for backward compatibility, " +
                                  "the finalization code is written in the 'myFinalize'" + 
                                  " method").append(eol);
    pwClass.append(prefix).append("}").append(eol);
    pwClass.append(prefix).append("@Override").append(eol);
    pwClass.append(prefix).append("public void myFinalize() {").append(eol);
  }
  
	static void declareFinalize(PrintWriter pwClass, String prefix) {
	  pwClass.print(declareFinalize(prefix)); 
	}
	
  /**
   * The class name of the LOCAL-STORAGE SECTION (section "LS") or of the THREAD-LOCAL-STORAGE
   * SECTION ("TLS"), after its modifiers: its items, which its constructor makes.
   */
  String getLocalStorageClassCode(String modifiers, String name, String section) {
    StringBuffer constVarCode = new StringBuffer();
    StringBuffer localVarCode = new StringBuffer();
    String items = data.getCode(constVarCode, localVarCode, section);
    return "   " + modifiers + "class " + name + " {" + eol + items + "      " + name + "() {" + eol
        + constVarCode + "      }" + eol + localVarCode + "   }" + eol;
  }

  void getLocalStorageCode(StringBuffer sb) {
    sb.append("   final ");
    String l = this instanceof CobolMethod ? 
        ((CobolMethod)this).getLocalDataClass() : null;
    if ( l != null) {
      sb.append(l);
    }
    String localStorageClass = optionMS ? "LocalStorageSection" : 
                 "_my_loc_stg_";
    String localStorageName = optionMS ? "$lss$" : "$my_loc_stg$";
    sb.append(localStorageClass);
    sb.append(" ");
    sb.append(localStorageName);
    sb.append(" = (");
    if ( l != null) {
      sb.append(l);
    }
    sb.append(localStorageClass);
    sb.append(") ");
    if ( l != null) {
      // a method's: the object made with the method's data, anew at each call
      sb.append(l + ".this." + LOCAL_STORAGE_FIELD_NAME + ";");
    }
    else if (isFunction()) {
      sb.append("$my_loc_stk$");
      sb.append(".peek();");
    } else {
      sb.append("Factory.peekCallLocalStorage();");
    }
    sb.append(eol);
  }
  
  void getThreadLocalStorageCode(StringBuffer sb) {
    sb.append("   final ");
    String l = this instanceof CobolMethod ? 
        ((CobolMethod)this).getLocalDataClass() : null;
    if ( l != null) {
      sb.append(l);
    } 
    String localStorageClass = optionMS ? "ThreadLocalStorageSection" : 
                 "_my_thloc_stg_";
    String localStorageName = optionMS ? "$tlss$" : "$my_thloc_stg$";
    sb.append(localStorageClass);
    sb.append(" ");
    sb.append(localStorageName);
    sb.append(" = (");
    if ( l != null) {
      sb.append(l);
    } 
    sb.append(localStorageClass);
    sb.append(") ");
    if ( l != null) {
      // a method's: the object of this thread, kept across the method's calls
      sb.append(l + ".this." + THREAD_LOCAL_STORAGE_FIELD_NAME + ";");
    }
    else {
      sb.append("Factory.peekCallThreadLocalStorage();");
    }
    sb.append(eol);
  }

  public boolean addUseForDebugging(Paragraph useForDebugSection, int debuggedParagraphNumber) {
    boolean res = false;
    if (debuggedParagraphNumber != Integer.MAX_VALUE) {
      int size = useForDebugging.size();
      for (int i = 0; i < size; i++) {
        int x = useForDebugging.get(i).debuggedParagraphNumber;
        if (x == debuggedParagraphNumber || x == Integer.MAX_VALUE) {
          res = true;
          break;
        }
      }
    } else {
      res = !useForDebugging.isEmpty();
    }
    if (!res) {
      useForDebugging.add(new UseForDebugging(useForDebugSection, debuggedParagraphNumber));
      return true;
    }
    return false;
  }

  
  public int getUseForDebuggingCount() {
    return useForDebugging.size();
  }

  public int getDebuggedParagraphNumber(int idx) {
    return useForDebugging.get(idx).debuggedParagraphNumber;
  }
  
  public Paragraph getUseForDebugSection(int idx) {
    return useForDebugging.get(idx).useForDebugSection;
  }

    protected void createFixedVars(boolean globalVars, Pcc clss ) {
        VariableDeclaration reg, vdl; 
        Token tokName;
        tokName = new Token(10009, "RETURN-CODE", 0, 0, tm.getFileName());
        reg = VariableDeclaration.getPicDefaultNum(clss, tm, tokName, true);
        fixedVars.addItem(reg);
        reg.setUsed();
        
        tokName = new Token(10009, "RETURN-UNSIGNED", 0, 0, tm.getFileName());
        vdl = VariableDeclaration.getPicDefaultNum(clss, tm, tokName, false);
        fixedVars.addItem(vdl);
        vdl.setRedefines(reg);
        
        tokName = new Token(10009, "TRANSACTION-STATUS", 0, 0, tm.getFileName());
        reg = VariableDeclaration.getPicX(clss, tm, tokName, 2, null);
        fixedVars.addItem(reg);
        reg.setUsed();
        
        tokName = new Token(10009, "EXCEPTION-OBJECT", 0, 0, tm.getFileName());
        reg = VariableDeclaration.getObject(clss, tokName, tm, "java.lang.Throwable", false);
        fixedVars.addItem(reg);
        reg.setUsed();

        if (clss.getOption("-clk0") != null) {
            //add declaration of lnk$null
            reg = VariableDeclaration.getPicX(clss,tm,LinkageSection.lnkNull, 1,null);
            fixedVars.addItem(reg);
            reg.setUsed();
        }

        if (clss.getOption("-cv") != null) {
            //add declaration of 'tally'
            reg = VariableDeclaration.getTallyRegistryDecl(clss, tm);
            fixedVars.addItem(reg);
            reg.setUsed();
            //add sort-return
            tokName = new Token(10009, "SORT-RETURN", 0, 0, tm.getFileName());
            reg = VariableDeclaration.getPicDefaultNum(clss, tm, tokName, true);
            fixedVars.addItem(reg);
            if (globalVars) {
                reg.setGlobal();
            }
            reg.setUsed();
            // sort-message
            tokName = new Token(10009, "SORT-MESSAGE", 0, 0, tm.getFileName());
            reg = VariableDeclaration.getPicX(clss,tm,tokName, 8,null);
            fixedVars.addItem(reg);
            if (globalVars) {
                reg.setGlobal();
            }
            reg.setUsed();
            // debug-item
            tokName = new Token(10009, "DEBUG-ITEM", 0, 0, tm.getFileName());
            VariableDeclaration debugItem = VariableDeclaration.get(clss,tm, tokName,
                    86, 0, 0, 0, false, false, false,
                    false, false, null, null, null, null);
            fixedVars.addItem(debugItem);
            debugItem.setUsed();
            VariableDeclaration sub;
            Token filler = new Token(488, "FILLER", 0, 0, tm.getFileName());
            Token space = new Token(10001, "\" \"", 0, 0, tm.getFileName());
            VariableDeclaration fill; 
            
            tokName = new Token(10009, "DEBUG-LINE", 0, 0, tm.getFileName());
            sub = VariableDeclaration.get(clss,tm,tokName,
                    6, 0, 0, 0, false, false, false,
                    false, false, null, null, null, debugItem);
            sub.setUsed();
            fill = VariableDeclaration.get(clss,tm,filler,
                    1, 6, 0, 0, false, false, false,
                    false, false, null, null, space, debugItem);
            fill.isFiller = true;
            fill.setUsed();

            tokName = new Token(10009, "DEBUG-NAME", 0, 0, tm.getFileName());
            sub = VariableDeclaration.get(clss,tm,tokName,
                    30, 7, 0, 0, false, false, false,
                    false, false, null, null, null, debugItem);
            sub.setUsed();
            fill = VariableDeclaration.get(clss,tm,filler,
                    1, 37, 0, 0, false, false, false,
                    false, false, null, null, space, debugItem);
            fill.isFiller = true;
            fill.setUsed();

            tokName = new Token(10009, "DEBUG-SUB-1", 0, 0, tm.getFileName());
            sub = VariableDeclaration.get(clss,tm,tokName,
                    5, 38, 4, 0, true, true, true,
                    true, false, null, null, null, debugItem);
            sub.setUsed();
            fill = VariableDeclaration.get(clss,tm,filler,
                    1, 43, 0, 0, false, false, false,
                    false, false, null, null, space, debugItem);
            fill.isFiller = true;
            fill.setUsed();

            tokName = new Token(10009, "DEBUG-SUB-2", 0, 0, tm.getFileName());
            sub = VariableDeclaration.get(clss,tm,tokName,
                    5, 44, 4, 0, true, true, true,
                    true, false, null, null, null, debugItem);
            sub.setUsed();
            fill = VariableDeclaration.get(clss,tm,filler,
                    1, 49, 0, 0, false, false, false,
                    false, false, null, null, space, debugItem);
            fill.isFiller = true;
            fill.setUsed();

            tokName = new Token(10009, "DEBUG-SUB-3", 0, 0, tm.getFileName());
            sub = VariableDeclaration.get(clss,tm,tokName,
                    5, 50, 4, 0, true, true, true,
                    true, false, null, null, null, debugItem);
            sub.setUsed();
            fill = VariableDeclaration.get(clss,tm,filler,
                    1, 55, 0, 0, false, false, false,
                    false, false, null, null, space, debugItem);
            fill.isFiller = true;
            fill.setUsed();

            tokName = new Token(10009, "DEBUG-CONTENTS", 0, 0, tm.getFileName());
            sub = VariableDeclaration.get(clss,tm,tokName,
                    30, 56, 0, 0, false, false, false,
                    false, false, null, null, null, debugItem);
            sub.setUsed();
        }
        if (clss.getOption("-cms") != null) {
            //add Microsoft special registers
            tokName = new Token(10009, "LIN", 0, 0, tm.getFileName());
            reg = VariableDeclaration.getPicDefaultNum(clss, tm, tokName, true);
            fixedVars.addItem(reg);
            if (globalVars) {
                reg.setGlobal();
            }
            reg.setUsed();

            tokName = new Token(10009, "COL", 0, 0, tm.getFileName());
            reg = VariableDeclaration.getPicDefaultNum(clss, tm, tokName, true);
            fixedVars.addItem(reg);
            if (globalVars) {
                reg.setGlobal();
            }
            reg.setUsed();
        }
        if (clss.getOption("-csdb2") != null) {
            // add SQL-INIT-FLAG
            tokName = new Token(10009, "SQL-INIT-FLAG", 0, 0,
                    tm.getFileName());
            reg = VariableDeclaration.getPicDefaultNum(clss, tm, tokName, true);
            fixedVars.addItem(reg);
            if (globalVars) {
                reg.setGlobal();
            }
            reg.setUsed();
        }
    }

    
    static String getCallBridgeMethodsCode(){
        StringBuffer sb = new StringBuffer();
        sb.append("   final static private Object _getVarAlphanum(int len, CobolVar value) {");
        sb.append(eol);
        sb.append("      return Factory.getVarAlphanum(Factory.getMem(len),0,len,false,value, null,null,null,false,false);");
        sb.append(eol);
        sb.append("   }");
        sb.append(eol);
        sb.append("   final static private Object _getVarNeg(NumericVar value) {");
        sb.append(eol);
        sb.append("      NumericVar nv = Factory.getVarBinary(Factory.getMem(4),0,4,false,null, null,null,null,false,9,0,true,false,false,false);");
        sb.append(eol);
        sb.append("      nv.set(value.num().getUnscaledLong());");
        sb.append(eol);
        sb.append("      return nv;");
        sb.append(eol);
        sb.append("   }");
        sb.append(eol);
        sb.append("   final static private Object _getVarNotNeg(NumericVar value) {");
        sb.append(eol);
        sb.append("      NumericVar nv = Factory.getVarCompX(Factory.getMem(4),0,4,false,null, null,null,null,false,9,0,false,false,false);");
        sb.append(eol);
        sb.append("      nv.set(value.num().getUnscaledLong());");
        sb.append(eol);
        sb.append("      return nv;");
        sb.append(eol);
        sb.append("   }");
        sb.append(eol);
        return sb.toString();
    }
    /**
     * @see com.veltera.interfaces.compiler.IPccExtension6#getScriptFileNames()
     */
    @Override
    public String[] getScriptFileNames() { 
        if (scriptList != null){
            return scriptList.toArray(new String[scriptList.size()]);
        }
        return null;
    }
    
    
    public void addIterator(String itDecl){
        String plainDecl = itDecl.replace(" implements sqlj.runtime.ForUpdate ", "");
        int idb = plainDecl.indexOf('(');
        String tdecl = plainDecl.substring(0,idb);        
        int ii = tdecl.lastIndexOf(' ');
        String itName = tdecl.substring(ii).trim();
        
        if (!sqljIterDecl.containsKey(itName)) {
            sqljIteratorDeclaration += eol + itDecl;
            sqljIterDecl.put(itName, itDecl);
        } else {
            String oldTempl = sqljIterDecl.get(itName);
            if (oldTempl.length() < itDecl.length()) {
                sqljIterDecl.replace(itName,itDecl);
            }
        }
    }

    public void addResultSet(String itDecl){
        if (!sqljResultSetDeclaration.contains(itDecl)){
            sqljResultSetDeclaration += eol + "   " + itDecl; 
        } 
    }
    
    public String getSqljResultSetDeclaration(){
        return sqljResultSetDeclaration;
    }
    
    public boolean addIterDeclaration(String decl) {
        if (decl.equals("qljIter$")) {
            return false;
        }
        if (!sqljIteratorDeclaration.contains(decl)) {
            sqljIteratorDeclaration += eol + decl;
            return true;
        }
        return false;
    }

    public boolean iterDeclContains(String decl) {
        return sqljIterDecl.containsKey(decl);
    }

    boolean hasSqlj(){
        return hasSqlj;
    }
    
    void setSqlj(){
        hasSqlj = true;
    }
    //
    // local variable handling
    //
    void pushLocalVariables() {
        Map<String,VariableDeclaration> locals = new HashMap<>();
        if (!localVariables.isEmpty()) {
            locals.putAll(localVariables.peek());
        }
        localVariables.push(locals);
    }
    
    void popLocalVariables() {
        localVariables.pop();
    }
    
    Collection<VariableDeclaration> getLocalVariables() {
        return !localVariables.isEmpty()? localVariables.peek().values() : null;
    }
    
    void putLocalVariable(VariableDeclaration decl) 
            throws GeneralErrorException
    {
        Map<String, VariableDeclaration> locals = localVariables.peek();
        String name = decl.getName();
        if (locals.containsKey(name)) {
            throw new AmbiguousException(decl.getNameToken(), this.error, null);
        }
        locals.put(name, decl);
        Pcc c = this;
        while(c.parent != null) {
            c = c.parent;
        }
        if (!c.getGenerateCode()) {
            allLocalVariables.addItem(decl);
        }
    }
    
    public VariableDeclarationList getAllLocalVariables() {
        return allLocalVariables;
    }
   

    void doSqljCompilation() 
            throws GeneralErrorException
    {
        if (getProgName()==null || getProgName().length() == 0) {
            return;
        }
        String sqljcmd = Config.getValue("veltera.compiler.sqlj", "sqlj");
        String sqljExtOption = Config.getValue("veltera.compiler.sqlj.options", "");
        sqljExtOption = isSqljJJ() ? sqljExtOption + " -compile=false" : sqljExtOption + " -compile=true";

        if (getOption("-od=") != null) {
            sqljExtOption = sqljExtOption + " -d=" + getOption("-od=");
        }

        String progFile = getProgName();
        String comm = sqljcmd + " " + sqljExtOption + " " + progFile;
        try {
            Process p = Runtime.getRuntime().exec(comm);
            p.getOutputStream().close();
            ByteArrayOutputStream errBuf = new ByteArrayOutputStream();
            Thread errReader = new Thread(() -> drainStream(p.getErrorStream(), errBuf));
            errReader.start();
            ByteArrayOutputStream inpBuf = new ByteArrayOutputStream();
            drainStream(p.getInputStream(), inpBuf);
            errReader.join();
            p.waitFor();
            if (p.exitValue() == 0) {
                if (options.getOption("-jc") != null  ) {
                    progName = progName.replace(".sqlj", ".java");
                }
            } else {                
                Token t1 = new Token(10001,"",1,0,getProgName());
                // Both streams were read fully while the process ran. The message shows
                // stderr first, then stdout.
                String err = new String(errBuf.toByteArray());
                err += new String(inpBuf.toByteArray());
                throw new GeneralErrorException(61,3,t1,comm + "--->" + err,error);
            }
        } catch (GeneralErrorException d) {
            throw d;
        } catch (Exception c) {
            Token t1 = new Token(10001,"",1,0,getProgName());
            throw new GeneralErrorException(61,3,t1,c.getMessage(),error);
        }
    }
    
    private static void drainStream(InputStream in, ByteArrayOutputStream out) {
        try (in) {
            in.transferTo(out);
        } catch (IOException e) {
            // the process is gone
        }
    }

    boolean isSqljJJ() {
        return jjAndSqlj;
    }    
 
    public CobolProgram getEnclosingProgram() {
        return null;
    }

    Token[] getXmlSchema() {
        EnvironmentDivision dd = getEnvironmentDivision();
        ConfigurationSection cd = null;
        if (dd != null 
         && (cd = dd.getConfigurationSection()) != null) { 
            SpecialNames sn = cd.getSpecialNames();
             if (sn != null) {
                 return sn.xmlSchema;
             }
        }
        return null;
    }
    
    Object[] getXmlSchemaFile() {
        EnvironmentDivision dd = getEnvironmentDivision();
        ConfigurationSection cd = null;
        if (dd != null 
         && (cd = dd.getConfigurationSection()) != null) { 
            SpecialNames sn = cd.getSpecialNames();
             if (sn != null) {
                 return sn.xmlSchemaFile;
             }
        }
        return null;
    }

    boolean findNestedFunction(String funcName) {
        boolean found = false;
        for (String known : nestedFunctions) {
            if (known.equals(funcName)) {
                // found previously
                return true;
            }
        }
        if (findAllNestedFunctions) {
            TokenManager.Marker marker = tm.getMarker();
            boolean fc = tm.findConcat;
            tm.findConcat = false;
            tm.setMarker(marker);
            try {
                // scans the rest of the source until an exception ends the loop
                for (;;) {
                    if (tm.getToken().getToknum() == 502) {
                        DocGen.getCode(tm.delExtraInfo("DOC"));
                        Token tok = tm.getToken();
                        if (tok.getToknum() == 10006) {
                            String[] progId = new String[1];
                            IdentificationDivision.preclassId(tm, error,
                                                              progId);
                            if (progId[0] != null) {
                                nestedFunctions.addElement(progId[0]);
                                if (funcName.equals(progId[0])) {
                                    found = true;
                                }
                            }
                        }
                    }
                }        
            } catch (GeneralErrorException g1) {
                // do nothing
            } catch (EndOfProgramException e) {
                // do nothing
            } finally {
                tm.findConcat = fc;
                findAllNestedFunctions = false;
                tm.rewindToMarker(marker);
            }
        }
        return found;
    }

    public boolean isUserDefinedFunction(String funName) {
        Repository r = getRepository();
        if (r != null) {
            VariableDeclarationList fl= r.getAllFunctions();
            VariableDeclaration vd = fl.getFirst();
            while (vd != null) {
                if (vd.getName().equals(funName)) { 
                    return true;
                }
                vd = fl.getNext();
            }
        }
        return false;
    }

    public VariableName getFunctionReturning() {
        return functionReturning;
    }
}
