/*
 * Stacks a single-line PicobolLabel and a PicobolMultilineLabel as two cards of a CardLayout and
 * shows one at a time. Text, alignment, colour, font, enablement and mouse listeners are forwarded
 * to both labels, so either one can be displayed without resynchronising. Whether the Picobol card
 * is shown depends on alwaysShowPicobolLabel, the vertical flag and whether the stored text is
 * HTML. Setters that change one of these take the old decision first and let updateShownLabel flip
 * the card only when the decision changes. PicobolWidget event calls and the preferred size go to
 * whichever card is current, which is tracked in shownLabel.
 */
package com.veltera.gui.client.swing;

import com.veltera.gui.ScreenUtility;
import com.veltera.gui.client.PicobolWidget;

import java.awt.AWTEvent;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.accessibility.Accessible;
import javax.accessibility.AccessibleContext;
import javax.accessibility.AccessibleIcon;
import javax.accessibility.AccessibleKeyBinding;
import javax.accessibility.AccessibleRole;
import javax.accessibility.AccessibleText;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

/*
* Combines 2 labels, a PicobolLabel and a PicobolMultilineLabel,
* showing one of them at a time.
*/
public class CompositeLabel extends JComponent implements PicobolWidget, Accessible {
	private PicobolMultilineLabel mylabel;
	private PicobolLabel label;
	private CardLayout layout;
	/**
	 * Card currently visible; only the two show methods switch the CardLayout and set this field,
	 * so it matches the visible card.
	 */
	private PicobolWidget shownLabel;
	private boolean vertical;
	/**
	 * Raw title as last passed to setTitle, untrimmed and before mnemonic processing; the
	 * accessible name also falls back to it.
	 */
	private String text;
	private boolean noKeyLetter;
	private boolean left;
	private boolean right;
	private boolean center;
	private final boolean alwaysShowPicobolLabel;
	private final Color disabledTextColor;
	private boolean enabled = true;
	/**
	 * Foreground restored when the component is re-enabled; setForeground updates it even while
	 * disabled.
	 */
	private Color foreground;
	
	private class AccessibleCompositeLabel extends AccessibleJComponent {
		
		private AccessibleCompositeLabel() {
			super();
		}
		
		@Override
		public String getAccessibleName() {
			// Looks the name up in this order: an explicitly set accessible name, the
			// ACCESSIBLE_NAME client property, the stored title text, then the inherited default.
			String aname = accessibleName;
			if (aname == null)
				aname = (String) CompositeLabel.this.getClientProperty(
		                AccessibleContext.ACCESSIBLE_NAME_PROPERTY);
			if (aname == null)
				aname = text;
			if (aname == null)
				aname = super.getAccessibleName();
			return aname;
		}
	
		@Override
		public AccessibleRole getAccessibleRole() {
			return AccessibleRole.LABEL;
		}
	
		@Override
		public AccessibleIcon[] getAccessibleIcon() {
			return null;
		}

		@Override
		public AccessibleText getAccessibleText() {
			return null;
		}
		
		@Override
		public String getToolTipText() {
			return label != null ? label.getToolTipText() : null;
		}

		@Override
		public String getTitledBorderText() {
			return null;
		}

		@Override
		public AccessibleKeyBinding getAccessibleKeyBinding() {
			return null;
		}
	}
	
	public CompositeLabel(boolean alwaysShowPicobolLabel) {
		this.alwaysShowPicobolLabel = alwaysShowPicobolLabel;
		// Falls back to a second look-and-feel key; if neither key is defined the disabled colour
		// stays null.
		Color c = UIManager.getColor("Label.disabledForeground");
		if(c == null) {
			c = UIManager.getColor("Label.disabledText");
		}
		disabledTextColor = c;
		layout = new CardLayout(0, 0);
		label = new PicobolLabel();
		if(this.alwaysShowPicobolLabel) {
			label.setMultiline(true);
		}
		mylabel = new PicobolMultilineLabel();
		// Takes the Picobol label's initial foreground, so setEnabled(true) can restore a colour
		// even before any setForeground call.
		foreground = label.getForeground();
		setLayout(layout);
		add(mylabel, "mylabel");
		add(label, "label");
		// Text is still null here, so the initial card depends only on the flag.
		if(this.alwaysShowPicobolLabel) {
			showPicobolLabel();
		} else {
			showMultilineLabel();
		}
	}

	public void showPicobolLabel() {
		layout.show(this, "label");
		shownLabel = label;
	}

	public void showMultilineLabel() {
		layout.show(this, "mylabel");
		shownLabel = mylabel;
	}

	/**
	 * Example: with the flag off and vertical false, text that RemoteBaseGUIControl.isHtml accepts
	 * selects the Picobol card, and any other text or null selects the multiline card.
	 */
	private boolean shouldShowPicobolLabel() {
		return alwaysShowPicobolLabel || vertical
				|| (text != null && RemoteBaseGUIControl.isHtml(text));
	}

	public void setVertical(boolean vertical) {
		// The decision is taken before the field changes, so updateShownLabel can compare the old
		// decision with the new one.
		boolean showPicobol = shouldShowPicobolLabel();
		this.vertical = vertical;
		updateShownLabel(showPicobol);
		label.setVertical(vertical);
	}

	private void updateShownLabel(boolean showPicobol) {
		// showPicobol holds the previous decision, and a difference means it flipped, so the other
		// card is shown. Example: with the flag off, plain text and vertical false the decision is
		// false; setVertical(true) makes it true, so the Picobol card is shown. When the decision
		// does not change the card is left alone, so a card picked directly with showPicobolLabel
		// or showMultilineLabel stays.
		if (showPicobol != shouldShowPicobolLabel()) {
			if (showPicobol) {
				showMultilineLabel();
			} else {
				showPicobolLabel();
			}
		}
	}
	
	public void setTop(boolean top) {
		// Stores top in the same vertical field that setVertical and setBottom use, so whichever
		// of the three runs last decides the card choice.
		boolean showPicobol = shouldShowPicobolLabel();
		this.vertical = top;
		updateShownLabel(showPicobol);
		label.setTop(top);
	}

	public void setBottom(boolean bottom) {
		boolean showPicobol = shouldShowPicobolLabel();
		this.vertical = bottom;
		updateShownLabel(showPicobol);
		label.setBottom(bottom);
	}

	/**
	 * The alignment setters share the multiline label's single alignment, so the last call wins
	 * there. setLeft always sets LEFT, and setCentered(false) or setRight(false) also fall back to
	 * LEFT.
	 */
	public void setCentered(boolean centered) {
		this.center = centered;
		label.setCentered(centered);
		mylabel.setTextAlignment(center ? SwingConstants.CENTER : SwingConstants.LEFT);
	}

	public void setLeft(boolean left) {
		this.left = left;
		label.setLeft(left);
		mylabel.setTextAlignment(SwingConstants.LEFT);
	}

	public void setRight(boolean right) {
		this.right = right;
		label.setRight(right);
		mylabel.setTextAlignment(right ? SwingConstants.RIGHT : SwingConstants.LEFT);
	}

	public void setTransparent(boolean transparent) {
		label.setTransparent(transparent);
		mylabel.setTransparent(transparent);
	}

	public void setTitle(String title) {
		boolean showPicobol = shouldShowPicobolLabel();
		this.text = title;
		updateShownLabel(showPicobol);
		// Leading and trailing spaces are trimmed only when a horizontal alignment flag is set,
		// and only after the raw text has been stored.
		if (title != null && (right || center || left)) {
			title = CompositeLabel.mytrim(title);
		}
		label.setTitle(title);
		mysetTitle(title);
	}

	/**
	 * A null title becomes empty. Unless noKeyLetter is set, getMnemonicIdx works on a buffer and
	 * whatever the buffer holds afterwards becomes the text, so the call can rewrite it. With
	 * noKeyLetter set, the index stays -1.
	 */
	private void mysetTitle(String title) {
		if (title == null) {
			title = "";
		}
		int mnemonicIdx = -1;
		if (!noKeyLetter) {
			StringBuffer sb = new StringBuffer(title);
			mnemonicIdx = ScreenUtility.getMnemonicIdx(sb);
			title = sb.toString();
		}
		mylabel.setText(title);
		mylabel.setMnemonicIndex(mnemonicIdx);
	}

	public void setNoKeyLetter(boolean noKeyLetter) {
		this.noKeyLetter = noKeyLetter;
		label.setNoKeyLetter(noKeyLetter);
		// Reapplies the stored title with the same trimming as setTitle, so the multiline label
		// picks up the new mnemonic setting.
		String text = this.text;
		if (text != null && (right || center || left)) {
			text = CompositeLabel.mytrim(text);
		}
		mysetTitle(text);
	}

	/**
	 * Strips only space characters, not tabs or other whitespace. Example: "  Ok " gives "Ok"; an
	 * empty or all-space string leaves start beyond end and yields "".
	 */
	private static String mytrim(String label) {
		int start = 0;
		int end = label.length();
		while (start < end && label.charAt(start) == ' ') {
			start++;
		}
		end--;
		while (end > start && label.charAt(end) == ' ') {
			end--;
		}
		return label.substring(start, end + 1);
	}

	public Icon getIcon() {
		return label.getIcon();
	}
	
	public PicobolLabel getPicobolLabel() {
		return label;
	}
	
	public MultilineLabel getMultilineLabel() {
		return mylabel;
	}

	/**
	 * Goes to the current card only; switching cards later does not carry the setting over.
	 */
	@Override
	public void setActiveAccept(boolean selfAct) {
		shownLabel.setActiveAccept(selfAct);
	}

	@Override
	public boolean getActiveAccept() {
		return shownLabel.getActiveAccept();
	}

	@Override
	public void setSelfAct(boolean selfAct) {
		// do nothing
	}

	@Override
	public boolean getSelfAct() {
		return false;
	}

	@Override
	public void asyncProcessEvent(AWTEvent evt) {
		shownLabel.asyncProcessEvent(evt);
	}
	
	/**
	 * Takes a flag rather than a Border and applies either a black line border or none, after
	 * which the Picobol label recomputes its alignment.
	 */
	public void setBorder(boolean hasBorder) {
		super.setBorder(hasBorder ? BorderFactory.createLineBorder(Color.black) : null);
		label.updateAlignment();
	}

	@Override
	public void setEnabled(boolean newEnabled) {
		// label is null while the superclass constructor runs, so early calls fall back to
		// JComponent. After construction, enablement is kept in the enabled field and pushed to
		// both labels rather than to super.
		if(label != null) {
			if(newEnabled != enabled) {
				enabled = newEnabled;
				label.setEnabled(newEnabled);
				mylabel.setEnabled(newEnabled);
				// Disabled labels get the look-and-feel disabled colour, and re-enabling restores
				// the saved foreground.
				if(newEnabled) {
					label.setForeground(foreground);
					mylabel.setForeground(foreground);
				} else {
					label.setForeground(disabledTextColor);
					mylabel.setForeground(disabledTextColor);
				}
			}
		} else {
			super.setEnabled(newEnabled);
		}
	}

	@Override
	public void setBackground(Color bg) {
		super.setBackground(bg);
		if(label != null) {
			label.setBackground(bg);
			mylabel.setBackground(bg);
		}
	}


	@Override
	public void setForeground(Color fg) {
		super.setForeground(fg);
		if(label != null) {
			// The colour is saved even while disabled but applied only while enabled, so it
			// appears once the component is re-enabled.
			this.foreground = fg;
			if(enabled) {
				label.setForeground(fg);
				mylabel.setForeground(fg);
			}
		}
	}

	@Override
	public void setFont(Font f) {
		Font oldFont = super.getFont();
		// Returns early when name, style and size match the current font, so the children are not
		// reset.
		if (oldFont != null && f != null && oldFont.getName() == f.getName()
				&& oldFont.getStyle() == f.getStyle()
				&& oldFont.getSize() == f.getSize()) {
			return;
		}
		super.setFont(f);
		if(label != null) {
			label.setFont(f);
			mylabel.setFont(f);
		}
	}

	@Override
	public void addMouseListener(MouseListener l) {
		// Listeners go to both labels instead of this component, so mouse events arrive from
		// whichever card is visible; the remove methods follow the same rule.
		if(label != null) {
			label.addMouseListener(l);
			mylabel.addMouseListener(l);
		} else {
			super.addMouseListener(l);
		}
	}
	@Override
	public void addMouseMotionListener(MouseMotionListener l) {
		if(label != null) {
			label.addMouseMotionListener(l);
			mylabel.addMouseMotionListener(l);
		} else {
			super.addMouseMotionListener(l);
		}
		
	}
	@Override
	public void removeMouseListener(MouseListener l) {
		if(label != null) {
			label.removeMouseListener(l);
			mylabel.removeMouseListener(l);
		} else {
			super.removeMouseListener(l);
		}
		
	}
	@Override
	public void removeMouseMotionListener(MouseMotionListener l) {
		if(label != null) {
			label.removeMouseMotionListener(l);
			mylabel.removeMouseMotionListener(l);
		} else {
			super.removeMouseMotionListener(l);
		}
	}
	
	@Override
	public void setToolTipText(String text) {
		// Only the two labels get the tip; this component's own tooltip is not set here.
		if(label != null) {
			label.setToolTipText(text);
			mylabel.setToolTipText(text);
		}
	}
	
	@Override
	public Dimension getPreferredSize() {
		// Uses the visible card's size instead of CardLayout's, which would size the component to
		// the largest card.
		if(shownLabel != null) {
			return shownLabel.getPreferredSize();
		}
		return super.getPreferredSize();
	}
	
	/**
	 * Gets the AccessibleContext associated with this CompositeLabel, an
	 * AccessibleCompositeLabel created if necessary.
	 *
	 * @return the AccessibleContext of this CompositeLabel
	 */
	@Override
	public AccessibleContext getAccessibleContext() {
		// Created lazily on first request and cached in the inherited accessibleContext field.
		if(accessibleContext == null) {
			accessibleContext = new AccessibleCompositeLabel();
		}
		return accessibleContext;
	}
}
