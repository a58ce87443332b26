package com.veltera.debugger;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.Serializable;

/**
 * An object the debugger and the debugged program pass to each other: it writes its fields to a
 * data stream and reads them back in the same order.
 */
public interface DataExternalizable extends Serializable {

	public void writeExternal(DataOutput out) throws IOException;

	public void readExternal(DataInput in) throws IOException;
}
