/*
 * Print command that draws an image at a position and size, each given either in raw units or in
 * character cells of the current font. The image is registered in the list's HandlesManager, so
 * only its int handle goes to the command file, and reading a record back turns the handle into
 * the image again. print converts cells to units and draw scales the image through an
 * AffineTransform. testPrint passes no Graphics2D, so it draws nothing and returns true.
 */
package com.veltera.rts.print;

import com.veltera.gui.GuiFactory;
import com.veltera.rts.HandlesManager;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.print.PageFormat;
import java.io.IOException;
import java.io.RandomAccessFile;

public class PrintBitmap 
extends PrintCommand {	
	private Image bitmap;  
	/**
	 * Handle of bitmap in locHandles; it stays 0 when bitmap is null, because then no handle is
	 * taken.
	 */
	private int imageId;
	private double row, col;
	/**
	 * When true, row and col count character cells; otherwise they are used directly as y and x.
	 */
	private boolean locCells;
	private double height, width;
	/**
	 * When true, height and width count character cells; a zero still yields zero after
	 * conversion.
	 */
	private boolean sizeCells;

	public PrintBitmap(
			GuiFactory gf,
			HandlesManager locHandles,			
			Image bitmap,
			double row, double col, boolean locCells,
			double height, double width, boolean sizeCells) {
		super(gf, CMD_PRINT_BITMAP);
		this.bitmap = bitmap;
		if (bitmap != null)
			imageId = locHandles.newHandle(bitmap);
		this.row = row;
		this.col = col;
		this.locCells = locCells;
		this.height = height;
		this.width = width;
		this.sizeCells = sizeCells;
	}
	PrintBitmap(
			GuiFactory gf,
			HandlesManager locHandles,
			RandomAccessFile inOut) throws IOException {
		super(gf, CMD_PRINT_BITMAP);
		// Fields are read in exactly the order toFile writes them, so any change must be made to
		// both.
		imageId = inOut.readInt();
		bitmap = (Image)locHandles.getObject(imageId);
		row = inOut.readDouble();
		col = inOut.readDouble();
		locCells = inOut.readBoolean();
		height = inOut.readDouble();
		width = inOut.readDouble();
		sizeCells = inOut.readBoolean();
	}
	void toFile(RandomAccessFile inOut) throws IOException {
		inOut.writeInt(imageId);
		inOut.writeDouble(row);
		inOut.writeDouble(col);
		inOut.writeBoolean(locCells);
		inOut.writeDouble(height);
		inOut.writeDouble(width);
		inOut.writeBoolean(sizeCells);
	}
	public boolean testPrint(PrintContext t, Graphics2D g, PageFormat pf) {
		return print(t, null, pf);
	}
	public boolean print(PrintContext t, Graphics2D g, PageFormat pf) {
		if (g != null) {
			if (locCells || sizeCells) {
				FontRenderContext frc = g.getFontRenderContext();
				// One cell is as wide as the advance of "0" and as tall as getCellHeight; e.g. row
				// 2 and col 10 with a 7 x 12 cell give x 70 and y 24.
				TextLayout tl = new TextLayout("0", g.getFont(), frc);
				float cHeight = getCellHeight(t, tl);
				float cWidth = tl.getAdvance();
				if (locCells) {
					if (sizeCells) {
						draw(g, bitmap,
								col * cWidth, row * cHeight,
								width * cWidth, height * cHeight);
					} else { // no cell size
						draw(g, bitmap,
								col * cWidth, row * cHeight,
								width, height);
					}
				} else { // no cell loc
					if (sizeCells) {
						draw(g, bitmap,
								col,  row,
								width * cWidth, height * cHeight);
					}
				}
			} else { // no cells
				draw(g, bitmap, col, row, width, height);
			}
		}
		return true;
	}
	private static void draw(Graphics2D g, Image img,
			double x, double y, double w, double h) {
		if (img == null )
			return;
		AffineTransform at = new AffineTransform();
		at.translate(x,  y);
		// With both sizes zero, the image is drawn at its own pixel size.
		if (h == 0 && w == 0) {
			// no scale necessary
			g.drawImage(img, at, null);
		} else {
			// w x h need scale
			double ow = img.getWidth(null);
			double oh = img.getHeight(null);
			if (ow == w && oh == h) { 
				// scale = 1
				g.drawImage(img, at, null);
			} else {
				// scale
				if (h == 0 ^ w == 0) {
					// one is zero, but not both: keep the aspect ratio
					if (h == 0) {
						h = w * (oh / ow);
					} else if (w == 0) {
						w = h * (ow / oh);
					}
				}
				double sx = w / ow;
				double sy = h / oh;
				at.scale(sx, sy);
				g.drawImage(img, at, null);
			}
		}
	}
}
