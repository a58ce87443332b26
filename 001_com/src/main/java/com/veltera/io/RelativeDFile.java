package com.veltera.io;

import com.veltera.rts.Config;
import com.veltera.rts.DynamicFile;
import com.veltera.rts.ICobolVar;
import com.veltera.rts.KeyDescription;
import com.veltera.rts.VelteraRuntimeException;

import java.io.File;

/**
 * A relative file kept by a relative file handler: the RELATIVE KEY gives the record number of
 * random statements and START, and receives the number of each record read, and of each record
 * written in sequential access.
 */
public class RelativeDFile extends IndexFile {
	/** Relative files have no keys. */
	public static final KeyDescription[] KEYS = new KeyDescription[0];

	public RelativeDFile(String logicName, int recLen1, ICobolVar record, int recLen2, boolean optional, int info) {
		super(logicName, recLen1, record, recLen2, optional, info);
	}

	public RelativeDFile(String logicName, int recLen1, ICobolVar record, int recLen2, boolean optional, int info,
			Class clazz) {
		super(logicName, recLen1, record, recLen2, optional, info, clazz);
	}

	protected Class getClazz() {
		return _clazz != null ? _clazz : FileTypeManager.getRelative();
	}

	protected KeyDescription[] getKeys() {
		return KEYS;
	}

	/** The handler set for this file's name under ".file.relative.<name>", or null. */
	protected DynamicFile isInConfig(String logicName) {
		if (logicName == null)
			return null;
		String cls = Config.a(".file.relative." + new File(logicName).getName().toLowerCase().replace('-', '_'),
				(String) null);
		if (cls == null)
			return null;
		try {
			return (DynamicFile) FileTypeManager.getRelative(cls).getDeclaredConstructor().newInstance();
		} catch (Exception e) {
			throw new VelteraRuntimeException(e);
		}
	}

	protected void setRecordNumber(boolean bySequence) {
		if (bySequence)
			dFile.setCurrentRecord(0);
		else if (relKey != null) {
			// a random write takes the number of the key: below 1 it is invalid (24), not the next
			if (relKey.tolong() < 1 && getLastOp() == FileStatus.OP_WRITE)
				InvalidKeyException.get(139, "", this, FileStatus.OP_WRITE);
			dFile.setCurrentRecord(relKey.tolong());
		}
	}

	protected void recordNumberRead() {
		if (relKey != null)
			relKey.set(dFile.getCurrentRecord());
	}
}
