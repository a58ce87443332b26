package com.veltera.io;

import com.veltera.rts.Config;
import com.veltera.rts.ICobolVar;
import com.veltera.rts.RuntimeErrorsNumbers;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Defines a printer file access method for mf in case of complete rewrite option
 */
public class PrinterFileMF extends PrinterFile implements CobolFile, RuntimeErrorsNumbers {
	
	private RandomAccessFile fileRewrite = null;
	private int offset = -1;
	private int bufLen = 0;
	private int termLen = 1;
	
	public PrinterFileMF(String fileName,
						int modesBitArr, ICobolVar record, int recordSize,
						boolean printInBackground, boolean share, Class privateIOClass) {
		super(fileName, modesBitArr, record, recordSize, printInBackground,
				share, privateIOClass);
	}

	public PrinterFileMF(String fileName, int modesBitArr, ICobolVar record, 
			int recordSize, boolean printInBackground, boolean share, 
			String privateIOClassName) {
		super(fileName, modesBitArr, record, recordSize, printInBackground,
				share, privateIOClassName);
	}

	public PrinterFileMF(String fileName,
						int modesBitArr, ICobolVar record, int recordSize,
						boolean printInBackground, boolean share) {
		super(fileName, modesBitArr, record, recordSize, printInBackground, share);
	}

	public PrinterFileMF(String fileName, int modesBitArr, ICobolVar record, int recordSize, boolean printInBackground) {
		super(fileName, modesBitArr, record, recordSize, printInBackground);
	}

	
	public void peerOpen(String fileName, int modesBitArr, int openOptions) {
		// Mode 3 opens the input stream with mode 1 and a separate read-write handle for rewrite,
		// then records 3 as the open mode.
		if (modesBitArr != 3){
			super.peerOpen(fileName, modesBitArr, openOptions);
		} else {
			// The offset is reset so the first readNext starts counting from 0.
			offset = -1;
			super.peerOpen(fileName, 1, openOptions);
			try {
				fileRewrite = new RandomAccessFile(fileName, "rw");
			} catch (Exception e) {
				CobolIOException.get(142, e.getMessage() != null ? e.getMessage() : "", this, 1);
			}
			setOpenMode(modesBitArr);
		}
		if(outFile != null) {
			int minRecSize = Config.a(".file.min_rec_size", ".min_rec_size", 1); 
			if(minRecSize < 0) minRecSize = 0;
			outFile.setMinRecSize(minRecSize);
		}
	}
	
	public void rewrite(boolean peerStore, int lockFlags) {
		int retStatus = 0;
		try {
			// The offset points past the last record read, so seeking back bufLen bytes lands on
			// its start.
			if (offset > 0) {
				fileRewrite.seek(offset-bufLen);
			}
			// Writes bufLen-termLen characters, leaving any counted CR or line end
			// untouched on disk.
			if (bufLen > 0)
				fileRewrite.write((new String(getBufferAsVar().getBytes()).substring(0,bufLen-termLen)).getBytes());
		} catch (Exception e) {
			CobolIOException.get(131, e.getMessage() != null ? e.getMessage() : "", this, 1);
		}		
	}

	public int readNext(boolean doLock, ICobolVar record_alt) {
		return readNext(doLock?1:0, record_alt);
	}

	public int readNext(int lockFlags, ICobolVar record_alt) {
		int n = 0;
		if(inpFile==null){
			AtEndException.get(this, 6); // EOF
			return n;
		}
		try {
			byte[] b;
			// Every text record after the first adds 1 for the LF that bufLen does not count.
			if (offset < 0) 
				offset = 0;
			else if (!isBinary())
				offset++;
			if(isBinary()){ 
				b = new byte[getBufferLength()];
				n = inpFile.read(b, 0, getBufferLength());
				if(n<=0){
					AtEndException.get(this, 6); // EOF
					return n;
				}
				bufLen = n;
				updateBuffer(b);
			} else {
				// read one line char by char; bufLen counts CR but not LF
				char ch[] = new char[2];
				String s = "";
				int r = 1;
				bufLen = 0;
				while (r >= 0 && ch[0] != 10) {
					r = inpFile.read(ch, 0, 1);
					if (r > 0 && ch[0] != 10)
						bufLen++;
					if (r > 0 && ch[0] != 10 && ch[0] != 13)
						s += ch[0];
				}
				// End of file is raised only when nothing at all was read for this line.
				if (r<=0 && bufLen == 0) {
					AtEndException.get(this, 6); // EOF
					return n;
				}
				termLen = (r > 0 && bufLen == s.length()) ? 0 : 1;
				// A last line without a newline still gets one extra count so rewrite's bufLen-termLen
				// keeps all its characters.
				if (r<0) bufLen++; // last line without newline
				n = s.length();
				b = s.getBytes();
				updateBuffer(s.getBytes());
			}	
			// The returned length is the raw line length including CR, not the record text length.
			n = bufLen;
			offset += bufLen;
			if (record_alt!=null) // INTO
				record_alt.setUsingMaxLen(b);
		} catch (IOException oe) {
			CobolIOException.get(oe, this, 6);
		}
		return n;
	}
		
	protected void peerClose(int lockFlag)
	{
		checkFilePageEject(lockFlag);
		try {
			// With a rewrite handle open, that handle is closed and cleared before DeviceFile's
			// close.
			if (fileRewrite != null) {
				fileRewrite.close();
				fileRewrite = null;
			}
			dfPeerClose(lockFlag);			
		} catch (IOException e) {
			CobolIOException.get(e, this, 6);
		}
		offset = 0;
	}	
}
