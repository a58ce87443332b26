package com.veltera.gui.client.swing;

import com.veltera.gui.client.LocalFontCmp;

import java.awt.Color;
import java.awt.Insets;

import javax.swing.JLabel;

/**
 * The label a grid cell's text is drawn on: the renderer sets its size, its cell and its text.
 */
public class GUIGridCell extends JLabel {
	private static final long serialVersionUID = 1L;

	private boolean textInHtml;

	/** Back to plain text before a cell is drawn. */
	public void initialize() {
		textInHtml = false;
		setBorder(null);
	}

	/** The colours of text a search matched: no search marks the cells. */
	public void setMatchingTextColorBackground(Color c) {
	}

	public void setMatchingTextColorForeground(Color c) {
	}

	public void setCol(int width, int divider) {
	}

	public void setRowDim(int height, int divider) {
	}

	public void setCell(GridCell c) {
	}

	public void setSeparation(int sep) {
	}

	public void setTextInHtml(boolean b) {
		textInHtml = b;
	}

	public boolean getTextInHtml() {
		return textInHtml;
	}

	/** The text is kept off the frame drawn around the cell. */
	public void setSkip(Insets in, boolean dotted, boolean heading) {
		setBorder(javax.swing.BorderFactory.createEmptyBorder(in.top, in.left, in.bottom, in.right));
	}

	/** The text takes more than one line: it holds a line break. */
	public boolean isMultiLine(String text, LocalFontCmp font) {
		return text != null && text.indexOf('\n') >= 0;
	}

	public void setmatcheridx(int idx, int coordinate, String t) {
	}

	/** Shows the text (as HTML when the cell is drawn so) and gives back what is shown. */
	public String setTextGUI(String text) {
		if (text != null && textInHtml && !text.regionMatches(true, 0, "<html", 0, 5))
			text = "<html>" + text.replace("\n", "<br>") + "</html>";
		setText(text);
		return text;
	}
}
