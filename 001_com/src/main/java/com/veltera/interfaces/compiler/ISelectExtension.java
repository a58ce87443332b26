package com.veltera.interfaces.compiler;
import java.util.Vector;

/**
 * A SELECT clause of the file control paragraph.
 */
public interface ISelectExtension {
	boolean isSort();
	boolean isLine();
	Object[] getPrimaryKey();
	String getName();
	String getMemBufName();
	boolean hasLinage();
	Object getFirstRecord();
	IFileDescriptorExtension getFD();
	int getLockMode();
	int getLockMode(int devType);
	boolean getMassUpdate();
	boolean getMultipleRecords();
	boolean isWithRollback();
	boolean isEncrypted();
	boolean isCompressed();
	IVariableName getFileStatus();
	boolean hasLockSupport();
	ISelectExtension getSameRecordArea();
	Vector getMasterRecordAreaFor();
	boolean hasSameRecordArea();
	IVariableName getOpSysNameVar();
	IToken getOpSysName();
	boolean isOptional();
	boolean isFlsu();
	boolean isMassUpdate();
	boolean isLockSet();
	boolean isRollback();
	boolean isMultipleRecords();
	Object getAlphabet();
	Object getRecordKey();
	Object getAltKeys();
	boolean isExternal();
	IToken getClassToken();
	IVariableName getClassVar();
	IVariableName getAddressVar();
	IToken getFileName();
	IVariableName getRelativeKey();
	int getOrganization();
	int getAccessMode();
	boolean isPrinter();
	boolean isAssignExt();
	IVariableName getUseGiving();
	IToken getKeyWord();
	IToken getDevice();
	IToken getCollating();
	int getCompressionFactor();
	IToken getPaddingChar();
	IVariableName getPaddingCharVar();
	boolean isRecordDelimiterStd1();
	int getReserveArea();
}
