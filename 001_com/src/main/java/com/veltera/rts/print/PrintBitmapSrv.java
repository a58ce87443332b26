/*
 * Print command that draws an image already held in UserHandles under an int id, placed and sized
 * in units or character cells the same way as PrintBitmap. Only the id goes to the command file,
 * and both constructors look it up again, so whatever object holds that id at read time is what
 * gets drawn. An id that is missing or not a FileImage leaves bitmap null; print then draws
 * nothing but still returns true.
 */
package com.veltera.rts.print;

import com.veltera.gui.GuiFactory;
import com.veltera.rts.FileImage;
import com.veltera.rts.UserHandles;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.print.PageFormat;
import java.io.IOException;
import java.io.RandomAccessFile;

public class PrintBitmapSrv 
extends PrintCommand {	
	private Image bitmap;  
	private int imageId;
	private double row, col;
	private boolean locCells;
	private double height, width;
	private boolean sizeCells;

	public PrintBitmapSrv(
			GuiFactory gf,
			int imageId,			
			double row, double col, boolean locCells,
			double height, double width, boolean sizeCells) {
		super(gf, CMD_PRINT_BITMAP_SRV);
		this.imageId = imageId;
		// Only a FileImage yields something drawable; its native image is kept in bitmap from this
		// point on.
		Object ho = UserHandles.getId(imageId);
		if (ho != null && ho instanceof FileImage) {
			bitmap = ((FileImage)ho).getNativeImage();
		} else {
			bitmap = null;
		}
		this.row = row;
		this.col = col;
		this.locCells = locCells;
		this.height = height;
		this.width = width;
		this.sizeCells = sizeCells;
	}
	PrintBitmapSrv(
			GuiFactory gf,
			RandomAccessFile inOut) throws IOException {
		super(gf, CMD_PRINT_BITMAP_SRV);
		imageId = inOut.readInt();
		// The image is looked up again on read, because the file record holds only its id.
		Object ho = UserHandles.getId(imageId);
		if (ho != null && ho instanceof FileImage) {
			bitmap = ((FileImage)ho).getNativeImage();
		} else {
			bitmap = null;
		}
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
			// Cell conversion: a cell is as wide as the advance of "0" and as tall as
			// getCellHeight, which is the context's advancing or else the font's line height.
			if (locCells || sizeCells) {
				FontRenderContext frc = g.getFontRenderContext();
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
		if (h == 0 && w == 0) {
			// no scale necessary
			g.drawImage(img, at, null);
		} else {
			// w x h need scale
			double ow = img.getWidth(null);
			double oh = img.getHeight(null);
			// A requested size equal to the image's own size is drawn unscaled.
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
