/*
 * Appends print commands and reads them back in order, either as records in a temporary file
 * through PrintCommand.write and read, or as objects in a Vector. nextIdx is the read cursor, a
 * file pointer in file mode or an element index in memory mode. addItem returns the position that
 * getAt can later jump to, and getNext reads on from the cursor. locHandles and classDataCols are
 * shared state that command constructors use or update while records are read.
 */
package com.veltera.rts.print;

import com.veltera.gui.GuiFactory;
import com.veltera.gui.client.AbstractGuiFactoryImpl;
import com.veltera.rts.Config;
import com.veltera.rts.HandlesManager;
import com.veltera.rts.VelteraRuntimeException;
import com.veltera.rts.RuntimeErrorsNumbers;

import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Vector;

/**
 * Ordered store of print commands, either in a temporary file or in memory (veltera.print.memory).
 * Indexes are byte offsets in file mode and element positions in memory mode.
 */
public class PrintCommandList 
implements RuntimeErrorsNumbers {
    private long nextIdx;
    private Vector vec;
    private int numElem;
    private File file;
    RandomAccessFile inOut;
    private boolean onFile;
    AbstractGuiFactoryImpl gf;
    /**
     * Maps objects such as images to int handles, so that file records can refer to them.
     */
    final HandlesManager locHandles;
    PageColumn[] classPageCols;
    int[] classDataCols;
    
	public PrintCommandList(GuiFactory gf, boolean onFile) {
		nextIdx = 0;
		numElem = 0;
        this.gf = (AbstractGuiFactoryImpl)gf;
		this.locHandles = new HandlesManager();
	    this.onFile = onFile;
	    if (onFile) {
	        try {
				// The temporary file is removed on JVM exit, and finalize also deletes it.
				this.file = File.createTempFile(
				        "picobol_prn", null );
				this.file.deleteOnExit();
		        inOut = new RandomAccessFile(file, "rw");
			} catch (IOException e) {
                throw new VelteraRuntimeException(
                        8, e.toString());
			}
	    } else {
	        vec = new Vector();
	    }
	}
    public PrintCommandList(GuiFactory gf) {
        // File mode is the default; setting veltera.print.memory to true keeps commands in memory
        // instead.
        this(gf, ! Config.b("veltera.print.memory", false));
    }
	long addItem(PrintCommand pi) {
	    long prevnext = 0;
	    if (onFile) {
	        try {
			    // Always appends at the end of the file, wherever reading left the pointer; the
			    // returned value is the start offset of this record.
			    inOut.seek(prevnext = inOut.length());
			    PrintCommand.write(pi, inOut);
			    nextIdx = inOut.getFilePointer();
			} catch (IOException e) {
                throw new VelteraRuntimeException(
                        8, file.getPath()
                        		+ ": " + e.toString());
			}
	    } else {
		    vec.addElement(pi);
	        nextIdx++;
	        // In memory mode the returned position is the element index, which is numElem before
	        // the increment.
	        prevnext = numElem;
	    }
        numElem++;
	    return prevnext;
	}

	PrintCommand getNext() {
	    PrintCommand rtn = null;
	    if (onFile) {
	        try {
	            rtn = PrintCommand.read(this);
			    nextIdx = inOut.getFilePointer();
	        } catch (EOFException e) {
			} catch (IOException e) {
                throw new VelteraRuntimeException(
                        8, file.getPath()
                        		+ ": " + e.toString());
			}
	    } else {
	        try {
	            rtn = (PrintCommand)vec.elementAt((int)nextIdx++);
	        } catch (ArrayIndexOutOfBoundsException e) {
	            // Reading past the last element returns null and leaves the cursor at the end.
	            nextIdx--;
	        }
	    }
	    return rtn;  
	}
	int getItemNum() {
	    return numElem;
	}
	@Override
	public void finalize() {
        if (onFile) {
	        try {	            
	            inOut.close();
            } catch (IOException e) {
            }
            file.delete();
        }
	}	

	PrintCommand getFirst() {
	    return getAt(0);
	}
    PrintCommand getAt(long item) {
	    if (onFile) {
	        try {
			    // item must be an offset returned by addItem, or 0; any other offset would be
			    // parsed from the middle of a record.
			    inOut.seek(item);
			} catch (IOException e) {
                throw new VelteraRuntimeException(
                        8, file.getPath()
                        		+ ": " + e.toString());
			}
	    } else {
	        try {
	            nextIdx = item;
	        } catch (ArrayIndexOutOfBoundsException e) {
	        }
	    }
        return getNext();  
	}
	long getNextIdx() {
	    return nextIdx;
	}
}
