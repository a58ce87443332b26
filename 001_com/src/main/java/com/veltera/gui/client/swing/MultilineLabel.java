package com.veltera.gui.client.swing;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.font.TextAttribute;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.accessibility.Accessible;
import javax.accessibility.AccessibleContext;
import javax.accessibility.AccessibleIcon;
import javax.accessibility.AccessibleKeyBinding;
import javax.accessibility.AccessibleRole;
import javax.accessibility.AccessibleText;
import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;

/**
 * Swing component that draws text over several lines, breaking at CR LF or LF and wrapping at
 * spaces to the current width, with one character optionally underlined as the mnemonic.
 */
public class MultilineLabel extends JComponent implements Accessible {
	private String text;

	private class AccessibleMultilineLabel extends AccessibleJComponent {

		private AccessibleMultilineLabel() {
			super();
		}

		/**
		 * Get the accessible name of this object.
		 * 
		 * @return the name of the object -- can be null if this object
		 *         does not have a name
		 * @see AccessibleContext#setAccessibleName
		 */
		public String getAccessibleName() {
			// The explicit accessible name wins, then the client property, then the label text,
			// then the default name.
			String name = accessibleName;

			// fallback to the client name property
			if (name == null) {
				name = (String) getClientProperty(AccessibleContext.ACCESSIBLE_NAME_PROPERTY);
			}
			// if there is no name specified, we will use
			// the text as the name
			if (name == null) {
				name = text;
			}

			if (name == null) {
				// fall back to the default name
				name = super.getAccessibleName();
			}
			return name;
		}

		/**
		 * Get the role of this object.
		 * 
		 * @return an instance of AccessibleRole describing the role of the
		 *         object
		 * @see AccessibleRole
		 */
		public AccessibleRole getAccessibleRole() {
			return AccessibleRole.LABEL;
		}

		/**
		 * Get the AccessibleIcon associated with this object if one exists.
		 * Otherwise return null.
		 * 
		 * @see AccessibleIcon
		 */
		public AccessibleIcon[] getAccessibleIcon() {
			// Multiline Label does not have an Icon
			return null;
		}

		/**
		 * Get the AccessibleText associated with this object if one exists.
		 * Otherwise return null.
		 * 
		 * @see AccessibleText
		 */
		public AccessibleText getAccessibleText() {
			// Multiline Label does not implement the Text interface
			return null;
		}

		/**
		 * Get the ToolTip text
		 * 
		 * @return the text of the tool tip
		 */
		public String getToolTipText() {
			return MultilineLabel.this.getToolTipText();
		}

		/**
		 * Get the titled border text
		 * 
		 * @return the text of the titled border
		 */
		public String getTitledBorderText() {
			// Multiline Label does not have an TitledBorder
			return null;
		}

		/**
		 * Get the accessibleKeyBinding associated with this object.
		 * 
		 * @return the AccessibleKeyBinding for this object.
		 * @see AccessibleContext#getAccessibleKeyBinding
		 */
		public AccessibleKeyBinding getAccessibleKeyBinding() {
			// The key binding is built from the underlined character in the current lines, so it
			// follows the last wrap.
			int mnemonic = MultilineLabel.this.getDisplayedMnemonic();
			if (mnemonic <= 0)
				return null;
			return new MultilineLabelKeyBinding(mnemonic);
		}

		/**
		 * This class implements key binding for Multiline Label.
		 * 
		 * @see AccessibleKeyBinding
		 */
		class MultilineLabelKeyBinding implements AccessibleKeyBinding {

			int mnemonic;

			MultilineLabelKeyBinding(int mnemonic) {
				this.mnemonic = mnemonic;
			}

			public int getAccessibleKeyBindingCount() {
				return 1;
			}

			public Object getAccessibleKeyBinding(int i) {
				if (i != 0) {
					throw new IllegalArgumentException();
				}
				return KeyStroke.getKeyStroke(mnemonic, 0);
			}
		}

	}

	/**
	 * One laid-out line. uIndex is the position of the underlined character in this line, or -1
	 * when the line has none.
	 */
	private static class Line {
		final String text;

		final int width;

		final int uIndex;

		Line(String text, int width, int uIndex) {
			this.text = text;
			this.width = width;
			this.uIndex = uIndex;
		}
	}

	private int mnemonicIndex = -1;

	private Font font;

	private Font underlineFont;

	private FontMetrics fontMetrics;

	private Dimension fontSize;

	private int align = SwingConstants.LEFT;

	private boolean transparent;

	private ArrayList<Line> lines = new ArrayList<MultilineLabel.Line>();

	/**
	 * Splits on CR LF and LF, keeping each separator as its own element so the caller can tell
	 * breaks from text. For example "a\r\nb" gives "a", "\r\n", "b". An empty string gives an
	 * empty array.
	 */
	private static String[] split(String l) {
		ArrayList<String> v = new ArrayList<String>();
		String str = l;
		while (str.length() > 0) {
			int crlfIndex = str.indexOf("\r\n");
			int lfIndex = str.indexOf('\n');

			if (crlfIndex >= 0) {
				if (lfIndex >= 0) {
					// When both separators occur, the one that comes first decides the cut.
					if (crlfIndex < lfIndex) {
						v.add(str.substring(0, crlfIndex));
						v.add("\r\n");
						str = str.substring(crlfIndex + 2);
					} else {
						v.add(str.substring(0, lfIndex));
						v.add("\n");
						str = str.substring(lfIndex + 1);
					}
				} else {
					v.add(str.substring(0, crlfIndex));
					v.add("\r\n");
					str = str.substring(crlfIndex + 2);
				}
			} else {
				if (lfIndex < 0) {
					v.add(str);
					break;
				}
				v.add(str.substring(0, lfIndex));
				v.add("\n");
				str = str.substring(lfIndex + 1);
			}
		}
		return v.toArray(new String[v.size()]);
	}

	/**
	 * Rebuilds the lines from text, the current width and the mnemonic index. It is called
	 * whenever one of these changes. The font attributes are loaded here when a font is available,
	 * and no lines are built while there are no font metrics yet.
	 */
	private void buildLines() {
		ArrayList<Line> v = new ArrayList<MultilineLabel.Line>();
		if (this.font == null && getFont() != null)
			setFontAttrs(getFont());
		if (text != null && text.length() > 0 && fontMetrics != null) {
			int width = getSize().width;
			int mnIndex = mnemonicIndex;
			int index = 0;
			String[] lines = split(text);
			for (String toParse : lines) {
				if (toParse.equals("\r\n") || toParse.equals("\n")) {
					// The mnemonic index counts characters of the full text, so the separator
					// lengths are taken out of it to keep it aligned with the running index, which
					// counts line text only.
					mnIndex -= toParse.length();
				} else {
					while (true) {
						int wordPos = -1;
						int toParseLen = toParse.length();
						String nextLine = toParse;
						int strWidth = fontMetrics.stringWidth(nextLine);
						if (strWidth > width) {
							// wrap at the last space that makes the line fit
							while (strWidth > width) {
								// If a word has no space before it, the loop stops and the line is
								// kept even though it is wider than the component.
								int nextSpace = toParse.lastIndexOf(' ',
										toParseLen - 1);
								if (nextSpace < 0)
									break;
								// Trailing spaces before the break are left off the line.
								while (nextSpace > 0
										&& toParse.charAt(nextSpace - 1) == ' ')
									nextSpace--;
								toParseLen = nextSpace;
								nextLine = toParse.substring(0, toParseLen);
								strWidth = fontMetrics.stringWidth(nextLine);
							}
						}

						int uIndex = -1;
						if (mnIndex >= index
								&& mnIndex < index + nextLine.length()) {
							uIndex = mnIndex - index;
						}
						v.add(new Line(nextLine, strWidth, uIndex));

						index += nextLine.length();
						// Stops once the remaining text has been taken, or only one character
						// would be left after the break.
						if (toParseLen >= toParse.length() - 1) {
							break;
						}
						if (mnIndex > index) {
							// Corrects the mnemonic position for the characters dropped at the
							// break.
							mnIndex -= toParseLen + 1 - nextLine.length();
						}
						toParse = toParse.substring(toParseLen + 1);
					}
				}
			}
		}
		setLines(v);
	}

	public void setText(String text) {
		this.text = text;
		buildLines();
		repaint();
	}

	public void setMnemonicIndex(int mnemonicIndex) {
		this.mnemonicIndex = mnemonicIndex;
		buildLines();
		repaint();
	}

	public void setTextAlignment(int align) {
		this.align = align;
		repaint();
	}

	public void setTransparent(boolean transparent) {
		this.transparent = transparent;
		repaint();
	}

	/**
	 * The font attributes are set first so that buildLines measures with the new metrics.
	 */
	public void setFont(Font font) {
		super.setFont(font);
		setFontAttrs(font);
		buildLines();
		repaint();
	}

	private void setFontAttrs(Font font) {
		this.font = font;
		Map<TextAttribute, Object> attrs = new HashMap<TextAttribute, Object>();
		// The derived underline font is used only to draw the mnemonic character.
		attrs.put(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_LOW_ONE_PIXEL);
		this.underlineFont = this.font.deriveFont(attrs);

		FontMetrics fm = getFontMetrics(font);
		int mw = fm.stringWidth("0123456789");
		this.fontMetrics = fm;
		// The width is the average digit width. For example, if "0123456789" measures 70 pixels,
		// the width is 7. The height sets the line spacing in paint.
		this.fontSize = new Dimension(Math.round(mw / 10F), fm.getHeight());
	}

	@Override
	public void paint(Graphics g) {
		// The font attributes are loaded lazily when paint runs before setFont was ever called.
		if (this.font == null) {
			setFontAttrs(getFont());
			buildLines();
		}
		// set hints for antialiasing
		Graphics2D g2d = (Graphics2D) g;
		@SuppressWarnings("unchecked")
		Map<RenderingHints.Key, ?> map = (Map<RenderingHints.Key, ?>) Toolkit
				.getDefaultToolkit().getDesktopProperty(
						"awt.font.desktophints");
		// Uses the desktop text antialiasing hints when the toolkit provides them.
		if (map != null) {
			g2d.addRenderingHints(map);
		}

		int width = getWidth();
		int height = getHeight();
		if (!transparent) {
			g.setColor(getBackground());
			g.fillRect(0, 0, width, height);
		}
		if (text == null || text.length() <= 0)
			return;

		int baselinePos = this.fontMetrics.getAscent();
		int x = 0;
		int strWidth;
		int freeSpace;
		g.setColor(getForeground());
		g.setFont(font);
		for (Line line : getLines()) {
			x = 0;
			strWidth = line.width;
			switch (align) {
			case SwingConstants.LEFT:
				break;
			case SwingConstants.RIGHT:
				// A line wider than the component is drawn from x = 0 rather than at a negative
				// offset.
				freeSpace = width - strWidth;
				if (freeSpace > 0) {
					x += freeSpace;
				}
				break;
			case SwingConstants.CENTER:
				freeSpace = width - strWidth;
				if (freeSpace > 0) {
					x += freeSpace / 2;
				}
				break;
			default:
				break;
			}
			String line_text = line.text;
			int uIndex = line.uIndex;
			if (uIndex >= 0) {
				// The line is drawn in up to three parts so that only the mnemonic character uses
				// the underline font.
				if (uIndex > 0) {
					String underCut = line_text.substring(0, uIndex);
					g.drawString(underCut, x, baselinePos);
					x += fontMetrics.stringWidth(underCut);
				}
				g.setFont(underlineFont);
				String underCut = line_text.charAt(uIndex) + "";
				g.drawString(underCut, x, baselinePos);
				g.setFont(font);
				x += fontMetrics.stringWidth(underCut);
				if (uIndex < line_text.length() - 1) {
					underCut = line_text.substring(uIndex + 1);
					g.drawString(underCut, x, baselinePos);
					x += fontMetrics.stringWidth(underCut);
				}
			} else {
				g.drawString(line_text, x, baselinePos);
			}
			x += strWidth;
			baselinePos += fontSize.height;
		}
	}

	/**
	 * The lines are rewrapped only when the size really changes, not on a move alone.
	 */
	public void setBounds(int x, int y, int width, int height) {
		Dimension oldD = getSize();
		super.setBounds(x, y, width, height);
		if (oldD.width != width || oldD.height != height) {
			buildLines();
			repaint();
		}
	}

	/**
	 * Returns a copy made under the lock, so paint never iterates over the list while setLines
	 * rewrites it.
	 */
	private Line[] getLines() {
		synchronized (lines) {
			return lines.toArray(new Line[lines.size()]);
		}
	}

	private void setLines(ArrayList<Line> newLines) {
		synchronized (lines) {
			lines.clear();
			lines.addAll(newLines);
		}
	}

	@Override
	public Dimension getPreferredSize() {
		// The preferred size measures the whole text as one line and ignores line breaks and
		// wrapping.
		if (this.fontMetrics == null || text == null)
			return super.getPreferredSize();
		return new Dimension(this.fontMetrics.stringWidth(text),
				this.fontMetrics.getHeight());
	}

	/**
	 * Returns the first underlined character, or -1 when no line has one.
	 */
	int getDisplayedMnemonic() {
		synchronized (lines) {
			for (Line line : lines) {
				int i = line.uIndex;
				if (i >= 0 && line.text != null && i < line.text.length()) {
					return line.text.charAt(i);
				}
			}
			return -1;
		}
	}

	@Override
	public AccessibleContext getAccessibleContext() {
		if (accessibleContext == null) {
			accessibleContext = new AccessibleMultilineLabel();
		}
		return accessibleContext;
	}
}
