package com.veltera.lib;

import IT.gallaza.isam.IsamException;
import IT.gallaza.isam.OSFile;

import com.veltera.io.BaseFile;
import com.veltera.io.FileLock;
import com.veltera.rts.ICobolVar;
import com.veltera.rts.INumericVar;
import com.veltera.rts.UserHandles;

/**
 * Opens a file as a byte stream: CALL "CBL_OPEN_FILE" USING name, access-mode (1 read, 2 write,
 * 3 read and write), deny-mode (0 deny both, 1 deny write, 2 deny read, 3 deny none), device
 * (0), file-handle. The handle is what CBL_CLOSE_FILE takes.
 */
public class CBL_OPEN_FILE extends CBLByteStream {

	public CBL_OPEN_FILE() {
		this(0);
	}

	protected CBL_OPEN_FILE(int compopt) {
		super(compopt);
	}

	/** The flags added to the open: none, the file must exist. */
	protected int getCreateFlags() {
		return 0;
	}

	public Object call(Object[] args) {
		if (args == null || args.length != 5) {
			returnCode.set(RC_WRONG_PARAMS);
			return returnCode;
		}
		String name = BaseFile.expandFileName(args[0].toString().trim());
		int access = ((INumericVar) args[1]).toint();
		int deny = ((INumericVar) args[2]).toint();
		int flags;
		switch (access) {
		case 1:
			flags = OSFile.O_RDONLY;
			break;
		case 2:
			flags = OSFile.O_WRONLY;
			break;
		case 3:
			flags = OSFile.O_RDWR;
			break;
		default:
			returnCode.set(RC_WRONG_PARAMS);
			return returnCode;
		}
		OSFile file = new OSFile();
		try {
			file.open(name, flags | getCreateFlags());
			FileLock lock;
			try {
				// deny none takes no lock; deny write, or a file only read, a shared one
				lock = new FileLock(name, file, deny != 3, deny == 1 || access == 1);
			} catch (IsamException e) {
				file.close();
				throw e;
			}
			((ICobolVar) args[4]).set(UserHandles.ssetId(new MyFile(file, lock)));
		} catch (IsamException e) {
			returnCode.set(getFS(e, access == 1));
			return returnCode;
		}
		returnCode.set(RC_SUCCESS);
		return returnCode;
	}
}
