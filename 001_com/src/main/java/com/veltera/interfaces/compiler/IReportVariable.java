package com.veltera.interfaces.compiler;
import java.util.List;

/**
 * An item of a report group.
 */
public interface IReportVariable {
	Object getMemoryVar();
	Object getCobVar();
	List getChildren();
	List getUpon();
	IToken getName();
	IVariableName getSource();
	int getLine();
	int getColumn();
	Object getMemory();
	boolean getGroupIndicate();
	boolean getSumReset();
	IVariableName getReset();
	int getLevel();
	int getOffset();
	List getSum();
}
