/*
 * Line-sequential variant of the sequential MVS file: it sets the inherited lineSequential flag,
 * then opens as the parent does.
 */
package com.veltera.io;

import com.veltera.rts.KeyDescription;

public class DynamicMVSLSeq extends DynamicMVSSequential {

	@Override
	public int open(String fileName, int otype, int mode,
			KeyDescription[] vfileKeys, int maxRecordSize, int minRecordSize,
			int maxBlockSize, int recForm, boolean local, boolean lineSeq) {
		    // Set on every open, before the parent's open runs.
		    lineSequential = true;
		    return super.open(fileName, otype, mode, vfileKeys, maxRecordSize, 
		    			minRecordSize, maxBlockSize, recForm, local, lineSeq);
	}
}
