/*
 * Selects the printer font from either one LOGICALFONT record of at least 56 bytes or a list of
 * name/value pairs. Each recognised attribute is written into attrs and adds a token to a key
 * string. The key finds a cached font component and handle; otherwise the printer defaults are
 * merged under the request, the size is scaled, and the font is created and cached. The cache is
 * emptied whenever initPrinter reports a different printer.
 */
package com.veltera.lib;

import com.veltera.gui.FontAttribute;
import com.veltera.gui.RemoteFontComponent;
import com.veltera.gui.ScreenUtility;
import com.veltera.gui.server.FontCmp;
import com.veltera.rts.ICobolVar;
import com.veltera.rts.UserHandles;
import com.veltera.types.CobolVar;

import java.awt.geom.AffineTransform;
import java.io.IOException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

public class P$SETFONT extends P$BaseFont {
	/**
	 * Maps a key string to a pair: the font component, and the server handle or null when the
	 * printer is not server side.
	 */
	private Map<String, Object[]> cache = new HashMap<String, Object[]>();
	
	public Object call(Object[] parms) {
		// A null parameter array returns ERROR, but an I/O failure later on is only reported and
		// the call still returns SUCCESS.
		if (parms == null)
			return ERROR;

		try {
			// Cached sizes were divided by the old printer's luyFact, so they cannot be reused
			// after a printer change.
			if (initPrinter())
			    cache.clear();
		    // Reset on every call. Key tokens follow the order in which attributes are processed,
		    // so the same pairs given in a different order produce separate cache entries.
		    attrs = new Hashtable();
		    heightInChars = false;
		    StringBuffer key = new StringBuffer();
		    
		    // A single CobolVar of 56 bytes or more is read as a record. Otherwise parameters are
		    // read in pairs, and an unpaired last parameter is skipped by the i + 1 < length test.
		    if (parms.length == 1 && parms[0] instanceof CobolVar && ((ICobolVar) parms[0]).length() >= 56) {
		        // gruppo
		        doGroup((CobolVar) parms[0], key);		        
		    } else {
			    for (int i = 0; i + 1 < parms.length; i+=2) {
			        // The name in each even slot is turned into the attribute code by getParam,
			        // and the following slot supplies the value.
			        doSingle(getParam(parms[i].toString()), (ICobolVar) parms[i + 1], key);
			    }
		    }
		    Object[] theFont;
			RemoteFontComponent rfc;
            Integer theKey;
            theFont = (Object[])cache.get(key.toString());
            if (theFont != null) {
			    rfc = (RemoteFontComponent)theFont[0];
            	theKey = (Integer)theFont[1];
		    } else {
	            // applico i default salvo override
			    Hashtable prev = attrs;
			    // Printer defaults are loaded first and the caller's attributes are copied over
			    // them, so requested values win.
			    attrs = thePrinter.getFontMetrics(null);
			    attrs.putAll(prev);
	            // calcolo la size
			    if (!heightInChars) {
			        Float sz = (Float) attrs.get(FontAttribute.SIZE);
			        if (sz != null) {
			            double fact = P$BaseFont.getLogicalUnitYFactor(thePrinter, attrs);
			            if (fact != 1) {
			                attrs.put(FontAttribute.SIZE, new Float(sz.floatValue() / fact));
			            }
			        }
			    }

	        	rfc = ScreenUtility.getGuiFactory().getFont(attrs, true);
			    
			    // A server-side printer needs an integer handle registered for the font, while the
			    // client-side path uses the component's own object id, so no handle is kept there.
			    if (thePrinter.isServerSide()) {
					theKey = UserHandles.ssetId(new FontCmp(rfc, attrs));
			    } else {
			        theKey = null;
			    }
	            cache.put(key.toString(), new Object[] { rfc, theKey } );
		    }
            
            
			if (thePrinter.isServerSide()) {
				thePrinter.setFont(theKey.intValue());
			} else {
				thePrinter.setFont(rfc.getTheObjectId());
			}
		} catch (IOException ex) {
			ScreenUtility.handleIOException(ex);
		}
		return SUCCESS;
	}

    /**
     * Builds the record layout on first use and points its views at the caller's record. It then
     * reads only height, escapement, weight, the three style flags, pitch and face name. Face name
     * comes after pitch, so a face name replaces the family chosen by pitch.
     */
    private void doGroup(CobolVar rec, StringBuffer key) 
    {
        if (LOGICALFONT == null) initializeGroup();
        
        LOGICALFONT.link(rec);
        
        doSingle(1, LF_HEIGHT, key);
        doSingle(3, LF_ESCAPEMENT, key);
        doSingle(5, LF_WEIGHTVALUE, key);
        doSingle(6, LF_ITALICVALUE, key);
        doSingle(7, LF_UNDERLINEVALUE, key);
        doSingle(8, LF_STRIKEOUTVALUE, key);
        doSingle(13, LF_PITCHVALUE, key);
        doSingle(15, LF_FACENAME, key);
        
    }
    
    private void doSingle(int code, ICobolVar param, StringBuffer key) {
        switch (code) {
        // A negative height sets heightInChars and marks the key with "chr,". The size is the
        // absolute height over luyFact; 50 at about 4.17 gives 12.
        case 1: { // LF-HEIGHT
            int iVal = param.toint();
            if (iVal < 0) {
                iVal = -iVal;
                heightInChars = true;
                key.append("chr,");
            }
            Float sz = new Float(iVal / luyFact);
            attrs.put(FontAttribute.SIZE, sz);
            key.append("sz=").append(sz).append(',');
            break;
        }
        case 3: { // LF-ESCAPEMENT
            AffineTransform af = null;
            int iVal = param.toint();
            if (iVal != 0) {
                af = new AffineTransform();
                // The value is in tenths of a degree and the angle is negated; 900 gives a
                // rotation of minus pi/2, a quarter turn.
                af.rotate(-2*Math.PI * iVal / 3600d);
                attrs.put(FontAttribute.TRANSFORM, af);
                key.append("ang=").append(iVal).append(',');
            }
            break;
        }
        case 5: { // LF-WEIGHTVALUE
            int iVal = param.toint();
            if (iVal > 0) {
                // Weight is scaled by 3/1000, so 400 gives 1.2 and 700 gives 2.1; zero or negative
                // weights leave the default.
                Float val = new Float(iVal * 3F / 1000F);
                attrs.put(FontAttribute.WEIGHT, val);
                key.append("wei=").append(iVal).append(',');
            }
            break;
        }
        case 6: // LF-ITALICVALUE
            // Only an exact "Y" after trimming turns a style on; any other value leaves the
            // attribute unset.
            if ("Y".equals(param.toString().trim())) {
                attrs.put(FontAttribute.POSTURE, FontAttribute.POSTURE_OBLIQUE);
                key.append("i,");
            }
            break;
        case 7: // LF-UNDERLINEVALUE
            if ("Y".equals(param.toString().trim())) {
                attrs.put(FontAttribute.UNDERLINE, FontAttribute.UNDERLINE_ON);
                key.append("u,");
            }
            break;
        case 8: // LF-STRIKEOUTVALUE
            if ("Y".equals(param.toString().trim())) {
                attrs.put(FontAttribute.STRIKETHROUGH, FontAttribute.STRIKETHROUGH_ON);
                key.append("s,");
            }
            break;
        case 13: // LF-PITCHVALUE
            // Pitch 1 chooses Monospaced and 2 chooses Dialog; 0 and any other value leave the
            // family unchanged.
            switch (param.toint()) {
            case LF_PITCHFIXED:
                attrs.put(FontAttribute.FAMILY, "Monospaced");
                key.append("mono,");
                break;
            case LF_PITCHVARIABLE:
                attrs.put(FontAttribute.FAMILY, "Dialog");
                key.append("dial,");
                break;
            default:
                break;
            }
            break;
        case 15: { // LF-FACENAME
            // Even a blank face name is stored as the family and added to the key.
            String val = param.toString().trim();
            attrs.put(FontAttribute.FAMILY, val);
            key.append(val).append(',');
            break;
        }
        // These codes are accepted and ignored. Any other code throws a RuntimeException, which
        // the I/O handler in call does not catch.
        case -1:
            //ignore
            break;
        case 2: // LF-WIDTH
            //ignore
            break;
        case 4: // LF-ORIENTATION
            //ignore
            break;
        case 9: // LF-CHARSETVALUE
            //ignore
            break;
        case 10: // LF-OUTPRECISVALUE
            //ignore
            break;
        case 11: // LF-CLIPPRECISVALUE
            //ignore
            break;
        case 12: // LF-QUALITYVALUE
            //ignore
            break;
        case 14: // LF-FAMILYVALUE
            //ignore
            break;
        default:
            throw new RuntimeException("Unexpected value "+code);
        }
    }

    /**
     * Empty bodies satisfy the base class; the cache needs no explicit release.
     */
    public void finalize() {}
    public void perform(int _p, int _lvl) {}
}
