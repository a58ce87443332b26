/*
 * A ZK Box that acts like a Swing label. Plain text is shown in an inner Label, and text starting
 * with an html tag is shown in an Html child instead; setTitle decides which one is visible.
 * Swing-style alignment codes are mapped onto the box's align and pack values. Border, background,
 * foreground and font each keep their own CSS fragment, and getStyleAll joins them into one style.
 * While the box is hidden, each change is queued and then applied when setVisible(true) is called.
 * Positions and sizes are stored as px strings through ZkUtility.
 */
package com.veltera.gui.client.zk;

import com.veltera.gui.ScreenUtility;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;
import java.util.List;

import org.zkoss.zk.ui.Component;
import org.zkoss.zul.Box;
import org.zkoss.zul.Hbox;
import org.zkoss.zul.Html;
import org.zkoss.zul.Label;

public class ZKLabel extends Box implements ZKConstants {
	/**
	 * Alignment codes used only by this class: vertical labels read TOP, BOTTOM or CENTER from
	 * hAlignment, and horizontal labels read LEFT, RIGHT or CENTER.
	 */
	public static final int SwingUtilitiesLEFT = 0;
	public static final int SwingUtilitiesRIGHT = 1;
	public static final int SwingUtilitiesTOP = 2;
	public static final int SwingUtilitiesBOTTOM = 3;
	public static final int SwingUtilitiesCENTER = 4;
	public static final int DEFAULT_H_ALIGNMENT = SwingUtilitiesLEFT;
	public static final int DEFAULT_V_ALIGNMENT = SwingUtilitiesTOP;

	public static final String rcsid = "$Id: ZKLabel.java 21668 2016-04-04 09:55:07Z dev_user $";

	private int hAlignment = SwingUtilitiesLEFT;
	private int vAlignment = SwingUtilitiesTOP;
	private boolean multiline;
	private boolean vertical;
	private boolean noKeyLetter = false;
	private boolean transparent = false;
	private boolean border = false;
	private String title = "";
	private int labelOffset = 0;
	private int mnemonicIndex = -1;
	private Color savefg = null;
	private Color fg, bg;
	private String StyleTot = "";
	private String StyleTotLabel = "";
	private Label boxlabel;
	private String styleBORDER;
	private String styleBG;
	private String styleFG;
	private String styleFONT;
	private Hbox htmlbox;
	private Html ht1;

	public ZKLabel() {
		// Seeding StyleTot makes the first setVisible(true) apply getStyleAll even if no style
		// setter has run yet.
		StyleTot = "position:absolute;";
		setAlign("left");
		setPack("center");
		boxlabel = new Label();
		// Pre mode keeps spaces and line breaks in the text, and the flex values make the label
		// fill the box.
		boxlabel.setPre(true);
		boxlabel.setZclass(" ");
		appendChild(boxlabel);
		boxlabel.setHflex("1");
		boxlabel.setVflex("1");
	}

	public void setBorder(boolean value) {
		border = value;
		if (border) {
			styleBORDER = "border-style:solid;border-width=1;border-color=black;";
			intsetStyle(styleBORDER);
		}
		setAlignment(hAlignment, vAlignment);
	}

	public void setTitle(String text) {
		setTitle(text, false);
	}

	public void setTitle(String text, boolean force) {
		// Skips the update when the text is unchanged, with null equal to null, unless force is
		// set. The raw text is stored before null becomes "", so title can stay null.
		if (!force && (title == null ? text == null : title.equals(text))) {
			return;
		}

		/* save it for further use */
		title = text;
		if (text == null) {
			text = "";
		}

		// The check ignores case, so "<HTML>" and "<html>" both go to the Html child and leave the
		// plain label hidden.
		if (text.toUpperCase().startsWith("<HTML")) {
			/* html text is shown through an Html component */
			setHtmlComponent(text);
			return;
		}

		// Switching back from html mode shows boxlabel again and hides ht1.
		text = checkTitle(text);
		if (!boxlabel.isVisible()) {
			boxlabel.setVisible(true);
		}
		if (ht1 != null && ht1.isVisible()) {
			ht1.setVisible(false);
		}

		if (vertical) {
			boxlabel.setValue(text);
		} else {
			boxlabel.setValue(text);
		}

	}

	public String getText() {
		return boxlabel.getValue();
	}

	private String checkTitle(String text) {
		if (!noKeyLetter) {
			StringBuffer sb = new StringBuffer(text);
			// getMnemonicIdx may change the buffer, and the index it returns is kept. When
			// noKeyLetter is set, both the text and mnemonicIndex stay as they were.
			mnemonicIndex = ScreenUtility.getMnemonicIdx(sb);
			text = sb.toString();
		}
		return text;
	}

	/**
	 * vAlign is stored but this method does not read it. A code outside the listed cases leaves
	 * align or pack as it was.
	 */
	public void setAlignment(int hAlign, int vAlign) {
		hAlignment = hAlign;
		vAlignment = vAlign;

		if (vertical) {
			setAlign("center");
			switch (hAlignment) {
			case SwingUtilitiesTOP:
				setPack("top");
				break;
			case SwingUtilitiesBOTTOM:
				setPack("bottom");
				break;
			case SwingUtilitiesCENTER:
				setPack("center");
				break;
			}
		} else {
			// Calls setTitle without force, so this does nothing unless the title differs from the
			// stored one.
			setTitle(title);
			setPack("start");
			switch (hAlignment) {
			case SwingUtilitiesLEFT:
				setAlign("start");
				break;
			case SwingUtilitiesRIGHT:
				setAlign("end");
				break;
			case SwingUtilitiesCENTER:
				setAlign("center");
				break;
			}
		}

	}

	public void setNoKeyLetter(boolean value) {
		noKeyLetter = value;
		// force is needed because the title is unchanged. title holds the raw text, so checkTitle
		// runs again under the new setting.
		setTitle(title, true);
	}

	public void setTransparent(boolean value) {
		transparent = value;
		if (value) {
			styleBG = "background:transparent;";
			intsetStyle(styleBG);
		}
	}

	public void setCentered(boolean set) {
		// Has no effect on vertical labels.
		if (set) {
			if (!vertical) {
				setAlignment(SwingUtilitiesCENTER, vAlignment);
			}
		} else {
			if (!vertical) {
				setAlignment(SwingUtilitiesLEFT, vAlignment);
			}
		}
	}

	public void setLeft(boolean set) {
		if (set) {
			setAlignment(SwingUtilitiesLEFT, vAlignment);
		} else {
			setAlignment(SwingUtilitiesLEFT, vAlignment);
		}
	}

	public void setRight(boolean set) {
		if (set) {
			setAlignment(SwingUtilitiesRIGHT, vAlignment);
		} else {
			setAlignment(SwingUtilitiesLEFT, vAlignment);
		};
	}

	public void setTop(boolean set) {
		// Vertical mode is set first, because setAlignment takes its branch from that flag.
		setVertical(set);
		if (set) {
			setAlignment(hAlignment, SwingUtilitiesTOP);
		} else {
			setAlignment(hAlignment, DEFAULT_V_ALIGNMENT);
		}
	}

	public void setBottom(boolean set) {
		setVertical(set);
		if (set) {
			setAlignment(hAlignment, SwingUtilitiesBOTTOM);
		} else {
			setAlignment(hAlignment, SwingUtilitiesTOP);
		}
	}

	public void setVertical(boolean value) {
		vertical = value;
	}

	public void setMultiline(boolean value) {
		multiline = value;
		boxlabel.setMultiline(value);
	}

	public boolean setVisible(boolean visible) {

		if (visible) {
			// Pending fragments are not used as they are: the full style is rebuilt from the
			// fields before the box is shown.
			if (StyleTot.length() > 0) {
				setStyle(getStyleAll());
				StyleTot = "";
			}
			if (StyleTotLabel.length() > 0) {
				boxlabel.setStyle(getStyleAllLabel());
				StyleTotLabel = "";
			}
		}
		return super.setVisible(visible);
	}

	public void setSize(Dimension d) {
		if (d != null)
			setSize(d.width, d.height);
	}

	public void setSize(int w, int h) {
		// Each number is turned into a px-suffixed string for the ZK string setters.
		setWidth(ZkUtility.intToStrSFX(w, "px"));
		setHeight(ZkUtility.intToStrSFX(h, "px"));
	}

	public void setLocation(int x, int y) {
		// These are ZK's String overloads of setLeft and setTop, which set position; they are
		// different from the boolean alignment methods of the same name.
		setLeft(ZkUtility.intToStrSFX(x, "px"));
		setTop(ZkUtility.intToStrSFX(y, "px"));
	}

	public void setBounds(int x, int y, int w, int h) {
		setLocation(x, y);
		setSize(w, h);
	}

	public Dimension getSize() {
		Dimension result = null;
		String dimw = this.getWidth();
		String dimh = this.getHeight();
		// Reverses setSize by parsing the px strings back into integers.
		result = new Dimension(ZkUtility.strSFXToInt(dimw, "px"), ZkUtility.strSFXToInt(dimh, "px"));
		return result;
	}

	public Rectangle getBounds() {
		Rectangle result = null;
		String dimt = this.getTop();
		String diml = this.getLeft();
		String dimw = this.getWidth();
		String dimh = this.getHeight();
		result = new Rectangle(ZkUtility.strSFXToInt(diml, "px"), ZkUtility.strSFXToInt(dimt, "px"),
				ZkUtility.strSFXToInt(dimw, "px"), ZkUtility.strSFXToInt(dimh, "px"));
		return result;
	}

	public Color getBackground() {
		return bg;
	}

	public Color getForeground() {
		return fg;
	}

	public boolean isEnabled() {
		return false;
	}

	public void setEnabled(boolean enabled) {

	}

	public void requestFocus() {

	}

	public void setWidth(int w) {
		setWidth(ZkUtility.intToStrSFX(w, "px"));
	}

	public void setSclass(String sclass) {
		super.setSclass(sclass);
	}

	/**
	 * Any zclass other than "veltera_label" keeps the box absolutely positioned.
	 */
	public void setZclass(String zclass) {
		if (!zclass.equals("veltera_label")) {
			setStyle("position:absolute;");
		}
		super.setZclass(zclass);
	}

	public void setBackground(Color color) {
		bg = color;
		// With a null color, bg becomes null but the previous styleBG fragment stays and is still
		// added to the style.
		if (color != null) {
			styleBG = "background:" + ZkUtility.intToStrHEX(color) + ";";
			intsetStyle(styleBG);
		}
	}

	public void setForeground(Color color) {
		fg = color;
		if (color != null) {
			styleFG = "color:" + ZkUtility.intToStrHEX(color) + ";";
			// Queued for the label, but styleFG is also part of getStyleAll, so it ends up in the
			// box's own style.
			intsetStyleLabel(styleFG);
		}
	}

	public void setFont(Font font) {
		if (font != null) {
			styleFONT = ZkUtility.fontToStr(font);
			intsetStyleLabel(styleFONT);
		}
	}

	protected void intsetStyle(String style) {
		// When the box is visible, the whole style is rebuilt from every fragment, not only the
		// one passed in. When it is hidden, the fragment is added to StyleTot for setVisible.
		if (isVisible()) {
			setStyle(getStyleAll());
			StyleTot = "";
		} else {
			StyleTot = StyleTot + style;
		}
	}

	protected void intsetStyleLabel(String style) {
		if (isVisible()) {
			boxlabel.setStyle(getStyleAllLabel());
			StyleTotLabel = "";
		} else {
			StyleTotLabel = StyleTotLabel + style;
		}
	}

	private String getStyleAll() {
		// Order: absolute position, then border, background, color, font, and rotation when the
		// label is vertical.
		String result = "position:absolute;";
		if (styleBORDER != null) {
			result = result + styleBORDER;
		}
		if (styleBG != null) {
			result = result + styleBG;
		}
		if (styleFG != null) {
			result = result + styleFG;
		}
		if (styleFONT != null) {
			result = result + styleFONT;
		}
		/* vertical labels are rotated */
		if (vertical) {
			result = result + "transform: rotate(-90deg);";
		}
		return result;
	}

	private String getStyleAllLabel() {
		String result = "";
		return result;
	}

	/* html component must have the html tag */
	/* returns true if a new component was created */
	private boolean setHtmlComponent(String text) {
		// Removes the first 6 characters and a closing tag of 7 characters. For example,
		// "<html>Hi</html>" becomes "Hi". The first call creates ht1; later calls reuse it.
		if ((ht1 == null) && (text != null) && text.toUpperCase().startsWith("<HTML")) {
			/* remove the html tag */
			text = text.substring(6);
			if (text.toUpperCase().endsWith("</HTML>")) {
				text = text.substring(0, text.length() - 7);
			}

			this.ht1 = new Html() {
				// Overriding isChildable lets this Html accept child components; destroy detaches
				// them.
				protected boolean isChildable() {
					return true;
				}
			};

			ht1.setWidth("100%");
			ht1.setHeight("100%");
			ht1.setContent(text);
			this.appendChild(ht1);
			if (boxlabel.isVisible()) {
				boxlabel.setVisible(false);
			}
			return true;
		} else {
			/* remove html tag */
			text = text.substring(6);
			if (text.toUpperCase().endsWith("</HTML>")) {
				text = text.substring(0, text.length() - 7);
			}
			ht1.setContent(text);
			if (!ht1.isVisible()) {
				ht1.setVisible(true);
			}
			if (boxlabel.isVisible()) {
				boxlabel.setVisible(false);
			}
		}
		return false;
	}

	public void destroy() {

		/* empty ht1 */
		if (ht1 != null) {
			// childCount is taken before the loop starts. Index 0 is read each time because each
			// removal shifts the list.
			List children = ht1.getChildren();
			int childCount = children.size();
			Component c = null;
			for (int i = 0; i < childCount; i++) {
				if ((c = (Component) children.get(0)) != null) {
					ht1.removeChild(c);
					c.setParent(null);
				}
			}

			// Setting ht1 to null makes the next html title create a new Html child.
			ht1.setParent(null);
			ht1 = null;
		}
	}

	public void setPre(float lines) {
		// Two or more lines turns off pre mode on the label. Smaller values leave the current
		// setting.
		if (lines >= 2.0d) {
			boxlabel.setPre(false);
		}
	}
}
