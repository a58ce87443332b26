/*
 * Device file that stores records as text lines. A write sends the record to outFile, then the
 * platform line separator. A read takes one line from inpFile, encodes it with the configured
 * charset and copies the bytes into the file buffer and the caller's record. Records of a national
 * (IPicN) type are used directly as the buffer. Trailing-space stripping is settled when the file
 * is opened.
 */
package com.veltera.io;

import com.veltera.rts.Config;
import com.veltera.rts.ICobolVar;
import com.veltera.rts.IPicN;
import com.veltera.rts.RuntimeErrorsNumbers;
import com.veltera.types.PicX;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

public class LineSeqFile extends DeviceFile implements CobolFile, RuntimeErrorsNumbers {
	/**
	 * Evaluated once, at class load: the ".encoding" key, or else the encoding an
	 * OutputStreamWriter reports by default, which is the platform charset.
	 */
	public static final String encoding =
		Config.a(".encoding",
			new OutputStreamWriter(
				new ByteArrayOutputStream()).getEncoding());
	
	private final IPicN nationalBuffer;
	int minRecSize;
	boolean stripTrailingSpace = false;
	
	/**
	 * The line terminator comes from the "line.separator" property, or is "\n" when that property
	 * is missing.
	 */
	private static final PicX eol = new PicX(System.getProperty("line.separator", "\n"));

	public LineSeqFile(String fileName, int recSize, ICobolVar record,
			int encoding, boolean optional, Class clazz) {
		super(fileName, recSize, record, encoding, optional, false, clazz);
		// A national record is kept so that writes and getBufferAsChars use its own content
		// instead of the byte buffer.
		if(record instanceof IPicN) {
			nationalBuffer = (IPicN)record;
		} else {
			nationalBuffer = null;
		}
	}

	public LineSeqFile(String fileName, int recSize, ICobolVar record,
					   int encoding, boolean optional, String className) {
		super(fileName, recSize, record, encoding, optional, false, className);
		if(record instanceof IPicN) {
			nationalBuffer = (IPicN)record;
		} else {
			nationalBuffer = null;
		}
	}

	public LineSeqFile(String fileName, int recSize, ICobolVar record,
		int encoding, boolean optional) {
		super(fileName, recSize, record, encoding, optional, false);
		if(record instanceof IPicN) {
			nationalBuffer = (IPicN)record;
		} else {
			nationalBuffer = null;
		}
	}
    
	public void peerOpen(String fileName, int mode, int lock) {
		// Re-read on each open, with the field's current value as the default, so
		// setTrailingSpaces keeps stripping on when the key is absent.
		stripTrailingSpace = Config.a(".file.strip_trailing_spaces", ".strip_trailing_spaces", stripTrailingSpace);
		super.peerOpen(fileName, mode, lock);
		if(stripTrailingSpace && outFile != null) {
			// The minimum record size applies only when stripping and when an output stream is
			// open; it defaults to 1, and negative values are raised to 0.
			minRecSize=Config.a(".file.min_rec_size", ".min_rec_size",1);
			if(minRecSize < 0) minRecSize=0;
			outFile.setMinRecSize(minRecSize);
		}
	}
	
	public boolean write(boolean lock, int options) {
		super.write(lock, options);
		// The record is written with the strip flag, but the line terminator never is; the method
		// returns false on every path.
		outFile.write(getBufferAsVar(), options, stripTrailingSpace);
		outFile.write(eol, eol.length(), false);
		return false;
	}

	/**
	 * The extra flag is ignored; the stripping choice comes only from the field.
	 */
	public boolean write(boolean lock, int options, int stripTrailingSpaces) {
		return write(lock, options);
	}	

    public boolean writeAdvancing(int advancepos, int advanceline,
        boolean lock, int options, int stripTrailingSpaces) {
    	super.write(lock, options);
    	int striptrailsp;
    	
    	// bit 2 of the flags controls the trailing spaces handling
    	if (stripTrailingSpace) {
    		// Example: with the flags at 3, stripping clears the bit to give 1, and not stripping
    		// leaves 3.
    		striptrailsp = stripTrailingSpaces & ~2;
    	} else {
    		striptrailsp = stripTrailingSpaces | 2;
    	}
        // Always advances with the fixed values 2 and 1, whatever advancepos and advanceline the
        // caller passed.
        return super.writeAdvancing(2, 1, lock, options, striptrailsp);
    }	
	
	public int readNext(boolean lock, ICobolVar record) {
		return readNext(lock ? 1 : 0, record);
	}
	
	public int readNext(int lock, ICobolVar record) {
		int len=0;
		// A lock of -1 is passed through unmasked; any other value is masked with lockMask.
		if(lock != -1) {
			super.readNext(lock&lockMask, record);
		} else {
            super.readNext(lock, record);	
		}
		
		// With no input stream, the read is reported as at end with code 6.
		if (inpFile == null) {
			AtEndException.get(this, 6);
			return len;
		}
		
		try {
			String ret = inpFile.readLine();
			// A null from readLine marks the end of the input.
			if ( ret == null ) {
				AtEndException.get(this, 6);
				return len;
			}
			byte[] bytes = ret.getBytes(encoding);
			// The length counts encoded bytes, not characters: under UTF-8, the line "é" gives 2.
			len = bytes.length;
			updateBuffer(bytes);
			if(record!=null) {
                record.setUsingMaxLen(bytes);
            }
		} catch( IOException e) {
			CobolIOException.get(e, this, 6);
		}
		return len;
	}

	private void myWrite(char[] data) throws IOException {
		int len = data.length;
		for(int i=0; i < len; i++) {
			outFile.write(data[i]);
		}
	}
	
	/**
	 * A national record supplies its characters directly instead of the byte buffer.
	 */
	public char[] getBufferAsChars() {
		if(nationalBuffer != null) {
			return nationalBuffer.basicToString().toCharArray();
		}
		return super.getBufferAsChars();
	}
	
	protected ICobolVar getBufferAsVar() {
		if(nationalBuffer != null) {
			return nationalBuffer;
		}
		return super.getBufferAsVar();
	}
	
	public void setTrailingSpaces() {
		stripTrailingSpace=true;		
	}
}
