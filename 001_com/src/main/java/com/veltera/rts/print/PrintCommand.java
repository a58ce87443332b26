/*
 * Base for every print command, and the codec that stores commands in a command file. Each record
 * is an int command code followed either by the fields the subclass writes in toFile, which read's
 * matching file constructor reads back, or, for codes neither switch lists, by a length-prefixed
 * Java-serialized object. Subclasses implement print and testPrint against a PrintContext. The
 * static helpers turn font metrics into vertical offsets and cell heights, and they draw text over
 * an optional background fill.
 */
package com.veltera.rts.print;

import com.veltera.gui.GuiFactory;
import com.veltera.gui.client.AbstractGuiFactoryImpl;
import com.veltera.rts.VelteraRuntimeException;
import com.veltera.rts.RuntimeErrorsNumbers;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.font.TextLayout;
import java.awt.geom.Rectangle2D;
import java.awt.print.PageFormat;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.RandomAccessFile;
import java.io.Serializable;

/**
 * Update serialVersionUID if the serialized form of these classes changes.
 */

public abstract class PrintCommand 
implements RuntimeErrorsNumbers, Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Code that selects how write and read handle this command; the one-argument constructor
     * leaves it at 0, which is CMD_NOOP.
     */
    private int cmd;
    protected static final int CMD_NOOP = 0;
    protected static final int CMD_PRINT_STRING = 1;
    protected static final int CMD_SET_FONT = 2;
    protected static final int CMD_SET_COLOR = 3;
    protected static final int CMD_PRINT_BITMAP = 4;
    protected static final int CMD_DRAW_GRAPH = 5;
    protected static final int CMD_SET_GRAPH_PEN = 6;
    protected static final int CMD_SET_GRAPH_BRUSH = 7;
    protected static final int CMD_SET_DATA_COLUMNS = 8;
    protected static final int CMD_SET_PAGE_COLUMNS = 9;
    protected static final int CMD_SET_NEW_PAGE = 10;
    protected static final int CMD_SET_CURSOR = 11;
    protected static final int CMD_SET_NEW_LINE = 12;
    protected static final int CMD_SET_LINES_PER_PAGE = 13;
    protected static final int CMD_PRINT_BITMAP_SRV = 14;
    protected static final int CMD_PRINT_BYTES = 15;
    protected static final int CMD_PRINT_AT = 16;
    protected static final int CMD_SET_BACKGROUND = 17;
	protected static final int CMD_SET_BOX_SHADE = 18;
	protected static final int CMD_SET_ORIENTATION = 19;

    /**
     * This field is transient, so a command restored through Java serialization has gf null.
     */
    protected transient AbstractGuiFactoryImpl gf;
    
    /**
     * Vertical alignment modes that getYOffs turns into distances.
     */
    public static final byte YO_DEFAULT = 0;
    public static final byte YO_BASELINE = 1;
    public static final byte YO_TOP = 2;
    public static final byte YO_DESCENT = 3;
    public static final byte YO_BOTTOM = 4;


    protected PrintCommand(GuiFactory gf) {
	    this.gf = (AbstractGuiFactoryImpl)gf;
	}
	protected PrintCommand(GuiFactory gf, int cmd) {
	    this.gf = (AbstractGuiFactoryImpl)gf;
	    this.cmd = cmd;
	}
	public abstract boolean testPrint(PrintContext t, Graphics2D g, PageFormat pf);
	public abstract boolean print(PrintContext t, Graphics2D g, PageFormat pf);
	public boolean addMeToPage() {
	    return true;
	}
	static PrintCommand read(PrintCommandList pcl) throws IOException {
	    PrintCommand pi = null;
	    // The leading int picks the subclass whose file constructor reads the rest of the record;
	    // CMD_NOOP yields null.
	    switch (pcl.inOut.readInt()) {
	    case CMD_NOOP:
	        break;
	    case CMD_PRINT_STRING:
	        pi = new PrintString(pcl.gf, pcl.inOut );
	        break;
	    case CMD_SET_FONT:
	        pi = new SetFont(pcl.gf, pcl.locHandles, pcl.inOut );
	        break;
	    case CMD_SET_COLOR:
	        pi = new SetColor(pcl.gf, pcl.inOut );
	        break;
	    case CMD_PRINT_BITMAP:
	        pi = new PrintBitmap(pcl.gf, pcl.locHandles, pcl.inOut );
	        break;
	    case CMD_PRINT_BITMAP_SRV:
	        pi = new PrintBitmapSrv(pcl.gf, pcl.inOut );
	        break;
	    case CMD_DRAW_GRAPH:
	        pi = new DrawGraph(pcl.gf, pcl.inOut );
	        break;
	    case CMD_SET_GRAPH_PEN:
	        pi = new SetGraphPen(pcl.gf, pcl.inOut );
	        break;
	    case CMD_SET_GRAPH_BRUSH:
	        pi = new SetGraphBrush(pcl.gf, pcl.inOut );
	        break;
	    case CMD_SET_DATA_COLUMNS:
	        SetDataColumns sdc = new SetDataColumns(pcl.gf, pcl.inOut );
	        pi = sdc;
	        // Besides building the command, this stores its columns on the list as classDataCols.
	        pcl.classDataCols = sdc.getCols();
	        break;
	    case CMD_SET_PAGE_COLUMNS:
	        pi = new SetPageColumns(pcl.gf, pcl.locHandles, pcl.inOut );
	        break;
	    case CMD_SET_NEW_PAGE:
	        pi = new SetNewPage(pcl.gf, pcl.inOut );
	        break;
	    case CMD_SET_CURSOR:
	        pi = new SetCursor(pcl.gf, pcl.inOut );
	        break;
	    case CMD_SET_NEW_LINE:
	        pi = new PrintNewLine(pcl.gf, pcl.inOut );
	        break;
	    case CMD_PRINT_BYTES:
	        pi = new PrintBytes(pcl.gf, pcl.inOut );
	        break;
	    case CMD_PRINT_AT:
	        pi = new PrintAt(pcl.gf, pcl.inOut );
	        break;
	    case CMD_SET_BACKGROUND:
	        pi = new SetBackground(pcl.gf, pcl.inOut );
	        break;
		case CMD_SET_BOX_SHADE:
	        pi = new SetBoxShade(pcl.gf, pcl.inOut );
	        break;
		case CMD_SET_ORIENTATION:
	        pi = new SetOrientation(pcl.gf, pcl.inOut );
	        break;
	    default:
	        // other commands are stored as serialized objects
	        byte[] buf = new byte[pcl.inOut.readInt()];
	        pcl.inOut.read(buf);
	        ObjectInputStream ois =
	            new ObjectInputStream(
	                    new ByteArrayInputStream(buf));
	        try {
                pi = (PrintCommand)ois.readObject();
            } catch (ClassNotFoundException e) {
                // A class missing at read time becomes VelteraRuntimeException code 3, carrying
                // the text of the original exception.
                throw new VelteraRuntimeException(
                        3, " [" + e + "]");
            }
	        break;	        
	    }
	    return pi;
	}
	
	static void write(PrintCommand pi, RandomAccessFile inOut) 
	throws IOException {
	    inOut.writeInt(pi.cmd);
	    // This switch must list exactly the codes that read handles field by field; a code listed
	    // in only one of the two switches would leave the reader out of step with the record
	    // layout.
	    switch (pi.cmd) {
	    case CMD_NOOP:
	    case CMD_PRINT_STRING:
	    case CMD_SET_FONT:
	    case CMD_SET_COLOR:
	    case CMD_PRINT_BITMAP:
	    case CMD_DRAW_GRAPH:
	    case CMD_SET_GRAPH_PEN:
	    case CMD_SET_GRAPH_BRUSH:
	    case CMD_SET_DATA_COLUMNS:
	    case CMD_SET_PAGE_COLUMNS:
	    case CMD_SET_NEW_PAGE:
	    case CMD_SET_CURSOR:
	    case CMD_SET_NEW_LINE:
	    case CMD_PRINT_BITMAP_SRV:
	    case CMD_PRINT_BYTES:
	    case CMD_PRINT_AT:
	    case CMD_SET_BACKGROUND:
		case CMD_SET_BOX_SHADE:
		case CMD_SET_ORIENTATION:
		    // Each listed subclass must override toFile, or the base version throws.
		    pi.toFile(inOut);
	        break;
	    default:
	        // other commands are stored as serialized objects
	        ByteArrayOutputStream baos = new ByteArrayOutputStream();
	                new ObjectOutputStream(baos).
	                	writeObject(pi);
	        byte [] buf = baos.toByteArray();
	        inOut.writeInt(buf.length);
	        inOut.write(buf);
	        break;	        
	    }
	}
	/**
	 * Maps yOffs to a distance from the font metrics: baseline gives 0, descent gives +descent,
	 * bottom gives -descent, and top or any unknown value gives +ascent.
	 */
	protected static float getYOffs(byte yOffs, TextLayout tl) {
		float yOffset;
		switch(yOffs) {
		case YO_BASELINE:
			yOffset = 0;
			break;
		case YO_DESCENT:
			yOffset = tl.getDescent();
			break;
		case YO_BOTTOM:
			yOffset = -tl.getDescent();
			break;
		case YO_TOP:
		default:
			// top is handled like the default, from the ascent down
			yOffset = tl.getAscent();
			break;
		}
		return yOffset;
	}

	/**
	 * Reached only when a listed code belongs to a subclass that does not override toFile; it
	 * fails with code 3 and names the class.
	 */
	void toFile(RandomAccessFile inOut) throws IOException {
	    throw new VelteraRuntimeException(
	            3, " [" + this.getClass() + "]");
	}

	protected static float getCellHeight(PrintContext t, TextLayout tl) {
		float cHeight;
		// A positive advancing, such as one set from a lines-per-page setting, wins; otherwise the
		// height is one text line, ascent + descent + leading.
		if (t.advancing > 0) {
			cHeight = t.advancing;
		} else {
			cHeight = getHeight(tl);
		}
		return cHeight;
	}
	static boolean gtAtTolerance(float y, double hei) {
		// 0.0001 % tolerance over the height
		return y > (hei * 1.000001);
	}
	static float getHeight(TextLayout tl) {
		return tl.getAscent()
			+ tl.getDescent()
			+ tl.getLeading();
	}
	static void drawString(Graphics2D g, PrintContext t,
			TextLayout tl, String s,
			float xP, float y) {
		drawString(g, null, t, tl, s, xP, y);
	}
	static void drawString(Graphics2D g, Font f, PrintContext t,
			TextLayout tl, String s,
			float xP, float y) {
		// With no Graphics2D, nothing is drawn.
		if (g != null) {
			// A non-null font argument overrides the context font.
			g.setFont((f != null) ? f : t.font);
			if (t.isBackgroundSet()) {
				// The fill is one full line height plus 1 tall, with its bottom at y + descent,
				// and one unit wider than the text advance.
				float hei = getHeight(tl) +1;
				Rectangle2D.Float fw = new Rectangle2D.Float(
						xP, 
						y - hei + tl.getDescent(),
						tl.getAdvance() + 1, hei);
				g.setColor(t.background);
				g.fill(fw);
				// After painting the background, the context's text color is set again.
				g.setColor(t.color);
			}
			g.drawString(s, xP, y);
		}
		
	}
}
