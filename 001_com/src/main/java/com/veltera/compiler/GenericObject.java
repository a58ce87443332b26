package com.veltera.compiler;

/**
 * The object an AS cast applies to: an object reference item, whose class is the type of the
 * value before the cast.
 */
public class GenericObject implements CobolToken, ErrorsNumbers {
	private final VariableName var;
	private final Pcc pc;

	public GenericObject(VariableName var, Pcc pc) {
		this.var = var;
		this.pc = pc;
	}

	public void check() throws GeneralErrorException {
		var.check(pc);
	}

	public MyClass getCType() {
		return var.getType();
	}

	public VariableName getVar() {
		return var;
	}
}
