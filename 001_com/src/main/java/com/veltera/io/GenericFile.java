/*
 * Indexed file whose organization argument packs two values: the low nibble is passed to
 * IndexFile, and the high nibble selects the key set. High-nibble values 32, 48 and 64 borrow the
 * keys of the relative, sequential and line sequential file classes; any other value keeps
 * IndexFile's keys.
 */
package com.veltera.io;

import com.veltera.rts.ICobolVar;
import com.veltera.rts.KeyDescription;

public class GenericFile extends IndexFile {
	private final int organization;
	
	public GenericFile(String extName, int recSize, ICobolVar record, int encoding, boolean optional, int organization, ICobolVar fileStatusKey) {
		// low nibble: sharing mode passed on; high nibble: file organization
		super(extName, recSize, record, encoding, optional, organization & 0xf, fileStatusKey);
		// Example: 0x31 passes 1 to the superclass and stores 0x30, which is 48, giving
		// SequentialDFile.KEYS.
		this.organization = organization & 0xf0;
	}

	@Override
	protected KeyDescription[] getKeys() {
		switch (organization) {
		case 32:
			return RelativeDFile.KEYS;
		case 48:
			return SequentialDFile.KEYS;
		case 64:
			return LineSequentialDFile.KEYS;
		default:
			return super.getKeys();
		}	
	}
}
