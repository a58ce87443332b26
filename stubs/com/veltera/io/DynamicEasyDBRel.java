package com.veltera.io;

import com.veltera.rts.KeyDescription;

/**
 * Stand-in for the easydb file handler: its engine (com.veltera.easydb) needs a licence, which is
 * not here, so every open and build is refused with error 131 (status 37).
 */
public class DynamicEasyDBRel extends DynamicRelative {

	public int open(String name, int openMode, int options, KeyDescription[] keys, int format, int caseInsensitive,
			int keepExt, int useExt, boolean autolock, boolean fcd) {
		return refuse();
	}

	public int build(String name, String format, int caseInsensitive, int keepExt, int useExt, int autolock,
			int encryption, int maxRecordSize, int minRecordSize, KeyDescription[] keys, byte[] alphabet, boolean fcd) {
		return refuse();
	}

	private int refuse() {
		return mapError(new IT.gallaza.isam.IsamException(131, "easydb: no licence"));
	}
}
