/*
 * Holds the arguments of the list command and moves them through a DataOutput or DataInput stream.
 * The constructors set a line range, optionally with a file name. The static factories Get,
 * FileList and Set each return an instance with one mode flag raised. Fields that the chosen
 * constructor or factory does not set keep their defaults: -1 for both line bounds, false for the
 * flags, 0 for listSize and null for fileName. The stream carries no field tags, so writeExternal
 * and readExternal must keep the same field order.
 */
package com.veltera.debugger.commands;

import com.veltera.rts.RtsUtil;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * command ListCommand
 */
public class ListCommand implements DebugCommand {
    
	private static final long serialVersionUID = 1000007L;
	public static final int ID = 8;
	public static final String SHORT_DESCRIPTION = " : display source code";
	public static final String STRING_ID = "list";
	public static final String HELP_PAGE = "list.html";
	public static final String USAGE = 
		"usage:"+eol+
		"   list [fromLine[,toLine]]"+eol+
		"or list -f"+eol+
	    "or list -get"+eol+
	    "or list -set listsize"+eol+
	    "or list +"+eol+
		"or list -";

	/**
	 * -1 marks a bound that was not given. For example, new ListCommand(10) leaves toLine at -1,
	 * so only the start line is known.
	 */
	private int fromLine=-1;
	private int toLine=-1; 
    private boolean set;
    private boolean get;
    private boolean fileList;
    private int listSize;
	private String fileName;
	
    /**
     * Constructor of the command.
     */
    public ListCommand() {
    }

    public ListCommand(int fromLine) {
        this.fromLine = fromLine;
    }
    
    public ListCommand(int fromLine, int toLine) {
        this.fromLine = fromLine;
        this.toLine = toLine;
    }
    
    public ListCommand(int fromLine, int toLine, String fileName) {
        this.fromLine = fromLine;
        this.toLine = toLine;
        this.fileName=fileName;
    }
    
    /**
     * Only the get flag is raised; the line bounds stay at -1 and fileName stays null.
     */
    public static ListCommand Get() {
        ListCommand res = new ListCommand();
        res.get = true;
        return res;
    }
    
    public static ListCommand FileList() {
        ListCommand res = new ListCommand();
        res.fileList = true;
        return res;
    }
    
    /**
     * Only set and listSize change, and listSize is stored without any range check. For example,
     * Set(20) gives set true, listSize 20 and both bounds -1.
     */
    public static ListCommand Set(int listSize) {
        ListCommand res = new ListCommand();
        res.set = true;
        res.listSize = listSize;
        return res;
    }
    
    public String getHelpPage() {
        return HELP_PAGE;
    }

    public int getFromLine() {
        return fromLine;
    }

    public int getToLine() {
        return toLine;
    }

    public int getListSize() {
    	return listSize;
    }
    
    public boolean isGet() {
        return get;
    }
    
    public boolean isSet() {
    	return set;
    }
    
    public boolean isFileList() {
        return fileList;
    }
    
	public String getFileName() {
		return fileName;
	}

	public int getId() {
        return ID;
    }
    
    public String getShortDescription() {
        return SHORT_DESCRIPTION;
    }
    
	public String getStringId() {
		return STRING_ID;
	}
    
    public String getUsage() {
        return USAGE;
    }

    public boolean isWholeWord() {
        return false;
    }

	/**
	 * The fields go out in this order: fromLine, toLine, then the set, get and fileList booleans,
	 * then listSize and fileName. readExternal reads them back in exactly this sequence.
	 */
	public void writeExternal(DataOutput dataOutput) throws IOException {
		dataOutput.writeInt(fromLine);
		dataOutput.writeInt(toLine);
		dataOutput.writeBoolean(set);
		dataOutput.writeBoolean(get);
		dataOutput.writeBoolean(fileList);
		dataOutput.writeInt(listSize);
		RtsUtil.writeUTFOptmz(fileName, dataOutput);
	}

	public void readExternal(DataInput dataInput) throws IOException {
		fromLine = dataInput.readInt();
		toLine = dataInput.readInt();
		set = dataInput.readBoolean();
		get = dataInput.readBoolean();
		fileList = dataInput.readBoolean();
		listSize = dataInput.readInt();
		fileName = RtsUtil.readUTFOptmz(dataInput);
	}

}
