/*
 * Radio button whose icons are cut from frames of one shared image, with borders managed for flat
 * bitmap buttons and colors swapped on hover and when disabled. setImage stores the image and
 * calls setIcons, which asks getIcon for each state's frame number; getIcon sizes each frame from
 * bitmapWidth, the image size and the growth since origSize, which setHasBitmap captures, and
 * scales it when bitmapScale is set. setBounds rebuilds icons, the icon-text gap and the default
 * icon whenever the size changes. The mouse handlers from the constructor track hovering and drive
 * the border and color updates. Requested colors live in fields and reach Swing only through
 * updateBackground and updateForeground.
 */
package com.veltera.gui.client.swing;

import com.veltera.gui.IsguiUtility;
import com.veltera.gui.ScreenUtility;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JRadioButton;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.MatteBorder;
import javax.swing.plaf.ColorUIResource;

public class RadioButton extends JRadioButton {
    private static final long serialVersionUID = 1L;

	/**
	 * Value of leftTextAlignment for which updateIconTextGap widens the gap so left-placed text
	 * starts at the left edge.
	 */
	private static final int LEFT_TEXT_LEFT = 1;
    private boolean flat;
    private String title;
    private String toolTipText;
    private Image image;
    private Border defaultBorder;
    /**
     * Frame numbers for each icon state; 0 means no frame, and getIcon then returns null for that
     * state.
     */
    private int bitmapNumber;
    private int bitmapDisabled;
    private int bitmapDisabledSelected;
    private int bitmapPressed;
    private int bitmapRollover;
    private int bitmapSelected;
    private int bitmapRolloverSelected;
    private int bitmapWidth;
    private int imageHeight;
    private int imageWidth;
    /**
     * Size of the button when setHasBitmap was last called; getIcon and scaleDefaultIcon measure
     * growth and scale against it.
     */
    private Dimension origSize;
    private boolean multiline;
    /**
     * 0 hides the title text on bitmap buttons and shows it as tooltip instead; 1 to 4 put text
     * left, right, above or below the icon.
     */
    private int titlePosition;
    private boolean hasBitmap;
    private boolean vTop;
    private char mnemonic;
	/**
	 * Captured lazily from the first getIconTextGap call, so a widened gap is never taken as the
	 * base.
	 */
	private Integer defaultIconTextGap;
    private int leftTextAlignment;
	private boolean leftText;
    /**
     * Requested colors are kept here because the value held by the superclass shows the current
     * hover or disabled state.
     */
    private Color background;
    private Color foreground;
    private Color disabledBackground;
    private Color disabledForeground;
    private Color rolloverBackground;
    private Color rolloverForeground;
    private boolean isMouseHovering;
    /**
     * 0 means no scaling; 1 and 2 pick the scale type and hint passed to IsguiUtility.scale.
     */
    private int bitmapScale;
    private boolean scaleDefaultIcon;
    /**
     * Widths in MatteBorder order: top, left, bottom, right; missing entries fall back to 1.
     */
    private Vector<Integer> borderWidth;
    private Color borderColor;
    private Color rolloverBorderColor;

    public RadioButton() {
        // Selection changes redraw the managed border and re-fetch the default icon, since the
        // default images depend on the selected state.
        addItemListener(ev -> {
            drawBorder(isSelected());
            if (scaleDefaultIcon) {
                scaleDefaultIcon();
            }
        });
        addMouseListener(IsguiUtility.mouseAdapter(ev -> {
            // The first handler marks hovering and the second clears it; updateBackground and
            // updateForeground read this flag.
            isMouseHovering = true;
            if (isEnabled()) {
                // The raised bevel is shown only while unselected, so the lowered bevel drawBorder
                // gives a selected button is kept.
                if (shouldManageBorder() && bitmapSelected == 0
                        && !isSelected()) {
                    setBorder(BorderFactory.createRaisedSoftBevelBorder());
                }
                if (rolloverBackground != null
                        || rolloverForeground != null) {
                    updateColors();
                }
                // Rollover border colors apply only to flat buttons, matching setCustomBorder.
                if (rolloverBorderColor != null && flat) {
                    setBorder(getCustomRolloverBorder());
                }
            }
        }, ev -> {
            isMouseHovering = false;
            if (isEnabled()) {
                if (shouldManageBorder() && bitmapSelected == 0) {
                    if (!isSelected()) {
                        setBorder(null);
                    }
                }
                if (rolloverBackground != null
                        || rolloverForeground != null) {
                    updateColors();
                }
                if (rolloverBorderColor != null && flat) {
                    // On leaving, the custom border comes back only if a border color was set;
                    // otherwise the border is only visible on rollover.
                    setBorder(borderColor != null ? getCustomBorder() : null);
                }
            }
        }, null, ev -> {
            // The fourth handler drops the managed border again when the button is not selected.
            if (shouldManageBorder() && !isSelected()) {
                setBorder(null);
            }
        }, null));
    }

    private MatteBorder getCustomRolloverBorder() {
        return getCustomBorder(rolloverBorderColor);
    }

    private MatteBorder getCustomBorder() {
        return getCustomBorder(borderColor != null ? borderColor
                : Color.darkGray);
    }

    /**
     * Example: borderWidth [2, 0] gives MatteBorder(2, 0, 1, 1), a top of 2, no left edge and 1 at
     * bottom and right.
     */
    private MatteBorder getCustomBorder(Color color) {
        if (borderWidth != null) {
            int size = borderWidth.size();

            return new MatteBorder(size > 0 ? borderWidth.elementAt(0) : 1,
                    size > 1 ? borderWidth.elementAt(1) : 1,
                    size > 2 ? borderWidth.elementAt(2) : 1,
                    size > 3 ? borderWidth.elementAt(3) : 1, color);
        }
        return new MatteBorder(1, 1, 1, 1, color);
    }

    /**
     * The class draws bevels itself only for flat bitmap buttons with no custom border or rollover
     * colors; any of those settings takes over the border.
     */
    private boolean shouldManageBorder() {
        return hasBitmap && flat && borderWidth == null
                && rolloverBorderColor == null && rolloverBackground == null
                && rolloverForeground == null;
    }

    /**
     * Acts only on a change, and only without a bitmap: index 0 of the default images becomes the
     * normal icon and index 1 the disabled icon; turning off removes both.
     */
    void setScaleDefaultIcon(boolean scaleDefaultIcon) {
        if (scaleDefaultIcon != this.scaleDefaultIcon) {
            this.scaleDefaultIcon = scaleDefaultIcon;
            if (!hasBitmap) {
                if (this.scaleDefaultIcon) {
                    Image[] defaultScalableRadioButtonImages = RemoteBaseGUIControl
                            .getDefaultScalableRadioButtonImages(isSelected());
                    setIcon(new ImageIcon(defaultScalableRadioButtonImages[0]));
                    setDisabledIcon(
                            new ImageIcon(defaultScalableRadioButtonImages[1]));
                } else {
                    setIcon(null);
                    setDisabledIcon(null);
                }
            }
        }
    }
    
	private int getDefaultIconTextGap() {
		if (defaultIconTextGap == null) {
			defaultIconTextGap = new Integer(getIconTextGap());
		}
		return defaultIconTextGap.intValue();
	}
 /**
  * The base gap is restored first, so getPreferredSize below is measured with it. Example:
  * preferred width 80, actual width 120, base gap 4 gives a gap of 44, pushing the text to the
  * left edge while setTitlePosition has aligned the content right.
  */
 private void updateIconTextGap() {
	    int defaultIconTextGap  = getDefaultIconTextGap();
		setIconTextGap(defaultIconTextGap);
		if (leftText) {
			if (leftTextAlignment == LEFT_TEXT_LEFT) {
				// Positions 3 and 4 stack text and icon vertically, so extra width cannot be spent
				// on the gap.
				if (titlePosition != 3 && titlePosition != 4) {
					int width1 = getPreferredSize().width;
					int width2 = getSize().width;
					if (width2 > width1) {
						setIconTextGap(width2-width1+defaultIconTextGap);
					}
				}
			}
		}
	}
    public void setHasBitmap(boolean hasBitmap) {
        if (this.hasBitmap != hasBitmap) {
            this.hasBitmap = hasBitmap;
        }
        // origSize is recaptured on every call, even if the flag is unchanged; setImage calls this
        // before storing the image, so the current bounds become the reference size.
        origSize = getSize();
    }

    public void setVTop(boolean vTop) {
        this.vTop = vTop;

        // Positions 3 and 4 set their own vertical text position in setTitlePosition, so vTop does
        // not override them.
        if (titlePosition != 3
                && titlePosition != 4) {
            if (this.vTop) {
                setVerticalTextPosition(SwingConstants.TOP);
                setVerticalAlignment(SwingConstants.TOP);
            } else {
                setVerticalTextPosition(SwingConstants.CENTER);
                setVerticalAlignment(SwingConstants.CENTER);
            }
        }
    }

    public void setBounds(int x, int y, int width, int height) {
        // Captured before super.setBounds so the old size can be compared with the new one.
        Dimension size = getSize();
        super.setBounds(x, y, width, height);

        // With scaling every size change rebuilds the icons; with title position 0 and a fixed
        // bitmapWidth a width-only change leaves the frames as they are, because only their height
        // follows the button.
        if (hasBitmap && (size.width != width || size.height != height)) {
            if (bitmapScale > 0) {
                setIcons();
            } else if (titlePosition == 0) {
                if (size.height != height || bitmapWidth == 0) {
                    setIcons();
                }
            }
        }
        // A new width changes the space left over for the icon-text gap.
        if (size.width != width) {
			updateIconTextGap();
        }
        if (size.height != height) {
            // The default icon is scaled by height only, so a width change does not need it.
            scaleDefaultIcon();
        }
    }

    public void setCustomBorder(Vector<Integer> border, Color color) {
        this.borderWidth = border;
        this.borderColor = color;
        // Applied at once only for flat buttons; a border color is shown at rest, while a rollover
        // color with no border color leaves the border to the mouse handlers.
        if (flat && (borderColor != null || rolloverBorderColor == null)) {
            setBorderPainted(true);
            setBorder(getCustomBorder());
        }
    }

    public void setRolloverBorderColor(Color rolloverBorderColor) {
        this.rolloverBorderColor = rolloverBorderColor;
        if (rolloverBorderColor != null) {
            setBorderPainted(true);
        }
    }

    private void scaleDefaultIcon() {
        if (hasBitmap || !scaleDefaultIcon || origSize == null) {
            return;
        }

        // Example: origSize height 20 and current height 30 give scale 1.5; fresh images are
        // fetched each time, so repeated resizes do not compound the scaling.
        float scale = (float) getSize().height / origSize.height;
        Image[] defaultScalableRadioButtonImages = RemoteBaseGUIControl
                .getDefaultScalableRadioButtonImages(isSelected());
        defaultScalableRadioButtonImages[0] = RemoteBaseGUIControl
                .getScaledImage(defaultScalableRadioButtonImages[0], scale);
        defaultScalableRadioButtonImages[1] = RemoteBaseGUIControl
                .getScaledImage(defaultScalableRadioButtonImages[1], scale);
        setIcon(new ImageIcon(defaultScalableRadioButtonImages[0]));
        setDisabledIcon(new ImageIcon(defaultScalableRadioButtonImages[1]));
    }

    public void setFont(Font font) {
        super.setFont(font);
		// A new font changes the preferred width, which the icon-text gap is measured against.
		updateIconTextGap();
    }
    
	public void setLeftText(boolean leftText) {
		this.leftText = leftText;
		if (this.leftText) {
			// leftText maps to position 1 or 2, but a title above or below the icon is left in
			// place.
			if(titlePosition != 3 && titlePosition != 4) {
				setTitlePosition(1);
			}
		} else {
			if(titlePosition != 3 && titlePosition != 4) {
				setTitlePosition(2);
			}
		}		
	}

    public int getLeftTextAlignment() {
        return leftTextAlignment;
    }

    public void setLeftTextAlignment(int leftTextAlignment) {
        this.leftTextAlignment = leftTextAlignment;
        // The gap only depends on the alignment when the text sits to the left.
        if (titlePosition == 1 && leftText) {
            updateIconTextGap();
        }
    }

    public void setMultiline(boolean multiline) {
        this.multiline = multiline;
        // Re-applying the title rebuilds the text in single- or multi-line form.
        setTitle(title);
    }

    public void setBitmapNumber(int number) {
        this.bitmapNumber = number;
        // Without an image the number is only stored; setImage later applies it through setIcons.
        if (image != null) {
            setIcon(getIcon(bitmapNumber));
        }
    }

    public void setBitmapDisabled(int disabled) {
        this.bitmapDisabled = disabled;
        if (image != null) {
            setDisabledIcon(getIcon(bitmapDisabled));
        }
    }

    public void setBitmapDisabledSelected(int disabledSelected) {
        this.bitmapDisabledSelected = disabledSelected;
        if (image != null) {
            setDisabledSelectedIcon(getIcon(bitmapDisabledSelected));
        }
    }

    public void setBitmapRollover(int rollover) {
        this.bitmapRollover = rollover;
        if (image != null) {
            setRolloverIcon(getIcon(bitmapRollover));
        }
    }

    public void setBitmapSelected(int bitmapSelected) {
        this.bitmapSelected = bitmapSelected;
        if (image != null) {
            setSelectedIcon(getIcon(this.bitmapSelected));
        }
    }

    public void setBitmapRolloverSelected(int rolloverSelected) {
        this.bitmapRolloverSelected = rolloverSelected;
        if (image != null) {
            setRolloverSelectedIcon(getIcon(this.bitmapRolloverSelected));
        }
    }

    public void setBitmapPressed(int pressed) {
        this.bitmapPressed = pressed;
        if (image != null) {
            setPressedIcon(getIcon(this.bitmapPressed));
        }
    }

    public void setBitmapWidth(int width) {
        this.bitmapWidth = width;
        // Rebuilds all icons, since the frame width enters every state's icon.
        setIcons();
    }

    private Icon getIcon(int number) {
        // Returning null leaves that state to Swing's own fallback icon.
        if (number == 0) {
            return null;
        }

        int w, h;
        Image img = null;
        Dimension size = getSize();
        // Calc the bitmap width depending on the button width and on the bitmap
        // width (if any)
        if (bitmapWidth > 0) {
            w = bitmapWidth;
        } else if (titlePosition == 0
                && bitmapScale <= 0) {
            // Without a fixed width the frame stretches with the button: imageWidth 16, origSize
            // width 24 and current width 40 give w = 32.
            w = imageWidth + size.width - origSize.width;
        } else {
            w = imageWidth;
        }
        // Calc the bitmap height depending on the button height
        if (titlePosition == 0
                && bitmapScale <= 0) {
            h = imageHeight + size.height - origSize.height;
        } else {
            h = imageHeight;
        }
        if (bitmapScale > 0
                && (titlePosition == 0
                        || origSize != null)) {
            int hint;
            int scaleType;
            // Mode 1 uses scale type 0 with hint 5, mode 2 type 1 with hint 7.
            if (bitmapScale == 1) {
                scaleType = 0;
                hint = 5;
            } else {
                scaleType = 1;
                hint = 7;
            }
            // With a visible title the frame is scaled by the button's growth on each axis:
            // origSize 24x24 and size 48x36 give factors 2 and 1.5.
            if (titlePosition != 0) {
                img = ScreenUtility.getImage(w, h, image, number);
                float scalex = ((float) size.width)
                        / ((float) (origSize.width));
                float scaley = ((float) size.height)
                        / ((float) (origSize.height));
                if (img != null && (scalex != 1 || scaley != 1)) {
                    img = IsguiUtility.scale(img,
                            Math.round(scalex * img.getWidth(null)),
                            Math.round(scaley * img.getHeight(null)), scaleType,
                            hint, false);
                }
            } else if (image != null) {
                // Title position 0: the frame is taken at full image width unless bitmapWidth
                // fixes it, then fitted to the button less 8 in width and 7 in height, so a 60x30
                // button gets a 52x23 icon.
                img = ScreenUtility.getImage(
                        bitmapWidth == 0 ? image.getWidth(null) : w,
                                image.getHeight(null), image, number);
                if (size.width - 8 != img.getWidth(null)
                        || size.height - 7 != img.getHeight(null)) {
                    img = IsguiUtility.scale(img, size.width - 8,
                            size.height - 7, scaleType, hint, false);
                }
            } else {
                img = null;
            }
        } else {
            img = ScreenUtility.getImage(w, h, image, number);
        }

        return img != null ? new ImageIcon(img) : null;
    }

    public void setImage(Image image, int width, int height) {
        // Nothing happens unless image or size differ, so repeated calls do not reset icons or the
        // border.
        if (this.image != image || this.imageWidth != width
                || this.imageHeight != height) {
            setHasBitmap((image != null) ? true : false);
            this.image = image;
            this.imageHeight = height;
            this.imageWidth = width;
            // Defaulting to frame 1 ensures a new image shows a normal icon even if no frame
            // number was set.
            if (bitmapNumber == 0) {
                bitmapNumber = 1;
            }
            setIcons();
            if (hasBitmap) {
                // A flat button with a selected frame shows its selection through the frame, so no
                // border is painted.
                if (bitmapSelected > 0 && flat) {
                    setBorderPainted(false);
                } else {
                    setBorderPainted(true);
                }
            }
        }
    }

    private void setIcons() {
        setIcon(getIcon(bitmapNumber));
        setDisabledIcon(getIcon(bitmapDisabled));
        setDisabledSelectedIcon(getIcon(bitmapDisabledSelected));
        setRolloverIcon(getIcon(bitmapRollover));
        setPressedIcon(getIcon(bitmapPressed));
        setSelectedIcon(getIcon(bitmapSelected));
        setRolloverSelectedIcon(getIcon(bitmapRolloverSelected));
    }

    public void drawBorder(boolean pushed) {
        // Same conditions as shouldManageBorder except flat, plus no selected frame: pushed gets a
        // lowered bevel, otherwise flat gets none and non-flat a raised bevel.
        if (hasBitmap && borderWidth == null && rolloverBorderColor == null
                && rolloverBackground == null && rolloverForeground == null
                && bitmapSelected == 0) {
            if (pushed) {
                setBorder(BorderFactory.createLoweredSoftBevelBorder());
            } else {
                if (flat) {
                    setBorder(null);
                } else {
                    setBorder(BorderFactory.createRaisedSoftBevelBorder());
                }
            }
        }
    }

    public void setVisible(boolean vis) {
        super.setVisible(vis);
        if (vis) {
            // The border is redrawn on show so it matches the current selection.
            drawBorder(isSelected());
        }
    }

    public void setEnabled(boolean bool) {
        // Compared before super.setEnabled so colors and the default icon are refreshed only when
        // the state really flips.
        boolean enabledChanged = isEnabled() != bool;
        super.setEnabled(bool);
        if (enabledChanged) {
            updateColors();
            if (scaleDefaultIcon) {
                scaleDefaultIcon();
            }
        }
    }

    public void setFlat(boolean bool) {
        flat = bool;
        if (flat) {
            // The current border is saved so turning flat off restores it.
            defaultBorder = getBorder();
            setBorder(null);
            setContentAreaFilled(false);
            if (hasBitmap) {
                // A bitmap with no title is centered on a flat button.
                if (titlePosition == 0 && title == null) {
                    setHorizontalAlignment(SwingConstants.CENTER);
                }
            }
            if (bitmapSelected > 0) {
                setBorderPainted(false);
            }
        } else {
            if (defaultBorder != null) {
                setBorder(defaultBorder);
            }
            setContentAreaFilled(true);
        }
    }

    public void setTitle(String t) {
        this.title = t;
        // The title is right-trimmed; getMnemonicIdx receives the buffer and reports the mnemonic
        // position, or a negative value if none.
        String text = ScreenUtility.rightTrim(this.title);

        if (text != null) {
            StringBuffer sb = new StringBuffer(text);
            int index = -1;
            index = ScreenUtility.getMnemonicIdx(sb);
            if (index >= 0) {
                mnemonic = sb.charAt(index);
            }
            // Bitmap buttons at position 0 show no text; the title becomes the tooltip unless an
            // explicit tooltip was set.
            if (hasBitmap && titlePosition <= 0) {
                setText(null);
                if (toolTipText == null || toolTipText.length() == 0) {
                    super.setToolTipText(RemoteBaseGUIControl.buildTitle(
                            sb.toString(), index, false));
                }
            } else {
                if (!multiline) {
                    setText(sb.toString());
                    // Bounds-checked because the index comes from ScreenUtility and
                    // setDisplayedMnemonicIndex rejects positions outside the text.
                    if (index >= 0 && index < sb.length()) {
                        setDisplayedMnemonicIndex(index);
                    }
                } else {
                    setText(RemoteBaseGUIControl.buildTitle(sb.toString(),
                            index, false, false, true, false));
                }
            }
        }
		updateIconTextGap();
    }

    public void setToolTipText(String text) {
        super.setToolTipText(text);
        this.toolTipText = text;
        // Clearing an explicit tooltip restores the title-derived one by re-running setTitle.
        if ((text == null || text.length() == 0) && this.title != null
                && hasBitmap && titlePosition <= 0) {
            setTitle(this.title);
        }
    }

    public void setTitlePosition(int pos) {
        // True when the old position was 0.
        boolean updateTilte = (titlePosition == 0);
        titlePosition = pos;
        switch (titlePosition) {
        case 1:
            setHorizontalTextPosition(SwingConstants.LEFT);
            setVerticalTextPosition(SwingConstants.CENTER);
            setHorizontalTextPosition(SwingConstants.LEFT);
            setVerticalTextPosition(SwingConstants.CENTER);
			if (leftText) {
				setHorizontalAlignment(SwingConstants.RIGHT);
			} else {
				setHorizontalAlignment(SwingConstants.LEFT);
			}
            break;
        case 2:
            setHorizontalTextPosition(SwingConstants.RIGHT);
            setVerticalTextPosition(SwingConstants.CENTER);
            setHorizontalAlignment(SwingConstants.LEFT);
            break;
        case 3:
            setHorizontalTextPosition(SwingConstants.CENTER);
            setVerticalTextPosition(SwingConstants.TOP);
            setHorizontalAlignment(SwingConstants.CENTER);
            break;
        case 4:
            setHorizontalTextPosition(SwingConstants.CENTER);
            setVerticalTextPosition(SwingConstants.BOTTOM);
            setHorizontalAlignment(SwingConstants.CENTER);
            break;
        }
        // XOR with the new position being 0 makes this true only when moving into or out of
        // position 0: 0 to 2 gives true, 1 to 2 and 0 to 0 give false.
        updateTilte ^= (titlePosition == 0);
        if (updateTilte) {
            setTitle(title);
        }
    }

    public char getMnemonicChar() {
        return mnemonic;
    }

    public void setBackground(Color c) {
        background = c;
        updateBackground();
    }

    public void setForeground(Color c) {
        if (c != null && !(c instanceof ColorUIResource)) {
            // Swing treats UIResource colors as look-and-feel defaults that a later UI update may
            // replace.
            c = new ColorUIResource(c);
        }
        foreground = c;
        updateForeground();
    }

    public Color getDisabledBackground() {
        return disabledBackground;
    }

    public void setDisabledBackground(Color disabledBackground) {
        this.disabledBackground = disabledBackground;
        // While enabled the disabled color has no effect yet; setEnabled applies it through
        // updateColors when the state flips.
        if (!isEnabled()) {
            updateBackground();
        }
    }

    public Color getDisabledForeground() {
        return disabledForeground;
    }

    public void setDisabledForeground(Color foreground) {
        this.disabledForeground = foreground;
        if (!isEnabled()) {
            updateForeground();
        }
    }

    public Color getRolloverBackground() {
        return rolloverBackground;
    }

    public void setRolloverBackground(Color rolloverBackground) {
        this.rolloverBackground = rolloverBackground;
        if (isEnabled()) {
            updateBackground();
        }
    }

    public Color getRolloverForeground() {
        return rolloverForeground;
    }

    public void setRolloverForeground(Color rolloverForeground) {
        this.rolloverForeground = rolloverForeground;
        if (isEnabled()) {
            updateForeground();
        }
    }

    private void updateColors() {
        updateBackground();
        updateForeground();
    }

    private void updateBackground() {
        // Order of choice: enabled and hovering with a rollover color, then the base color; when
        // disabled, the disabled color, then the base color.
        if (isEnabled()) {
            if (isMouseHovering && rolloverBackground != null) {
                super.setBackground(rolloverBackground);
            } else {
                super.setBackground(background);
            }
        } else {
            if (disabledBackground != null) {
                super.setBackground(disabledBackground);
            } else {
                super.setBackground(background);
            }
        }
    }

    private void updateForeground() {
        if (isEnabled()) {
            if (isMouseHovering && rolloverForeground != null) {
                super.setForeground(rolloverForeground);
            } else {
                super.setForeground(foreground);
            }
        } else {
            if (disabledForeground != null) {
                super.setForeground(disabledForeground);
            } else {
                super.setForeground(foreground);
            }
        }
    }

    public int getBitmapScale() {
        return bitmapScale;
    }

    /**
     * Only 1 and 2 are kept, anything else turns scaling off; icons are not rebuilt here and
     * change on the next setIcons call.
     */
    public void setBitmapScale(int bitmapScale) {
        switch (bitmapScale) {
        case 1:
        case 2:
            this.bitmapScale = bitmapScale;
            break;
        default:
            this.bitmapScale = 0;
            break;
        }
    }
}
