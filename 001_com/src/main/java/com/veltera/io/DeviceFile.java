package com.veltera.io;

import com.veltera.rts.DynamicInput;
import com.veltera.rts.DynamicOutput;
import com.veltera.rts.ICobolVar;
import com.veltera.rts.IOConstants;
import com.veltera.rts.IPicN;
import com.veltera.rts.MixingCharAndBytesException;
import com.veltera.rts.VelteraRuntimeException;
import com.veltera.rts.print.LocalSpoolPrinter;
import com.veltera.rts.print.SpoolPrinterList;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * A file read or written as a stream of lines: line sequential and printer files. Input goes
 * through a DynamicInput, output through a DynamicOutput; the classes are the ones given, else
 * those of FileTypeManager (by default Input and Output below). The name "-" is the standard input or
 * output.
 */
public abstract class DeviceFile extends BaseFile {

	protected DynamicInput inpFile;
	protected DynamicOutput outFile;
	private Class ioClass;
	/** LINAGE: the figures of the page being written, taken at OPEN and at each new page */
	private int linLines, linFoot, linBottom;

	/** share: the file may be open more than once at a time (a stream file always may). */
	public DeviceFile(String name, int recLen1, ICobolVar record, int recLen2, boolean optional, boolean share) {
		super(name, recLen1, record, recLen2, optional, ACCESS_SEQUENTIAL);
	}

	public DeviceFile(String name, int recLen1, ICobolVar record, int recLen2, boolean optional, boolean share,
			Class ioClass) {
		this(name, recLen1, record, recLen2, optional, share);
		this.ioClass = ioClass;
	}

	public DeviceFile(String name, int recLen1, ICobolVar record, int recLen2, boolean optional, boolean share,
			String ioClassName) {
		this(name, recLen1, record, recLen2, optional, share);
		try {
			ioClass = ioClassName != null ? Class.forName(ioClassName) : null;
		} catch (ClassNotFoundException e) {
			throw new VelteraRuntimeException(e);
		}
	}

	/** Records are read as bytes, not as text lines. */
	protected boolean isBinary() {
		return false;
	}

	/** The output goes to a graphic printer, not to a stream. */
	protected boolean isGraphicPrinter() {
		return false;
	}

	private Object newIO(Class def, Class kind) {
		Class c = ioClass != null && kind.isAssignableFrom(ioClass) ? ioClass : def;
		try {
			return c.getDeclaredConstructor().newInstance();
		} catch (Exception e) {
			throw new VelteraRuntimeException(e);
		}
	}

	public void peerOpen(String name, int openMode, int lockMode) {
		if (getOpenMode() != 0)
			CobolIOException.get(135, "", this, FileStatus.OP_OPEN);
		switch (openMode) {
		case OPEN_INPUT:
			inpFile = (DynamicInput) newIO(FileTypeManager.getInput(), DynamicInput.class);
			if (inpFile.open(name, openMode, getAccessMode(), lockMode, isOptional(openMode), false, true, true) == 0) {
				int e = inpFile.getCobErrno();
				inpFile = null;
				if (e != 130 || !isOptional(openMode))
					CobolIOException.get(e, "", this, FileStatus.OP_OPEN);
				setOpenMode(openMode);
				CobolIOException.get(203, "", this, FileStatus.OP_OPEN);
				return;
			}
			break;
		case OPEN_OUTPUT:
		case OPEN_EXTEND:
			outFile = (DynamicOutput) newIO(FileTypeManager.getOutput(), DynamicOutput.class);
			// the record sizes go where the handlers that lay out records (DynamicMVSPrint) take them;
			// the largest with the control character that DynamicMVSPrint writes before the data
			if (outFile.open(name, openMode, getMaxRecordLen() + 1, getMinRecordLen(), isOptional(openMode),
					openMode == OPEN_OUTPUT, false, openMode == OPEN_EXTEND, false) == 0) {
				int e = outFile.getCobErrno();
				outFile = null;
				CobolIOException.get(e, "", this, FileStatus.OP_OPEN);
			}
			if (linage != null)
				linagePage(0);
			break;
		default:
			// line sequential and printer files are not opened I-O
			CobolIOException.get(142, "", this, FileStatus.OP_OPEN);
		}
		setOpenMode(openMode);
	}

	protected void peerClose(int closeType) {
		int rc = 1, e = 0;
		if (inpFile != null) {
			rc = inpFile.close();
			e = inpFile.getCobErrno();
		} else if (outFile != null) {
			rc = outFile.close();
			e = outFile.getCobErrno();
		}
		inpFile = null;
		outFile = null;
		setOpenMode(0);
		if (rc == 0)
			CobolIOException.get(e, "", this, FileStatus.OP_CLOSE);
	}

	/**
	 * WRITE ... ADVANCING: advancing is one of the IOConstants kinds, lines the number of lines,
	 * len the record length; bit 2 of flags keeps the trailing spaces.
	 */
	public boolean writeAdvancing(int advancing, int lines, boolean lock, int len, int flags) {
		super.write(lock, len);
		if (linage != null)
			return linageWrite(advancing, lines, len, flags);
		if (outFile.writeAdvancing(advancing, lines, getBufferAsVar(), len <= 0 ? getBufferLength() : len,
				flags) == 0)
			CobolIOException.get(outFile.getCobErrno(), "", this, FileStatus.OP_WRITE);
		return false;
	}

	/**
	 * LINAGE: skip lines to the first line of the next page body (the figures of the new page
	 * read then) and LINAGE-COUNTER is 1; the lines are blank lines, so every page has its size.
	 */
	private void linagePage(int skip) {
		linLines = linage.toint();
		linFoot = linageFooting != null ? linageFooting.toint() : 0;
		linBottom = linageBottom != null ? linageBottom.toint() : 0;
		linageCounter = 1;
		linageOut(7, skip + (linageTop != null ? linageTop.toint() : 0), 0, 0);
	}

	private void linageOut(int advancing, int lines, int len, int flags) {
		if (outFile.writeAdvancing(advancing, lines, getBufferAsVar(), len, flags) == 0)
			CobolIOException.get(outFile.getCobErrno(), "", this, FileStatus.OP_WRITE);
	}

	/**
	 * WRITE ... ADVANCING of a file with LINAGE: the record goes on the line LINAGE-COUNTER counts
	 * in the page body (after advancing for AFTER, before for BEFORE); advancing past the body
	 * goes to the first line of the next one. True (END-OF-PAGE) when the page overflowed or
	 * LINAGE-COUNTER reached the FOOTING.
	 */
	private boolean linageWrite(int advancing, int lines, int len, int flags) {
		boolean page = advancing == IOConstants.ADVANCING_AFTER_PAGE
				|| advancing == IOConstants.ADVANCING_BEFORE_PAGE;
		boolean after = advancing == IOConstants.ADVANCING_AFTER || advancing == IOConstants.ADVANCING_AFTER_CHNL
				|| advancing == IOConstants.ADVANCING_AFTER_PAGE;
		if (!after)
			linageOut(0, 0, len <= 0 ? getBufferLength() : len, flags);
		boolean eop = false;
		if (page) {
			linagePage(linLines + linBottom + 1 - linageCounter);
		} else if (linageCounter + lines > linLines) {
			linagePage(linLines + linBottom + 1 - linageCounter);
			eop = true;
		} else {
			linageOut(7, lines, 0, 0);
			linageCounter += lines;
			eop = linFoot > 0 && linageCounter >= linFoot;
		}
		if (after)
			linageOut(0, 0, len <= 0 ? getBufferLength() : len, flags);
		return eop;
	}

	public boolean advance(int lines, int closeForm) {
		if (outFile != null)
			outFile.writeAdvancing(7, lines, getBufferAsVar(), 0, 0);
		return false;
	}

	public boolean page(int closeForm) {
		if (outFile != null)
			outFile.writeAdvancing(8, 0, getBufferAsVar(), 0, 0);
		return false;
	}

	/**
	 * CLOSE of a print file: generated code offers print (the body r) to be run later; a file is
	 * printed while it closes here, so false is returned and the program closes it.
	 */
	public boolean closeDeferred(Runnable r) {
		return false;
	}

	/** Closes the print file, which prints it. */
	public void print() {
		print(0);
	}

	public void print(int closeType) {
		close(closeType);
	}

	/**************************************************************************
	 * the default input and output
	 **************************************************************************/

	/** Reads a file (or the standard input) as bytes or as text lines. */
	public static class Input implements DynamicInput {
		private InputStream in;
		private BufferedReader reader;
		private int errno;

		public int getCobErrno() {
			return errno;
		}

		public int open(String fileName, int opMode, int accessMode, int lockMode, boolean optional,
				boolean truncate, boolean readOnly, boolean avoidCreation) {
			errno = 0;
			try {
				in = new BufferedInputStream("-".equals(fileName) ? System.in : new FileInputStream(fileName));
			} catch (FileNotFoundException e) {
				errno = new File(fileName).exists() ? 131 : 130;
				return 0;
			}
			return 1;
		}

		public int close() {
			try {
				if (in != System.in)
					in.close();
			} catch (IOException e) {
				errno = 133;
				return 0;
			}
			return 1;
		}

		private BufferedReader reader() {
			if (reader == null)
				reader = new BufferedReader(new InputStreamReader(in));
			return reader;
		}

		/** Reads up to len characters into buf at off; -1 at the end. */
		public int read(char[] buf, int off, int len) throws IOException {
			return reader().read(buf, off, len);
		}

		/** Reads up to len bytes into buf at off; -1 at the end. */
		public int read(byte[] buf, int off, int len) throws IOException {
			return in.read(buf, off, len);
		}

		public String readLine() throws IOException {
			return reader().readLine();
		}
	}

	/**
	 * Writes a file (or the standard output) as bytes, or as characters for national records. One
	 * stream takes one kind: write(int) refuses once a kind is chosen, with code 3 (bytes, use
	 * writeByte) or 4 (characters, use writeCharX). A name "-P device" prints: the output goes to
	 * a new spool printer ("-P PDF file" to a PDF file), the current one while the file is open,
	 * so the P$ routines draw on its pages; CLOSE prints it.
	 */
	public static class Output implements DynamicOutput {
		private static final byte[] EOL = System.getProperty("line.separator", "\n").getBytes();

		/** a printer output that is printed by another thread */
		public boolean printInBackground;
		private OutputStream out;
		private Writer writer;
		private boolean direct;
		private int kind;
		private int minRecSize;
		private int errno;
		private LocalSpoolPrinter spool;
		private boolean clientSide;

		public int getCobErrno() {
			return errno;
		}

		public int open(String fileName, int opMode, int lockMode, int advancing, boolean optional,
				boolean truncate, boolean readOnly, boolean extend, boolean leadingAdv) {
			errno = 0;
			if (fileName.regionMatches(true, 0, "-P ", 0, 3)) {
				String[] dev = fileName.substring(3).trim().split("\\s+", 2);
				try {
					// the runtime lays the pages of a print file itself: a spooler of the server side;
					// in a session of the application server the client's (it prints there)
					SpoolPrinterList spl = SpoolPrinterList.get();
					clientSide = !spl.isServerSide();
					spl.setServerSide(!com.veltera.rts.VelteraSystem.isAS());
					spool = spl.newSpoolPrinter(false, false, false, System.getProperty("user.name"), false);
					if (dev[0].equalsIgnoreCase("PDF")) {
						spool.setPDF(true);
						spool.setJobName(System.getProperty("user.name"), dev.length > 1 ? dev[1] : dev[0]);
					}
				} catch (IOException e) {
					if (clientSide)
						SpoolPrinterList.get().setServerSide(false);
					errno = 133;
					return 0;
				}
				return 1;
			}
			direct = "-".equals(fileName);
			try {
				out = direct ? System.out : new FileOutputStream(fileName, extend);
			} catch (FileNotFoundException e) {
				errno = new File(fileName).exists() ? 131 : 130;
				return 0;
			}
			return 1;
		}

		/** The output is a device (the standard output), not a file. */
		public boolean isDirect() {
			return direct;
		}

		public void setMinRecSize(int recsz) {
			minRecSize = recsz;
		}

		/** A print data set of z/OS (DynamicMVSPrint) writes its own records: nothing here is set up for it. */
		public void setMVSPrint() {
		}

		public int flush() {
			try {
				if (spool != null) {
					spool.flush();
					return 1;
				}
				if (writer != null)
					writer.flush();
				out.flush();
			} catch (IOException e) {
				errno = 133;
				return 0;
			}
			return 1;
		}

		public int close() {
			if (flush() == 0)
				return 0;
			if (spool != null) {
				IOException e;
				try {
					SpoolPrinterList.get().removeSpoolPrinter(spool.getId());
					if (clientSide)
						SpoolPrinterList.get().setServerSide(false);
					e = spool.printAndClose();
				} catch (IOException x) {
					e = x;
				}
				spool = null;
				if (e != null) {
					errno = 133;
					return 0;
				}
				return 1;
			}
			try {
				if (!direct)
					out.close();
			} catch (IOException e) {
				errno = 133;
				return 0;
			}
			return 1;
		}

		public int remove(File file) {
			return file.delete() ? 1 : 0;
		}

		private Writer writer() {
			if (writer == null)
				writer = new OutputStreamWriter(out);
			return writer;
		}

		public int write(int c) {
			if (kind == 1)
				throw new MixingCharAndBytesException(3);
			if (kind == 2)
				throw new MixingCharAndBytesException(4);
			try {
				if (spool != null)
					spool.write(c);
				else
					out.write(c);
			} catch (IOException e) {
				errno = 133;
				return 0;
			}
			return 1;
		}

		public int writeByte(byte b) {
			return writeBytes(new byte[] { b }, 1);
		}

		public int writeCharX(byte b) {
			return writeChars(new char[] { (char) (b & 0xff) }, 1);
		}

		private int writeBytes(byte[] b, int len) {
			if (kind == 2)
				return writeChars(new String(b, 0, len).toCharArray(), new String(b, 0, len).length());
			kind = 1;
			try {
				if (spool != null)
					spool.write(b, 0, len);
				else
					out.write(b, 0, len);
			} catch (IOException e) {
				errno = 133;
				return 0;
			}
			return 1;
		}

		private int writeChars(char[] c, int len) {
			kind = 2;
			try {
				if (spool != null)
					spool.write(c, 0, len);
				else
					writer().write(c, 0, len);
			} catch (IOException e) {
				errno = 133;
				return 0;
			}
			return 1;
		}

		/** Writes a character: as bytes, or as a character when bytes is false. */
		protected int write(char c, boolean bytes) {
			if (bytes)
				return writeBytes(String.valueOf(c).getBytes(), String.valueOf(c).getBytes().length);
			return writeChars(new char[] { c }, 1);
		}

		/** Writes len of the record, without its trailing spaces when strip (down to the minimum size). */
		protected int write(ICobolVar rec, int len, boolean strip, boolean bytes) {
			if (bytes) {
				byte[] b = rec.getBytes();
				int n = Math.min(len <= 0 ? b.length : len, b.length);
				if (strip)
					while (n > minRecSize && b[n - 1] == ' ')
						n--;
				return writeBytes(b, n);
			}
			char[] c = rec.toString().toCharArray();
			int n = Math.min(len <= 0 ? c.length : len, c.length);
			if (strip)
				while (n > minRecSize && c[n - 1] == ' ')
					n--;
			return writeChars(c, n);
		}

		public int write(ICobolVar rec, int len, boolean strip) {
			return write(rec, len, strip, !(rec instanceof IPicN));
		}

		private int newLines(int n, boolean bytes) {
			int rv = 1;
			for (int i = 0; i < n && rv != 0; i++)
				rv = bytes ? writeBytes(EOL, EOL.length) : writeChars(new String(EOL).toCharArray(), new String(EOL).length());
			return rv;
		}

		/**
		 * Writes the record with its advancing: the lines (or a form feed for a page) go before
		 * the record for the AFTER kinds and after it for the BEFORE kinds; 7 and 8 write only
		 * lines or a form feed. Bit 2 of flags keeps the trailing spaces.
		 */
		public int writeAdvancing(int advancing, int lines, ICobolVar rec, int len, int flags) {
			boolean bytes = !(rec instanceof IPicN);
			boolean strip = (flags & 2) == 0;
			switch (advancing) {
			case ADVANCING_AFTER:
			case ADVANCING_AFTER_CHNL:
				return newLines(lines, bytes) == 0 ? 0 : write(rec, len, strip, bytes);
			case ADVANCING_AFTER_PAGE:
				return write('\f', bytes) == 0 ? 0 : write(rec, len, strip, bytes);
			case ADVANCING_BEFORE:
			case ADVANCING_BEFORE_CHNL:
				return write(rec, len, strip, bytes) == 0 ? 0 : newLines(lines, bytes);
			case ADVANCING_BEFORE_PAGE:
				return write(rec, len, strip, bytes) == 0 ? 0 : write('\f', bytes);
			case 7:
				return newLines(lines, bytes);
			case 8:
				return write('\f', bytes);
			default:
				return write(rec, len, strip, bytes);
			}
		}
	}
}
