/*
 * Reads memory from the parent variable's manager on each call.
 */
package com.veltera.types_n;

import com.veltera.rts.Memory;

class MemManAt extends MemMan {
	CobolVar parent;
	MemManAt(CobolVar variable){
		parent = variable;
	}

	@Override
	public Memory getMemory(){
		return parent.memory.getMemory();
	}
}
