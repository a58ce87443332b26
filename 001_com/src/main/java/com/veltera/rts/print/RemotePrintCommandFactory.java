/*
 * Turns calls on SpoolPrinterInterface into numbered RemotePrintCommand records and passes them to
 * target, and the static execute method turns such records back into calls on a real spool
 * printer. Calls that return nothing are mostly queued in a shared buffer, while calls that return
 * a value take the whole queue plus their own command to target.executeCommands and read one typed
 * field of the reply. A few setters push the queue at once through sendCommands, which takes no
 * reply. The buffer's lock keeps commands in issue order across threads. Static helpers write and
 * read arrays as a length prefix followed by elements, with -1 for null.
 */
package com.veltera.rts.print;

import java.awt.Point;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

import javax.print.attribute.Size2DSyntax;

/**
 * The remote print command factory generates the remote print commands
 * and passes them to the target. Implements
 * {@link SpoolPrinterInterface} for commands related to printing. 
 * 
 */
public class RemotePrintCommandFactory implements SpoolPrinterInterface {

	/**
	 * Wire codes: the sender stores one in RemotePrintCommand.type and execute switches on the
	 * same value, so a code must keep its number on both ends, and a new command needs both a
	 * factory method that sets it and a case in execute.
	 */
	public static final int CMD_SETUP=1;
	public static final int CMD_SETUP2=2;
	public static final int CMD_SET_FONT=3;
	public static final int CMD_SET_FONT2=4;
	public static final int CMD_GET_PAGE_LAYOUT=5;
	public static final int CMD_SET_MARGINS=6;
	public static final int CMD_GET_MARGINS=7;
	public static final int CMD_SET_COLOR=8;
	public static final int CMD_SET_BACKGROUND=9;
	public static final int CMD_SET_LINES_PER_PAGE=10;
	public static final int CMD_PRINT_BITMAP=11;
	public static final int CMD_DRAW_GRAPH=12;
	public static final int CMD_SET_GRAPH_PEN=13;
	public static final int CMD_SET_GRAPH_PEN_PT=14;
	public static final int CMD_SET_GRAPH_BRUSH=15;
	public static final int CMD_SET_DATA_COLUMNS=16;
	public static final int CMD_SET_PAGE_COLUMNS=17;
	public static final int CMD_CLEAR_PAGE_COLUMNS=18;
	public static final int CMD_SET_CURSOR=19;
	public static final int CMD_GET_NO_PRINTERS=20;
	public static final int CMD_GET_CURR_PRINTER=21;
	public static final int CMD_SET_PRINTER=22;
	public static final int CMD_SET_PRINTER2=23;
	public static final int CMD_SET_ORIENTATION=24;
	public static final int CMD_GET_ORIENTATION=25;
	public static final int CMD_SET_QUALITY=26;
	public static final int CMD_GET_QUALITY=27;
	public static final int CMD_SET_JOB_NAME=28;
	public static final int CMD_GET_PRINTER_NUMBER=29;
	public static final int CMD_GET_PRINTER_NAME=30;
	public static final int CMD_GET_PRINTER_URI=31;
	public static final int CMD_IS_PRINTER_DEFAULT=32;
	public static final int CMD_GET_COLOR_SUPPORT=33;
	public static final int CMD_GET_CURR_ORIENTATION=34;
	public static final int CMD_GET_CURR_COPIES=35;
	public static final int CMD_SET_CURR_COPIES=36;
	public static final int CMD_HAS_DUPLEX_PRINTING=37;
	public static final int CMD_SET_DUPLEX_PRINTING=38;
	public static final int CMD_GET_DUPLEX_PRINTING=39;
	public static final int CMD_GET_JOB_NAME=40;
	public static final int CMD_SET_MEDIA_SIZE=41;
	public static final int CMD_SET_CUSTOM_MEDIA_SIZE=42;
	public static final int CMD_GET_CURR_MEDIA_SIZE=43;
	public static final int CMD_GET_CURR_MEDIA_SIZE_2D=44;
	public static final int CMD_IS_SERVER_SIZE=45;
	public static final int CMD_SET_ATTRIBUTE=46;
	public static final int CMD_HAS_PRINTED=47;
	public static final int CMD_CANCEL_JOB=48;
	public static final int CMD_SET_MEDIA_TRAY=49;
	public static final int CMD_GET_MEDIA_TRAY=50;
	public static final int CMD_GET_MEDIA_4PRINTER=51;	
	public static final int CMD_UPDATE_PRINTERS=52;
	public static final int CMD_SET_CHROMACITY=53;
	public static final int CMD_GET_CHROMACITY=54;
	public static final int CMD_SET_COLLATE=55;
	public static final int CMD_GET_COLLATE=56;
	public static final int CMD_RESET=57;
	public static final int CMD_GET_CURR_PRINTER_CAPABILITIES=58;
	public static final int CMD_GET_FONT_METRICS=59;
	public static final int CMD_SET_DEFAULT_UNITS=60;
	public static final int CMD_NEW_PAGE=61;
	public static final int CMD_TEXT_OUT=62;
	public static final int CMD_PRINT_AT=63;
	public static final int CMD_SET_PREVIEW=64;
	public static final int CMD_SET_PDF=65;
	public static final int CMD_SET_HEADER_FOOTER=66;
	public static final int CMD_SET_REPORT_NAME=67;
	public static final int CMD_CLOSE=68;
	public static final int CMD_PRINT_AND_CLOSE=69;
	public static final int CMD_FLUSH=70;
	public static final int CMD_WRITE=71;
	public static final int CMD_WRITE2=72;
	public static final int CMD_WRITE3=73;
	public static final int CMD_WRITE4=74;
	public static final int CMD_WRITE5=75;
	public static final int CMD_WRITE6=76;
	public static final int CMD_WRITE_BYTES=77;
	public static final int CMD_WRITE_BYTES2=78;
	public static final int CMD_SET_PITCH=79;
	public static final int CMD_SET_BOX_SHADE=80;

	/**
	 * Queue limit: addCommand sends the queue once 9999 commands are waiting, so a batch it builds
	 * holds at most 10000 commands, the triggering one included.
	 */
	private static final int MAX_BUFFER_SIZE=10000;
	/**
	 * Largest array the readers allocate before any element has arrived; beyond this they grow
	 * only as elements are actually read, so a large length prefix alone does not reserve a large
	 * array.
	 */
	private static final int READ_CHUNK_SIZE=1024;
	/**
	 * Commands waiting to be sent, in issue order; it is also the lock that every queue change and
	 * every send synchronizes on.
	 */
	private final Vector<RemotePrintCommand> buffer=new Vector<RemotePrintCommand>();
	/**
	 * Receives every batch, and answers isServerSide directly.
	 */
	final SpoolPrinterInterface target;

	/**
	 * If forBuffer is given, its pending commands are copied under its own lock so the copy is
	 * consistent; forBuffer keeps its queue as it was, and the copied commands go out with this
	 * factory's next batch.
	 */
	public RemotePrintCommandFactory(SpoolPrinterInterface target,
			RemotePrintCommandFactory forBuffer) {
		this.target = target;
		if (forBuffer != null) {
			synchronized(forBuffer.buffer) {
				this.buffer.addAll(forBuffer.buffer);
			}
		}
	}

	/**
	 * Waits for the reply, so everything queued earlier travels in the same batch and runs first
	 * on the far side.
	 */
	@Override
	public boolean setup() throws IOException {
		RemotePrintCommand cmd = new RemotePrintCommand();
		cmd.type = CMD_SETUP;
		return flushCommands(cmd).bool;
	}
	
	/**
	 * Hands the given commands straight to target; the queue is neither sent nor cleared, so
	 * commands waiting there are not part of this call.
	 */
	@Override
	public RemotePrintResponse executeCommands(
			RemotePrintCommand[] cmds) throws IOException {
		return target.executeCommands(cmds);
	}
	
	/**
	 * Like executeCommands above, this bypasses the queue and leaves pending commands where they
	 * are.
	 */
	@Override
	public void sendCommands(
			RemotePrintCommand[] commands) throws IOException {
		target.sendCommands(commands);
	}
	
	/**
	 * Sends the whole queue without a reply, then empties it; holding the lock keeps other threads
	 * from adding between the snapshot and the clear. An empty queue still calls target with an
	 * empty array.
	 */
	public void sendCommands() throws IOException {
		synchronized(buffer) {
			target.sendCommands(buffer.toArray(new RemotePrintCommand[buffer.size()]));
			buffer.clear();
		}
	}
	
	/**
	 * Takes a snapshot of the queue and sends it with cmd appended last, all under the lock, so
	 * commands reach the target in the order they were issued. The queue is emptied before the
	 * send. If executeCommands throws, those commands are lost and not restored.
	 */
	private RemotePrintResponse flushCommands(RemotePrintCommand cmd) 
			throws IOException {				
		RemotePrintCommand[] cmds;
		Vector<RemotePrintCommand> sendBuffer = new Vector<RemotePrintCommand>();
		synchronized(buffer) {
			sendBuffer.addAll(buffer);
			buffer.clear();
			sendBuffer.addElement(cmd);
			cmds = sendBuffer.toArray(new RemotePrintCommand[sendBuffer.size()]);
			// The target call runs while the lock is held, so any thread that tries to queue a
			// command blocks until this reply has come back.
			return target.executeCommands(cmds);
		}
	}
	
	/**
	 * Example: with 9999 commands queued, the next one is not added but sent together with them as
	 * a 10000-command batch through flushCommands, whose reply is dropped. flushCommands takes the
	 * same lock again, which Java permits because monitors are reentrant.
	 */
	private void addCommand(RemotePrintCommand cmd) throws IOException {
		synchronized(buffer) {
			// buffer is full: send everything pending together with this command
			if (buffer.size() == MAX_BUFFER_SIZE-1) {
				flushCommands(cmd);
			} else {
				buffer.addElement(cmd);
			}
		}
	}
	
	/**
	 * The four doubles go in db1 to db4 in argument order, execute passes them back in that order,
	 * and the reply comes back in dbla.
	 */
	@Override
	public double[] setup(double h, double v, double wl, double hl)
			throws IOException {
		RemotePrintCommand cmd = new RemotePrintCommand();
		cmd.type = CMD_SETUP2;
		cmd.db1 = h;
		cmd.db2 = v;
		cmd.db3 = wl;
		cmd.db4 = hl;
		return flushCommands(cmd).dbla;
	}

	/**
	 * The map is copied so that changes the caller makes to it after this returns do not alter the
	 * queued command; null stays null.
	 */
	@Override
	public void setFont(Map font) throws IOException {
		RemotePrintCommand cmd = new RemotePrintCommand();
		cmd.type = CMD_SET_FONT;
		cmd.obj1 = font!=null ? new HashMap<Object,Object>(font) : font;
		addCommand(cmd);
	}

	/**
	 * Unlike the map form, this one pushes the whole queue to target right after queuing it,
	 * without waiting for a reply.
	 */
	@Override
	public void setFont(int fontNum) throws IOException {
		RemotePrintCommand cmd = new RemotePrintCommand();
		cmd.type = CMD_SET_FONT2;
		cmd.int1 = fontNum;
		addCommand(cmd);
		sendCommands();
	}

	/**
	 * The Hashtable is copied before sending; the point comes back as int1 and int2, which execute
	 * fills from x and y.
	 */
	@Override
	public Point getPageLayout(Hashtable info) throws IOException {
		RemotePrintCommand cmd = new RemotePrintCommand();
		cmd.type = CMD_GET_PAGE_LAYOUT;
		cmd.obj1 = info!=null ? new Hashtable<Object,Object>(info) : null;
		RemotePrintResponse resp = flushCommands(cmd);
		return new Point(resp.int1, resp.int2);
	}

	/**
	 * Queued only; ml, mr, mt and mb ride in db1 to db4 and barcodeWithGraph in int1.
	 */
	@Override
	public void setMargins(double ml, double mr, double mt, double mb,
			int barcodeWithGraph) throws IOException {
		RemotePrintCommand cmd = new RemotePrintCommand();
		cmd.type = CMD_SET_MARGINS;
		cmd.db1 = ml;
		cmd.db2 = mr;
		cmd.db3 = mt;
		cmd.db4 = mb;
		cmd.int1 = barcodeWithGraph;
		addCommand(cmd);
	}

	/**
	 * Waits for the reply, so margins set by earlier queued setMargins calls have been applied on
	 * the far side before these are read.
	 */
	@Override
	public double[] getMargins(int barcodeWithGraph) throws IOException {
		RemotePrintCommand cmd = new RemotePrintCommand();
		cmd.type = CMD_GET_MARGINS;
		cmd.int1 = barcodeWithGraph;
		return flushCommands(cmd).dbla;
	}

	/**
	 * Queued only; the three colour parts and opacity reach the target as int1 to int4 in argument
	 * order, and setBackground below uses the same layout under its own code.
	 */
	@Override
	public void setColor(int r, int g, int b, int opacity)
			throws IOException {
		RemotePrintCommand cmd = new RemotePrintCommand();
		cmd.type = CMD_SET_COLOR;
		cmd.int1 = r;
		cmd.int2 = g;
		cmd.int3 = b;
		cmd.int4 = opacity;
		addCommand(cmd);		
	}

	@Override
	public void setBackground(int r, int g, int b, int opacity)
			throws IOException {
		RemotePrintCommand cmd = new RemotePrintCommand();
		cmd.type = CMD_SET_BACKGROUND;
		cmd.int1 = r;
		cmd.int2 = g;
		cmd.int3 = b;
		cmd.int4 = opacity;
		addCommand(cmd);		
	}

	@Override
	public void setLinesPerPage(int nLinesPerPage) throws IOException {
		RemotePrintCommand cmd = new RemotePrintCommand();
		cmd.type = CMD_SET_LINES_PER_PAGE;
		cmd.int1 = nLinesPerPage;
		addCommand(cmd);
	}

	/**
	 * Field order differs from argument order: bitmapID goes in int1, colSpan in int2, the two
	 * scales in db3 and db4, and execute rebuilds the original order. The queue is pushed at once
	 * afterwards.
	 */
	@Override
	public void printBitmap(int bitmapID, double h, double v, int colSpan,
			double yScale, double xScale, int scaleMode) throws IOException {
		RemotePrintCommand cmd = new RemotePrintCommand();
		cmd.type = CMD_PRINT_BITMAP;
		cmd.db1 = h;
		cmd.db2 = v;
		cmd.db3 = yScale;
		cmd.db4 = xScale;
		cmd.int1 = bitmapID;	
		cmd.int2 = colSpan;
		cmd.int3 = scaleMode;
		addCommand(cmd);
		sendCommands();		
	}

	/**
	 * graphID sits in int1, barcodeWithGraph in int2 and params in str1, while the four position
	 * and size doubles keep argument order in db1 to db4.
	 */
	@Override
	public void drawGraph(int graphID, double h, double v, double wl,
			double hl, int barcodeWithGraph, String params) throws IOException {
		RemotePrintCommand cmd = new RemotePrintCommand();
		cmd.type = CMD_DRAW_GRAPH;
		cmd.db1 = h;
		cmd.db2 = v;
		cmd.db3 = wl;
		cmd.db4 = hl;
		cmd.int1 = graphID;
		cmd.int2 = barcodeWithGraph;
		cmd.str1 = params;
		addCommand(cmd);		
	}

	/**
	 * Queued only; the four ints keep argument order in int1 to int4.
	 */
	@Override
	public void setBoxShade(
			int shade2Use, int dotSize, int rot, int gray) throws IOException {
		RemotePrintCommand cmd = new RemotePrintCommand();
		cmd.type = CMD_SET_BOX_SHADE;
		cmd.int1 = shade2Use;
		cmd.int2 = dotSize;
		cmd.int3 = rot;
		cmd.int4 = gray;
		addCommand(cmd);				
	}
	
	/**
	 * dash is the only double and goes in db1, so execute's call mixes int1, db1, int2 to restore
	 * the argument order; setGraphPenPt below uses the same layout with its own code so execute
	 * can call the matching method.
	 */
	@Override
	public void setGraphPen(int width, double dash, int color, int pattern,
			int ROP2Mode, int orientation) throws IOException {
		RemotePrintCommand cmd = new RemotePrintCommand();
		cmd.type = CMD_SET_GRAPH_PEN;
		cmd.db1 = dash;
		cmd.int1 = width;
		cmd.int2 = color;
		cmd.int3 = pattern;
		cmd.int4 = ROP2Mode;
		cmd.int5 = orientation;
		addCommand(cmd);		
	}

	@Override
	public void setGraphPenPt(int width, double dash, int color, int pattern,
			int ROP2Mode, int orientation) throws IOException {
		RemotePrintCommand cmd = new RemotePrintCommand();
		cmd.type = CMD_SET_GRAPH_PEN_PT;
		cmd.db1 = dash;
		cmd.int1 = width;
		cmd.int2 = color;
		cmd.int3 = pattern;
		cmd.int4 = ROP2Mode;
		cmd.int5 = orientation;
		addCommand(cmd);		
	}

	/**
	 * Queued only; all five ints keep argument order in int1 to int5.
	 */
	@Override
	public void setGraphBrush(int width, int height, int color, int pattern,
			int dashSize) throws IOException {
		RemotePrintCommand cmd = new RemotePrintCommand();
		cmd.type = CMD_SET_GRAPH_BRUSH;
		cmd.int1 = width;
		cmd.int2 = height;
		cmd.int3 = color;
		cmd.int4 = pattern;
		cmd.int5 = dashSize;
		addCommand(cmd);		
	}

	@Override
	public void setDataColumns(int[] nColWid) throws IOException {
		RemotePrintCommand cmd = new RemotePrintCommand();
		cmd.type = CMD_SET_DATA_COLUMNS;
		cmd.inta1 = nColWid;
		addCommand(cmd);		
	}

	/**
	 * The two booleans go in bool1 and bool2, the char in chr1, the coordinates in db1 to db3;
	 * afterwards the queue is pushed at once.
	 */
	@Override
	public void setPageColumn(boolean right, double x0, double x1, double y,
			int noSpaces, int pageNo, char align, boolean fitLongestLine)
			throws IOException {
		RemotePrintCommand cmd = new RemotePrintCommand();
		cmd.type = CMD_SET_PAGE_COLUMNS;
		cmd.bool1 = right;
		cmd.db1 = x0;
		cmd.db2 = x1;
		cmd.db3 = y;		
		cmd.int1 = noSpaces;
		cmd.int2 = pageNo;
		cmd.chr1 = align;
		cmd.bool2 = fitLongestLine;
		addCommand(cmd);
		sendCommands();			
	}

	@Override
	public void clearPageColumn() throws IOException {
		RemotePrintCommand cmd = new RemotePrintCommand();
		cmd.type = CMD_CLEAR_PAGE_COLUMNS;
		addCommand(cmd);
	}

	/**
	 * The two coordinate arrays travel in dba1 and dba2 and the cursor mode byte in by1.
	 */
	@Override
	public void setCursor(double x0, double y0, double[] nCursorXY,
			double[] nCursorWH, int orientation, int cursorWidth,
			byte cursorMode) throws IOException {
		RemotePrintCommand cmd = new RemotePrintCommand();
		cmd.type = CMD_SET_CURSOR;
		cmd.db1 = x0;
		cmd.db2 = y0;
		cmd.dba1 = nCursorXY;
		cmd.dba2 = nCursorWH;
		cmd.int1 = orientation;
		cmd.int2 = cursorWidth;
		cmd.by1 = cursorMode;
		addCommand(cmd);				
	}

	/**
	 * Like every getter here, this sends the queue with its command and reads one typed field of
	 * the reply: ints from int1, booleans from bool, strings from str, arrays and objects from
	 * their own fields.
	 */
	@Override
	public int getNoPrinters() throws IOException {
		RemotePrintCommand cmd = new RemotePrintCommand();
		cmd.type = CMD_GET_NO_PRINTERS;
		return flushCommands(cmd).int1;
	}

	@Override
	public int getCurrPrinter() throws IOException {
		RemotePrintCommand cmd = new RemotePrintCommand();
		cmd.type = CMD_GET_CURR_PRINTER;
		return flushCommands(cmd).int1;
	}

	/**
	 * Waits for the reply to return the target's boolean; the int overload below uses its own code
	 * so execute can call the matching overload.
	 */
	@Override
	public boolean setPrinter(String selectedPrinter) throws IOException {
		RemotePrintCommand cmd = new RemotePrintCommand();
		cmd.type = CMD_SET_PRINTER;
		cmd.str1 = selectedPrinter;
		return flushCommands(cmd).bool;
	}

	@Override
	public boolean setPrinter(int selectedPrinter) throws IOException {
		RemotePrintCommand cmd = new RemotePrintCommand();
		cmd.type = CMD_SET_PRINTER2;
		cmd.int1 = selectedPrinter;
		return flushCommands(cmd).bool;
	}

	@Override
	public void setOrientation(int orientation) throws IOException {
		RemotePrintCommand cmd = new RemotePrintCommand();
		cmd.type = CMD_SET_ORIENTATION;
		cmd.int1 = orientation;
		addCommand(cmd);
	}

	@Override
	public int getOrientation() throws IOException {
		RemotePrintCommand cmd = new RemotePrintCommand();
		cmd.type = CMD_GET_ORIENTATION;
		return flushCommands(cmd).int1;
	}

	@Override
	public void setQuality(int quality) throws IOException {
		RemotePrintCommand cmd = new RemotePrintCommand();
		cmd.type = CMD_SET_QUALITY;
		cmd.int1 = quality;
		addCommand(cmd);
	}

	@Override
	public int getQuality() throws IOException {
		RemotePrintCommand cmd = new RemotePrintCommand();
		cmd.type = CMD_GET_QUALITY;
		return flushCommands(cmd).int1;
	}

	/**
	 * Queued only; the job name and document flavour travel in str1 and str2.
	 */
	@Override
	public void setJobName(String printJobName, String documentFlavour) throws IOException {
		RemotePrintCommand cmd = new RemotePrintCommand();
		cmd.type = CMD_SET_JOB_NAME;
		cmd.str1 = printJobName;
		cmd.str2 = documentFlavour;
		addCommand(cmd);			
	}

	@Override
	public int getPrinterNumber(String printerName) throws IOException {
		RemotePrintCommand cmd = new RemotePrintCommand();
		cmd.type = CMD_GET_PRINTER_NUMBER;
		cmd.str1 = printerName;
		return flushCommands(cmd).int1;
	}

	@Override
	public String getPrinterName(int printerNumber) throws IOException {
		RemotePrintCommand cmd = new RemotePrintCommand();
		cmd.type = CMD_GET_PRINTER_NAME;
		cmd.int1 = printerNumber;
		return flushCommands(cmd).str;
	}

	@Override
	public String getPrinterURI(int printerNumber) throws IOException {
		RemotePrintCommand cmd = new RemotePrintCommand();
		cmd.type = CMD_GET_PRINTER_URI;
		cmd.int1 = printerNumber;
		return flushCommands(cmd).str;
	}

	@Override
	public boolean isPrinterDefault(int printerNumber) throws IOException {
		RemotePrintCommand cmd = new RemotePrintCommand();
		cmd.type = CMD_IS_PRINTER_DEFAULT;
		cmd.int1 = printerNumber;
		return flushCommands(cmd).bool;
	}

	@Override
	public int getColorSupport(int printerNumber) throws IOException {
		RemotePrintCommand cmd = new RemotePrintCommand();
		cmd.type = CMD_GET_COLOR_SUPPORT;
		cmd.int1 = printerNumber;
		return flushCommands(cmd).int1;
	}

	@Override
	public int getCurrOrientation() throws IOException {
		RemotePrintCommand cmd = new RemotePrintCommand();
		cmd.type = CMD_GET_CURR_ORIENTATION;
		return flushCommands(cmd).int1;
	}

	@Override
	public int getCurrCopies() throws IOException {
		RemotePrintCommand cmd = new RemotePrintCommand();
		cmd.type = CMD_GET_CURR_COPIES;
		return flushCommands(cmd).int1;
	}

	@Override
	public void setCurrCopies(int copies) throws IOException {
		RemotePrintCommand cmd = new RemotePrintCommand();
		cmd.type = CMD_SET_CURR_COPIES;
		cmd.int1 = copies;
		addCommand(cmd);
	}

	@Override
	public boolean hasDuplexPrinting() throws IOException {
		RemotePrintCommand cmd = new RemotePrintCommand();
		cmd.type = CMD_HAS_DUPLEX_PRINTING;
		return flushCommands(cmd).bool;
	}

	@Override
	public void setDuplexPrinting(int duplexPrinting) throws IOException {
		RemotePrintCommand cmd = new RemotePrintCommand();
		cmd.type = CMD_SET_DUPLEX_PRINTING;
		cmd.int1 = duplexPrinting;
		addCommand(cmd);
	}

	@Override
	public int getDuplexPrinting() throws IOException {
		RemotePrintCommand cmd = new RemotePrintCommand();
		cmd.type = CMD_GET_DUPLEX_PRINTING;
		return flushCommands(cmd).int1;
	}

	@Override
	public String getJobName() throws IOException {
		RemotePrintCommand cmd = new RemotePrintCommand();
		cmd.type = CMD_GET_JOB_NAME;
		return flushCommands(cmd).str;
	}

	/**
	 * Unlike most setters, this and setCustomMediaSize wait for the reply, since they return the
	 * target's boolean result.
	 */
	@Override
	public boolean setMediaSize(int mediaId) throws IOException {
		RemotePrintCommand cmd = new RemotePrintCommand();
		cmd.type = CMD_SET_MEDIA_SIZE;
		cmd.int1 = mediaId;
		return flushCommands(cmd).bool;
	}

	/**
	 * width and height go in flt1 and flt2 and unit in int1; execute passes them back in argument
	 * order.
	 */
	@Override
	public boolean setCustomMediaSize(float width, float height, int unit)
			throws IOException {
		RemotePrintCommand cmd = new RemotePrintCommand();
		cmd.type = CMD_SET_CUSTOM_MEDIA_SIZE;
		cmd.int1 = unit;
		cmd.flt1 = width;
		cmd.flt2 = height;
		return flushCommands(cmd).bool;
	}

	@Override
	public int getCurrMediaSize() throws IOException {
		RemotePrintCommand cmd = new RemotePrintCommand();
		cmd.type = CMD_GET_CURR_MEDIA_SIZE;
		return flushCommands(cmd).int1;
	}

	/**
	 * The reply object is cast to Size2DSyntax; execute stores whatever the printer returned, so a
	 * null result comes back as null.
	 */
	@Override
	public Size2DSyntax getCurrMediaSize2D() throws IOException {
		RemotePrintCommand cmd = new RemotePrintCommand();
		cmd.type = CMD_GET_CURR_MEDIA_SIZE_2D;
		return (Size2DSyntax) flushCommands(cmd).obj;		
	}

	/**
	 * Answered by target directly, with no command queued or sent, so pending commands stay in the
	 * queue.
	 */
	@Override
	public boolean isServerSide() throws IOException {
		return target.isServerSide();
	}

	@Override
	public void setAttribute(String attrName, String attrValue)
			throws IOException {
		RemotePrintCommand cmd = new RemotePrintCommand();
		cmd.type = CMD_SET_ATTRIBUTE;
		cmd.str1 = attrName;
		cmd.str2 = attrValue;
		addCommand(cmd);	
	}

	@Override
	public boolean hasPrinted() throws IOException {
		RemotePrintCommand cmd = new RemotePrintCommand();
		cmd.type = CMD_HAS_PRINTED;
		return flushCommands(cmd).bool;
	}

	/**
	 * Queued only: the cancel reaches the target with the next send, behind everything queued
	 * before it.
	 */
	@Override
	public void cancelJob() throws IOException {
		RemotePrintCommand cmd = new RemotePrintCommand();
		cmd.type = CMD_CANCEL_JOB;
		addCommand(cmd);	
	}

	@Override
	public boolean setMediaTray(int mediaTray) throws IOException {
		RemotePrintCommand cmd = new RemotePrintCommand();
		cmd.type = CMD_SET_MEDIA_TRAY;
		cmd.int1 = mediaTray;
		return flushCommands(cmd).bool;
	}

	@Override
	public int getMediaTray() throws IOException {
		RemotePrintCommand cmd = new RemotePrintCommand();
		cmd.type = CMD_GET_MEDIA_TRAY;
		return flushCommands(cmd).int1;		
	}

	/**
	 * The per-printer table comes back in the reply's two-dimensional int field.
	 */
	@Override
	public int[][] getMedia4Printer(String printerName) throws IOException {
		RemotePrintCommand cmd = new RemotePrintCommand();
		cmd.type = CMD_GET_MEDIA_4PRINTER;
		cmd.str1 = printerName;
		return flushCommands(cmd).intaa;
	}	
	
	@Override
	public void updatePrinters() throws IOException {
		RemotePrintCommand cmd = new RemotePrintCommand();
		cmd.type = CMD_UPDATE_PRINTERS;
		addCommand(cmd);		
	}

	@Override
	public void setChromaticity(int chromaticity) throws IOException {
		RemotePrintCommand cmd = new RemotePrintCommand();
		cmd.type = CMD_SET_CHROMACITY;
		cmd.int1 = chromaticity;
		addCommand(cmd);
	}

	@Override
	public int getChromaticity() throws IOException {
		RemotePrintCommand cmd = new RemotePrintCommand();
		cmd.type = CMD_GET_CHROMACITY;
		return flushCommands(cmd).int1;
	}

	@Override
	public void setCollate(int collate) throws IOException {
		RemotePrintCommand cmd = new RemotePrintCommand();
		cmd.type = CMD_SET_COLLATE;
		cmd.int1 = collate;
		addCommand(cmd);
	}

	@Override
	public int getCollate() throws IOException {
		RemotePrintCommand cmd = new RemotePrintCommand();
		cmd.type = CMD_GET_COLLATE;
		return flushCommands(cmd).int1;
	}

	/**
	 * Queued only, so the reset runs on the far side after every command queued before it.
	 */
	@Override
	public void reset() throws IOException {
		RemotePrintCommand cmd = new RemotePrintCommand();
		cmd.type = CMD_RESET;
		addCommand(cmd);
	}

	@Override
	public int[] getCurrPrinterCapabilities() throws IOException {
		RemotePrintCommand cmd = new RemotePrintCommand();
		cmd.type = CMD_GET_CURR_PRINTER_CAPABILITIES;
		return flushCommands(cmd).inta;
	}

	/**
	 * The Hashtable is copied before sending; the reply object is cast back to a Hashtable.
	 */
	@Override
	public Hashtable<?, ?> getFontMetrics(Hashtable font)
			throws IOException {
		RemotePrintCommand cmd = new RemotePrintCommand();
		cmd.type = CMD_GET_FONT_METRICS;
		cmd.obj1 = font!=null ? new Hashtable<Object,Object>(font) : null;
		return (Hashtable<?, ?>) flushCommands(cmd).obj;
	}
	
	/**
	 * The flag char travels in chr1 and the pitch in flt1.
	 */
	@Override
	public void setPitch(char forFlag, float pitch) throws IOException {
		RemotePrintCommand cmd = new RemotePrintCommand();
		cmd.type = CMD_SET_PITCH;
		cmd.chr1 = forFlag;
		cmd.flt1 = pitch;
		addCommand(cmd);				
	}

	@Override
	public void setDefaultUnits(int defaultUnits) throws IOException {
		RemotePrintCommand cmd = new RemotePrintCommand();
		cmd.type = CMD_SET_DEFAULT_UNITS;
		cmd.int1 = defaultUnits;
		addCommand(cmd);				
	}
	
	@Override
	public void newPage() throws IOException {
		RemotePrintCommand cmd = new RemotePrintCommand();
		cmd.type = CMD_NEW_PAGE;
		addCommand(cmd);				
	}

	/**
	 * The whole array is copied, not only the off..len range, and off and len travel in int1 and
	 * int2 for the target to apply; text must not be null, since copyByteArray reads its length.
	 */
	@Override
	public void textOut(byte[] text, int off, int len) throws IOException {
		RemotePrintCommand cmd = new RemotePrintCommand();
		cmd.type = CMD_TEXT_OUT;
		cmd.bya1 = copyByteArray(text);
		cmd.int1 = off;
		cmd.int2 = len;
		addCommand(cmd);						
	}

	/**
	 * noAdvancePos is the last argument but shares bool fields with forRead as bool2; the three
	 * floats go in flt1 to flt3 and pos in by1.
	 */
	@Override
	public void printAt(String str, float h, float v, float nl, boolean forRead,
			char dataType, byte pos, boolean noAdvancePos) throws IOException {
		RemotePrintCommand cmd = new RemotePrintCommand();
		cmd.type = CMD_PRINT_AT;
		cmd.str1 = str;
		cmd.flt1 = h;
		cmd.flt2 = v;
		cmd.flt3 = nl;		
		cmd.bool1 = forRead;
		cmd.bool2 = noAdvancePos;
		cmd.chr1 = dataType;
		cmd.by1 = pos;
		addCommand(cmd);
	}

	@Override
	public void setPreview(boolean preview) throws IOException {
		RemotePrintCommand cmd = new RemotePrintCommand();
		cmd.type = CMD_SET_PREVIEW;
		cmd.bool1 = preview;
		addCommand(cmd);						
	}

	@Override
	public void setPDF(boolean pdf) throws IOException {
		RemotePrintCommand cmd = new RemotePrintCommand();
		cmd.type = CMD_SET_PDF;
		cmd.bool1 = pdf;
		addCommand(cmd);						
	}

	/**
	 * Pushes the queue at once after queuing, so the header and footer reach the target without
	 * waiting for the next reply.
	 */
	@Override
	public void setHeaderFooter(String HF, String footer, int HFsize)
			throws IOException {
		RemotePrintCommand cmd = new RemotePrintCommand();
		cmd.type = CMD_SET_HEADER_FOOTER;
		cmd.int1 = HFsize;
		cmd.str1 = HF;		
		cmd.str2 = footer;		
		addCommand(cmd);					
		sendCommands();
	}

	@Override
	public void setReportName(String reportName) throws IOException {
		RemotePrintCommand cmd = new RemotePrintCommand();
		cmd.type = CMD_SET_REPORT_NAME;
		cmd.str1 = reportName;
		addCommand(cmd);										
	}

	/**
	 * Waits for the target, so everything queued is sent and runs before the close; the reply
	 * itself is ignored.
	 */
	@Override
	public void close() throws IOException {
		RemotePrintCommand cmd = new RemotePrintCommand();
		cmd.type = CMD_CLOSE;
		flushCommands(cmd);	
	}

	/**
	 * Returns the IOException object carried in the reply instead of throwing it; a null result on
	 * the far side comes back as null.
	 */
	@Override
	public IOException printAndClose() throws IOException {
		RemotePrintCommand cmd = new RemotePrintCommand();
		cmd.type = CMD_PRINT_AND_CLOSE;
		return (IOException) flushCommands(cmd).obj;	
	}	
	
	/**
	 * Queued like a setter; it does not push the queue, so the far side flushes only when this
	 * command arrives in a later batch.
	 */
	@Override
	public void flush() throws IOException {
		RemotePrintCommand cmd = new RemotePrintCommand();
		cmd.type = CMD_FLUSH;
		addCommand(cmd);										
	}

	/**
	 * The char array is copied so the caller may reuse its buffer while the command waits in the
	 * queue.
	 */
	@Override
	public void write(char[] cbuf) throws IOException {
		RemotePrintCommand cmd = new RemotePrintCommand();
		cmd.type = CMD_WRITE;
		cmd.chra1 = copyCharArray(cbuf);
		addCommand(cmd);										
	}

	@Override
	public void write(char[] cbuf, int off, int len) throws IOException {
		RemotePrintCommand cmd = new RemotePrintCommand();
		cmd.type = CMD_WRITE2;
		cmd.chra1 = copyCharArray(cbuf);
		cmd.int1 = off;
		cmd.int2 = len;
		addCommand(cmd);		
	}

	@Override
	public void writeBytes(byte[] buf) throws IOException {
		RemotePrintCommand cmd = new RemotePrintCommand();
		cmd.type = CMD_WRITE_BYTES;
		cmd.bya1 = copyByteArray(buf);
		addCommand(cmd);		
	}
  
	@Override
	public void writeBytes(byte[] buf, int off, int len) throws IOException {
		RemotePrintCommand cmd = new RemotePrintCommand();
		cmd.type = CMD_WRITE_BYTES2;
		cmd.bya1 = copyByteArray(buf);
		cmd.int1 = off;
		cmd.int2 = len;
		addCommand(cmd);		
	}

	/**
	 * The single int travels in int1, while write(byte) below uses by1 under its own code so
	 * execute calls the right overload.
	 */
	@Override
	public void write(int buf) throws IOException {
		RemotePrintCommand cmd = new RemotePrintCommand();
		cmd.type = CMD_WRITE3;
		cmd.int1 = buf;
		addCommand(cmd);		
	}

	@Override
	public void write(byte[] buf) throws IOException {
		RemotePrintCommand cmd = new RemotePrintCommand();
		cmd.type = CMD_WRITE4;
		cmd.bya1 = copyByteArray(buf);
		addCommand(cmd);		
	}

	@Override
	public void write(byte[] buf, int off, int len) throws IOException {
		RemotePrintCommand cmd = new RemotePrintCommand();
		cmd.type = CMD_WRITE5;
		cmd.bya1 = copyByteArray(buf);
		cmd.int1 = off;
		cmd.int2 = len;
		addCommand(cmd);		
	}

	@Override
	public void write(byte b) throws IOException {
		RemotePrintCommand cmd = new RemotePrintCommand();
		cmd.type = CMD_WRITE6;
		cmd.by1 = b;
		addCommand(cmd);		
	}
	
	/**
	 * Layout: an int length, then each element; null writes only -1, so the reader can tell it
	 * apart from an empty array, which writes just 0.
	 */
	static void writeIntArray(ObjectOutput stream, int[] a) throws IOException {
		if (a != null) {
			stream.writeInt(a.length);
			for (int i = 0; i < a.length; i++) {
				stream.writeInt(a[i]);
			}
		} else {
			stream.writeInt(-1);
		}
	}

	/**
	 * Same length-prefixed layout, with one writeByte per element.
	 */
	static void writeByteArray(ObjectOutput stream, byte[] a) 
			throws IOException {
		if (a != null) {
			stream.writeInt(a.length);
			for (int i = 0; i < a.length; i++) {
				stream.writeByte(a[i]);
			}
		} else {
			stream.writeInt(-1);
		}
	}

	/**
	 * Same length-prefixed layout, with one writeChar per element.
	 */
	static void writeCharArray(ObjectOutput stream, char[] a) 
			throws IOException {
		if (a != null) {
			stream.writeInt(a.length);
			for (int i = 0; i < a.length; i++) {
				stream.writeChar(a[i]);
			}
		} else {
			stream.writeInt(-1);
		}
	}

	/**
	 * Same length-prefixed layout, with one writeDouble per element.
	 */
	static void writeDoubleArray(ObjectOutput stream, double[] a) 
			throws IOException {
		if (a != null) {
			stream.writeInt(a.length);
			for (int i = 0; i < a.length; i++) {
				stream.writeDouble(a[i]);
			}
		} else {
			stream.writeInt(-1);
		}
	}
	
	/**
	 * For s = 3000 this gives 1024; for s = 10 it gives 10, so small arrays never need to grow.
	 */
	private static int initialCapacity(int size) {
		return Math.min(size, READ_CHUNK_SIZE);
	}

	/**
	 * Doubles the array, capped at the declared size, with the product taken in long so doubling a
	 * large int cannot overflow. Trace for size 3000: 1024 becomes 2048, then min(3000, 4096) =
	 * 3000.
	 */
	private static int nextCapacity(int current, int size) {
		return (int) Math.min((long) size, Math.max(1L, current * 2L));
	}

	/**
	 * Reverses writeIntArray: any negative length, not only -1, gives null. The array grows only
	 * when the index reaches its length, so it ends exactly s long; if the stream ends early,
	 * readInt throws and nothing is returned.
	 */
	static int[] readIntArray(ObjectInput stream) 
			throws IOException {
		int s = stream.readInt();
		int[] a;
		if (s >= 0) {
			a = new int[initialCapacity(s)];
			for (int i = 0; i < s; i++) {
				if (i == a.length) {
					a = Arrays.copyOf(a, nextCapacity(a.length, s));
				}
				a[i] = stream.readInt();
			}
		} else {
			a = null;
		}
		return a;
	}

	/**
	 * Byte form of readIntArray, with the same null rule and capped growth.
	 */
	static byte[] readByteArray(ObjectInput stream) 
			throws IOException {
		int s = stream.readInt();
		byte[] a;
		if (s >= 0) {
			a = new byte[initialCapacity(s)];
			for (int i = 0; i < s; i++) {
				if (i == a.length) {
					a = Arrays.copyOf(a, nextCapacity(a.length, s));
				}
				a[i] = stream.readByte();
			}
		} else {
			a = null;
		}
		return a;
	}	
	
	/**
	 * Char form of readIntArray, with the same null rule and capped growth.
	 */
	static char[] readCharArray(ObjectInput stream) 
			throws IOException {
		int s = stream.readInt();
		char[] a;
		if (s >= 0) {
			a = new char[initialCapacity(s)];
			for (int i = 0; i < s; i++) {
				if (i == a.length) {
					a = Arrays.copyOf(a, nextCapacity(a.length, s));
				}
				a[i] = stream.readChar();
			}
		} else {
			a = null;
		}
		return a;
	}	
	
	/**
	 * Double form of readIntArray, with the same null rule and capped growth.
	 */
	static double[] readDoubleArray(ObjectInput stream) 
			throws IOException {
		int s = stream.readInt();
		double[] a;
		if (s >= 0) {
			a = new double[initialCapacity(s)];
			for (int i = 0; i < s; i++) {
				if (i == a.length) {
					a = Arrays.copyOf(a, nextCapacity(a.length, s));
				}
				a[i] = stream.readDouble();
			}
		} else {
			a = null;
		}
		return a;
	}	
	
	/**
	 * Outer length first, then each row's own length and values; a null row writes -1 and a null
	 * outer array writes only -1. Example: {{7}, null} becomes 2, 1, 7, -1.
	 */
	static void writeIntIntArray(ObjectOutput stream, int[][] a) 
			throws IOException {
		if (a != null) {
			stream.writeInt(a.length);
			for (int i = 0; i < a.length; i++) {
				if (a[i] != null) {
					stream.writeInt(a[i].length);
					for (int j = 0; j < a[i].length; j++) {
						stream.writeInt(a[i][j]);
					}
				} else {
					stream.writeInt(-1);
				}
			}
		} else {
			stream.writeInt(-1);
		}
	}		
	
	/**
	 * Each row is rebuilt with the same capped growth as the outer array, and a negative row
	 * length gives a null row, matching the writer.
	 */
	static int[][] readIntIntArray(ObjectInput stream) 
			throws IOException {
		int s = stream.readInt();
		int[][] a;
		if (s >= 0) {
			a = new int[initialCapacity(s)][];
			for (int i = 0; i < s; i++) {
				if (i == a.length) {
					a = Arrays.copyOf(a, nextCapacity(a.length, s));
				}
				int s2 = stream.readInt();
				if (s2 >= 0) {
					int[] b = new int[initialCapacity(s2)];
					for (int j = 0; j < s2; j++) {
						if (j == b.length) {
							b = Arrays.copyOf(b, nextCapacity(b.length, s2));
						}
						b[j] = stream.readInt();
					}
					a[i] = b;
				} else {
					a[i] = null;
				}
			}
		} else {
			a = null;
		}
		return a;
	}
		
	/**
	 * Full-length copy, so a queued command is unaffected when the caller later changes its
	 * buffer; a null source throws NullPointerException at bSrc.length.
	 */
	static byte[] copyByteArray(byte[] bSrc) {
		byte bDst[] = new byte[bSrc.length];
		System.arraycopy(bSrc, 0, bDst, 0, bSrc.length);
		return bDst;
	}

	/**
	 * Char counterpart of copyByteArray, with the same null rule.
	 */
	static char[] copyCharArray(char[] bSrc) {
		char bDst[] = new char[bSrc.length];
		System.arraycopy(bSrc, 0, bDst, 0, bSrc.length);
		return bDst;
	}

	/**
	 * The other end: runs the commands, in order, on the spool printer p and gives back the
	 * answer of the last one (the one whose answer is waited for).
	 */
	public static RemotePrintResponse execute(SpoolPrinterInterface p, RemotePrintCommand[] cmds)
			throws IOException {
		// Starting with an empty response means an empty batch returns one whose fields all hold
		// their defaults.
		RemotePrintResponse r = new RemotePrintResponse();
		for (RemotePrintCommand c : cmds) {
			// A fresh response per command: only the last one survives, so replies of earlier
			// commands in a batch are dropped, and cmdType records which command the returned
			// reply belongs to.
			r = new RemotePrintResponse();
			r.cmdType = c.type;
			// Each case unpacks the same fields the matching factory method filled, in the order
			// that method's signature expects.
			switch (c.type) {
			case CMD_SETUP: r.bool = p.setup(); break;
			case CMD_SETUP2: r.dbla = p.setup(c.db1, c.db2, c.db3, c.db4); break;
			case CMD_SET_FONT: p.setFont((Map) c.obj1); break;
			case CMD_SET_FONT2: p.setFont(c.int1); break;
			// The point is split into int1 and int2, which getPageLayout on the sending side joins
			// back into a Point.
			case CMD_GET_PAGE_LAYOUT:
				Point pt = p.getPageLayout((Hashtable) c.obj1);
				r.int1 = pt.x;
				r.int2 = pt.y;
				break;
			case CMD_SET_MARGINS: p.setMargins(c.db1, c.db2, c.db3, c.db4, c.int1); break;
			case CMD_GET_MARGINS: r.dbla = p.getMargins(c.int1); break;
			case CMD_SET_COLOR: p.setColor(c.int1, c.int2, c.int3, c.int4); break;
			case CMD_SET_BACKGROUND: p.setBackground(c.int1, c.int2, c.int3, c.int4); break;
			case CMD_SET_LINES_PER_PAGE: p.setLinesPerPage(c.int1); break;
			case CMD_PRINT_BITMAP: p.printBitmap(c.int1, c.db1, c.db2, c.int2, c.db3, c.db4, c.int3); break;
			case CMD_DRAW_GRAPH: p.drawGraph(c.int1, c.db1, c.db2, c.db3, c.db4, c.int2, c.str1); break;
			case CMD_SET_GRAPH_PEN: p.setGraphPen(c.int1, c.db1, c.int2, c.int3, c.int4, c.int5); break;
			case CMD_SET_GRAPH_PEN_PT: p.setGraphPenPt(c.int1, c.db1, c.int2, c.int3, c.int4, c.int5); break;
			case CMD_SET_GRAPH_BRUSH: p.setGraphBrush(c.int1, c.int2, c.int3, c.int4, c.int5); break;
			case CMD_SET_BOX_SHADE: p.setBoxShade(c.int1, c.int2, c.int3, c.int4); break;
			case CMD_SET_DATA_COLUMNS: p.setDataColumns(c.inta1); break;
			case CMD_SET_PAGE_COLUMNS: p.setPageColumn(c.bool1, c.db1, c.db2, c.db3, c.int1, c.int2, c.chr1, c.bool2); break;
			case CMD_CLEAR_PAGE_COLUMNS: p.clearPageColumn(); break;
			case CMD_SET_CURSOR: p.setCursor(c.db1, c.db2, c.dba1, c.dba2, c.int1, c.int2, c.by1); break;
			case CMD_GET_NO_PRINTERS: r.int1 = p.getNoPrinters(); break;
			case CMD_GET_CURR_PRINTER: r.int1 = p.getCurrPrinter(); break;
			case CMD_SET_PRINTER: r.bool = p.setPrinter(c.str1); break;
			case CMD_SET_PRINTER2: r.bool = p.setPrinter(c.int1); break;
			case CMD_SET_ORIENTATION: p.setOrientation(c.int1); break;
			case CMD_GET_ORIENTATION: r.int1 = p.getOrientation(); break;
			case CMD_SET_QUALITY: p.setQuality(c.int1); break;
			case CMD_GET_QUALITY: r.int1 = p.getQuality(); break;
			case CMD_SET_JOB_NAME: p.setJobName(c.str1, c.str2); break;
			case CMD_GET_PRINTER_NUMBER: r.int1 = p.getPrinterNumber(c.str1); break;
			case CMD_GET_PRINTER_NAME: r.str = p.getPrinterName(c.int1); break;
			case CMD_GET_PRINTER_URI: r.str = p.getPrinterURI(c.int1); break;
			case CMD_IS_PRINTER_DEFAULT: r.bool = p.isPrinterDefault(c.int1); break;
			case CMD_GET_COLOR_SUPPORT: r.int1 = p.getColorSupport(c.int1); break;
			case CMD_GET_CURR_ORIENTATION: r.int1 = p.getCurrOrientation(); break;
			case CMD_GET_CURR_COPIES: r.int1 = p.getCurrCopies(); break;
			case CMD_SET_CURR_COPIES: p.setCurrCopies(c.int1); break;
			case CMD_HAS_DUPLEX_PRINTING: r.bool = p.hasDuplexPrinting(); break;
			case CMD_SET_DUPLEX_PRINTING: p.setDuplexPrinting(c.int1); break;
			case CMD_GET_DUPLEX_PRINTING: r.int1 = p.getDuplexPrinting(); break;
			case CMD_GET_JOB_NAME: r.str = p.getJobName(); break;
			case CMD_SET_MEDIA_SIZE: r.bool = p.setMediaSize(c.int1); break;
			case CMD_SET_CUSTOM_MEDIA_SIZE: r.bool = p.setCustomMediaSize(c.flt1, c.flt2, c.int1); break;
			case CMD_GET_CURR_MEDIA_SIZE: r.int1 = p.getCurrMediaSize(); break;
			case CMD_GET_CURR_MEDIA_SIZE_2D: r.obj = p.getCurrMediaSize2D(); break;
			case CMD_SET_ATTRIBUTE: p.setAttribute(c.str1, c.str2); break;
			case CMD_HAS_PRINTED: r.bool = p.hasPrinted(); break;
			case CMD_CANCEL_JOB: p.cancelJob(); break;
			case CMD_SET_MEDIA_TRAY: r.bool = p.setMediaTray(c.int1); break;
			case CMD_GET_MEDIA_TRAY: r.int1 = p.getMediaTray(); break;
			case CMD_GET_MEDIA_4PRINTER: r.intaa = p.getMedia4Printer(c.str1); break;
			case CMD_UPDATE_PRINTERS: p.updatePrinters(); break;
			case CMD_SET_CHROMACITY: p.setChromaticity(c.int1); break;
			case CMD_GET_CHROMACITY: r.int1 = p.getChromaticity(); break;
			case CMD_SET_COLLATE: p.setCollate(c.int1); break;
			case CMD_GET_COLLATE: r.int1 = p.getCollate(); break;
			case CMD_RESET: p.reset(); break;
			case CMD_GET_CURR_PRINTER_CAPABILITIES: r.inta = p.getCurrPrinterCapabilities(); break;
			case CMD_GET_FONT_METRICS: r.obj = p.getFontMetrics((Hashtable) c.obj1); break;
			case CMD_SET_DEFAULT_UNITS: p.setDefaultUnits(c.int1); break;
			case CMD_NEW_PAGE: p.newPage(); break;
			case CMD_TEXT_OUT: p.textOut(c.bya1, c.int1, c.int2); break;
			case CMD_PRINT_AT: p.printAt(c.str1, c.flt1, c.flt2, c.flt3, c.bool1, c.chr1, c.by1, c.bool2); break;
			case CMD_SET_PREVIEW: p.setPreview(c.bool1); break;
			case CMD_SET_PDF: p.setPDF(c.bool1); break;
			case CMD_SET_HEADER_FOOTER: p.setHeaderFooter(c.str1, c.str2, c.int1); break;
			case CMD_SET_REPORT_NAME: p.setReportName(c.str1); break;
			case CMD_CLOSE: p.close(); break;
			case CMD_PRINT_AND_CLOSE: r.obj = p.printAndClose(); break;
			case CMD_FLUSH: p.flush(); break;
			case CMD_WRITE: p.write(c.chra1); break;
			case CMD_WRITE2: p.write(c.chra1, c.int1, c.int2); break;
			case CMD_WRITE3: p.write(c.int1); break;
			case CMD_WRITE4: p.write(c.bya1); break;
			case CMD_WRITE5: p.write(c.bya1, c.int1, c.int2); break;
			case CMD_WRITE6: p.write(c.by1); break;
			case CMD_WRITE_BYTES: p.writeBytes(c.bya1); break;
			case CMD_WRITE_BYTES2: p.writeBytes(c.bya1, c.int1, c.int2); break;
			case CMD_SET_PITCH: p.setPitch(c.chr1, c.flt1); break;
			// An unknown code stops the batch: commands before it have already run on p, and those
			// after it do not run.
			default: throw new IOException("Unknown print command " + c.type);
			}
		}
		return r;
	}
}
