package com.veltera.debugger;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.zip.InflaterInputStream;

import com.veltera.interfaces.debugger.IBreakpoint;
import com.veltera.interfaces.debugger.IDebugInfoExtension2;
import com.veltera.interfaces.debugger.IDebugResponse;
import com.veltera.interfaces.debugger.IParagraphObject;
import com.veltera.interfaces.debugger.IThreadObject;
import com.veltera.interfaces.debugger.ITree;
import com.veltera.interfaces.debugger.IWatch;
import com.veltera.rts.RtsUtil;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * What a command answers: its message ("+ ..." information, "- ..." error), where the program
 * stands (line, file, program) and the item it displayed.
 */
public class DebugResponse implements IDebugResponse, DataExternalizable {
	private static final long serialVersionUID = 1000007L;

	private String message;
	private int returnCode = DebuggerConstants.SUCCESS;
	private int lastCmd = DebuggerConstants.CMD_NULL;
	private int line;
	private String lastFile;
	private int lastFileIndex;
	private String lastProgram;
	private String varName;
	private String varValue;
	private Watch[] monitors;
	private Breakpoint[] breakpoints;
	private ParagraphObject[] parStack;
	private boolean finished;
	private DebugInfo info;
	private com.veltera.debugger.tree.Tree tree;
	private ThreadObject[] threads;
	private int curThreadIdx;
	/** The position is a line shown (find, list, w@ ...), not where the program stopped. */
	private boolean shown;

	/** An answer to be read from a stream (readExternal). */
	public DebugResponse() {
	}

	public DebugResponse(int lastCmd, String message) {
		this.lastCmd = lastCmd;
		this.message = message;
	}

	/** The answer of a command that failed: the exception's message and error id. */
	public DebugResponse(int lastCmd, DebuggerException e) {
		this(lastCmd, e.getMessage());
		returnCode = e.getErrorId();
	}

	void setPosition(int line, String file, int fileIndex, String program) {
		this.line = line;
		this.lastFile = file;
		this.lastFileIndex = fileIndex;
		this.lastProgram = program;
	}

	void setShown(int line, String file, int fileIndex, String program) {
		setPosition(line, file, fileIndex, program);
		shown = true;
	}

	/** The position is a line the command showed (find, w@, line ...). */
	public boolean isShown() {
		return shown;
	}

	void setVar(String name, String value) {
		this.varName = name;
		this.varValue = value;
	}

	void setMonitors(Watch[] monitors) {
		this.monitors = monitors;
	}

	void setBreakpoints(Breakpoint[] breakpoints) {
		this.breakpoints = breakpoints;
	}

	void setParStack(ParagraphObject[] parStack) {
		this.parStack = parStack;
	}

	void setFinished(boolean finished) {
		this.finished = finished;
	}

	/** The program has ended: it runs no more in this session. */
	public boolean isFinished() {
		return finished;
	}

	void setInfo(DebugInfo info) {
		this.info = info;
	}

	/** The debugging information of the program the position is in. */
	public DebugInfo getInfo() {
		return info;
	}

	public boolean isJumpCommandAllowed() {
		return false;
	}

	public IWatch[] getMonitors() {
		return monitors;
	}

	public int getReturnCode() {
		return returnCode;
	}

	public int getLastCmd() {
		return lastCmd;
	}

	public IBreakpoint[] getBreakpoints() {
		return breakpoints;
	}

	void setThreads(ThreadObject[] threads, int curThreadIdx) {
		this.threads = threads;
		this.curThreadIdx = curThreadIdx;
	}

	/** The threads of the program debugged, each with its stack of paragraphs. */
	public IThreadObject[] getThreads() {
		return threads;
	}

	public IThreadObject getCurrentThread() {
		return threads != null && curThreadIdx < threads.length ? threads[curThreadIdx] : null;
	}

	public int getCurThreadIdx() {
		return curThreadIdx;
	}

	public long getTotalMemory() {
		return Runtime.getRuntime().totalMemory();
	}

	public long getFreeMemory() {
		return Runtime.getRuntime().freeMemory();
	}

	void setTree(com.veltera.debugger.tree.Tree tree) {
		this.tree = tree;
	}

	public ITree[] getTrees() {
		return tree != null ? new ITree[] { tree } : null;
	}

	/** The item displayed with -tree and the items it holds. */
	public com.veltera.debugger.tree.Tree getTree() {
		return tree;
	}

	public String getMessage() {
		return message;
	}

	public int getLine() {
		return line;
	}

	public String getLastFile() {
		return lastFile;
	}

	public int getLastFileIndex() {
		return lastFileIndex;
	}

	public String getLastProgram() {
		return lastProgram;
	}

	public long getLastProgramTimestamp() {
		return 0;
	}

	public String getLastClass() {
		return lastProgram;
	}

	public IParagraphObject[] getParStack() {
		return parStack;
	}

	public int getVarType() {
		return 0;
	}

	public String getVarName() {
		return varName;
	}

	public String getVarValue() {
		return varValue;
	}

	public int getOldLine() {
		return 0;
	}

	public String getOldFile() {
		return null;
	}

	public int getOldFileIndex() {
		return 0;
	}

	public String getOldProgram() {
		return null;
	}

	public boolean isErrorCode() {
		return returnCode != DebuggerConstants.SUCCESS;
	}

	/**
	 * The answer as the debugged program sends it to the debugger of another process: the
	 * message, codes, position, item, breakpoints, CALL stack, monitors, the debugging
	 * information of the program stopped in, its threads and the tree of an item.
	 */
	public void writeExternal(DataOutput out) throws IOException {
		RtsUtil.writeUTFOptmz(message, out);
		out.writeInt(returnCode);
		out.writeInt(lastCmd);
		out.writeInt(line);
		RtsUtil.writeUTFOptmz(lastFile, out);
		out.writeInt(lastFileIndex);
		RtsUtil.writeUTFOptmz(lastProgram, out);
		RtsUtil.writeUTFOptmz(varName, out);
		RtsUtil.writeUTFOptmz(varValue, out);
		out.writeBoolean(finished);
		out.writeBoolean(shown);
		out.writeInt(breakpoints != null ? breakpoints.length : -1);
		for (int i = 0; breakpoints != null && i < breakpoints.length; i++)
			breakpoints[i].writeExternal(out);
		out.writeInt(parStack != null ? parStack.length : -1);
		for (int i = 0; parStack != null && i < parStack.length; i++)
			parStack[i].writeExternal(out);
		out.writeInt(monitors != null ? monitors.length : -1);
		for (int i = 0; monitors != null && i < monitors.length; i++)
			monitors[i].writeExternal(out);
		RtsUtil.writeUTFOptmz(info != null ? info.className : null, out);
		RtsUtil.writeUTFOptmz(info != null ? info.data : null, out);
		out.writeInt(threads != null ? threads.length : -1);
		for (int i = 0; threads != null && i < threads.length; i++)
			threads[i].writeExternal(out);
		out.writeInt(curThreadIdx);
		out.writeBoolean(tree != null);
		if (tree != null) {
			out.writeBoolean(tree.isHex());
			writeNode(tree.getRoot(), out);
		}
	}

	public void readExternal(DataInput in) throws IOException {
		message = RtsUtil.readUTFOptmz(in);
		returnCode = in.readInt();
		lastCmd = in.readInt();
		line = in.readInt();
		lastFile = RtsUtil.readUTFOptmz(in);
		lastFileIndex = in.readInt();
		lastProgram = RtsUtil.readUTFOptmz(in);
		varName = RtsUtil.readUTFOptmz(in);
		varValue = RtsUtil.readUTFOptmz(in);
		finished = in.readBoolean();
		shown = in.readBoolean();
		int n = in.readInt();
		breakpoints = n < 0 ? null : new Breakpoint[n];
		for (int i = 0; i < n; i++)
			(breakpoints[i] = new Breakpoint()).readExternal(in);
		n = in.readInt();
		parStack = n < 0 ? null : new ParagraphObject[n];
		for (int i = 0; i < n; i++)
			(parStack[i] = new ParagraphObject()).readExternal(in);
		n = in.readInt();
		monitors = n < 0 ? null : new Watch[n];
		for (int i = 0; i < n; i++)
			(monitors[i] = new Watch()).readExternal(in);
		String cls = RtsUtil.readUTFOptmz(in);
		String data = RtsUtil.readUTFOptmz(in);
		try {
			info = cls != null ? DebugInfo.read(cls, data) : null;
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException(e.toString());
		}
		n = in.readInt();
		threads = n < 0 ? null : new ThreadObject[n];
		for (int i = 0; i < n; i++)
			(threads[i] = new ThreadObject()).readExternal(in);
		curThreadIdx = in.readInt();
		tree = null;
		if (in.readBoolean()) {
			boolean hex = in.readBoolean();
			tree = new com.veltera.debugger.tree.Tree(readNode(in), hex);
		}
	}

	private static void writeNode(com.veltera.debugger.tree.TreeNode t, DataOutput out) throws IOException {
		RtsUtil.writeUTFOptmz(t.getVarName(), out);
		RtsUtil.writeUTFOptmz(t.getVarValue(), out);
		out.writeInt(t.getVarOffset());
		out.writeInt(t.getVarLength());
		out.writeInt(t.getChildCount());
		for (com.veltera.debugger.tree.TreeNode c : t.getChildren())
			writeNode(c, out);
	}

	private static com.veltera.debugger.tree.TreeNode readNode(DataInput in) throws IOException {
		com.veltera.debugger.tree.TreeNode t = new com.veltera.debugger.tree.TreeNode(RtsUtil.readUTFOptmz(in),
				RtsUtil.readUTFOptmz(in), in.readInt(), in.readInt());
		for (int n = in.readInt(); n > 0; n--)
			t.addChild(readNode(in));
		return t;
	}

	/**
	 * What Pcc wrote with -d into a program ($debugInfos$): the lines that hold a statement, the
	 * paragraphs, the copy members and the constants.
	 */
	public static class DebugInfo implements IDebugInfoExtension2 {
		private static final long serialVersionUID = DebuggerConstants.DEBUGGER_SERIAL_VERSION_UID;

		private String className;
		private String sourcefile;
		private String fileSeparator;
		private String pathSeparator;
		private DebugLine[] lines;
		private DebugParagraph[] paragraphs;
		private DebugCopyFile[] copyfiles;
		private String[] compilerProps;
		private long timestamp;
		private int infoFormat;
		private boolean jumpCommandSupported;
		/** The information as Pcc wrote it, which the program's side sends to a debugger elsewhere. */
		private String data;
		/** "fileIndex:line" of each line with a statement. */
		final Set<String> lineKeys = new HashSet<String>();
		/** -dx: the lines (by index) a jump goes to, a statement of a paragraph out of any block. */
		boolean[] jumpTargets;
		final Map<String, DebugParagraph> paragraphsByName = new HashMap<String, DebugParagraph>();

		/** The debugging information of a program class compiled with -d. */
		static DebugInfo read(Class<?> c) throws Exception {
			DebugInfo d = read(c.getName(), (String) c.getField("$debugInfos$").get(null));
			// -dx: its paragraphs run in the perform loop a jump goes through (GotoException)
			d.jumpCommandSupported = VelteraDebuggerExtension.class.isAssignableFrom(c);
			return d;
		}

		/** The debugging information of that class as Pcc wrote it ($debugInfos$). */
		static DebugInfo read(String className, String b64) throws Exception {
			DataInputStream in = new DataInputStream(new InflaterInputStream(
					new ByteArrayInputStream(Base64.getMimeDecoder().decode(b64))));
			DebugInfo d = new DebugInfo();
			d.className = className;
			d.data = b64;
			d.fileSeparator = in.readUTF();
			d.pathSeparator = in.readUTF();
			d.lines = new DebugLine[in.readInt()];
			for (int i = 0; i < d.lines.length; i++) {
				d.lines[i] = new DebugLine(in.readInt(), in.readShort(), in.readInt(), in.readBoolean());
				d.lineKeys.add(d.lines[i].getFileIndex() + ":" + d.lines[i].getLineNumber());
			}
			d.paragraphs = new DebugParagraph[in.readInt()];
			for (int i = 0; i < d.paragraphs.length; i++) {
				String method = in.readUTF();
				String label = in.readUTF();
				int line = in.readInt();
				short fileIndex = in.readShort();
				boolean decl = in.readBoolean();
				int id = in.readInt();
				in.readBoolean();
				d.paragraphs[i] = new DebugParagraph(method.length() > 0 ? method : null, label, line, fileIndex, decl, id);
				d.paragraphsByName.put(label.toUpperCase(), d.paragraphs[i]);
			}
			d.sourcefile = in.readUTF();
			d.compilerProps = new String[in.readInt()];
			for (int i = 0; i < d.compilerProps.length; i++)
				d.compilerProps[i] = in.readUTF() + "=" + in.readUTF();
			d.copyfiles = new DebugCopyFile[in.readInt()];
			for (int i = 0; i < d.copyfiles.length; i++) {
				String parent = in.readUTF();
				int parentLine = in.readInt();
				String name = in.readUTF();
				int parentIndex = in.readShort();
				d.copyfiles[i] = new DebugCopyFile(name, parent, parentLine, parentIndex, in.readShort());
			}
			d.timestamp = in.readLong();
			d.infoFormat = in.readInt();
			if (d.infoFormat == 8) {
				// -dx: the programs of its source, then which statements a jump goes to
				d.jumpCommandSupported = true;
				for (int i = in.readInt(); i > 0; i--)
					in.readUTF();
				d.jumpTargets = new boolean[d.lines.length];
				for (int i = 0; i < d.lines.length; i++)
					d.jumpTargets[i] = in.readBoolean();
			}
			return d;
		}

		/** The file of that index: 0 the program's source, else a copy member. */
		String fileName(int fileIndex) {
			for (DebugCopyFile c : copyfiles)
				if (c.getIndex() == fileIndex)
					return c.getCopyFileName();
			return sourcefile;
		}

		/** The index of the file named (its base name) in this program: 0 its source, -1 none. */
		int fileIndex(String name) {
			String b = new Filename(name).getBaseName();
			if (new Filename(sourcefile).getBaseName().equalsIgnoreCase(b))
				return 0;
			for (DebugCopyFile c : copyfiles)
				if (new Filename(c.getCopyFileName()).getBaseName().equalsIgnoreCase(b))
					return c.getIndex();
			return -1;
		}

		/** The first (last) line with a statement in the file of that index, -1 none. */
		int edgeLine(int fileIndex, boolean first) {
			int r = -1;
			for (DebugLine l : lines)
				if (l.getFileIndex() == fileIndex && (r < 0 || (first ? l.getLineNumber() < r : l.getLineNumber() > r)))
					r = l.getLineNumber();
			return r;
		}

		public String getErrorString() {
			return null;
		}

		public long getTimestamp() {
			return timestamp;
		}

		public String getClassName() {
			return className;
		}

		public String getSourcefile() {
			return sourcefile;
		}

		/** The folders of copy members are not recorded: the members are named as found. */
		public String getCopyPath() {
			return null;
		}

		public DebugLine[] getLines() {
			return lines;
		}

		public String[] getFilenames() {
			int n = 0;
			for (DebugCopyFile c : copyfiles)
				n = Math.max(n, c.getIndex());
			String[] f = new String[n + 1];
			for (int i = 0; i <= n; i++)
				f[i] = fileName(i);
			return f;
		}

		public DebugParagraph[] getParagraphs() {
			return paragraphs;
		}

		public DebugCopyFile[] getCopyfiles() {
			return copyfiles;
		}

		/** The options of the compilation are not recorded in the program. */
		public String[] getCompilerOptions() {
			return new String[0];
		}

		public void setJumpCommandSupported(boolean isJumpCommandSupported) {
			jumpCommandSupported = isJumpCommandSupported;
		}

		public boolean isJumpCommandSupported() {
			return jumpCommandSupported;
		}

		/** The sources come from the files here, not with the information. */
		public byte[] getListingInfos() {
			return null;
		}

		public String getFileSeparator() {
			return fileSeparator;
		}

		public String getPathSeparator() {
			return pathSeparator;
		}

		/** Pcc writes a '-' of a COBOL name as '_' in Java. */
		public char getHyphenReplacingChar() {
			return '_';
		}

		/** The constants of the program, NAME=value in hexadecimal. */
		public String[] getCompilerProps() {
			return compilerProps;
		}

		public int getInfoFormat() {
			return infoFormat;
		}
	}
}
