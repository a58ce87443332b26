/*
 * Describes one debugger breakpoint, either on a whole program, on a method, or at a line or
 * paragraph of a source file, optionally narrowed by file index and program and gated by a
 * condition. Equality is loose, so a probe built from the current execution point can match a
 * stored breakpoint. getDebugCommand renders the breakpoint as a command string and toString
 * renders it as a bracketed label. writeExternal and readExternal must handle the fields in the
 * same order.
 */
package com.veltera.debugger;

import com.veltera.interfaces.debugger.IBreakpoint;
import com.veltera.rts.RtsUtil;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.File;
import java.io.IOException;

public class Breakpoint implements DataExternalizable, IBreakpoint
{
    private static final long serialVersionUID = 1000007;
    
    private int line;
    private String file;
    /**
     * Says which inclusion of the file is meant; in equals, a negative value on either side
     * matches any index.
     */
    private int fileIndex;
    private String paragraph;
    private String program;
    private boolean enabled = true;
    private Expression condition;
    private boolean programBreakpoint;
    private String methodName;
    /**
     * Set only by the CobolRef constructor; it makes equals compare lines rather than paragraphs,
     * and writeExternal does not store it.
     */
    private boolean fromCobolRef;
    
    public Breakpoint() {}

    public Breakpoint(CobolRef cobolRef) {
        line = cobolRef.lineNo();
        file = cobolRef.filename();
        program = cobolRef.progname();
        setFileIndex(cobolRef.getFileIndex());
        fromCobolRef = true;
    }

    public Breakpoint(int line, String file, int fileIndex, String program, boolean enabled) {
        this.line = line;
        this.file = file;
        this.program = program;
        this.enabled = enabled;
        setFileIndex(fileIndex);
    }
    
    public Breakpoint(int line, String file, int fileIndex, String program, Expression condition, boolean enabled) {
        this.line = line;
        this.file = file;
        this.program = program;
        this.enabled = enabled;
        setFileIndex(fileIndex);
        this.condition = condition;
    }

    /**
     * Leaves line and fileIndex at 0, so getDebugCommand emits -fi 0 for this breakpoint.
     */
    public Breakpoint(String paragraph, String file, String program, boolean enabled) {
        this.paragraph = paragraph;
        this.file = file;
        this.program = program;
        this.enabled = enabled;
    }
    
    public Breakpoint(String paragraph, String file, String program, Expression condition, boolean enabled) {
        this(paragraph, 0, file, 0, program, condition, enabled);
    }
    
    public Breakpoint(String paragraph, int line, String file, int fileIndex, String program, Expression condition, boolean enabled) {
        this.paragraph = paragraph;
        this.line = line;
        this.file = file;
        this.program = program;
        this.enabled = enabled;
        setFileIndex(fileIndex);
        this.condition = condition;
    }
    
    private void setFileIndex(int fileIndex) {
        this.fileIndex = fileIndex;
    }

    public Expression getCondition() {
        return condition;
    }
    
    public int getLine() {
        return line;
    }
    
    public String getParagraph() {
        return paragraph;
    }
    
    public String getFile() {
        return file;
    }
    
    public String getProgram() {
        return program;
    }
    
    public boolean isEnabled() {
        return enabled;
    }
    
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
    
    /**
     * @return Returns the cobolFileIndex.
     */
    public int getFileIndex() {
        return fileIndex;
    }

    public boolean isProgramBreakpoint() {
        return programBreakpoint;
    }
    
    public void setProgramBreakpoint(boolean programBreakpoint) {
        this.programBreakpoint = programBreakpoint;
    }
    
    public String getMethodName() {
        return methodName;
    }

    public void setMethodName(String methodName) {
        this.methodName = methodName;
    }

    public boolean equals(Object obj)
    {
    	if (!(obj instanceof Breakpoint))
    	{
    		return false;
    	}
        Breakpoint intbp = (Breakpoint) obj;
        // Lines are compared when either side came from a CobolRef or neither side has a
        // paragraph. Otherwise both paragraphs must be present and equal ignoring case, so a plain
        // line breakpoint never equals a paragraph breakpoint.
        if (fromCobolRef || intbp.fromCobolRef || (paragraph == null && intbp.paragraph == null)) {
            if (line != intbp.line) {
                return false;
            }
        } else {
            if (paragraph == null || intbp.paragraph == null) {
                return false;
            }
            if (!paragraph.equalsIgnoreCase(intbp.paragraph)) {
                return false;
            }
        }
        // getBasename returns null for a null file, so two null files match and a null file only
        // matches another null file.
        if (file == null ? intbp.file != null : !getBasename(file).equalsIgnoreCase(getBasename(intbp.file))) {
            return false;
        }
        // For example, indexes 2 and 3 differ and fail, but -1 and 3 pass because a negative index
        // is ignored.
        if (fileIndex != intbp.fileIndex && fileIndex >= 0 && intbp.fileIndex >= 0) {
            return false;
        }
        // A missing program on either side acts as a wildcard; otherwise the names must match
        // exactly, case included.
        if (program == null || intbp.program == null) {
            return true;
        }
        return program.equals(intbp.program);
    }

    /**
     * Reduces a path to its last element, so equals treats "/src/a.cbl" and "A.CBL" as the same
     * file.
     */
    private static String getBasename(String filename) {
        if (filename == null) {
            return filename;
        }
        return new File(filename).getName();
    }

    public String toString() {
        StringBuffer b = new StringBuffer();
        if (programBreakpoint) {
            b.append("[program: " + program);
        } else if (methodName != null) {
            b.append("[method: " + methodName);
        } else {
	        // A positive line wins over the paragraph here, whereas getDebugCommand prefers the
	        // paragraph whenever one is set.
	        if (line > 0) {
	            b.append("[line: " + line);
	        } else {
	            b.append("[paragraph: " + paragraph);
	        }
	        b.append(", file: " + file);
	        if (fileIndex > 0) {
	            b.append(", index: " + fileIndex);
	        }
        }
        if (condition != null) {
        	b.append(". ").append("when");
        	if (condition.isEnvProperty()) {
        		b.append(" ").append("-env");
        	} else if (condition.isHex()) {
        		b.append(" ").append("-x");
        	}
        	b.append(" ");
        	b.append(condition);
        }
        b.append("]");
        return b.toString();
    }

    public String getDebugCommand() {
        StringBuffer b = new StringBuffer();
        if (programBreakpoint) {
            b.append("b0");
            if (!enabled) {
                b.append(" -d ");
            }
            b.append(" " + program);
        } else if (methodName != null) {
            b.append("m0");
            if (!enabled) {
                b.append(" -d ");
            }
            b.append(" " + methodName);
        } else {
	        b.append("break");
            if (!enabled) {
                b.append(" -d ");
            }
	        if (paragraph != null) {
	            b.append(" " + paragraph);
	        } else {
	            b.append(" " + line);
	        }
	        b.append(" \"" + file + "\"");
	        if (fileIndex >= 0) {
	            b.append(" -fi " + fileIndex);
	        }
	        if (program != null) {
	            b.append(" " + program);
	        }
            if (condition != null) {
            	b.append(" ").append("when");
            	if (condition.isEnvProperty()) {
            		b.append(" ").append("-env");
            	} else if (condition.isHex()) {
            		b.append(" ").append("-x");
            	}
            	b.append(" ").append(condition);
            }
        }
        return b.toString();
    }

	@Override
	public void writeExternal(DataOutput out) throws IOException {
		out.writeInt(line);
		RtsUtil.writeUTFOptmz(file, out);
        out.writeInt(fileIndex);
        RtsUtil.writeUTFOptmz(paragraph, out);
        RtsUtil.writeUTFOptmz(program, out);
        out.writeBoolean(enabled);
        out.writeBoolean(programBreakpoint);
        RtsUtil.writeUTFOptmz(methodName, out);
        
        // A presence flag comes before the condition so readExternal knows whether to build one.
        out.writeBoolean(condition != null);
        if (condition != null) {
        	condition.writeExternal(out);
        }
	}

	@Override
	public void readExternal(DataInput in) throws IOException {
		// Reads in exactly the order writeExternal writes; fromCobolRef is not stored, so it keeps
		// its current value, false after the no-arg constructor.
		line = in.readInt();
		file = RtsUtil.readUTFOptmz(in);
        fileIndex = in.readInt();
        paragraph = RtsUtil.readUTFOptmz(in);
        program = RtsUtil.readUTFOptmz(in);
        enabled = in.readBoolean();
        programBreakpoint = in.readBoolean();
        methodName = RtsUtil.readUTFOptmz(in);
        
        if (in.readBoolean()) {
        	condition = new Expression();
        	condition.readExternal(in);
        } else {
        	condition = null;
        }
	}
    
}
