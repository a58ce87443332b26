/*
 * Handles line-sequential files stored as UTF-16 big-endian text: the separator is line.separator
 * at two bytes per character, and each file starts with a two-byte byte-order mark. build creates
 * a file holding only the mark. open checks for the mark and sets currPos to 2, so reading starts
 * after it. Blank trimming and padding work on byte pairs, where a space is 0x00 followed by 0x20.
 */
package com.veltera.io;

public class DynamicLSeqUtf16BE extends DynamicLSeq8bit
    implements com.veltera.rts.RuntimeErrorsNumbers
{

	/**
	 * This replaces the file's eol with the separator in UTF-16BE, two bytes per character.
	 */
	{
		char[] tmpEol = System.getProperty("line.separator", "\n").toCharArray();
		// Example: a separator of "\n" becomes the two bytes 0x00 0x0A.
		eol = new byte[tmpEol.length << 1];
		for (int i = 0, j = 0; i < tmpEol.length; i++)
		{
			eol[j++] = (byte) (tmpEol[i] >> 8);
			eol[j++] = (byte) (tmpEol[i] & 0x00ff);
		}
	}

	protected final static char BOM_BE = (char) 0xFEFF;
	protected final static char BOM_LE = (char) 0xFFFE;
	/**
	 * The mark that build writes and open expects.
	 */
	protected final char BOM = BOM_BE;

	@Override
	public long getNumRecords()
	{
		long num = 0;
		if (theFile != null && !stripTrailingSpace)
		{
			try
			{
				num = theFile.length() / (maxRecordSize + eol.length);
			}
			catch (IT.gallaza.isam.IsamException exc)
			{
			}
		}
		return num;
	}

	/**
	 * Avoids to write trailing spaces in sequential files.
	 */
	@Override
	public int tailTrim(byte[] rec, int offset, int len)
	{
		int i = offset + len - 1;
		// Steps back two bytes at a time while the pair ending at i is 0x00 then a space; i++ then
		// turns the low-byte index of the last kept character into an end index.
		while (i >= offset && rec[i] == (byte) ' ' && rec[i - 1] == 0)
		{
			i -= 2;
		}
		i++;

		if (i - offset < minRecordSize)
		{
			i = offset + minRecordSize;
		}
		return i;
	}

	@Override
	protected void fillSpace(byte[] buffer, int index, int maxLen)
	{
		// Writes 0x00 then a space for each character; an odd-length range ends with a lone 0x00.
		while (index < maxLen)
		{
			buffer[index++] = 0;
			if (index < maxLen)
			{
				buffer[index] = (byte) ' ';
			}
			index++;
		}
	}

	@Override
	public int build(String fileName, String convDir, int openMode, int lock, int recSize,
			int blockKeys1, int blockData1, int dataConv, int reserveKeys, com.veltera.rts.KeyDescription[] kDescr,
			byte[] encodedKdLt, boolean noBackup)
	{
		if (noBackup)
		{
			fileName = com.veltera.io.BaseFile.expandFileName(fileName);
		}

		IT.gallaza.isam.OSFile temp = new IT.gallaza.isam.OSFile();
		int i = 1;

		try
		{
			// Creates the file holding only the mark; the result is 1, or the mapped error code if
			// anything fails.
			temp.open(fileName, 577);
			temp.writeChar(BOM);
			temp.close();
		}
		catch (IT.gallaza.isam.IsamException exc)
		{
			i = mapError(exc);
		}

		return i;
	}

	@Override
	public int open(String fileName, int openMode, int lock, com.veltera.rts.KeyDescription[] keyDescr, int recSize, int blockKeys1, int blockData1, int dataConv, boolean noBackup, boolean exclusive)
	{

		int i = super.open(fileName, openMode, lock, keyDescr, recSize, blockKeys1, blockData1, dataConv, noBackup, exclusive);

		if (i == 1)
		{
			try
			{
				// A missing mark, or a file too short for one, gives error 105. Records start at
				// byte 2. Output has just emptied the file, so it gets the mark again first.
				if (openMode == 2)
				{
					theFile.writeChar(BOM);
					theFile.seek(0);
				}
				char first = theFile.readChar();
				if (first == BOM)
				{
					// Setting currPos to 2 makes the first next start just after the mark.
					currPos = 2;
					return i;
				}
				else
				{
					errno = 105;
					return 0;
				}
			}
			catch (IT.gallaza.isam.IsamException exc)
			{
				errno = 105;
				return 0;
			}
		}

		return i;
	}
}
