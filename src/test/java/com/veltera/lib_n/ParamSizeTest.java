package com.veltera.lib_n;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import com.veltera.java.CobolVarHelper;
import com.veltera.rts.VelteraCall;

/**
 * C$PARAMSIZE of both models, called from a program, reports the sizes of what the program was
 * called with (-1 past the last); its result item is made by the model's generator.
 */
class ParamSizeTest {

	/** A program of each model that asks C$PARAMSIZE for its parameters 1 to 3. */
	public static class Caller implements VelteraCall {
		static int[] sizes = new int[3];

		public Object call(Object[] args) {
			for (int i = 0; i < 3; i++)
				sizes[i] = args[0] instanceof com.veltera.types_n.CobolVar
						? com.veltera.rts_n.Factory.call("C$PARAMSIZE", null,
								new Object[] { com.veltera.rts_n.Factory.getNumLiteral(i + 1, 1, 0, false) }).toint()
						: com.veltera.rts.Factory.call("C$PARAMSIZE", null,
								new Object[] { com.veltera.rts.Factory.getNumLiteral(i + 1, 1, 0, false) }).toint();
			return null;
		}

		public void perform(int from, int through) {
		}

		public void finalize() {
		}
	}

	@Test
	void sizesOfTheCallersParametersInBothModels() {
		// opts 0x10: the items of the second model (java.generator_n)
		CobolVarHelper n = new CobolVarHelper("P", 0x10).picX("A", 12).pic9Comp3("B", 5, 0);
		com.veltera.rts_n.Factory.call(Caller.class.getName(), null, new Object[] { n.get("A"), n.get("B") });
		assertEquals("[12, 3, -1]", java.util.Arrays.toString(Caller.sizes));

		CobolVarHelper d = new CobolVarHelper("P", 0).picX("A", 12).pic9Comp3("B", 5, 0);
		com.veltera.rts.Factory.call(Caller.class.getName(), null, new Object[] { d.get("A"), d.get("B") });
		assertEquals("[12, 3, -1]", java.util.Arrays.toString(Caller.sizes));
	}
}
