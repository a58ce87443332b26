/*
 * Carries the file name for saving a debugger session and moves it through a stream with RtsUtil's
 * paired string writer and reader.
 */
package com.veltera.debugger.commands;

import com.veltera.rts.RtsUtil;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * command SaveCommand
 */
public class SaveCommand implements DebugCommand {
    
    private static final long serialVersionUID = 1000007L;
   
    public static final int ID = 23;

    public static final String SHORT_DESCRIPTION = " : save debugger session";

    public static final String STRING_ID = "writesession";
    
    public static final String HELP_PAGE = "writesession.html";
 
    public static final String USAGE =
        "usage writesession [filename]"+eol;

    /**
     * filename is null when the no-argument constructor is used or the caller passes none; this
     * class gives it no default.
     */
    private String filename;

    /** 
     * Constructor of the command. 
     */
    public SaveCommand() {
    }

    /**
     * Constructs a SaveCommand object.
     * 
     * @param filename
     *            the file name.
     */
    public SaveCommand(String filename) {
        this.filename = filename;
    }

    /**
     * Returns the file name where the session has to be saved.
     * 
     * @return the file name.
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
	 * The single field goes out with writeUTFOptmz, and readExternal reads it with readUTFOptmz.
	 * Changing either one alone would misalign the stream.
	 */
	public void writeExternal(DataOutput dataOutput) throws IOException {
		RtsUtil.writeUTFOptmz(filename, dataOutput);
	}
	
	public void readExternal(DataInput dataInput) throws IOException {
		filename = RtsUtil.readUTFOptmz(dataInput);
	}   
}
