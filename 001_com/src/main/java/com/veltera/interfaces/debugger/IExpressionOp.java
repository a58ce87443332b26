/*
 * Serializable operator with an int type and flags classifying it as logical, mathematical,
 * relational or unary.
 */
package com.veltera.interfaces.debugger;

import java.io.Serializable;

public interface IExpressionOp extends Serializable {

	public int getType();

	public boolean isLogicalOp();

	public boolean isMathematicalOp();

	public boolean isRelationalOp();

	public boolean isUnaryOp();

}
