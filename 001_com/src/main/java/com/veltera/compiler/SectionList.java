/*
 * Typed list of Section objects: each method forwards to the matching PList object method and
 * casts its result to Section.
 */
package com.veltera.compiler;

public class SectionList extends PList {

	void addItem(Section prg) {
		addItemObject(prg);
	}

	Section getFirst() {
		return (Section) getFirstObject();
	}

	Section getLast() {
		return (Section) getLastObject();
	}

	Section getNext() {
		return (Section) getNextObject();
	}

	Section getPrevious() {
		return (Section) getPreviousObject();
	}

	Section getCurrent() {
		return (Section) getCurrentObject();
	}
	
	Section getAt(int i) {
		return (Section) getAtObject(i);
	}
	
	Section deleteCurrent() {
		return (Section) deleteCurrentObject();
	}
}
