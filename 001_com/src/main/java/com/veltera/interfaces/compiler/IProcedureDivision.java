package com.veltera.interfaces.compiler;
import java.util.Set;

/**
 * The procedure division of a program.
 */
public interface IProcedureDivision {
	IParagraphExtension[] getParagraphs(boolean dlist);
	IParagraphExtension[] getParagraphs();
	ISection[] getSections(boolean dlist);
	ISection[] getSections();
	IToken getDeclarativesStart();
	IToken getDeclarativesEnd();
	IToken getFirstToken();
	Object getUsing();
	String getServiceBridgeOperation();
	IToken getElkToken();
	int getFileNumber();
	Set getByValueParameters();
	Object getChaining();
}
