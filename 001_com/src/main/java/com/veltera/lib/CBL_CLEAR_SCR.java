package com.veltera.lib;

import com.veltera.gui.server.CobolGUIEnvironment;
import com.veltera.gui.server.DisplayWindow;
import com.veltera.gui.server.ScrFactory;
import com.veltera.java.CobolVarHelper;
import com.veltera.rts.Factory;
import com.veltera.rts.ICobolVar;
import com.veltera.rts.VelteraCall;
import com.veltera.rts.RuntimeErrorsNumbers;

public class CBL_CLEAR_SCR implements VelteraCall, RuntimeErrorsNumbers {

	private static final int COMPOPT = 0;

	private static final ICobolVar ZERO = Factory.getNumLiteral(0,1,0,false);
	
	private final CobolVarHelper characterHelper,attributeHelper;
	private final int compOpt;
	private final ICobolVar SUCCESS;

	/**
	 * Constructor
	 * @param return_code the return code
	 * @param compopt the compiler option
	 */
	protected CBL_CLEAR_SCR (ICobolVar return_code,int compopt) {
		this.compOpt = compopt;
		this.SUCCESS = return_code;

		characterHelper = new CobolVarHelper("parm1", compOpt).picX("character", 1);
		attributeHelper = new CobolVarHelper("parm2", compOpt).picX("attribute", 1);
	}

	public CBL_CLEAR_SCR () {
		this(ZERO,COMPOPT);
	}

	public Object call(Object[] args) {
		ICobolVar character = null;
		ICobolVar attribute = null;
		if (args != null && args.length > 0) {
			character = characterHelper.get("character");
			attribute = attributeHelper.get("attribute");

			character.link((ICobolVar)args[0]);
			if (args.length > 1)
				attribute.link((ICobolVar)args[1]);
			else {
				// Without a second argument, a new one-byte field set to zero serves as the
				// attribute, so no caller memory is linked.
				attribute = new CobolVarHelper("parm2", compOpt).picX("attribute", 1).get("attribute");
				attribute.set(new byte[]{0});
			}

			CobolGUIEnvironment env = ScrFactory.getGUIEnviroment();
			DisplayWindow win = env.getCurrentWindow();
			// n is used as the row length written from column 1, so n = 80 gives an 80-byte row on
			// each line.
			int m = (int)win.getLines();
			int n = (int)win.getSizes();
			CobolVarHelper helper = new CobolVarHelper("filler", this.compOpt)
			.picX("chars", n)
			.picX("attrs", n);
			byte charByte = (byte) character.tochar();
			byte [] chars = new byte[n];
			for(int i = 0; i < n; i++)
				chars[i] = charByte;
			byte attrByte = (byte) attribute.tochar();
			byte [] attrs = new byte[n];
			for(int i = 0; i < n; i++)
				attrs[i] = attrByte;

			helper.get("chars").set(chars);
			helper.get("attrs").set(attrs);
			// Screen lines count from 1, hence i + 1; when m is 0, nothing is written.
			for(int i = 0; i < m; i++)
				ScrFactory.writeToScreen(env, i + 1, 1, n, helper.get("chars"), helper.get("attrs"));
		}
		return SUCCESS;
	}

	public void perform(int nline, int nsect) {}
	public void finalize() { }
}
