/*
 * Wraps a single free-text string as a command. Its id is the literal 1001, and its name,
 * description, usage and help page are all empty strings. The text travels through RtsUtil's
 * writeUTF and readUTF.
 */
package com.veltera.debugger.commands;

import com.veltera.rts.RtsUtil;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * command RawTextCommand
 */
public class RawTextCommand implements DebugCommand {
    
	private static final long serialVersionUID = 1000007L;
	
	private String rawText;

	public RawTextCommand() {
    }

    public RawTextCommand(String rawText) {
    	this.rawText = rawText;
    }
    
    public String getRawText() {
        return rawText;
    }
    
	/**
	 * 1001 is returned directly rather than through an ID constant like the other commands.
	 */
	public int getId() {
        return 1001;
    }

    public String getStringId() {
		return "";
	}
    
    public String getShortDescription() {
        return "";
    }

    public String getUsage() {
        return "";
    }
    
    public String getHelpPage() {
        return "";
    }

    public boolean isWholeWord() {
        return false;
    }    

	/**
	 * rawText uses writeUTF, not writeUTFOptmz, so readExternal must use the matching readUTF for
	 * the stream to stay aligned.
	 */
	public void writeExternal(DataOutput dataOutput) throws IOException {
		RtsUtil.writeUTF(rawText, dataOutput);
	}
	
	public void readExternal(DataInput dataInput) throws IOException {
		rawText = RtsUtil.readUTF(dataInput);
	}
    
}
