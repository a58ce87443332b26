/*
 * Typed list of Select items implementing ISelectList: each method delegates to the PList object
 * method of the same role and casts the result to Select.
 */
package com.veltera.compiler;

import com.veltera.interfaces.compiler.ISelectList;

public class SelectList extends PList 
	implements ISelectList {
    
    /**
     * Adding stays package-private while reading is public, so only compiler-package code fills
     * the list.
     */
    void addItem(Select c) {
        addItemObject(c);
    }

	void addList(SelectList lis) {
		addListObject(lis);
	}

    public Select getFirst() {
        return (Select) getFirstObject();
    }
    
    public Select getLast() {
        return (Select) getLastObject();
    }
    
    public Select getNext() {
        return (Select) getNextObject();
    }
    
    public Select getPrevious() {
        return (Select) getPreviousObject();
    }
    
    public Select getCurrent() {
        return (Select) getCurrentObject();
    }
	
    public Select getAt(int i) {
        return (Select) getAtObject(i);
    }
	
	public Select deleteCurrent() {
		return (Select) deleteCurrentObject();
	}

}
