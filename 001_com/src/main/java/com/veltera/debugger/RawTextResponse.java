/*
 * Carries a single text string as a debugger response, writing and reading it as one field through
 * the RtsUtil writeUTF and readUTF helpers, which must stay paired.
 */
package com.veltera.debugger;

import com.veltera.rts.RtsUtil;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class RawTextResponse implements DataExternalizable {
	private String rawText;
		
	public RawTextResponse() { }

	public RawTextResponse(String rawText) {
		this.rawText = rawText;
	}
	
	public String getRawText() {
		return rawText;
	}
	
	public void readExternal(DataInput in) throws IOException {
		rawText = RtsUtil.readUTF(in);
	}

	public void writeExternal(DataOutput out) throws IOException {
		RtsUtil.writeUTF(rawText, out);
	}
}
