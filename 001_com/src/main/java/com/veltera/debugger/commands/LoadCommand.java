package com.veltera.debugger.commands;

import com.veltera.rts.RtsUtil;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * command LoadCommand
 */
public class LoadCommand implements DebugCommand {
    
	private static final long serialVersionUID = 1000007L;
	public static final int ID = 22;
	public static final String SHORT_DESCRIPTION = " : load debugger session";
    /**
     * The typed command word is readsession, not the class name.
     */
    public static final String STRING_ID = "readsession";
	public static final String HELP_PAGE = "readsession.html";
	public static final String USAGE =
	    "usage: readsession [filename]"+eol;
	
    /**
     * This may be null when the no-argument constructor is used, in line with the optional
     * filename in USAGE.
     */
    private String filename;

    /**
     * Constructor of the command. 
     */
    public LoadCommand() {
    }

    /**
     * Constructs a LoadCommand object
     * 
     * @param filename the name of the file to load
     */
    public LoadCommand(String filename) {
        this.filename = filename;
    }

    /** 
     * return the name of the file to load
     * 
     * @return a string containing the name of the file to load
     */
    public String getFilename() {
        return filename;
    }

    public int getId() {
        return ID;
    }

    public String getStringId() {
		return STRING_ID;
	}
    
    public String getShortDescription() {
        return SHORT_DESCRIPTION;
    }

    public String getUsage() {
        return USAGE;
    }
    
    public String getHelpPage() {
        return HELP_PAGE;
    }

    public boolean isWholeWord() {
        return false;
    }    

	/**
	 * This is the only field on the wire. It is written with writeUTFOptmz and read back with
	 * readUTFOptmz.
	 */
	public void writeExternal(DataOutput dataOutput) throws IOException {
		RtsUtil.writeUTFOptmz(filename, dataOutput);
	}
	
	public void readExternal(DataInput dataInput) throws IOException {
		filename = RtsUtil.readUTFOptmz(dataInput);
	}
    
}
