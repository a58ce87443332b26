/*
 * Indexed-file subclass for line sequential organization, which has an empty key set. The backing
 * implementation comes from an explicitly given class, or else from FileTypeManager. A file can
 * also have its own type, set through a config key derived from its name. Writes can drop trailing
 * spaces before passing a shorter length to the superclass.
 */
package com.veltera.io;

import com.veltera.rts.Config;
import com.veltera.rts.DynamicFile;
import com.veltera.rts.ICobolVar;
import com.veltera.rts.VelteraRuntimeException;
import com.veltera.rts.KeyDescription;

import java.io.File;

public class LineSequentialDFile extends IndexFile {
	public static final KeyDescription[] KEYS =
		new KeyDescription[0];
	
	boolean stripTrailingSpaces = false;
	
	public LineSequentialDFile(String filename, int recSize, ICobolVar record, int encoding, boolean optional, int sharingMode) {
	    super(filename, recSize, record, encoding, optional, sharingMode);
	}

    public LineSequentialDFile(String filename, int recSize, ICobolVar record, int encoding, boolean optional, int sharingMode, Class clazzName) {
        super(filename, recSize, record, encoding, optional, sharingMode, clazzName);
    }

    public LineSequentialDFile(String filename, int recSize, ICobolVar record, int encoding, boolean optional, int sharingMode, String fileTypeName) {
        super(filename, recSize, record, encoding, optional, sharingMode, fileTypeName);
    }
    protected Class getClazz(){
		// A class given to the constructor wins; otherwise FileTypeManager applies EXTFH and then
		// the ".file.linesequential" key.
		if(_clazz!=null){
			return super.getClazz();
		}
		return FileTypeManager.getLineSequential();
    }
       
	protected KeyDescription[] getKeys() {
		return KEYS;
	}

	/**
	 * Looks up a per-file type. Example: "/data/MY-FILE.txt" becomes the key
	 * ".file.linesequential.my_file.txt". The method returns null when the name is null or the key
	 * is missing, and wraps instantiation failures.
	 */
	public static final DynamicFile isLSeqInConfig(String file) {
		String filetype;
		if(file != null) {
			File f = new File(file);
			file = f.getName();
			filetype = Config
					.a(".file.linesequential." + file.toLowerCase().replace('-', '_'),
							(String) null);
			if (filetype != null)
				try {
					return (DynamicFile) (FileTypeManager.getLineSequential(filetype)).newInstance();
				} catch (IllegalAccessException e1) {
					throw new VelteraRuntimeException(e1);
				} catch (InstantiationException e1) {
					throw new VelteraRuntimeException(e1);
				}
		}
		return null;
	}
	
	protected DynamicFile isInConfig(String file) {
		return isLSeqInConfig(file); 
	}
	
	public static DynamicFile getDefaultLSeqDynamicFile(String fileName) {
		return getDefaultDynamicFile(fileName, FileTypeManager
				.getLineSequential());
	}

	public boolean write(boolean lock, int len) {
		int lastpos=len;
		String lastPosStr = "";
		if (stripTrailingSpaces) {		
			byte[] buffer = getBufferAsVar().getBytes();
			// Scans back from len over spaces; for example, len 5 with "AB   " gives lastpos 2.
			// The buffer must hold at least len bytes.
			for(lastpos=len;lastpos > 0 && buffer[lastpos-1]==' ';lastpos--) {}
		}		
		// a record of spaces only is written whole (-1: no length); a length of 0 gives 44
		return super.write(lock, lastpos == 0 && len > 0 ? -1 : lastpos);
	}
	
	public void setTrailingSpaces() {
		stripTrailingSpaces=true;		
	}

}
