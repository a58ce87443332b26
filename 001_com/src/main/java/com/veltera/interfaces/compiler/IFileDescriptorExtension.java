package com.veltera.interfaces.compiler;

/**
 * An FD or SD entry of the file section.
 */
public interface IFileDescriptorExtension {
	boolean isSort();
	IToken getNameToken();
	IVariableDeclarationList getRecordDescription();
	Object getVirtualParent();
	int getRecordMin();
	int getRecordMax();
	ISelectExtension getSelect();
	boolean isExternal();
	boolean isGlobal();
	int getBlockMin();
	int getBlockMax();
	boolean isBlockRecords();
	IToken getLinage();
	IVariableName getLinageVar();
	IToken getLinageFooting();
	IVariableName getLinageFootingVar();
	IToken getLinageTop();
	IVariableName getLinageTopVar();
	IToken getLinageBottom();
	IVariableName getLinageBottomVar();
}
