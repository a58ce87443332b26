/*
 * Prints one string at a fixed or pen-relative position, optionally word-wrapping it inside a
 * given width, and moves the shared pen as it goes. print returns false without drawing when the
 * first line would not fit the imageable height. With a null graphics object it only measures and
 * advances the pen, which is how testPrint checks fit. Records persist to a RandomAccessFile in a
 * fixed field order.
 */
package com.veltera.rts.print;

import com.veltera.gui.GuiFactory;

import java.awt.Graphics2D;
import java.awt.font.TextLayout;
import java.awt.print.PageFormat;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.StringTokenizer;

public class PrintAt extends PrintCommand {
	private String str;
	private float x,y,width;
	private char align;
	private boolean relativePos;
	private byte yReferTo;
	private boolean clipping;

 public PrintAt(GuiFactory factory, String str,float x,float y,float width,boolean relativePos,
 			char align,byte yReferTo,boolean clipping) {
	 super(factory,16);
	 this.str=str.trim();
	 this.x=x; this.y=y; this.width=width;
	 this.relativePos=relativePos;
	 this.align=align;
	 this.yReferTo=yReferTo;
	 this.clipping=clipping;
 }
 /**
  * Field order must match toFile.
  */
 public PrintAt(GuiFactory factory,RandomAccessFile row) throws IOException {
	 super(factory,16);
	 this.str=row.readUTF();
	 this.x=row.readFloat();
	 this.y=row.readFloat();
	 this.width=row.readFloat();
	 this.relativePos=row.readBoolean();
	 this.align=row.readChar();
	 this.yReferTo=row.readByte();
	 this.clipping=row.readBoolean();
 }
 void toFile(RandomAccessFile row) throws IOException {
	 row.writeUTF(str);
	 row.writeFloat(x);
	 row.writeFloat(y);
	 row.writeFloat(width);
	 row.writeBoolean(relativePos);
	 row.writeChar(align);
	 row.writeByte(yReferTo);
	 row.writeBoolean(clipping);
 }
 private final float getYOffs(TextLayout layout) {
 	return getYOffs(yReferTo,layout);
 }

 public boolean testPrint(PrintContext pc,Graphics2D g2d,PageFormat pf) {
	return print(pc,null,pf);
 }

 /**
  * rem is the space left on the line: with width 100 and an advance of 60, centering adds 20 to x
  * and right alignment adds 40, while any other alignment draws at x.
  */
 private void myDraw(Graphics2D g2d,PrintContext pc,TextLayout layout,
 		String s,float x,float y,float rem) {
 	switch (align) {
 		case PageColumn.ALIGN_CENTER: x+=rem/2; break;
 		case PageColumn.ALIGN_RIGHT : x+=rem;   break;
	}
 	drawString(g2d,pc,layout,s.trim(),x,y);
 }

 public boolean print(PrintContext pc,Graphics2D g2d,PageFormat pf) {
	TextLayout layout=new TextLayout(str,pc.font,pc.frc);
	// Line height used both for the fit test and as the step between wrapped lines.
	float vSize=layout.getAscent()+layout.getDescent()+layout.getLeading();
	if (gtAtTolerance(pc.pen.y+vSize,pf.getImageableHeight())) return false;
	if (g2d!=null) {
		float x=(relativePos)?(pc.pen.x+this.x):this.x;
		float y=(relativePos)?(pc.pen.y+this.y):this.y;
		float yOffs=getYOffs(layout);
		if (width>0) {
			float vDim=layout.getAdvance();
			if (vDim>width) {
				// Delimiters come back as tokens, so spacing is kept; sbr holds the candidate line
				// and sb the part that still fits.
				StringTokenizer st=new StringTokenizer(str," \t\n\r",true);
				StringBuffer sb=new StringBuffer();
				StringBuffer sbr=new StringBuffer();
				int i=0;
				while (st.hasMoreTokens()) {
					String tok=st.nextToken();
					sbr.append(tok);
					layout=new TextLayout(sbr.toString(),pc.font,pc.frc);
					vDim=layout.getAdvance();
					if (vDim>width) {
						// A single token wider than the column is drawn alone, overhanging with a
						// negative rem.
						if (sb.length()==0) {
							// draw
							myDraw(g2d,pc,layout,sbr.toString(),x,y+yOffs,width-vDim);
							sbr.setLength(0);
						} else {
							// draw and reset
							layout=new TextLayout(sb.toString(),pc.font,pc.frc);
							vDim=layout.getAdvance();
							myDraw(g2d,pc,layout,sb.toString(),x,y+yOffs,width-vDim);
							sb.setLength(0);
							sbr.setLength(0);
							sb.append(tok);
							sbr.append(tok);
						}
						y+=vSize;
						pc.pen.y+=vSize;
						// With clipping only the first wrapped line is drawn and the rest of the
						// text is dropped.
						if (clipping) { break; }
					} else {
						sb.append(tok);
					}
					i++;
				}
				if (sb.length()>0 && !clipping) {
					// draw
					layout=new TextLayout(sb.toString(),pc.font,pc.frc);
					vDim=layout.getAdvance();
					myDraw(g2d,pc,layout,sb.toString(),x,y+yOffs,width-vDim);
				}
			} else {
				// draw
				myDraw(g2d,pc,layout,str,x,y+yOffs,width-vDim);
			}
		}
		else {
			// draw
			myDraw(g2d,pc,layout,str,x,y+getYOffs(layout),0f);
		}
	}
	// A fixed width moves the pen by that width even when the text wrapped or overflowed, and
	// otherwise by the text's advance; this also happens when g2d is null.
	if (width>0) {
		pc.pen.x+=width;
	} else {
		pc.pen.x+=layout.getAdvance();
	}
	return true;
 }

}
