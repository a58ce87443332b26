package com.veltera.compiler;

/**
 * Options of a data-name lookup: the verb asking, whether the item is read (0), written (1) or
 * both (2) when it turns out to be an object property, whether a CAPACITY item may be written,
 * and whether a dynamic group is accepted.
 */
public class GetVarOpts {
	public static final GetVarOpts NO_OPTS = new GetVarOpts(null, 0);
	public static final GetVarOpts DYN_GRP_ALLOW = new GetVarOpts(null, 0, false, true);

	final Verb v;
	final int propType;
	final boolean capacityAllowed;
	final boolean dynGroupAllowed;

	public GetVarOpts(Verb v, int propType) {
		this(v, propType, false, false);
	}

	public GetVarOpts(Verb v, int propType, boolean capacityAllowed) {
		this(v, propType, capacityAllowed, false);
	}

	private GetVarOpts(Verb v, int propType, boolean capacityAllowed, boolean dynGroupAllowed) {
		this.v = v;
		this.propType = propType;
		this.capacityAllowed = capacityAllowed;
		this.dynGroupAllowed = dynGroupAllowed;
	}
}
