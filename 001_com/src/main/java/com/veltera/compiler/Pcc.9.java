package com.veltera.compiler;

import com.veltera.interfaces.compiler.IDataSection;
import com.veltera.interfaces.compiler.IPccExtension6;
import com.veltera.rts.Base64;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.LineNumberReader;
import java.io.PrintWriter;
import java.io.StringReader;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;
import java.util.zip.DeflaterOutputStream;

public class Pcc implements CobolToken, ErrorsNumbers, IPccExtension6 {
	protected String className = "";
	private String path = "";

	private String packageName;

	private SwitchList switches;
	private VerbList sqlCursors = new VerbList();
	private HashSet sqlDatabase;
	protected IdentificationDivision gIdentification;
	protected java.util.Vector statementLines = new java.util.Vector();
	protected java.util.Vector paragraphNames = new java.util.Vector();
	protected TokenManager tm;

	protected Errors error;
	protected Pcc parent = null;

	protected String fileName;

	private VariableDeclaration snCrtStatus;
	private VariableDeclaration snCursor;
	private VariableDeclaration snEventStatus;
	private VariableDeclaration snScreenControl;
	private VariableDeclaration snEventObject;
	private VariableDeclaration snEventSource;

	private Boolean numericSignTrailSep;
	private Hashtable specialNamesClasses = new Hashtable();
	private Hashtable mnemonicSystem = new Hashtable();

	private VariableDeclaration self;

	/**
	 * When no event object or source is set, the setter gets an empty body and the getter returns
	 * null.
	 */
	String getBeanCode() {
		StringBuffer sb = new StringBuffer();
		sb.append("   public void setEventObject(");
		sb.append("java.util.EventObject eo) { ");
		if (getSNEventObject() != null)
			sb.append(getSNEventObject().getUnivoqueName() + " = eo; ");
		sb.append("}" + eol);
		sb.append("   public ");
		sb.append("java.util.EventObject getEventObject() { return ");
		if (getSNEventObject() != null)
			sb.append(getSNEventObject().getUnivoqueName());
		else
			sb.append("null");
		sb.append("; }" + eol);
		sb.append("   public void setEventSource(");
		sb.append("com.veltera.gui.server.CobolGUIJavaBean es) { ");
		if (getSNEventSource() != null)
			sb.append(getSNEventSource().getUnivoqueName() + " = es; ");
		sb.append("}" + eol);
		sb.append("   public ");
		sb.append("com.veltera.gui.server.CobolGUIJavaBean getEventSource() { return ");
		if (getSNEventSource() != null)
			sb.append(getSNEventSource().getUnivoqueName());
		else
			sb.append("null");
		sb.append("; }" + eol);
		return sb.toString();
	}

	/**
	 * Level-78 constants are gathered from working-storage, local-storage, thread-local-storage
	 * and linkage, in that order. Returns without change when there is no data division.
	 */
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
		// The -d option writes the full debugger data. The -g option only adds the marker comments
		// at the end.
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
			// The reader must take these fields in exactly the order and types written here.
			// Changing any write means changing that reader too.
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
			// Paths are stored with '/' so the debug data does not depend on the compiling host's
			// separator.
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
					// Every character becomes upper-case hex, and one-digit values are padded. For
					// example, 'A' gives "41" and a tab gives "09".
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

			o.writeInt(7);

			// Only a top-level program that has a parent records the class names of the parent's
			// programs. Every other case writes a count of 0.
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

			// The stream must be closed before toByteArray so that the deflater writes its final
			// block. Otherwise the data would be truncated.
			o.close();
			byte[] data = ba.toByteArray();
			// Base64 output is plain ASCII, so decoding it as UTF-8 gives the same characters.
			String b64 = new String(Base64.encode(data), "utf-8");

			out
					.println("   public static final String $debugInfos$ = get$debugInfos();");

			out.println("   private static String get$debugInfos() {");
			// long strings are split into chunks of this size
			final int MAX = 1000;
			// Each chunk is appended at run time rather than joined with +, which the Java
			// compiler would fold back into one constant. The 65535-byte limit on a class-file
			// string constant applies to each literal, so every chunk stays far below it.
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
					// Each entry is a String array, and only its third element, the file name, is
					// used.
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

	/**
	 * A level-78 item is collected as a whole, and its children are not visited. Any other item is
	 * searched recursively.
	 */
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

	/**
	 * With no package, or an empty one, the bare class name is returned.
	 */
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
			// The variable is created once and cached. A qualified "pkg.Class.this" lets code
			// inside inner classes still reach the outer instance.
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

	/**
	 * Returns null when there is no switch list or no name matches, because the loop ends with sw
	 * set to null.
	 */
	public Switch getSwitch(VariableName variable) {
		Switch sw = null;
		if (switches != null)
			for (sw = switches.getFirst(); sw != null; sw = switches.getNext())
				if (variable.getName().equals(sw.getName()))
					break;
		return sw;
	}

	/**
	 * Returns false and adds nothing when the name already exists here or in any parent.
	 */
	public boolean addSqlCursor(SqlDeclareCursor sqlc) {
		if (checkCursor(sqlc.getName()))
			return false;
		sqlCursors.addItem(sqlc);
		return true;
	}

	public boolean checkCursor(String name) {
		return getCursor(name) != null;
	}

	/**
	 * Searches this unit first, then each parent in turn. Returns null when none has the cursor.
	 */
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

	/**
	 * This becomes true after the first database name is added.
	 */
	public boolean hasAnySqlDatabase() {
		return sqlDatabase != null;
	}

	/**
	 * When no database has been declared, every name is accepted.
	 */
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
						// A line longer than 160 characters counts as length/160 lines instead of
						// one. For example, a 400-character line advances the count by 2.
						int splitLine = line.length() / 160;
						do {
							lineNumber++;
							// Counting stops as soon as a multiple of MAX is reached, so the split
							// check below fires and the long line goes into the new block.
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
						// Without nested classes the blocks form a chain. The initializer calls
						// init$500, which calls init$1000, and so on. Each call is printed before
						// the closing brace of the block that makes it.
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
						// Each nested class extends the previous one, so a single instance of the
						// last class runs every initializer block in order.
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
		// The init code block above is printed inside the last nested class, before that class is
		// closed here.
		if (nestedClassCount > 0)
			out.println("   }"); // END Last Nested Invisible class
		// Returns the index the next nested class should use, or the unchanged negative value when
		// no nested classes were written.
		return nestedClassCount;
	}

	public void setNumericSignTrailingSeparate(boolean trailSep) {
		numericSignTrailSep = new Boolean(trailSep);
	}

	/**
	 * A Boolean is used so that "not set" can be told apart from false. Unset values are inherited
	 * from the parent, and the outermost unit defaults to false.
	 */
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
		// Setting a different variable a second time reports error 155 and keeps the first one.
		// Setting the same variable again is accepted.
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

	/**
	 * Event object and source may be replaced freely, with no duplicate check.
	 */
	public void setSNEventObject(VariableDeclaration var) {
		snEventObject = var;
	}

	public void setSNEventSource(VariableDeclaration var) {
		snEventSource = var;
	}

	/**
	 * Each SPECIAL-NAMES getter falls back to the parent chain when nothing is set locally.
	 */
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

	/**
	 * Builds four call arguments, each followed by ", ". With nothing set the result is
	 * "(CobolVar)null, (CobolVar)null, (CobolVar)null, null, ".
	 */
	public String getCodeScreenSpecialNames() {
		StringBuffer argsBuff = new StringBuffer();
		argsBuff.append(getCodeScreenCrtStatusSpecialNames());
		argsBuff.append(getCodeScreenScreenControlSpecialNames());
		argsBuff.append(getCodeScreenEventStatusSpecialNames());
		argsBuff.append(", ");
		if (getSNEventObject() != null || getSNEventSource() != null) {
			// With the split flag set, "this" is qualified with the class that holds the data, so
			// it still refers to the outer instance.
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

	/**
	 * Returns false when the name was already present. The new entry replaces the old one.
	 */
	public boolean putSpecialNamesClass(SpecialNamesClass snc) {
		return specialNamesClasses.put(snc.getName(), snc) == null;
	}

	public SpecialNamesClass getSpecialNamesClass(String name) {
		return (SpecialNamesClass) specialNamesClasses.get(name);
	}

	/**
	 * Returns the table of the outermost unit. getSpecialNamesClass and putSpecialNamesClass use
	 * only this unit's own table.
	 */
	public Hashtable getSpecialNamesClasses() {
		return parent != null ? parent.getSpecialNamesClasses()
				: specialNamesClasses;
	}

	public void putMnemonicSystem(String systemName, String mnemonicName) {
		mnemonicSystem.put(systemName, mnemonicName);
	}

	/**
	 * An unknown name is looked up in the parents. The outermost unit returns the system name
	 * itself.
	 */
	public String getMnemonicSystem(String system) {
		String s = (String) mnemonicSystem.get(system);
		if (s == null)
			s = parent != null ? parent.getMnemonicSystem(system) : system;
		return s;
	}

}
