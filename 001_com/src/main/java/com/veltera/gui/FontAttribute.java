package com.veltera.gui;

import java.awt.font.TextAttribute;
import java.awt.font.TransformAttribute;
import java.awt.geom.AffineTransform;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

/**
 * Keys and values of the font attribute tables the runtime passes around (W$FONT, P$SETFONT, the
 * clients). The keys are plain strings so a table travels to a thin client as it is; the values
 * are those of the matching TextAttribute. ASCENT and DESCENT are the metrics a printer reports,
 * with no TextAttribute of their own.
 */
public final class FontAttribute {

	public static final String FAMILY = "family";
	public static final String SIZE = "size";
	public static final String WEIGHT = "weight";
	public static final String POSTURE = "posture";
	public static final String UNDERLINE = "underline";
	public static final String STRIKETHROUGH = "strikethrough";
	public static final String TRANSFORM = "transform";
	public static final String ASCENT = "ascent";
	public static final String DESCENT = "descent";

	public static final Float WEIGHT_BOLD = TextAttribute.WEIGHT_BOLD;
	public static final Float POSTURE_OBLIQUE = TextAttribute.POSTURE_OBLIQUE;
	public static final Integer UNDERLINE_ON = TextAttribute.UNDERLINE_ON;
	public static final Boolean STRIKETHROUGH_ON = TextAttribute.STRIKETHROUGH_ON;

	private static final Object[][] KEYS = {
		{FAMILY, TextAttribute.FAMILY},
		{SIZE, TextAttribute.SIZE},
		{WEIGHT, TextAttribute.WEIGHT},
		{POSTURE, TextAttribute.POSTURE},
		{UNDERLINE, TextAttribute.UNDERLINE},
		{STRIKETHROUGH, TextAttribute.STRIKETHROUGH},
		{TRANSFORM, TextAttribute.TRANSFORM},
	};

	private FontAttribute() {
	}

	/**
	 * The table as a Font takes it; keys with no TextAttribute (ASCENT, DESCENT) are left out and
	 * a transform is wrapped as Font wants it.
	 */
	public static Map convertToTextAttributes(Map attrs) {
		Hashtable result = new Hashtable();
		for (int i = 0; i < KEYS.length; i++) {
			Object v = attrs.get(KEYS[i][0]);
			if (v instanceof AffineTransform) {
				v = new TransformAttribute((AffineTransform) v);
			}
			if (v != null) {
				result.put(KEYS[i][1], v);
			}
		}
		return result;
	}

	/**
	 * The attributes of a Font as a table of these keys; attributes without a key here are left
	 * out and a transform is given back as an AffineTransform.
	 */
	public static Hashtable convertFromTextAttributes(Map attrs) {
		Hashtable result = new Hashtable();
		for (Iterator it = attrs.entrySet().iterator(); it.hasNext();) {
			Map.Entry e = (Map.Entry) it.next();
			for (int i = 0; i < KEYS.length; i++) {
				if (KEYS[i][1].equals(e.getKey()) && e.getValue() != null) {
					Object v = e.getValue();
					if (v instanceof TransformAttribute) {
						v = ((TransformAttribute) v).getTransform();
					}
					result.put(KEYS[i][0], v);
				}
			}
		}
		return result;
	}
}
