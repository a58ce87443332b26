/*
 * Describes one paragraph frame of a running program for the debugger: its name, source file and
 * line, program and method names, and flags for declaratives and last paragraph. Instances are
 * built on the runtime side with the live program, method and class objects. They are sent as a
 * byte stream through writeExternal and rebuilt with the no-argument constructor plus
 * readExternal. Only the non-transient fields travel, so a received copy carries names and
 * positions but no live objects or stack sizes. ThreadObject stores arrays of these as a thread's
 * paragraph stack.
 */
package com.veltera.debugger;

import com.veltera.interfaces.debugger.IParagraphObjectExtension2;
import com.veltera.rts.RtsUtil;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class ParagraphObject implements DataExternalizable, IParagraphObjectExtension2 {
	
	private static final long serialVersionUID = 1000007L;
	
	private String filename, parName, progName, methName;
	private String entryPointName;
	private int lineNumber;
	private int fileIndex;
	private boolean isLastPar;
	private boolean declaratives;
	private String progClassLocation;
	private int paragraphNumber;
	/**
	 * These transient fields are skipped by writeExternal, so on a copy rebuilt by readExternal
	 * the stack sizes stay 0 and the objects, class and parent section stay null.
	 */
	private transient int progStackSize, methStackSize;
	private transient Object method;
	private transient Object prog;
	private transient Class progClass;
	private transient String parentSection;
	
	public ParagraphObject() { }
	
	/**
	 * Takes every persistent value except entryPointName; that name and the parent section start
	 * null and are filled in through their setters.
	 */
	public ParagraphObject(String filename, int fileIndex, String parName,
			boolean isLastPar, Class progClass, Object prog, String progName, String progClassLocation,
			Object method, String methName, int progStackSize, 
			int methStackSize, int lineNumber, boolean declaratives, int paragraphNumber) {
		this.filename = filename;
		this.fileIndex = fileIndex;
		this.parName = parName;
		this.prog = prog;
		this.isLastPar = isLastPar;
		this.progClass = progClass;
		this.progName = progName;
		this.progClassLocation = progClassLocation;
		this.method = method;
		this.lineNumber = lineNumber;
		this.methName = methName;
		this.progStackSize = progStackSize;
		this.methStackSize = methStackSize;
		this.declaratives = declaratives;
		this.paragraphNumber = paragraphNumber;
	}
	
	public int getParagraphNumber() {
		return paragraphNumber;
	}
	
	public boolean isDeclaratives() {
		return declaratives;
	}
	
	public int getProgStackSize() {
		return progStackSize;
	}
	
	public int getMethStackSize() {
		return methStackSize;
	}
	
	public boolean isLastPar() {
		return isLastPar;
	}
	
	public int getFileIndex() {
		return fileIndex;
	}
	
	public void setFileIndex(int fileIndex) {
		this.fileIndex = fileIndex;
	}
	
	public int getLine() {
		return lineNumber;
	}
	
	public void setLine(int line) {
		this.lineNumber = line;
	}
	
	public String getName() {
		return parName;
	}
	
	public String getFile() {
		return filename;
	}
	
	public void setFile(String filename) {
		this.filename = filename;
	}
	
	public String getProgName() {
		return progName;
	}
	
	public String getMethodName() {
		return methName;
	}
	
	public Object getMethod() {
		return method;
	}
	
	public Object getProgram() {
		return prog;
	}
	
	public Class getProgClass() {
		return progClass;
	}
	
	public String getProgClassLocation() {
		return progClassLocation;
	}
	
	public String getParentSection() {
		return parentSection;
	}
	
	public void setParentSection(String parentSection) {
		this.parentSection = parentSection;
	}
	
	public String getEntryPointName() {
		return entryPointName;
	}
	
	public void setEntryPointName(String entryPointName) {
		this.entryPointName = entryPointName;
	}
	
	public String toString() {
		StringBuffer sb = new StringBuffer();
		if(entryPointName != null) {
			sb.append(entryPointName);
		} else {
			sb.append(parName);
			if(parentSection != null) {
				sb.append(" of ");
				sb.append(parentSection);
			}
		}
		sb.append("(");
		sb.append(lineNumber);
		sb.append(")");
		sb.append(" [");
		sb.append(progName);
		if (methName != null) {
			sb.append(":>");
			sb.append(methName);
		}
		sb.append("]");
		return sb.toString();
	}
	
	/**
	 * Field order here is the wire format and must match readExternal exactly; a new field has to
	 * be added at the same position in both.
	 */
	public void writeExternal(DataOutput out) throws IOException {
		RtsUtil.writeUTFOptmz(parName, out);
		RtsUtil.writeUTFOptmz(filename, out);
		RtsUtil.writeUTFOptmz(progName, out);
		RtsUtil.writeUTFOptmz(methName, out);
		out.writeInt(lineNumber);
		out.writeInt(fileIndex);
		out.writeBoolean(declaratives);
		out.writeBoolean(isLastPar);
		out.writeInt(paragraphNumber);
		RtsUtil.writeUTFOptmz(progClassLocation, out);
		RtsUtil.writeUTFOptmz(entryPointName, out);
	}
	
	/**
	 * Reads the fields in the write order and leaves the transient fields as they were, which for
	 * a freshly built instance means 0 or null.
	 */
	public void readExternal(DataInput in) throws IOException {
		parName = RtsUtil.readUTFOptmz(in);
		filename = RtsUtil.readUTFOptmz(in);
		progName = RtsUtil.readUTFOptmz(in);
		methName = RtsUtil.readUTFOptmz(in);
		lineNumber = in.readInt();
		fileIndex = in.readInt();
		declaratives = in.readBoolean();
		isLastPar = in.readBoolean();
		paragraphNumber = in.readInt();
		progClassLocation = RtsUtil.readUTFOptmz(in);
		entryPointName = RtsUtil.readUTFOptmz(in);
	}
	
}
