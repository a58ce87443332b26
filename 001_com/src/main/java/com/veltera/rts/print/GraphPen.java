/*
 * Holds a line style code, a width and a color, and builds a Stroke from the style only when
 * getStroke is called. Each such call creates a new BasicStroke, except for NULL, which yields
 * null.
 */
package com.veltera.rts.print;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Stroke;
import java.io.Serializable;

public class GraphPen implements Serializable, Cloneable {

    public static final int SOLID = 0;
    public static final int DASH = 1;
    public static final int DOT = 2;
    public static final int DASHDOT = 3;
    public static final int DASHDOTDOT = 4;
    public static final int NULL = 5;
    public static final int INSIDEFRAME = 6;

    private BasicStroke stroke;

    private Color color;
    private int style;
    private double width;

    public GraphPen(int style, double width, Color color) {
        this.style = style;
        this.width = width;
        this.color = color;
    }

    public Stroke getStroke() {
        BasicStroke stroke;
        switch (style) {

        // A one-element dash array repeats for both phases, giving 10 units drawn and then 10
        // units blank.
        case DASH:
            stroke = new BasicStroke((float) width, BasicStroke.CAP_BUTT,
                    BasicStroke.JOIN_MITER, 10f, new float[] { 10f }, 0f);
            break;

        // 1 unit drawn and then 1 blank; with CAP_BUTT each dot is exactly 1 unit long.
        case DOT:
            stroke = new BasicStroke((float) width, BasicStroke.CAP_BUTT,
                    BasicStroke.JOIN_MITER, 10f,
                    new float[] { 1f, 1f }, 0f);
            break;

        // Dash 9, gap 9, dot 1, gap 9, so the pattern repeats every 28 units.
        case DASHDOT:
            stroke = new BasicStroke((float) width, BasicStroke.CAP_BUTT,
                    BasicStroke.JOIN_MITER, 10f, new float[] { 9.0f, 9.0f,
                            1.0f, 9.0f }, 0f);
            break;

        // Adds a second dot and gap to the DASHDOT pattern, so one period is 9+9+1+9+1+9 = 38
        // units.
        case DASHDOTDOT:
            stroke = new BasicStroke((float) width, BasicStroke.CAP_BUTT,
                    BasicStroke.JOIN_MITER, 10f, new float[] { 9.0f, 9.0f,
                            1.0f, 9.0f, 1.0f, 9.0f }, 0f);
            break;

        // No stroke is built, so callers receive null for this style.
        case NULL:
            stroke = null;
            break;

        // INSIDEFRAME and any unknown code fall back to a plain solid stroke of the given width.
        case SOLID:
        case INSIDEFRAME:
        default:
            stroke = new BasicStroke((float) width);
            break;
        }
        return stroke;
    }

    public Color getColor() {
        return color;
    }
}
