package com.veltera.lib_n;

import com.veltera.rts.VelteraCall;
import com.veltera.types_n.CobolVar;
import com.veltera.types_n.NumericVar;

/**
 * The Java open/save box of C$OPENSAVEBOX for the second memory model: the box, its op-codes
 * and its data block are those of com.veltera.lib.J$OPENSAVEBOX.
 */
public class J$OPENSAVEBOX implements VelteraCall {

	private final com.veltera.lib.J$OPENSAVEBOX box = new com.veltera.lib.J$OPENSAVEBOX();

	public void finalize() {
	}

	public void perform(int fromPar, int toPar) {
	}

	public Object call(Object[] args) {
		if (args == null || args.length < 1)
			return NumericVar.literal(-1, false);
		int op = ((CobolVar) args[0]).toint();
		CobolVar data = args.length > 1 ? (CobolVar) args[1] : null;
		String[] chosen = new String[2];
		int rc = box.openSave(op, data != null ? data.toString() : null, chosen);
		if (rc == 1 && data != null) {
			data.sub(1, 256).set(chosen[0]);
			if (data.toString().length() >= 1120)
				data.sub(993, 128).set(chosen[1]);
		}
		return NumericVar.literal(rc, false);
	}
}
