package com.veltera.compiler;

import com.veltera.compiler.phases.Phases;
import com.veltera.interfaces.compiler.IPccExtension6;
import com.veltera.rts.Config;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

public class Pcc implements CobolToken, ErrorsNumbers, IPccExtension6 {

	public static String TYPES_PACKAGE;

	private final Phases phases;
	protected Vector variableTargetGoto;
	protected TokenManager tm;
	protected OptionList options;
	private boolean assumeFirstOcc;
	protected Errors error;
	protected Pcc parent = null;
	protected String outDir;
	protected String sourceDir;
	protected String outName;
	protected String fileName;
	private String[] RTS_IMPORTS;
	private Hashtable snFuncNames = new Hashtable();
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
		// Putting CSP again leaves a single entry.
		snFuncNames.put("CSP", "CSP");
		snFuncNames.put("AFP-5A", "AFP-5A");
	}
	
	private Hashtable externalExecs;
	private HashSet externalExecMacros;
	private LinkedList externalExecLines;
	private String subsEasyDB = "";
	private Hashtable easyDbNames = new Hashtable();
	{
		easyDbNames.put("db2", "-d2");
		easyDbNames.put("db2_as400", "-db24");
		easyDbNames.put("dbmaker", "-dd");
		// "generic" maps to an empty suffix.
		easyDbNames.put("generic", "");
		easyDbNames.put("informix", "-di");
		easyDbNames.put("oracle", "-do");
		easyDbNames.put("mysql", "-dm");
		easyDbNames.put("postgres", "-dp");
		easyDbNames.put("sqlserver", "-ds");
	}
	private Hashtable easyDbPrefix = new Hashtable();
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
	public HashSet<String> callStubs = new HashSet<String>();
	private String sqljIteratorDeclaration = "";
	private String sqljResultSetDeclaration = "";
	public Hashtable<String, String> sqljIterDecl = new Hashtable<String, String>();
	boolean optionMS;
	Map<String, String> screenVars = new LinkedHashMap<String, String>();
	HashSet<String> screenNames = new HashSet<String>();
	Map<String, String> screenObjVars = new LinkedHashMap<String, String>();
	Map<String, String> screenProcs = new LinkedHashMap<String, String>();
	SQLCA sqlca = new SQLCA();

	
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
		// The token manager has to see this Pcc as current while one token is read and pushed
		// back. End of program and general errors are ignored here, and the finally keeps the
		// current-Pcc stack balanced.
		try {
			tm.pushCurrentPcc(this);
			tm.getToken();
			tm.ungetToken();
		} catch (EndOfProgramException eope) {			
		} catch (GeneralErrorException gee) {
		} finally {
			tm.popCurrentPcc();
		}
		
		// TYPES_PACKAGE is static, so the most recently constructed Pcc decides it for every
		// instance.
		if ((this.options.getOption("-xms") != null) || (this.options.getOption("-cp") != null)) {
			TYPES_PACKAGE = "com.veltera.types_n";
			RTS_IMPORTS = new String[] {
					"com.veltera.rts.AcceptException",
					"com.veltera.rts.CallOverflowException",
					"com.veltera.rts.CobValue",
					"com.veltera.rts.DisplayException",
					"com.veltera.rts.EntryPoint",
					"com.veltera.rts.ExprUtil",
					"com.veltera.rts.FactoryData",
					"com.veltera.rts.GotoException",
					"com.veltera.rts.ICobolVar",
					"com.veltera.rts.VelteraSystem",
					"com.veltera.rts.Memory",
					"com.veltera.rts.Monitor",
					"com.veltera.rts.SignEncOpt",
					"com.veltera.rts.StopRunException",
					"com.veltera.rts.ThreadException",
					"com.veltera.rts_n.*",
					"com.veltera.types.CobolNum"};
			// These options go into the OptionList that copies made with Pcc(Pcc) share, so they
			// see -xms and -xmsn too.
			if (this.options.getOption("-cp") != null) {
				this.options.addOption("-xms");
				this.options.addOption("-xmsn");
			}
		} else {
			TYPES_PACKAGE = "com.veltera.types";
			RTS_IMPORTS = new String[] {"com.veltera.rts.*"};
		}
	}
	
	/**
	 * Only phases is set, because it is final. Every other field keeps its default.
	 */
	protected Pcc() {
		this.phases = null;
	}
	
	/**
	 * The exec handler tables are shared by reference with the source Pcc, not rebuilt.
	 */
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
	
	/**
	 * Reads the digits that follow the first '#' up to the first non-digit, so "x#123b" gives 123.
	 * A '#' at index 0 or no digits gives 0. Returns the Java source lines of two generated
	 * methods.
	 */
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

	private boolean sdcsIgnored;
	
	/**
	 * Always answers from the root Pcc, so nested instances share one flag.
	 */
	boolean isSdcsIgnored() {
		return parent != null ? parent.isSdcsIgnored() : sdcsIgnored;
	}

	/**
	 * Sets the flag on the root Pcc only. Error 323 is printed whenever this runs with -sdcs
	 * given.
	 */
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
			// The field is declared only when the output is not split.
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
		// The array holds the class name first, then each option key with its escaped value, if
		// any, appended.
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
			// NoSuchMethodError is swallowed so the generated class still loads on a runtime
			// without checkCompileFlags.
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
			// The fields are written in reverse list order. In a factory they are static. The
			// initial value is the first entry of getToNums when present.
			for(int i=variableTargetGoto.size() - 1; i>=0; i--) {
				Goto gotoo = (Goto)variableTargetGoto.get(i);
				String gotoName = gotoo.getAlterVarName();
				if (isFactory()) {
					writer.print("   private static");
				} else {
					writer.print("   private");
				}
				writer.print(" int " + gotoName);
				if (gotoo.getToNums() != null) {
					writer.println(" = " + gotoo.getToNums()[0] + ";");
				} else {
					writer.println(";");
				}
			}

		}
	}

	/**
	 * Each comma-separated name loads the class <this package>.<name>.ExecHandler through the
	 * context class loader. A load failure, or a class that is not an ExecHandlerIntf, throws with
	 * the name. Returns null without -exec=.
	 */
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

	/**
	 * The result is whatever the last enumerated handler's init returned. With no handlers it is
	 * the split argument.
	 */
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
			// The loop has an empty body, and the first handler to return a non-null macro wins.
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
	/**
	 * Splitting needs -big, and it never applies with optionMS or a default Pcc.
	 */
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

	/**
	 * The push and pop bracket _start so the stack is restored even when it throws.
	 */
	boolean start(boolean unget, PreProcessor previousPreproc) {
		tm.pushCurrentPcc(this);
		try {	
			return _start(unget, previousPreproc);
		} finally {
			tm.popCurrentPcc();
		}
	}

}
