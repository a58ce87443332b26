/*
 * Keeps one printed page as a snapshot of the print context plus the index range of its commands
 * in a shared command list, and replays those commands onto a graphics context with an optional
 * header and footer.
 */
package com.veltera.rts.print;

import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.io.Serializable;

public class Page implements Serializable {
	private PrintContext pc;
	private PrintCommandList cmdList;
	long firstElement=-1;
	long lastElement=-1;
	int numElem=0;
	PageFormat currPf;

	Page(PrintContext pcorig,PrintCommandList cmdList) {
		pc=new PrintContext(pcorig);
		currPf=pc.pf;
		this.cmdList=cmdList;
	}

	/**
	 * Indices are expected in increasing order: the first call fixes firstElement, and each call
	 * moves lastElement.
	 */
	void addItem(long idx) {
		lastElement=idx;
		if (firstElement<0) { firstElement=idx; }
		numElem++;
	}

	int getItemNum() { return numElem; }

	PrintCommand getFirstItem()
	{
		if (cmdList!=null)
			return cmdList.getAt(firstElement);
		else
			return null;
	}

	void print(Graphics2D g2d,PageFormat pf,
			   AutoHeaderFooter ahf,
			   int pageNo) {
		// Replays on a fresh copy so the stored snapshot stays unchanged for later reprints; a
		// page with no items returns before the header and footer are drawn.
		PrintContext g2dPc=new PrintContext(pc);
		g2d.setFont(g2dPc.font);
		g2d.setColor(g2dPc.color);
		g2dPc.frc=g2d.getFontRenderContext();
		if (firstElement<0) return;
		long idx=firstElement;
		PrintCommand pic=cmdList.getAt(idx);
		while ((idx<=lastElement) && (pic!=null)) {
			pic.print(g2dPc,g2d,g2dPc.pf);
			currPf=g2dPc.pf;
			idx=cmdList.getNextIdx();
			pic=cmdList.getNext();
		}
		if (ahf!=null)
			ahf.print(g2d,pf,pageNo);
	}
	public void finalize(){}
}
