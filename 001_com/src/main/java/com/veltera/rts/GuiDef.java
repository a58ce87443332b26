package com.veltera.rts;

/**
 * Marks the library routines that work on the graphical screens (W$MESSAGEBOX, P$DRAWBITMAP).
 */
public interface GuiDef {
}
