/*
 * Turns a style code and a color into a java.awt.Paint. SOLID uses the color itself. The three
 * gray styles use fixed AWT grays and ignore the color. The six hatch styles tile a small image
 * drawn in the color. NULL or an unknown code leaves the paint null, and getPaint returns whatever
 * was built.
 */
package com.veltera.rts.print;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.TexturePaint;
import java.awt.image.BufferedImage;
import java.io.Serializable;

public class GraphBrush implements Serializable, Cloneable {

    public static final int SOLID = 0;
    public static final int NULL = 1;
    public static final int BDIAGONAL = 2;
    public static final int CROSS = 3;
    public static final int DIAGCROSS = 4;
    public static final int FDIAGONAL = 5;
    public static final int HORIZONTAL = 6;
    public static final int VERTICAL = 7;
    public static final int DKGRAY = 8;
    public static final int GRAY = 9;
    public static final int LTGRAY = 10;

    private Paint brush;
    private Color color;

    public GraphBrush(int style, Color color) {
        switch (style) {

        case SOLID:
            brush = color;
            break;

        case NULL:
            // no fill
            break;

        case BDIAGONAL:
        case CROSS:
        case DIAGCROSS:
        case FDIAGONAL:
        case HORIZONTAL:
        case VERTICAL:
            // Each hatch is a 5×5 tile on a white background; TexturePaint repeats the image over
            // any filled shape, and the rectangle anchors the tile at the origin.
            Rectangle rect = new Rectangle(0, 0, 5, 5);
            BufferedImage image = new BufferedImage(5, 5, BufferedImage.TYPE_INT_RGB);
            Graphics2D g2d = image.createGraphics();
            g2d.setColor(Color.white);
            g2d.fill(rect);
            g2d.setColor(color);
            switch (style) {
            // Lines span the full 0..4 pixel range so neighbouring tiles join into continuous
            // lines; BDIAGONAL goes from (0,4) at the bottom-left to (4,0) at the top-right.
            case BDIAGONAL:
                g2d.drawLine(0, 4, 4, 0);
                break;
            case CROSS:
                // Coordinate 2 is the middle pixel of the 5-pixel tile, so cross, horizontal and
                // vertical lines sit centred.
                g2d.drawLine(0, 2, 4, 2);
                g2d.drawLine(2, 0, 2, 4);
                break;
            case DIAGCROSS:
                g2d.drawLine(0, 0, 4, 4);
                g2d.drawLine(0, 4, 4, 0);
                break;
            case FDIAGONAL:
                g2d.drawLine(0, 0, 4, 4);
                break;
            case HORIZONTAL:
                g2d.drawLine(0, 2, 4, 2);
                break;
            case VERTICAL:
                g2d.drawLine(2, 0, 2, 4);
                break;
            }
            this.brush = new TexturePaint(image, rect);
            break;

        case DKGRAY:
            this.brush = Color.darkGray;
            break;

        case GRAY:
            this.brush = Color.gray;
            break;

        case LTGRAY:
            this.brush = Color.lightGray;
            break;
        }
    }

    public Paint getPaint() {
        return brush;
    }
}
