package com.veltera.gui.client.swing;

import com.veltera.gui.ScreenUtility;

import javax.swing.JLabel;
import javax.swing.SwingConstants;

/**
 * The Swing label of a LABEL control. The title's key letter is marked with '&' ("&&" is an '&'),
 * unless the label has no key letter; a multiline title breaks at its line ends, a vertical one
 * shows a character a line. LEFT, RIGHT and CENTER place the text across, TOP and BOTTOM place it
 * up and down; a transparent label lets its background show through.
 */
public class Label extends JLabel {
	private static final long serialVersionUID = 1L;

	private String title = "";
	private boolean multiline;
	private boolean vertical;
	private boolean noKeyLetter;
	private boolean left;
	private boolean right;
	private boolean centered;
	private boolean top;
	private boolean bottom;

	public void setTitle(String t) {
		title = t != null ? t : "";
		showTitle();
	}

	public void setMultiline(boolean b) {
		multiline = b;
		showTitle();
	}

	public void setVertical(boolean b) {
		vertical = b;
		showTitle();
	}

	public void setNoKeyLetter(boolean b) {
		noKeyLetter = b;
		showTitle();
	}

	public void setLeft(boolean b) {
		left = b;
		updateAlignment();
	}

	public void setRight(boolean b) {
		right = b;
		updateAlignment();
	}

	public void setCentered(boolean b) {
		centered = b;
		updateAlignment();
	}

	public void setTop(boolean b) {
		top = b;
		updateAlignment();
	}

	public void setBottom(boolean b) {
		bottom = b;
		updateAlignment();
	}

	public void setTransparent(boolean b) {
		setOpaque(!b);
		repaint();
	}

	/**
	 * Places the text as the alignment flags say (LEFT before CENTER before RIGHT); with none, at
	 * the left and in the middle.
	 */
	public void updateAlignment() {
		setHorizontalAlignment(left ? SwingConstants.LEFT : centered ? SwingConstants.CENTER
				: right ? SwingConstants.RIGHT : SwingConstants.LEFT);
		setVerticalAlignment(top ? SwingConstants.TOP
				: bottom ? SwingConstants.BOTTOM : SwingConstants.CENTER);
		revalidate();
		repaint();
	}

	private void showTitle() {
		StringBuffer sb = new StringBuffer(title);
		int idx = noKeyLetter ? -1 : ScreenUtility.getMnemonicIdx(sb);
		String text = sb.toString();
		if (vertical || (multiline && text.indexOf('\n') >= 0)) {
			StringBuilder html = new StringBuilder("<html>");
			for (int i = 0; i < text.length(); i++) {
				char c = text.charAt(i);
				if (c == '\n') {
					html.append("<br>");
					continue;
				}
				String s = c == '<' ? "&lt;" : c == '>' ? "&gt;" : c == '&' ? "&amp;"
						: String.valueOf(c);
				html.append(i == idx ? "<u>" + s + "</u>" : s);
				if (vertical && i < text.length() - 1) {
					html.append("<br>");
				}
			}
			setText(html.append("</html>").toString());
		} else {
			setText(text);
			setDisplayedMnemonicIndex(idx >= 0 && idx < text.length() ? idx : -1);
		}
	}
}
