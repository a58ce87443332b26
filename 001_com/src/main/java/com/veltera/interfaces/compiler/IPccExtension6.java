package com.veltera.interfaces.compiler;
import java.util.LinkedList;
import java.util.Map;
import java.util.Vector;

/**
 * The compiler seen from its extensions: the parts of the program it compiled.
 */
public interface IPccExtension6 extends IPcc {
	IRepository getRepository();
	Object getDataDivision();
	String getServiceBridgeName();
	String[] getEasyDBProgramsNames();
	Object getExecHandler(String handlerName);
	LinkedList getExternalExecLines();
	Map getTypedefVariables();
	String getDecimalPointIsComma();
	boolean hasNested();
	Object getErrors();
	Vector getCopyFilesNames();
	IPcc[] getReferencedPccs();
	String getProgName();
	Object getCobolProgram();
	IPccExtension6[] getPrograms();
	Object getFactoryPart();
	Object getObjectPart();
	IProcedureDivision getProcedureDivision();
	String getClassName();
	Object getEnvironmentDivision();
	String getPackageName();
	String getFullClassName();
	String getInheritsClass();
	String[] getImplementsClass();
	IIdentificationDivision getIdentificationDivision();
	Object getSNCrtStatus();
	Object getSNCursor();
	Object getSNScreenControl();
	Object getSNEventStatus();
	Object getSNEventObject();
	Object getSNEventSource();
	Object[] getEntryPoints();
	IToken getFirstToken();
	IToken getLastToken();
	String getSNFunc(String snName);
	Object getTokenManager();
	Object getOptions();
	IPccExtension6 getParent();
	String getSourceFileName();
	String[] getScriptFileNames();
}
