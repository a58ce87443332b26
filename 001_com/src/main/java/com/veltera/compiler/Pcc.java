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

public class Pcc implements CobolToken, ErrorsNumbers, IPccExtension6
{

	private static final class UseForDebugging {
		final Paragraph useForDebugSection;
		final int debuggedParagraphNumber; 
		UseForDebugging(Paragraph useForDebugSection, int debuggedParagraphNumber) {
			this.debuggedParagraphNumber = debuggedParagraphNumber;
			this.useForDebugSection = useForDebugSection;
		}
	}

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
	static final String THREAD_LOCAL_STORAGE_FIELD_NAME = "$my_thloc_stg$";
	// Used to allocate objects ( = new Date () ) and then registering them.
	static final String OBJECT_IDS = "$objectIds$";
	static final String OBJECT_IDS_DECL = "   private final java.util.Vector<CobolVar> " + OBJECT_IDS + 
		" = new java.util.Vector<CobolVar>();";
	static final String ST_OBJECT_IDS = "$st_objectIds$";
	static final String ST_OBJECT_IDS_DECL = "   private static final java.util.Vector<CobolVar> "
			+ ST_OBJECT_IDS + " = new java.util.Vector<CobolVar>();";
	// Used in split programs to name inner classes
	static final String INNER_PREFIX = "inner_";
	static final String CONST_SUFFIX = "_CONST";
	// Static constants
	static final int MAX_CONSTANTS_STRING_LENGTH = 65000; // 65535 in java
	// Used as constants
	static final int LINE_BREAK = 500;
	static final int DO_LINE_BREAK = 160;
	static final int MAX_SWITCH_LABELS = 1500;

	static final int DEBUG_MAX_LINES = 2000;
	static final int DEBUG_MAX_PARAGRAPHS = 300;
	static final int DEBUG_MAX_COPYFILES = 100;
	static final int DEBUG_MAX_FILENAMES = 100;
	static final int DEBUG_MAX_REPENTRIES = 100;
    static final String DEBUGGER_HELPER_FIELD_NAME="debugger$helper";
    static final String INL_STK_FIELD_NAME="$localVarsStack$";
    static final String DPC_FLAG_NAME ="$isDPC$";	
    static final String CS_FLAG_NAME ="$CurrencySign$";	
    /**
     * Sentinel stored in referencedPccs for a class that could not be resolved; callers compare by
     * identity and skip it.
     */
    static final Pcc CLASS_NOT_FOUND=new Pcc();


	private static final int ERR_WRONG_COMMAND_LINE = 5;
	/**
	 * True when the platform default charset encodes a space as byte 32, i.e. an ASCII-compatible
	 * encoding.
	 */
	static final boolean asciiEncoding = " ".getBytes()[0] == 32;
	
	private static String eisCheck; // FASE 0 - PROTECTION 
	public static String TYPES_PACKAGE;
	/**
	 * Defaults to the debug paragraph limit.
	 */
	static int MAX_PARAGRAPHS = DEBUG_MAX_PARAGRAPHS;
	static int MAX_CONSTANTS = 1000;
	protected static String srcDirMain;
	protected static char hyphenRepl = '_';
	protected static char identifierSep = '$';
	private static Map<String, Call> easyLinkStubs = new HashMap<String, Call>();
    private static InvokeNotifier invokeNotifier;
    private static VerbNotifier verbNotifier;
    private static ReferencedPccNotifier referencedPccNotifier;
    protected Map<String, Pcc> referencedPccs;
	
	private Vector<CobolProgram> thePrograms = new Vector<CobolProgram>(); // Program
	private Vector<String> nestedFunctions= new Vector<String>(); // String
	private boolean findAllNestedFunctions = true;
	protected Vector<DataDivision> theDatas = new Vector<DataDivision>();
	protected Vector<String> theEdbiis = new Vector<String>();
	protected Map<Token, TokenList> tableXtl = new HashMap<Token, TokenList>();
	private CobolClass factoryPart;
	private CobolClass objectPart;
	private MyMethod[] myMethods = new MyMethod[0];
	private MyField[] myFields = new MyField[0];
	private Map<String, VariableDeclarationList> allVariables = new HashMap<String, VariableDeclarationList>(); // <className, List>
	private VariableDeclarationList allLocalVariables = new VariableDeclarationList();
	private Stack<Map<String, VariableDeclaration>> localVariables = new Stack<Map<String, VariableDeclaration>>();
	private Map<String, VariableDeclaration> typedefVariables = new HashMap<String, VariableDeclaration>(); // Map of real definitions of structures defined as TYPEDEFs
	VariableName functionReturning;
	private File edmFile;
	protected String className = "";
	protected String progName = "";
	private String path = "";
	private String packageName;
	// e` un elenco di tutti i cursori SQL nel programma (in alcuni casi e` un array)
	private SwitchList switches;
	private VerbList sqlCursors = new VerbList();

	Vector sqlCursorMethodsCode = new Vector();
	private HashSet sqlDatabase;
	private Stack<Block> blocks = new Stack<Block>();
	private final Phases phases; // Fasi
	protected IdentificationDivision gIdentification;
	protected EnvironmentDivision gEnvironment;
	protected ProcedureDivision procedure;
	protected BlockList allBlocks = new BlockList();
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
	private boolean sdcsIgnored;
	private boolean assumeFirstOcc;
	private static boolean jjAndSqlj = false;
	private static boolean jcAndSqlj = false;
	protected Errors error;
	protected Pcc parent = null;
	protected String outDir;
	protected String sourceDir;
	protected String outName;
	protected String fileName;
	private boolean hasSqlj=false;
	private int progClass;
	int sqlDeclareCursorProg;
	// Fixed vars are saved for each program
	public VariableDeclarationList fixedVars = new VariableDeclarationList();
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

	private String[] RTS_IMPORTS;
	private Hashtable serviceBridgeElkNames = new Hashtable();
	private Hashtable serviceBridgeNames = new Hashtable();
	protected HashSet<String> finalizeCode = new HashSet<String>();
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
	private Boolean numericSignTrailSep;
	private Hashtable specialNamesClasses = new Hashtable();
	private Hashtable mnemonicSystem = new Hashtable();
	private boolean hasObjectReferences;
	boolean xmlVarsDeclared;
	boolean jsonVarsDeclared;
	private Hashtable session;
	private HashSet imports;
	private Hashtable selAndDecl = new Hashtable();
	private Hashtable snFuncNames = new Hashtable();
	int lastReplLine;
	protected boolean serviceBridgeActivated;
	protected boolean easydbActivated;
	boolean generateObjectIds;
	private long timestamp;
	private Hashtable externalExecs;  // parses external exec, mantains counter for same macro and note the linesed
	private HashSet externalExecMacros;// mantains macros needed to be loaded from XEC file
	private LinkedList externalExecLines;// analyzes the cobol file when building and LinkedList containing the lines to be changed
	private boolean hasSort;
	
	private VariableDeclaration self;
	private boolean generateCode;
	private String subsEasyDB;
	private ArrayList<String> scriptList;
	private Hashtable easyDbNames;
	private Hashtable easyDbPrefix;
	public int indCount; //counter for the index of indicators vectors
	public HashSet<String> callStubs;	
	
	private String sqljIteratorDeclaration;
	private String sqljResultSetDeclaration;
	public Hashtable<String,String> sqljIterDecl; 
	private boolean hasExecSql;

	boolean optionMS;
	boolean capitalizeNames;
	boolean registerScreenAttrs;

	Map<String, String> screenVars;
	HashSet<String> screenNames;
	/**
	 * Returns a screen name not yet in screenNames and records it. For "S" called three times this
	 * gives "S", "S_1", "S_2". screenNames must be initialised first.
	 */
	String newScreenName(String name) {
		String realName = name;
		int i = 1;
		// The suffix is appended to the original name, not to the previous candidate, so names
		// never become "S_1_2".
		while (screenNames.contains(realName)) {
			realName = name + "_" + i;
			i++;
		}
		screenNames.add(realName);
		return realName;
	}

	Map<String, String> screenObjVars;
	Map<String, String> screenProcs;
	SQLCA sqlca;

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
		try {
			fos = new FileOutputStream(fChiaro);
			fos.write(b);
			fos.close();
		} catch (IOException ioException) {
			// Write failures are only printed; the caller is not told the file was not written.
			ioException.printStackTrace();
		}

	}

	public static void removeClasses(String path, String progName,
			boolean verbose) {
			removeClasses(new String[][]{{path, progName}}, verbose);	
	}
	
	
	/**
	 * For each pair of path and program name, deletes Prog.class, every Prog$... inner class file
	 * and every Prog_CONST... class file. Entries with a null or empty name are skipped, and an
	 * empty path means the current directory.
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
					// The length tests keep a prefix match from also matching the plain class
					// file, and exact equality is only tried at equal length.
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
		if (verbose) {
			// Prints "1 class removed" or "N classes removed"; the count covers all pairs
			// together.
			System.out.println("" + removed + " class"
					+ (removed != 1 ? "es" : "") + " removed.");
		}
	}

	public static void main(String[] args) throws Exception
	{
		// The thread is tagged only while the options are parsed and then gets its previous name
		// back.
		String prevThreadName = Config.tagThreadName("PCC");
		if (args.length < 1) {
			System.err.println("usage: java Pcc -help|[options] source_file");
			System.exit(ERR_WRONG_COMMAND_LINE);
		}

		OptionList opt = new OptionList(args);
		Thread.currentThread().setName(prevThreadName);
		String incrOptions = "incr.iscc"; // default, se non specificato diversamente
		String incrOpt = opt.getOption("-incr=");
		String options = null, dirToUse = null;
		boolean clean = false, build = false;
		if (incrOpt != null) {
			// The value is "options;location". A location that is a directory gets incr.iscc
			// appended, otherwise it is used as the file itself. Without ';' the file is incr.iscc
			// in the working directory.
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
   			// Options are lowercased and split on spaces or commas. Any token other than clean or
   			// build stops with error 146.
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
		// Null only when -incr= is absent, and then clean and build are both false, so finfo is
		// non-null wherever it is used below.
		File finfo = dirToUse==null?null:new File(dirToUse);
		boolean verbose = opt.getOption("-verbose") != null;
		if (clean) {
			if (finfo.exists()) {
				finfo.delete();
				if (verbose)
					System.err.println("Removed '" + finfo + "' file");
			} else {
				if (verbose)
					System.err.println("'" + finfo + "' file not found");
			}
			// With clean alone the program exits after deleting the info file; clean,build deletes
			// it and then compiles from scratch.
			if (!build)
				System.exit(0); // clean-up done, exit without compiling
		}
		// -sqlj implies -jj. The flag only records that -jj was given explicitly as well.
		if (opt.getOption("-sqlj") != null) {
			if (opt.getOption("-jj") != null) {
				jjAndSqlj = true; // cf. -jj
			} else
				opt.addOption("-jj");
		}
		if (opt.getOption("-helpx") != null) {
			opt.help(true, checkJJMS(true));  // FASE 0 - PROTECTION
			System.exit(0);
		} else if (opt.getOption("-help") != null) {
			opt.help(false, checkJJMS(true));  // FASE 0 - PROTECTION
			System.exit(0);
		} else if (opt.getOption("-v") != null) {
			StandardPhases.copyright();
		}else if (opt.getOption("-zmf") != null) {
			try {
				for (int i = 0; i < args.length; i++) {
					if (args[i].toLowerCase().equals("-zmf")) {
						// Inverti i primi due parametri:
						args[i] = args[0];
						// -zmf is swapped into the first position before the arguments are handed
						// to the other compiler's main.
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
			System.exit(ERR_WRONG_COMMAND_LINE);
		} else if (opt.hasWarning()) {
			Errors e = new Errors(opt.getOption("-xmsgfmt="));
			int[] wNum = opt.getWarningsNum();
			String[] warns = opt.getWarnings();
			for (int i = 0; i < wNum.length; i++) {
				e.print(wNum[i], 2, 0, 0, warns[i], null, null);
			}
		}
		String od = opt.getOption("-od=");
		// Guarantees a trailing separator so file names can be appended directly.
		if (od != null && !od.endsWith(File.separator)) {
			od += File.separator;
		}
		Map<File, File[]> map=new LinkedHashMap<File, File[]>();
		if (build&& finfo.exists()) {
			try {
				// Info file format: an unindented line names a source file and the indented lines
				// after it list its dependencies. The map keeps file order so it is written back
				// in the same order.
				BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(finfo)));					
			    File current=null;
				Vector<File> v=new Vector<File>();
				for (String line = br.readLine(); line!=null; line = br.readLine()) {
					if (line.startsWith(" ")) {
						v.addElement(new File(line.trim()));
					} else {
						if (current!=null) {
							// A source is stored when the next unindented line starts, and the
							// last one after the loop.
							map.put(current, v.toArray(new File[v.size()]));
							v.clear();
						}
						current=new File(line.trim());
					}
				}
				if (current!=null) {
					map.put(current, v.toArray(new File[v.size()]));						
				}
				br.close();
			} catch (IOException e) {}
		}
		String[] fileList = opt.getArgs();
		int exitStatus = 0;
		String existingClassName = null; // classe da instanziare
		// A single source file implies -es, so its compile error ends the process with that
		// error's status.
		if (fileList[0] != null) {
			// Se c'e' un solo sorgente impone implicitamente -es
			boolean haltOnError = fileList.length == 1
					|| opt.getOption("-es") != null;
			// Istanzia un solo oggetto di tipo Phases per tutte
			// le compilazioni di un'unica istanza di Pcc.
			Phases phases = PhasesFactory.create(opt);
			// When the compilation was handled remotely, nothing else is done here.
			if (executeRemoteCompilation(fileList, opt, od, phases,
					haltOnError))
				return;
			// Sources already compiled as references of an earlier file are skipped, also when
			// that file failed.
			java.util.Set compiled = new HashSet();
			for (int i = 0; i < fileList.length; i++) {
				File f = new File(fileList[i]);
				if (compiled.contains(f))
					continue;
				String outDir;
				if (od != null) {
					outDir = od;
				} else {
					String parentPath = f.getParent();
					outDir = parentPath != null ? parentPath + File.separator
							: "";
				}
				// The map lookup may return null for a file not recorded in the info file.
				if (!needsToBeCompiled(f, (File[]) map.get(f.getAbsoluteFile()), outDir)) {
					if (verbose) System.err.println("'"+f+"' unchanged since last compilation, no need to recompile");
					continue;
				}
				try {
					Errors errors = new Errors(opt.getOption("-xmsgfmt="));
					errors.setVerbose(opt.getOption("-verbose") != null);
					HashMap referencedClasses = new HashMap();
					Pcc pcc = null;
					// Each file gets its own copy of the options so that changes made while
					// compiling one file do not carry over to the next.
					pcc = run(fileList[i], od, (OptionList) opt.clone(),
							phases, errors, null, true, null, null, referencedClasses, false, false);

					// Only the class of the first source file is run with -ze, and only after
					// binary generation ends with status 0.
					if (i == 0 && pcc!=null && opt.getOption("-ze") != null) {
						existingClassName = pcc.getFullClassName();
					}
					if (pcc != null) {
						if (pcc.referencedPccs != null) {
							for (Pcc ref : pcc.referencedPccs.values()) {
								if (ref==CLASS_NOT_FOUND) continue;
								compiled.add(new File(ref.getSourceFileName()));
								if (build) writeIncrFileInfos(ref, map);
							}
						}
						//Compile the easyDb program
						String[] easyDBProgramsNames=pcc.getEasyDBProgramsNames();
						String easyDBOutputDir=easyDBProgramsNames.length>0 ? 
								loadOutDir("easydb",od,false):od;
						
						for(int k=0;k<easyDBProgramsNames.length;k++) {
						    // The properties are restored before cloning so each EasyDB program
						    // starts from the same option state; the '#' options are added only to
						    // that copy.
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
							run(easyDBProgramsNames[k],easyDBOutputDir, optEasyDb, phases,easyDbError,null,true);
						}
					    
					}
				} catch (ErrorInCompilationException ee) {
					// Referenced sources of a failed file are still marked compiled so they are
					// not compiled again in this run.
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
						// Without haltOnError the loop continues; 4 is the status kept for the run
						// unless binary generation sets it again.
						exitStatus = 4;
					}
				}
			}
			if (build) {
				try {
					PrintStream ps=new PrintStream(finfo);
					for (File key:map.keySet()) {
						ps.println(key.getAbsolutePath());
						boolean first=true;
						for (File file:map.get(key)) {
							// The first dependency is written with its path as given and the
							// others as absolute paths; keys are always absolute, matching the
							// getAbsoluteFile lookup above.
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
			// Binary code is generated unless -jj was given without -jc, i.e. when only Java
			// sources are wanted.
			if (opt.getOption("-jj") == null || opt.getOption("-jc") != null) {
				Errors errors = new Errors(opt.getOption("-xmsgfmt="));
				errors.setVerbose(verbose);
			    exitStatus=generateBinaryCode(opt, errors, phases, od);
			    if (exitStatus == 0 && existingClassName != null) {
                    exitStatus = doExecute(existingClassName);
                }
			}
		} else {
			System.err.println("Missing source_file");
			System.err.println("usage: java Pcc -help|[options] source_file");
			exitStatus = 1;
		}
		// The process exits explicitly only on failure; on success main simply returns.
		if (exitStatus!=0) {
			System.exit(exitStatus);					
		}
	}
}
