/*
 * A Block-typed view of PList in which each method casts the object that PList returns to Block.
 */
package com.veltera.compiler;

public class BlockList extends PList {

	void addItem (Block p) { addItemObject (p); }
	Block getFirst () { return (Block) getFirstObject (); }
	Block getLast () { return (Block) getLastObject (); }
	Block getNext () { return (Block) getNextObject (); }
	Block getPrevious () { return (Block) getPreviousObject (); }
	Block getCurrent () {  return (Block) getCurrentObject (); }
	Block getAt (int n) { return (Block) getAtObject (n); }
	Block deleteCurrent () { return (Block)deleteCurrentObject (); }
}
