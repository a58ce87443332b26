package com.veltera.io;

import com.veltera.rts.Config;
import com.veltera.rts.ICobolVar;
import com.veltera.rts.IPicN;
import com.veltera.rts.MixingCharAndBytesException;
import com.veltera.rts.PrintBackgroundMonitor;
import com.veltera.rts.PrintBackgroundMonitorFactory;
import com.veltera.rts.RuntimeErrorsNumbers;

import java.io.IOException;

/**
 * Defines a printer file access method, inherited from class DeviceFile.
 * @see DeviceFile
 */
public class PrinterFile extends DeviceFile implements CobolFile, RuntimeErrorsNumbers {
	/**
	 * Set only when the record variable is an IPicN; while non-null it replaces the inherited
	 * buffer in getBufferAsChars and getBufferAsVar.
	 */
	private final IPicN nationalBuffer;
	private boolean cp;
	/** CLOSE prints the file on a thread of its own, the program goes on */
	private final boolean printInBackground;
	/** the print of the last CLOSE, while it runs in the background */
	private PrintBackgroundMonitor background;
	
	/**
	 * Creates a new instance of {@link PrinterFile}.
	 */
	public PrinterFile(String fileName,
			int modesBitArr,
			ICobolVar r,
			int recSize,
			boolean printInBackground,
			boolean share,
			Class privateIOClass) {
		super(fileName, modesBitArr, r, recSize, printInBackground, share,
				privateIOClass);
		if(r instanceof IPicN){
			nationalBuffer = (IPicN)r;
		} else {
			nationalBuffer = null;
		}
		this.printInBackground = printInBackground;
	}
	
	/**
	 * Creates a new instance of {@link PrinterFile}.
	 */
	public PrinterFile(String fileName,
			int modesBitArr,
			ICobolVar r,
			int recSize,
			boolean printInBackground,
			boolean share,
			String privateIOClassName) {
		super(fileName, modesBitArr, r, recSize, printInBackground, share,
				privateIOClassName);
		if(r instanceof IPicN){
			nationalBuffer = (IPicN)r;
		} else {
			nationalBuffer = null;
		}
		this.printInBackground = printInBackground;
	}
	
	/**
	 * Creates a new instance of {@link PrinterFile}.
	 */
	public PrinterFile(String fileName,
			int modesBitArr,
			ICobolVar r,
			int recSize,
			boolean printInBackground,
			boolean share){
		super(fileName, modesBitArr, r, recSize, printInBackground,
				share);
		if(r instanceof IPicN){
			nationalBuffer = (IPicN)r;
		} else {
			nationalBuffer = null;
		}
		this.printInBackground = printInBackground;
	}
	
	/**
	 * Creates a new instance of {@link PrinterFile}. 
	 */
	public PrinterFile(String fileName, int modesBitArr, ICobolVar r,
			int recSize, boolean printInBackground) {
		this(fileName, modesBitArr, r, recSize, printInBackground, false);
	}
	
	/**
	 * @param cp the cp to set
	 */
	public void setCp(boolean cp) {
		this.cp = cp;
	}
	
	/**
	 * @return the cp
	 */
	public boolean isCp() {
		return cp;
	}
	
	@Override
	public void open(ICobolVar filename, int opentype, int lockType) {
		// the print of the last CLOSE closes the file before it is opened again
		waitForBackground();
		super.open(filename, opentype, lockType);
	}

	@Override
	public void peerOpen(String fileName, int openMode, int openOptions) {
		waitForBackground();
		super.peerOpen(fileName, openMode, openOptions);
		if(outFile instanceof DeviceFile.Output) {
			((DeviceFile.Output) outFile).printInBackground = printInBackground;
		}
		if(outFile != null) {
			// Negative configured minimum record sizes are clamped to 0; the default is 1.
			int minRecSize = Config.a(".file.min_rec_size", ".min_rec_size", 1); 
			if(minRecSize < 0) minRecSize = 0;
			outFile.setMinRecSize(minRecSize);
		}
	}
	
/*
 * (non-Javadoc)
 * @see com.veltera.io.CobolFile#write(boolean, int)
 */
	public final boolean write(boolean doLock, int numeric_arg) {
		return write(doLock, numeric_arg, 0);
	}
	
	/**
	 * Writes the record; flag bit 1 selects file-oriented output (no trailing
	 * carriage return), flag bit 2 disables flushing.
	 */
	public boolean write(boolean doLock, int numeric_arg, int flags) {
		super.write(doLock, numeric_arg);
		final boolean flush = (flags & 2) == 0;
		int retStatus;
		// File-oriented output and graphic printers write the record as is; otherwise a carriage
		// return (0x0D) follows a record write that returned non-zero.
		if((flags & 1) != 0 || isGraphicPrinter()){
			retStatus = outFile.write(getBufferAsVar(), numeric_arg, flush);
		} else {
			retStatus = outFile.write(getBufferAsVar(), numeric_arg, flush);
			if(retStatus != 0){
				retStatus = outFile.write(0x0D);
			}
		}
		// Any status other than 1 is reported as an I/O error, including the status of the
		// trailing carriage-return write.
		if (retStatus!=1) {
			CobolIOException.get(outFile.getCobErrno(), "", this, 3);
		}	
		// Always returns false; failures surface only through CobolIOException.
		return false;
	}
	
	@Override
	public boolean writeAdvancing(int doLock, int doWait, boolean lock,
			int retry, int numeric_arg) {
		if(isGraphicPrinter()){
			// Graphic printers always get bit 1 of numeric_arg set before advancing.
			numeric_arg |= 1;
		}
		return super.writeAdvancing(doLock, doWait, lock, retry, numeric_arg);
	}
	
	public int readNext(boolean doLock, ICobolVar record_alt) {
		return readNext(doLock?1:0, record_alt);
	}
	
	public int readNext(int lockFlags, ICobolVar record_alt) {
		int ll;
		int n = 0;
		// A lock flag of -1 passes through unmasked; any other value is reduced by lockMask first.
		if (lockFlags == -1) {
			ll = lockFlags; 
			super.readNext(ll, record_alt);
		} else {
			ll = lockFlags & lockMask; 
			super.readNext(ll, record_alt);
		}
		if(inpFile==null){
			AtEndException.get(this, 6); // EOF
			return n;
		}
		try {
			byte[] b;
			if(isBinary()){
				b = new byte[getBufferLength()];
				n = inpFile.read(b, 0, getBufferLength());
				if(n<=0){
					AtEndException.get(this, 6); //EOF
					return n;
				}
			} else {
				char cb[] = new char[getBufferLength()];
				n = inpFile.read(cb, 0, getBufferLength());
				if(n<=0){
					AtEndException.get(this, 6); //EOF
					return n;
				}
				// Only the n characters actually read become the record, encoded with the platform
				// default charset.
				b = (new String(cb)).substring(0,n).getBytes();
			}
			updateBuffer(b);
			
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
		super.peerClose(lockFlag);
	}
	
	/**
	 * Writes a page eject before closing when page_eject_on_close is set.
	 * 
	 * @param lockFlag
	 */
	protected void checkFilePageEject(int lockFlag)
	{
		if(outFile != null && Config.b(".file.page_eject_on_close", false)) {
			// No page eject is written when bit 1 of lockFlag is set.
			if((lockFlag & 1) == 0) {
				DeviceFile.Output out;
				// Direct output sends the form feed only when not printing in the background;
				// error codes 3 and 4 retry it as a raw byte or through writeCharX.
				if(outFile instanceof DeviceFile.Output && ((out = (DeviceFile.Output)outFile).isDirect())) {
					if(!out.printInBackground){
						try {
							out.write(0x0c);
						} catch (com.veltera.rts.MixingCharAndBytesException m){
							if(m.getErrorCode()==3){
								out.writeByte((byte)0x0c);
							} else if(m.getErrorCode()==4){
								out.writeCharX((byte)0x0c);
							}
						}
						
					}
				} else {
					try {
						outFile.write(0x0c);						
					} catch (com.veltera.rts.MixingCharAndBytesException m){
					}
				}
			}
		}
	}
	
	/**
	 * CLOSE of a file printed in the background: the print (r, the close and what follows it)
	 * runs on a print thread of its own and the program goes on; true when it was handed on.
	 */
	@Override
	public boolean closeDeferred(Runnable r) {
		if (!printInBackground || !(outFile instanceof DeviceFile.Output)) {
			return false;
		}
		waitForBackground();
		final PrintBackgroundMonitor b = PrintBackgroundMonitorFactory.getInstance(r, null,
				((DeviceFile.Output) outFile).isDirect(), cp);
		background = b;
		// the run unit that ends (STOP RUN) waits for the print
		Runtime.getRuntime().addShutdownHook(new Thread(b::waitFor));
		b.start();
		return true;
	}

	/** Waits for the print of the last CLOSE, when it runs in the background. */
	public void waitForBackground() {
		PrintBackgroundMonitor b = background;
		if (b != null && b.getThread() != Thread.currentThread()) {
			b.waitFor();
			background = null;
		}
	}

	/** The end of the program: its file printed in the background is printed before it ends. */
	@Override
	public void finalize() {
		waitForBackground();
		super.finalize();
	}

	/**
	 * Calls the superclass peerClose directly.
	 * 	
	 * @param lockFlag
	 */
	protected final void dfPeerClose(int lockFlag) {
		super.peerClose(lockFlag);
	}
	
	public char[] getBufferAsChars() {
		if(nationalBuffer != null){
			return nationalBuffer.basicToString().toCharArray();
		} else {
			return super.getBufferAsChars();
		}
	}
	
	protected ICobolVar getBufferAsVar() {
		if(nationalBuffer != null){
			return nationalBuffer;
		} else {
			return super.getBufferAsVar();
		}
	}
	
}
