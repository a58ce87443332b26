package com.veltera.compiler;
import com.veltera.interfaces.compiler.IPccExtension6;
import com.veltera.rts.Config;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

/**
 * Holds the programs and class parts of one compilation unit and writes the header and trailer of
 * the generated Java source.
 */
public class Pcc implements CobolToken, ErrorsNumbers, IPccExtension6 {
	public static String TYPES_PACKAGE;

	// Programs: the main is always in position 0
	private Vector<CobolProgram> thePrograms = new Vector<CobolProgram>();
	private CobolClass factoryPart;
	private CobolClass objectPart;
	private MyMethod[] myMethods = new MyMethod[0];
	private MyField[] myFields = new MyField[0];
	protected String className = "";
	protected String progName = "";
	private String packageName;
	protected EnvironmentDivision gEnvironment;
	protected ProcedureDivision procedure;
	protected TokenManager tm;
	protected OptionList options;
	protected Errors error;
	/**
	 * Null for the outermost Pcc, which ends the walk in getRoot.
	 */
	protected Pcc parent = null;
	protected String outDir;
	private boolean hasSqlj = false;
	DataDivision data;
	private String[] RTS_IMPORTS;
	protected StringBuffer inlineDeclarationCode = new StringBuffer();
	private HashSet imports;
	public Hashtable<String, String> sqljIterDecl;
	private boolean hasExecSql;
	boolean optionMS;
	SQLCA sqlca;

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
		// Returns null before any program is added. Otherwise it returns the main program, at
		// position 0.
		return thePrograms.isEmpty() ? null : (CobolProgram) thePrograms.elementAt(0);
	}

	public Vector<CobolProgram> getCobolPrograms() {
		return thePrograms;
	}

	@Override
	public IPccExtension6[] getPrograms() {
		return (IPccExtension6[]) thePrograms.toArray(new IPccExtension6[thePrograms.size()]);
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

		// False when there is no environment division or configuration section.
		return ed != null && ed.confSec != null && ed.confSec.isDebuggingMode();
	}

	public SelectList getSelectList() {
		// Calling this on a Pcc that does not override it fails with InternalErrorException.
		throw new InternalErrorException("Pcc.getSelectList()");
	}

	public Select getSelect(String fileName) {
		throw new InternalErrorException("Pcc.getSelect(String fileName)");
	}

	public Select getLinageSelect(Token linage, Errors error) throws GeneralErrorException {
		throw new InternalErrorException("Pcc.getLinageSelect()");
	}

	public ReportDescriptor getReport(Token rptName) throws GeneralErrorException {
		// Returns null when there is no data division or report section.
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
		// Walks up until it reaches a CobolProgram or a Pcc with no parent, which then counts as
		// the root.
		while (!(root instanceof CobolProgram) && root.parent != null)
			root = root.parent;
		return root;
	}

	public MyMethod[] getMyMethods() {
		return myMethods;
	}

	public MyField[] getMyFields() {
		// The array is built only when myFields is null, with factory fields before object fields.
		// Later calls return the cached array.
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
		// Factory methods come first, then object methods. A missing part contributes nothing. For
		// example, 2 factory and 3 object methods give 5, with the factory ones at indexes 0 and
		// 1.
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
			// Returns the first FD, in file-section order, that holds the record. Returns null
			// when there is no file section.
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
		// Same slash rewrite as the source path, since option values can hold Windows paths too.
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
		// TYPES_PACKAGE is static and must be set before any header is written.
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
		// Each entry is printed verbatim, so it must be a complete import statement.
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
		// sqljIterDecl must be non-null whenever -sqlj is set and hasSqlj() is true.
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
				// Public iterators are written to their own .sqlj file, because a Java source file
				// may hold only one public top-level type and it must match the file name.
				if (((String)entry.getValue()).startsWith("#sql public iterator ")) {
					sqljIterCurrent = Pcc.eol + 
						"import java.sql.*;" + Pcc.eol +
						entry.getValue() + 
						Pcc.eol + Pcc.eol;
			      
					// the iterator name follows "#sql public iterator "
					String iterDecl = ((String) entry.getValue()).substring(21);
					// The name runs up to the first space after trimming, so the declaration must
					// have a space after the name. For example, "#sql public iterator Emp (String
					// n);" gives outDir + "Emp.sqlj". outDir is concatenated as is, so it must
					// already end with a separator.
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
		// A one-element array serves as an out-parameter, through which declareLiterals reports
		// how many literals it declared.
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
			// An interface gets a body only when at least one method is default or static.
			// Otherwise only the closing brace is written.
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
				// SQLJ helper methods are emitted only for the outermost program. Nested programs
				// have an enclosing program and share it.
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
							// SQLCABC receives the length of the SQLCA passed to the generated
							// method.
							outFile.println("      " + sqlcaCobolClassPrefix +  sqlca.SQLCABC + ".set(SQLCA.getLength());");
							outFile.println("      " + sqlcaCobolClassPrefix +  sqlca.SQLCODE + ".set(0);");
							outFile.println("      " + sqlcaCobolClassPrefix +  sqlca.SQLSTATE + ".set(\"00000\");");
							outFile.println("      " + sqlcaCobolClassPrefix +  sqlca.SQLERRML + ".set(0);");
							outFile.println("      " + sqlcaCobolClassPrefix +  sqlca.SQLERRMC + ".set(\"\");");
							outFile.println("      " + sqlcaCobolClassPrefix + sqlca.SQLERRMC  + ".set(\"\");");
							// SQLERRD occurrences are numbered 1 to 6.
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
							// These marker messages map to fixed SQLCODE values and return before
							// the generic mapping.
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
							// Must match the test below that writes the closing brace for the
							// "else {" opened here.
							if (getOption("-csdb2") != null || Config.getBooleanValue(".compiler.esql.db2", false))
							{
								outFile.println("       DB2Sqlca db2Sqlca = null;");
								outFile.println("       if (sqlex instanceof DB2Diagnosable)");
								outFile.println("          db2Sqlca = ((DB2Diagnosable)sqlex).getSqlca();");
								outFile.println("       if (db2Sqlca != null) {");
								outFile.println("          " + sqlcaCobolClassPrefix +  sqlca.SQLCODE + ".set(db2Sqlca.getSqlCode());");
								outFile.println("          if (db2Sqlca.getSqlErrmc() != null) {");
								outFile.println("             " + sqlcaCobolClassPrefix +  sqlca.SQLERRMC + ".set(db2Sqlca.getSqlErrmc());");
								// SQLERRML is clamped to the 70-character message area. An
								// 85-character errmc gives 70, a 12-character one gives 12, and an
								// empty one gives 0.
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
								// getSqlErrd() is 0-based while SQLERRD occurrences are 1-based,
								// hence [0] goes to at(1).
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
							// The generated code refers to a variable named warnings, so one must
							// be in scope in the generated class.
							outFile.println("             if (warnings)");
							outFile.println("                " + sqlcaCobolClassPrefix +  sqlca.SQLCODE + ".set (sqlex.getErrorCode());");
							outFile.println("          else");
							outFile.println("                " + sqlcaCobolClassPrefix +  sqlca.SQLCODE + ".set (0);");
							outFile.println("          " + sqlcaCobolClassPrefix + sqlca.SQLWARN0 + ".set(\"W\");");
							// The fallback state "XXXXX" keeps charAt(4) in range when the driver
							// reports no SQLSTATE. A fifth character of '4' also flags SQLWARN1.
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
				
				// Bean code is written only when the output is not split and an event object or
				// source exists.
				if (!getSplitFlag()&&(getSNEventObject() != null || getSNEventSource() != null))
					writeBeanCode(outFile);
				outFile.print(getInlineDeclarationCode());

				if (getEnclosingProgram() == null) {//to skip nested programs
					try {
						// An IOException here is printed and swallowed, so the class is still
						// closed.
						writeDebugCode(outFile);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			// The closing brace is always written, even when members were skipped or debug code
			// failed.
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
			// With -d, each thread gets its own stack for the debugger's local variables.
			bf.append("final ThreadLocal<java.util.Stack<Object>> $localVarsStack$ = ThreadLocal.withInitial(");
			if (getOption("-sqlj") != null) {
				bf.append("new java.util.Supplier() {" + eol);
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

}// end class
