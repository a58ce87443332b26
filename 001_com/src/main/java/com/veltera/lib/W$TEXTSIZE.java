/*
 * Measures a text string in a font and writes the results into the 27-byte TEXTSIZE-DATA group
 * that the caller passes as the second argument. The caller's group supplies the font handle, the
 * window handle and the flags. The code writes back the pixel width and height, the width in
 * average character widths, and the size in window cells. The default font is used when no FontCmp
 * is given, and the current window when no window is given.
 */
package com.veltera.lib;

import com.veltera.gui.RemoteFontComponent;
import com.veltera.gui.ScreenUtility;
import com.veltera.gui.server.BaseGUIWindow;
import com.veltera.gui.server.FontCmp;
import com.veltera.gui.server.ScrFactory;
import com.veltera.rts.Factory;
import com.veltera.rts.VelteraCall;
import com.veltera.types.CobolNum;
import com.veltera.types.CobolVar;
import com.veltera.types.NumericVar;
import com.veltera.types.ObjectVar;
import com.veltera.types.PicX;

import java.io.IOException;

public class W$TEXTSIZE implements VelteraCall {
	/**
	 * The caller's group is laid out as follows: font handle at 0, window handle at 4, then
	 * SIZE-X, CELLS-X and BASE-X as 4-byte binaries, then SIZE-Y, CELLS-Y and BASE-Y as 2-byte
	 * binaries, and a one-byte flag at 26.
	 */
	byte TEXTSIZE_DATA_MEM[] = Factory.getMem(27);
	public PicX TEXTSIZE_DATA = Factory.getVarAlphanum(TEXTSIZE_DATA_MEM, 0, 27, false, null, null, null, "TEXTSIZE-DATA", false, false);
	public ObjectVar TEXTSIZE_FONT = Factory.getVarObject(TEXTSIZE_DATA, 0, 4, false, ZERO_LITERAL, null, null, "TEXTSIZE-FONT", false, 0, 0, false, false, false);
	public ObjectVar TEXTSIZE_WINDOW = Factory.getVarObject(TEXTSIZE_DATA, 4, 4, false, ZERO_LITERAL, null, null, "TEXTSIZE-WINDOW", false, 0, 0, false, false, false);
	public NumericVar TEXTSIZE_SIZE_X = Factory.getVarBinary(TEXTSIZE_DATA, 8, 4, false, null, null, null, "TEXTSIZE-SIZE-X", false, 9, 2, false, false, false);
	public NumericVar TEXTSIZE_CELLS_X = Factory.getVarBinary(TEXTSIZE_DATA, 12, 4, false, null, null, null, "TEXTSIZE-CELLS-X", false, 9, 2, false, false, false);
	public NumericVar TEXTSIZE_BASE_X = Factory.getVarBinary(TEXTSIZE_DATA, 16, 4, false, null, null, null, "TEXTSIZE-BASE-X", false, 9, 0, false, false, false);
	public NumericVar TEXTSIZE_SIZE_Y = Factory.getVarBinary(TEXTSIZE_DATA, 20, 2, false, null, null, null, "TEXTSIZE-SIZE-Y", false, 4, 2, false, false, false);
	public NumericVar TEXTSIZE_CELLS_Y = Factory.getVarBinary(TEXTSIZE_DATA, 22, 2, false, null, null, null, "TEXTSIZE-CELLS-Y", false, 4, 2, false, false, false);
	public NumericVar TEXTSIZE_BASE_Y = Factory.getVarBinary(TEXTSIZE_DATA, 24, 2, false, null, null, null, "TEXTSIZE-BASE-Y", false, 4, 0, false, false, false);
	public NumericVar TEXTSIZE_FLAGS = Factory.getVarCompX(TEXTSIZE_DATA, 26, 1, false, Factory.getAllNumLiteral(0L, 1, 0, false), null, null, "TEXTSIZE-FLAGS", false, 1, 0, false, false, false);

	public Object call(Object[] args) {
		if (args != null && args.length > 1 && args[1] instanceof CobolVar)
		{
			// Retrieve font
			RemoteFontComponent remFont = null;
			String text = args[0].toString();
			// Linking overlays the fields below onto the caller's storage, so every later set
			// writes directly into it.
			TEXTSIZE_DATA.link((CobolVar)args[1]);
			Object obj = TEXTSIZE_FONT.getId();
			if (obj != null && obj instanceof FontCmp)
			{
				remFont = ((FontCmp)obj).getFont(false);
			}
			else 
			{
				FontCmp defFont = FontCmp.getDefaultFont();
				remFont = defFont.getFont(false);
			}
			int width = 0;
			double aveWidth = 0;
			int contLen = 0;
			int height = 0;
			try
			{
				// The width of "0" serves as the average character width. With FLAGS = 1, trailing
				// spaces are trimmed before the text is measured.
				aveWidth = remFont.computeScreenWidth("0");
				if (TEXTSIZE_FLAGS.toint() == 1) {
					width = remFont.computeScreenWidth(ScreenUtility.rightTrim(text));
				} else {
					width = remFont.computeScreenWidth(text);
				}
				height = remFont.getHeight();
			}
			catch (IOException ioe)
			{
				ScreenUtility.handleIOException(ioe);
				// On an I/O error the method returns at once, and none of the output fields in the
				// caller's group are set.
				return RESULT;
			}

			TEXTSIZE_BASE_X.set(width);
			TEXTSIZE_BASE_Y.set(height);
			// SIZE-X counts characters of average width; for example, 70 pixels over a 7-pixel "0"
			// gives 10.00. SIZE-Y is always one line.
			TEXTSIZE_SIZE_X.set(CobolNum.noo(width/aveWidth), true, false);
			TEXTSIZE_SIZE_Y.set(1);

			obj = TEXTSIZE_WINDOW.getId();
			if (obj == null || !(obj instanceof BaseGUIWindow))
			{
				obj = ScrFactory.getGUIEnviroment().getCurrentWindow();
			}
			// Cell counts are computed only when the window has an environment, which is refreshed
			// first; otherwise both cell counts are 0.
			if (obj != null && obj instanceof BaseGUIWindow && ((BaseGUIWindow)obj).getEnv() != null)
			{
				((BaseGUIWindow)obj).getEnv().refreshCurrent();
				TEXTSIZE_CELLS_X.set(CobolNum.noo(width/((BaseGUIWindow)obj).getCellWidth()), true, false);
				TEXTSIZE_CELLS_Y.set(CobolNum.noo(height/((BaseGUIWindow)obj).getCellHeight()), true, false);
			}
			else
			{
				TEXTSIZE_CELLS_X.set(0);
				TEXTSIZE_CELLS_Y.set(0);
			}
		}
		// RESULT is returned as it is, and the measurements reach the caller only through the
		// linked group.
		return RESULT;
	}

	byte RESULT_MEM[] = Factory.getMem(4);
	ObjectVar RESULT = Factory.getVarObject(RESULT_MEM, 0, 4, false, null, null, null, "RESULT", false, 0, 0, false, false, false);
	/**
	 * This field is static, so it already exists when the instance initializers above use it as
	 * the default value of the two handle fields.
	 */
	static final NumericVar ZERO_LITERAL	= Factory.getNumLiteral(0L, 1, 0, false);
	public W$TEXTSIZE() {}
	public void finalize() {}
	public void perform(int p0, int p1) {}

}
