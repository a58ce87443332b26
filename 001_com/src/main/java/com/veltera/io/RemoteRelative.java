/*
 * Forwards each DynamicFile operation for a relative file to a RemoteFile that GuiFactory supplies
 * under the name in clazz. Methods that open or create something (open, build, remove, rename,
 * sync, begin, commit, rollback, recover, getVersion) fetch that RemoteFile on first use through
 * getFile. The remaining calls use theFile directly and expect one of those to have run first.
 * Every IOException is handed to ScreenUtility.handleIOException and turned into a neutral result:
 * 0, false, null or the exception text.
 */
package com.veltera.io;

import com.veltera.gui.GuiFactory;
import com.veltera.gui.RemoteFile;
import com.veltera.gui.ScreenUtility;
import com.veltera.rts.DynamicFile;
import com.veltera.rts.KeyDescription;

import java.io.IOException;

public class RemoteRelative implements DynamicFile 
{
	public static final String clazz = "com.veltera.io.DynamicRelative";
	private RemoteFile theFile;
	GuiFactory gf;
	public RemoteRelative()
	{
		gf = ScreenUtility.getGuiFactory();
	}
	/**
	 * Fetches the remote file lazily and keeps it for all later calls.
	 */
	private void getFile() throws IOException
	{
		if (theFile == null) {
			theFile = gf.getRemoteFile(clazz);
		}
	}
	public int open(String name, int number, int number0, KeyDescription[] keyDescriptions, int number1, int number2, 
			int number3, int number4, boolean bool1, boolean bool2) {
		try
		{
			// When the last flag is set the name goes through BaseFile.expandFileName before it is
			// sent.
			if (bool2)
				name = BaseFile.expandFileName(name);
			getFile();
			return theFile.open(name, number, number0, number1, number2 , number3, number4, bool1, bool2);
		} catch (IOException ex) {
			ScreenUtility.handleIOException(ex);
			return 0;
		}
	}

	public boolean isOpen() {
		try
		{
			return theFile.isOpen();
		} catch (IOException ex) {
			ScreenUtility.handleIOException(ex);
			return false;
		}
	}
	public String getDescription() {
		try
		{
			return theFile.getDescription();
		} catch (IOException ex) {
			ScreenUtility.handleIOException(ex);
			return ex.toString();
		}
	}

	public int getCobErrno() {
		try
		{
			return theFile.getCobErrno();
		} catch (IOException ex) {
			ScreenUtility.handleIOException(ex);
			return 0;
		}
	}


	public String getSysErrno() {
		try
		{
			return theFile.getSysErrno();
		} catch (IOException ex) {
			ScreenUtility.handleIOException(ex);
			return ex.toString();
		}
	}


	public String getErrMsg() {
		try
		{
			return theFile.getErrMsg();
		} catch (IOException ex) {
			ScreenUtility.handleIOException(ex);
			return ex.toString();
		}
	}

	/**
	 * Without a fetched remote file there is nothing to close, and 1 is returned.
	 */
	public int close() {
		if (theFile != null)
			try
			{
				return theFile.close();
			} catch (IOException ex) {
				ScreenUtility.handleIOException(ex);
				return 0;
			}
			else return 1;
	}



	public int getNumKeys() {
		try
		{
			return theFile.getNumKeys();
		} catch (IOException ex) {
			ScreenUtility.handleIOException(ex);
			return 0;
		}
	}


	public int getMaxRecordSize() {
		try
		{
			return theFile.getMaxRecordSize();
		} catch (IOException ex) {
			ScreenUtility.handleIOException(ex);
			return 0;
		}
	}


	public int getMinRecordSize() {
		try
		{
			return theFile.getMinRecordSize();
		} catch (IOException ex) {
			ScreenUtility.handleIOException(ex);
			return 0;
		}
	}


	public KeyDescription getKey(int number) {
		try
		{
			return theFile.getKey(number);
		} catch (IOException ex) {
			ScreenUtility.handleIOException(ex);
			return null;
		}
	}


	/**
	 * Always false for this file type; no remote call is made.
	 */
	public boolean isKeySelectedByNum() {
		return false;
	}

	/**
	 * Has no IOException handler and is called without fetching the remote file first.
	 */
	public byte[] getSequence() {
		return theFile.getSequence();
	}


	public long getNumRecords() {
		try
		{
			return theFile.getNumRecords();
		} catch (IOException ex) {
			ScreenUtility.handleIOException(ex);
			return 0;
		}
	}


	public void setCurrentRecord(long number) {
		try
		{
			theFile.setCurrentRecord(number);
		} catch (IOException ex) {
			ScreenUtility.handleIOException(ex);
		}
	}


	public long getCurrentRecord() {
		try
		{
			return theFile.getCurrentRecord();
		} catch (IOException ex) {
			ScreenUtility.handleIOException(ex);
			return 0;
		}
	}

	/**
	 * The remote read returns a status, and the record bytes come from getLastBuffer. They are
	 * copied into the caller's array up to that array's length, so the caller sees the data in
	 * place.
	 */
	public long read(byte[] recKey, int number, int number0, int number1) {
		try
		{
			long ret = theFile.read(recKey, number, number0, number1);
			System.arraycopy(theFile.getLastBuffer(), 0, recKey, 0, recKey.length);
			return ret;
		} catch (IOException ex) {
			ScreenUtility.handleIOException(ex);
			return 0;
		}
	}

	public long read(byte[] buffer, int number, KeyDescription key, int lock) {
		try
		{
			long ret = theFile.read(buffer, number, key, lock);
			System.arraycopy(theFile.getLastBuffer(), 0, buffer, 0, buffer.length);
			return ret;
		} catch (IOException ex) {
			ScreenUtility.handleIOException(ex);
			return 0;
		}
	}


	/**
	 * Like read, next and previous copy the remote side's last buffer back into the caller's array
	 * after the call.
	 */
	public long next(byte[] recKey, int number, int lock) {
		try
		{
			long ret = theFile.next(recKey, number, lock);
			System.arraycopy(theFile.getLastBuffer(), 0, recKey, 0, recKey.length);
			return ret;
		} catch (IOException ex) {
			ScreenUtility.handleIOException(ex);
			return 0;
		}
	}


	public long previous(byte[] recKey, int number, int lock) {
		try
		{
			long ret = theFile.previous(recKey, number, lock);
			System.arraycopy(theFile.getLastBuffer(), 0, recKey, 0, recKey.length);
			return ret;
		} catch (IOException ex) {
			ScreenUtility.handleIOException(ex);
			return 0;
		}
	}



	public long start(byte[] recKey, int number, int lock, int number1, int number2) {
		try
		{
			return theFile.start(recKey, number, lock, number1, number2);
		} catch (IOException ex) {
			ScreenUtility.handleIOException(ex);
			return 0;
		}
	}


	public long start(byte[] buffer, int number, KeyDescription key, int number0, int lock) {
		try
		{
			return theFile.start(buffer, number, key, number0, lock);
		} catch (IOException ex) {
			ScreenUtility.handleIOException(ex);
			return 0;
		}
	}




	/**
	 * Write, rewrite and delete return the remote result unchanged, and 0 after an IOException.
	 */
	public long write(byte[] recKey, int number, int getMinRecordSize, boolean isDynamic) {
		try
		{
			return theFile.write(recKey, number, getMinRecordSize, isDynamic);
		} catch (IOException ex) {
			ScreenUtility.handleIOException(ex);
			return 0;
		}
	}


	public long rewrite(byte[] recKey, int number, int getMinRecordSize, boolean isDynamic) {
		try
		{
			return theFile.rewrite(recKey, number, getMinRecordSize, isDynamic);
		} catch (IOException ex) {
			ScreenUtility.handleIOException(ex);
			return 0;
		}
	}


	public long delete(byte[] recKey, int number) {
		try
		{
			return theFile.delete(recKey, number);
		} catch (IOException ex) {
			ScreenUtility.handleIOException(ex);
			return 0;
		}
	}


	public int unlock() {
		try
		{
			return theFile.unlock();
		} catch (IOException ex) {
			ScreenUtility.handleIOException(ex);
			return 0;
		}
	}



	/**
	 * Creates the file remotely, expanding the name first when the final flag is set, and fetches
	 * the remote file if needed.
	 */
	public int build(String name, String altNames, int number, int number0, int number1, 
			int number2, int number3, int numKeys, int number4, KeyDescription[] keyDescriptions,
			byte[] altlink, boolean bool1) {
		try
		{
			if (bool1)
				name = BaseFile.expandFileName(name);
			getFile();
			return theFile.build(name, altNames, number, number0, number1, number2, number3, numKeys, number4, keyDescriptions, altlink, bool1);
		} catch (IOException ex) {
			ScreenUtility.handleIOException(ex);
			return 0;
		}
	}
	public int remove(String name) {
		try
		{
			getFile();
			return theFile.remove(name);
		} catch (IOException ex) {
			ScreenUtility.handleIOException(ex);
			return 0;
		}
	}


	public int rename(String name, String altNames) {
		try
		{
			getFile();
			return theFile.rename(name, altNames);
		} catch (IOException ex) {
			ScreenUtility.handleIOException(ex);
			return 0;
		}
	}


	public void sync(int number) {
		try
		{
			getFile();
			theFile.sync(number);
		} catch (IOException ex) {
			ScreenUtility.handleIOException(ex);
		}
	}

	public int begin() {
		try
		{
			getFile();
			return theFile.begin();
		} catch (IOException ex) {
			ScreenUtility.handleIOException(ex);
			return 0;
		}
	}


	public int commit(int number) {
		try
		{
			getFile();
			return theFile.commit(number);
		} catch (IOException ex) {
			ScreenUtility.handleIOException(ex);
			return 0;
		}
	}


	public int rollback() {
		try
		{
			getFile();
			return theFile.rollback();
		} catch (IOException ex) {
			ScreenUtility.handleIOException(ex);
			return 0;
		}
	}


	public int recover() {
		try
		{
			getFile();
			return theFile.recover();
		} catch (IOException ex) {
			ScreenUtility.handleIOException(ex);
			return 0;
		}
	}

	public String getVersion() {
		try
		{
			getFile();
			return theFile.getVersion();
		} catch (IOException ex) {
			ScreenUtility.handleIOException(ex);
			return ex.toString();
		}
	}

}
