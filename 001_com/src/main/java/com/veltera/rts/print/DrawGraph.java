/*
 * Records one drawing primitive, a rectangle, a rounded rectangle or a line, as a print command
 * that can be written to and read back from a RandomAccessFile and painted later. Coordinates are
 * either page units or, when cells is set, character cells scaled by the width and height of the
 * glyph "0" in the current font. Painting first fills the shape from the context's box shade or
 * brush, according to the shade flag. It then outlines the shape with the context's pen unless the
 * FILL_ONLY bit is set.
 */
package com.veltera.rts.print;

import com.veltera.gui.GuiFactory;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.awt.print.PageFormat;
import java.io.IOException;
import java.io.RandomAccessFile;

public class DrawGraph extends PrintCommand {

    /**
     * Rounded corners use this fraction of the shorter side; because it is a float literal, the
     * widened double is slightly above 0.1.
     */
    public static final double ARC_COEFF = 0.1f;
    
    /**
     * The low four bits of shape select the primitive, and SHAPE_MASK isolates them.
     */
    public static final int RECTANGLE       = 0x01;
    public static final int ROUND_RECTANGLE = 0x02;
    public static final int LINE            = 0x03;
    public static final int SHAPE_MASK      = 0x0f;
    
    /**
     * A flag bit above the mask: when it is set in shape, no outline is drawn; for example, 0x12
     * is a rounded rectangle that is filled but not outlined.
     */
    public static final int FILL_ONLY = 0x10;
    
    /**
     * These are stored in shade alongside 0, which means no explicit choice and still fills from
     * the brush.
     */
    public static final int SHADE_NO = 0x01;
    public static final int SHADE_YES = 0x02;
    
    private final int shape;
    
    private final double startX;
    private final double startY;
    private final double stopX;
    private final double stopY;
    
    private final boolean cells;
    private final byte shade;
    /**
     * For rectangles the corners are normalized so that start holds the smaller coordinate,
     * keeping width and height non-negative; lines keep their direction. A null or blank shade
     * gives 0, exactly "YES" gives SHADE_YES, and any other text gives SHADE_NO, so lower-case
     * "yes" turns shading off.
     */
    public DrawGraph(GuiFactory guiFactory, int shape, 
            double startX, double startY, double stopX, double stopY,
            boolean cells, String shade) {
        super(guiFactory, 5);
        this.shape = shape;
        if (shape == LINE) {
            this.startX = startX;
            this.stopX = stopX;
            this.startY = startY;
            this.stopY = stopY;
        } else {
            if (startX <= stopX) {
                this.startX = startX;
                this.stopX  = stopX;
            } else {
                this.startX = stopX;
                this.stopX  = startX;
            }
            if (startY <= stopY) {
                this.startY = startY;
                this.stopY  = stopY;
            } else {
                this.startY = stopY;
                this.stopY  = startY;
            }
        }
        
        this.cells = cells;
        if (shade == null || shade.trim().length() == 0) {
            this.shade = 0;
        } else {
            if ("YES".equals(shade)) {
                this.shade = SHADE_YES;
            } else {
                this.shade = SHADE_NO;
            }
        }
    }
    /**
     * Reads the fields in exactly the order toFile writes them: int shape, four doubles, boolean,
     * byte. The shade byte is kept as stored, without the string mapping.
     */
    DrawGraph(GuiFactory guiFactory, RandomAccessFile in) throws IOException {
        super(guiFactory, 5);
        this.shape = in.readInt();
        this.startX = in.readDouble();
        this.startY = in.readDouble();
        this.stopX = in.readDouble();
        this.stopY = in.readDouble();
        
        this.cells = in.readBoolean();
        this.shade = in.readByte();
    }
    
    @Override
    void toFile(RandomAccessFile out) throws IOException {
        // Changing this order or any field type makes files written earlier unreadable by the
        // stream constructor.
        out.writeInt(shape);
        out.writeDouble(startX);
        out.writeDouble(startY);
        out.writeDouble(stopX);
        out.writeDouble(stopY);
        
        out.writeBoolean(cells);
        out.writeByte(shade);
    }
    
    @Override
    public boolean testPrint(PrintContext printContext, Graphics2D graphics, PageFormat pg) {
        // Passing null graphics makes print report success without drawing anything.
        return print(printContext, null, pg);        
    }
    
    @Override
    public boolean print(PrintContext printContext, Graphics2D graphics, PageFormat pg) {
        // With null graphics nothing is drawn, and true is still returned.
        if (graphics != null) {
            if (cells) {
                FontRenderContext frc = graphics.getFontRenderContext();
                // Cell size comes from the glyph "0": its advance is the cell width, and
                // getCellHeight supplies the row height.
                TextLayout tl = new TextLayout("0", graphics.getFont(), frc);
                float cellHeight = getCellHeight(printContext, tl);
                float cellWidth = tl.getAdvance();
                
                // The arc is computed in device units after scaling: a box 10 by 4 cells, with
                // cells 6 wide and 12 high, is 60 by 48, so the arc is about 4.8.
                double arcWidth = Math.min((stopX - startX) * cellWidth, 
                        (stopY - startY) * cellHeight) * ARC_COEFF;
                draw(graphics, 
                        shape, 
                        startX * cellWidth, startY * cellHeight, stopX * cellWidth, stopY * cellHeight, 
                        arcWidth, arcWidth,
                        shade, printContext);
                
            } else {
                // Without cells, the arc uses the raw coordinate span directly.
                double arcSize = Math.min(stopX - startX, stopY - startY) * ARC_COEFF;
                draw(graphics, 
                        shape, 
                        startX, startY, stopX, stopY, 
                        arcSize, arcSize,
                        shade, printContext);
            }
        }
        return true;
    }
    
    private static void draw(Graphics2D graphics, int shape, 
            double startX, double startY, double stopX, double stopY,
            double arcWidth, double arcHeight,
            byte shade,
            PrintContext printContext) {
        Shape s = null;
        
        Color oldColor = graphics.getColor();
        // fromPen is false only when FILL_ONLY is set.
        boolean fromPen = (shape & FILL_ONLY) == 0;
        // An unknown primitive leaves s null, so nothing is drawn and only the color is reset.
        switch (shape & SHAPE_MASK) {
        case RECTANGLE :
            s = new Rectangle2D.Double(startX, startY, stopX - startX, stopY - startY);
            break;
        case ROUND_RECTANGLE :   
            s = new RoundRectangle2D.Double(startX, startY, stopX - startX, stopY - startY, arcWidth, arcHeight);
            break;
        case LINE :
            s = new Line2D.Double(startX, startY, stopX, stopY);
            break;
        }
        
        if (s != null) {
            // SHADE_NO skips filling. SHADE_YES uses boxShade when it is present and otherwise
            // falls back to the brush; shade 0 always uses the brush.
            if (shade != SHADE_NO) {
                if (shade == SHADE_YES && printContext.boxShade != null) {
                    graphics.setPaint(printContext.boxShade);
                    graphics.fill(s);
                } else if (printContext.graphBrush != null) {
                    if (printContext.graphBrush.getPaint() != null) {
                        Paint p = printContext.graphBrush.getPaint();
                        // A brush Color with alpha 0 counts as no fill, while a paint that is not
                        // a Color always fills.
                        if (!(p instanceof Color) || ((Color)p).getAlpha() > 0) {
                            graphics.setPaint(printContext.graphBrush.getPaint());
                            graphics.fill(s);
                        }
                    }
                }
            }
            if (fromPen) {
                // A pen without a stroke draws no outline, while no pen at all draws in black with
                // the current stroke.
                if (printContext.graphPen != null) {
                    if (printContext.graphPen.getStroke() != null) {
                        graphics.setStroke(printContext.graphPen.getStroke());
                        graphics.setColor(printContext.graphPen.getColor());                        
                        graphics.draw(s);
                    }
                } else {
                    graphics.setColor(new Color(0, 0, 0));
                    graphics.draw(s);
                }
            }
        }
        // Only the color is restored on exit.
        graphics.setColor(oldColor);
    }

}
