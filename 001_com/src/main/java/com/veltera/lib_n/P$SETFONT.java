/*
 * Intrinsic that selects the print font on the current spool printer, either from keyword/value
 * parameter pairs or from a single LOGICALFONT record of at least 56 bytes. Each parsed attribute
 * goes into attrs and into a text cache key, and an equal key reuses the font and handle built
 * earlier. Otherwise the printer's default metrics are merged with attrs, and the size is
 * corrected by the metric factor unless the height was given in characters. A font is then created
 * and cached. The cache is emptied when initPrinter reports a printer change.
 */
package com.veltera.lib_n;

import com.veltera.gui.FontAttribute;
import com.veltera.gui.RemoteFontComponent;
import com.veltera.gui.ScreenUtility;
import com.veltera.gui.server.FontCmp;
import com.veltera.rts.ICobolVar;
import com.veltera.rts.UserHandles;
import com.veltera.types_n.CobolVar;

import java.awt.geom.AffineTransform;
import java.io.IOException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

/**
 * P$SETFONT In stampa definisce i parametri del '<i>font</i>' di scrittura
 */
public class P$SETFONT extends P$BaseFont {

	/**
	 * Maps a cache key to a pair holding the created font and its server handle; the handle is
	 * null for a client-side printer.
	 */
	private Map<String, Object[]> cache = new HashMap<String, Object[]>();

	public Object call(Object[] parameter) {
		if (parameter == null) {
			return ERROR;
		}
		try {
			// Cached fonts were built from the previous printer's metrics and luyFact, so they are
			// dropped when the printer changes.
			if (initPrinter()) {
				cache.clear();
			}
			// attrs and heightInChars are reset on each call, so nothing from an earlier selection
			// reaches this key or font.
			this.attrs = new Hashtable();
			heightInChars = false;
			StringBuffer cacheKey = new StringBuffer();
			// A single group of at least 56 bytes is a LOGICALFONT structure
			if (parameter.length != 1 || 
					!(parameter[0] instanceof CobolVar) ||
					((ICobolVar)parameter[0]).length() < 56) {
				// Parameters are read as (keyword, value) pairs, and getParam turns each keyword
				// into a mode code. An odd trailing parameter is skipped because i + 1 must stay
				// within the array.
				for (int i=0; i+1 < parameter.length; i+=2) {
					int value = getParam(parameter[i].toString());
					doSingle(value,(ICobolVar)parameter[i+1], cacheKey);
				}
			} else {
				doGroup((CobolVar)parameter[0], cacheKey);
			}
			
			RemoteFontComponent f;
			Integer key;
			Object[] obj = cache.get(cacheKey.toString());
			if (obj != null) {
				f = (RemoteFontComponent)obj[0];
				key = (Integer)obj[1];
			} else {
				// The printer defaults are loaded first and the parsed attributes are laid over
				// them, so only values given in this call override the defaults.
				Hashtable saveAttrs = attrs;
				// Calcolo della coordina y logica del font mappando correttamente
				// font e printer
				attrs = thePrinter.getFontMetrics(null); 
				attrs.putAll(saveAttrs);
				if (!heightInChars) {
					Float size = (Float)attrs.get(FontAttribute.SIZE);
					if (size != null) {
						// Example: a requested size of 12 with a factor of 1.2 is stored as 12 /
						// 1.2 = 10. A factor of exactly 1 leaves the size as it is.
						double ldefSize = getLogicalUnitYFactor(thePrinter, attrs);
						if (ldefSize != 1) {
							attrs.put(FontAttribute.SIZE, new Float(size.floatValue()/ldefSize));
						}
					}
				}
				f = ScreenUtility.getGuiFactory().getFont(attrs, true);
				// Server-side printers get an integer handle registered for the font. Client-side
				// printers are later given the font's own object id instead.
				if (thePrinter.isServerSide()) {
					key = UserHandles.ssetId(new FontCmp(f, attrs));
				} else {
					key = null;
				}
				cache.put(cacheKey.toString(), new Object[] { f, key });
			}
			if (thePrinter.isServerSide()) {
				thePrinter.setFont(key.intValue());
			} else {
				thePrinter.setFont(f.getTheObjectId());
			}

		} catch (IOException e) {
			ScreenUtility.handleIOException(e);
		}

		// SUCCESS is returned even after an I/O error has been handled; only a null parameter
		// array yields ERROR.
		return SUCCESS;
	}
	
	/**
	 * The views are built once per instance and then linked to the caller's bytes. Only eight
	 * fields are applied, in this order, so the face name sets the family last and overrides any
	 * family chosen from the pitch.
	 */
	private void doGroup(CobolVar gr, StringBuffer cacheKey) {
		if (LOGICALFONT == null) initializeGroup();
		
		LOGICALFONT.link(gr);

		doSingle(1, LF_HEIGHT, cacheKey);
		doSingle(3, LF_ESCAPEMENT, cacheKey);
		doSingle(5, LF_WEIGHTVALUE, cacheKey);
		doSingle(6, LF_ITALICVALUE, cacheKey);
		doSingle(7, LF_UNDERLINEVALUE, cacheKey);
		doSingle(8, LF_STRIKEOUTVALUE, cacheKey);
		doSingle(13, LF_PITCHVALUE, cacheKey);
		doSingle(15, LF_FACENAME, cacheKey);
	}

	private void doSingle(int mode, ICobolVar var, StringBuffer cacheKey) {
		switch (mode) {
		case 1: {
			// Height; a negative value means height in characters
			int value = var.toint();
			// Example with luyFact 8.33: a height of -100 sets heightInChars and stores size 12,
			// with the key prefix szc= instead of sz=.
			if (value < 0) {
				value = -value;
				heightInChars = true;
			}
			Float sz = new Float(value/luyFact);
			attrs.put(FontAttribute.SIZE, sz);
			cacheKey.append(heightInChars ? "szc=" : "sz=").append(sz).append(',');
			break;
		}
		case 3: {
			// Escapement in tenths of a degree
			AffineTransform f = null;
			int value = var.toint();
			if (value != 0) {
				f = new AffineTransform();
				// The value is in tenths of a degree and is rotated negatively, so 900 gives -2π *
				// 900 / 3600 = -π/2, a quarter turn. A value of 0 adds neither a transform nor a
				// key part.
				f.rotate((-2 * Math.PI * value)/3600);
				attrs.put(FontAttribute.TRANSFORM, f);
				cacheKey.append("ang=").append(value).append(',');
			}
			break;
		}
		case 5: {
			int value = var.toint();
			if (value > 0) {
				// The weight is multiplied by 3/1000, so 400 becomes 1.2 and 700 becomes 2.1. Zero
				// or negative values are skipped.
				Float wei = new Float(3*(float)value / 1000);
				attrs.put(FontAttribute.WEIGHT, wei);
				cacheKey.append("wei=").append(value).append(',');
			}
			break;
		}
		case 6: {
			// Only an exact upper-case Y after trimming turns the flag on; any other text leaves
			// it off and out of the key.
			if ("Y".equals(var.toString().trim())) {
				attrs.put(FontAttribute.POSTURE, FontAttribute.POSTURE_OBLIQUE);
				cacheKey.append("i").append(',');
			}
			break;
		}

		case 7: {
			if ("Y".equals(var.toString().trim())) {
				attrs.put(FontAttribute.UNDERLINE, FontAttribute.UNDERLINE_ON);
				cacheKey.append("u").append(',');
			}
			break;
		}
		case 8: {
			if ("Y".equals(var.toString().trim())) {
				attrs.put(FontAttribute.STRIKETHROUGH, FontAttribute.STRIKETHROUGH_ON);
				cacheKey.append("s").append(',');
			}
			break;
		}
		// These modes are accepted but set nothing, so they change neither the font nor the cache
		// key.
		case -1:
		case 2:
		case 4:			
		case 11:
		case 12:
		case 10:
		case 9:
			// Non usati
			break;
		case 14:
			break;

		case 13:
			// Only codes 1 and 2 choose a family. Any other value leaves the family to the printer
			// defaults or to the face name.
			switch (var.toint()) {
			case LF_PITCHFIXED:
				attrs.put(FontAttribute.FAMILY, "Monospaced");
				cacheKey.append("mono").append(',');
				break;
			case LF_PITCHVARIABLE:
				attrs.put(FontAttribute.FAMILY, "Dialog");
				cacheKey.append("dial").append(',');
				break;
			}
			break;
		case 15:
			// The face name is applied even when it is blank after trimming, and it replaces any
			// family set earlier.
			String familyName = var.toString().trim();
			attrs.put(FontAttribute.FAMILY, familyName);
			cacheKey.append(familyName).append(',');
			break;
		default:
			// Any other mode aborts the call with an unchecked exception, which the IOException
			// handler in call does not catch.
			throw new RuntimeException("Unexpected value "+mode);
		}
	}

	public void finalize() {
	}

	public void perform(int from,int to) {
	}
}
