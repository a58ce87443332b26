/*
 * Keeps a section's paragraphs in insertion order and resolves paragraph names; check must run
 * before getParagraph to detect names defined more than once, which then resolve to a
 * DuplicateParagraph instead of a real paragraph.
 */
package com.veltera.compiler;

import com.veltera.interfaces.compiler.ISection;

import java.util.Enumeration;
import java.util.Hashtable;

public class Section implements ErrorsNumbers, ISection {

	private ParagraphList pList;
	private String name;
	/**
	 * Created lazily by check; stays null when no name repeats, so lookups skip it.
	 */
	private Hashtable duplicates;
	
	// costructors
	public Section(String _name) {
		pList = new ParagraphList();
		name = _name;
	}
	
	// methods
	public void addParagraph(Paragraph p) {
		pList.addItem(p);
	}
	
	public void check() {
		Paragraph p;
		String s;
		
		if (pList.getItemNum() == 0) return;
		for (int i = pList.getItemNum() - 1; i >= 0; i--) {
			s = pList.getAt(i).getName();
			for (int k = i - 1; k >= 0; k--) { 
				if (s.equals(pList.getAt(k).getName())) {
					if (duplicates == null) duplicates = new Hashtable();	
					p = pList.getAt(k);
					duplicates.put(s, p);  
				}	
			}   
		}
	}
	
	public Paragraph getParagraph(String pName) {
		Paragraph p;
		
		if (duplicates != null) {
			p = (Paragraph) duplicates.get(pName);
			// A fresh marker object is returned rather than either of the same-named paragraphs.
			if (p != null) return new DuplicateParagraph();
		}
		for (Enumeration e = pList.elements(); e.hasMoreElements(); ) {
			p = (Paragraph) e.nextElement();
			if (p.getName().equals(pName)) return p;
		}
		return null;
	}
	
	public Paragraph getLastParagraph() {
		return pList.getLast();
	}

	public String getName() {
		return name;
	}

}
