package com.veltera.gui.server;

import com.veltera.rts.ICobolVar;

/**
 * A screen attribute given by an expression: the compiled program hands one over (a lambda, or an
 * anonymous class with -sqlj) and the screen evaluates it each time it needs the value.
 */
public interface Evaluator {

	public ICobolVar eval();
}
