/*
 * Measures a text string in a font and writes the results into the caller's 27-byte TEXTSIZE-DATA
 * group, passed as the second argument. The results are the pixel width and height, the width in
 * units of the font's '0' character, and the width and height in cells of a window. The font and
 * window come from handles in the same group, falling back to the default font and to the current
 * window. RESULT is returned on every path and never assigned, so the answers travel only through
 * the linked group.
 */
package com.veltera.lib_n;

import com.veltera.gui.RemoteFontComponent;
import com.veltera.gui.ScreenUtility;
import com.veltera.gui.server.BaseGUIWindow;
import com.veltera.gui.server.FontCmp;
import com.veltera.gui.server.ScrFactory;
import com.veltera.rts.VelteraCall;
import com.veltera.rts.Memory;
import com.veltera.rts_n.Factory;
import com.veltera.types.CobolNum;
import com.veltera.types_n.CobolVar;
import com.veltera.types_n.NumericVar;
import com.veltera.types_n.ObjectVar;
import com.veltera.types_n.PicX;

import java.io.IOException;

public class W$TEXTSIZE  implements VelteraCall {

	Memory TEXTSIZE_DATA_MEMORY = Factory.getNotOptmzdMem(27);
	static final NumericVar ZERO = Factory.getNumLiteral(0L, 1, 0, false);
	public PicX TEXTSIZE_DATA = Factory.getVarAlphanum(TEXTSIZE_DATA_MEMORY, 0,
			27, false, null, null, null, "TEXTSIZE-DATA", false, false);
	public ObjectVar TEXTSIZE_FONT = Factory.getVarObject(TEXTSIZE_DATA, 0, 4,
			false, ZERO, null, null, "TEXTSIZE-FONT", false, 0, 0, false, false,
			false);
	public ObjectVar TEXTSIZE_WINDOW = Factory.getVarObject(TEXTSIZE_DATA, 4, 4,
			false, ZERO, null, null, "TEXTSIZE-WINDOW", false, 0, 0, false,
			false, false);
	public NumericVar TEXTSIZE_SIZE_X = Factory.getVarBinary(TEXTSIZE_DATA, 8, 4,
			false, null, null, null, "TEXTSIZE-SIZE-X", false, 9, 2, false,
			false, false);
	public NumericVar TEXTSIZE_CELLS_X = Factory.getVarBinary(TEXTSIZE_DATA, 12, 4,
			false, null, null, null, "TEXTSIZE-CELLS-X", false, 9, 2, false,
			false, false);
	public NumericVar TEXTSIZE_BASE_X = Factory.getVarBinary(TEXTSIZE_DATA, 16, 4,
			false, null, null, null, "TEXTSIZE-BASE-X", false, 9, 0, false,
			false, false);
	public NumericVar TEXTSIZE_SIZE_Y = Factory.getVarBinary(TEXTSIZE_DATA, 20, 2,
			false, null, null, null, "TEXTSIZE-SIZE-Y", false, 4, 2, false,
			false, false);
	public NumericVar TEXTSIZE_CELLS_Y = Factory.getVarBinary(TEXTSIZE_DATA, 22, 2,
			false, null, null, null, "TEXTSIZE-CELLS-Y", false, 4, 2, false,
			false, false);
	public NumericVar TEXTSIZE_BASE_Y = Factory.getVarBinary(TEXTSIZE_DATA, 24, 2,
			false, null, null, null, "TEXTSIZE-BASE-Y", false, 4, 0, false,
			false, false);
	/**
	 * A flag value of 1 makes the width ignore trailing spaces of the text.
	 */
	public NumericVar TEXTSIZE_FLAGS = Factory.getVarCompX(TEXTSIZE_DATA, 26, 1,
			false, Factory.getAllNumLiteral(0L, 1, 0, false), null, null,
			"TEXTSIZE-FLAGS", false, 1, 0, false, false, false);

	Memory RESULT_MEMORY = Factory.getNotOptmzdMem(4);
	ObjectVar RESULT = Factory.getVarObject(RESULT_MEMORY, 0, 4, false,
			null, null, null, "RESULT", false, 0, 0, false, false,
			false);

 

/**
 * Empty constructor.
 */
	public W$TEXTSIZE() {
		
	}
	
	public Object call(Object[] parms) {
		if (parms == null || parms.length < 2 || !(parms[1] instanceof CobolVar)) { 
			return RESULT;
		}
		String text = parms[0].toString();
		// Linking applies the field layout declared above to the caller's data, so the reads and
		// sets below act on the caller's group.
		TEXTSIZE_DATA.link((CobolVar)parms[1]);
		Object id = TEXTSIZE_FONT.getId();
		RemoteFontComponent fontOnCli;
		if (id != null && id instanceof FontCmp) {
			FontCmp font = (FontCmp)id;
			fontOnCli = font.getFont(false);
		} else {
			FontCmp font = FontCmp.getDefaultFont();
			fontOnCli = font.getFont(false);
		}
		double cellWidth = 0;
		double pxlWidth = 0;
		int height = 0;
		int screenWidth = 0;
		try {
			// The width of the digit zero is the unit for TEXTSIZE-SIZE-X.
			pxlWidth = fontOnCli.computeScreenWidth("0");
			if ( TEXTSIZE_FLAGS.toint() == 1 )
				screenWidth = fontOnCli.computeScreenWidth( ScreenUtility.rightTrim(text) );
			else
				screenWidth = fontOnCli.computeScreenWidth( text );
			height = fontOnCli.getHeight();
		} catch (IOException e) {
			ScreenUtility.handleIOException(e);
			// On an IOException the group's output fields are left as they were.
			return RESULT;
		}
		TEXTSIZE_BASE_X.set( screenWidth );
		TEXTSIZE_BASE_Y.set( height );
	 	// Pixel width divided by the '0' width, e.g. 70 pixels with a 7-pixel '0' gives 10.0.
	 	cellWidth = screenWidth / pxlWidth;
		TEXTSIZE_SIZE_X.set( CobolNum.noo(cellWidth ), true, false);
		// The height in text lines is always set to 1.
		TEXTSIZE_SIZE_Y.set( 1 );
		id = TEXTSIZE_WINDOW.getId();
		// A window handle that is not a GUI window is replaced by the environment's current
		// window.
		if (id == null || !(id instanceof BaseGUIWindow))
			id = ScrFactory.getGUIEnviroment().getCurrentWindow();
		if (id != null && id instanceof BaseGUIWindow && ((BaseGUIWindow)id).getEnv() != null) {
			BaseGUIWindow window = (BaseGUIWindow)id;
			// Cell metrics are read only after the window's environment is refreshed.
			window.getEnv().refreshCurrent();
			TEXTSIZE_CELLS_X.set( CobolNum.noo( screenWidth / window.getCellWidth() ), true, false);
			TEXTSIZE_CELLS_Y.set( CobolNum.noo( height / window.getCellHeight() ), true, false);
		} else {
			// Without a usable window both cell counts are 0.
			TEXTSIZE_CELLS_X.set( 0 );
			TEXTSIZE_CELLS_Y.set( 0 );
		}
		return RESULT;
	}
 
	public void finalize() {}

	public void perform(int p1, int p2) {}

}
