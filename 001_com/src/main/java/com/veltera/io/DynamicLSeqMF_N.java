/*
 * Reads and writes line-sequential files in which each record byte below 0x20 is stored with a
 * 0x00 before it, so control characters in data are not taken as line ends. write and rewrite
 * expand records this way into myRec, and next reverses it, dropping each 0x00 and keeping the
 * byte after it as data. next records the stored length of the line (realCurrLen) and the
 * separator length (actEolLength), so rewrite can seek back to the line start and overwrite
 * exactly its stored bytes. Reading backward is not supported.
 */
package com.veltera.io;

public class DynamicLSeqMF_N
    extends DynamicLSeq8bit
    implements com.veltera.rts.RuntimeErrorsNumbers
{
	private byte[] myRec;
	private int actEolLength;
	/**
	 * Stored length of the last line read, including 0x00 escape bytes but not the separator;
	 * currLen holds the unescaped length.
	 */
	private int realCurrLen;
	/**
	 * Kept across calls: whether the last next ended on a separator. While it is false, including
	 * the first call, a line end at the start of a read is skipped.
	 */
	private boolean eolFound;

	public DynamicLSeqMF_N()
	{
		eolFound = false;
	}

	@Override
	public int open(String fileName, int openMode, int lock, com.veltera.rts.KeyDescription[] keyDescr, int recSize, int blockKeys1, int blockData1, int dataConv, boolean noBackup, boolean exclusive)
	{
		actEolLength = eol.length;
		myRec = new byte[recSize << (1 + eol.length)];
		return super.open(fileName, openMode, lock, keyDescr, recSize, blockKeys1, blockData1, dataConv, noBackup, exclusive);
	}

	@Override
	public long write(byte[] rec, int offset, int len, boolean write_no_lock)
	{
		errno = 0;

		if (len > maxRecordSize)
		{
			len = maxRecordSize;
		}

		try
		{
			int j = 0;
			for (int i = 0; i < len; i++)
			{

				// Each byte below 0x20 gets a 0x00 before it, so the stored record can grow to
				// twice len. Example: A, 0x09, B becomes A, 0x00, 0x09, B, and len becomes 4.
				if ((rec[offset + i] & 0xFF) < 0x20)
				{ // special character
					myRec[j++] = 0x00; // dummy
				}

				myRec[j++] = rec[offset + i];
			}
			len = j;

			long currOEF = theFile.length();
			if (openMode == 6 || currPos == currOEF)
			{
				// the current record was the last one: extend
				theFile.seek(theFile.length());

				if (stripTrailingSpace)
				{
					// Trimming runs on the escaped bytes from index 0, so the end index it returns
					// is also the stored length.
					currLen = tailTrim(myRec, 0, len);
					theFile.write(myRec, 0, currLen);
				}
				else
				{
					currLen = len;
					theFile.write(myRec, 0, len);
				}
				theFile.write(eol, 0, eol.length);

				currPos += currLen + eol.length;
			}
			else
			{
				errno = 101;
				return 0;
				// not extendable
			}
		}
		catch (IT.gallaza.isam.IsamException exc)
		{
			currLen = 0;
			return mapError(exc);
		}

		return 1;
	}

	@Override
	public long rewrite(byte[] rec, int offset, int len, boolean no_lock)
	{
		errno = 0;

		if (len > maxRecordSize)
		{
			len = maxRecordSize;
		}
		// A current line must exist: currPos has to lie beyond realCurrLen plus actEolLength.
		if (currPos == 0 || (currPos - realCurrLen - actEolLength < 0))
		{
			errno = -2;
			return 0;
		}

		try
		{
			int j = 0;
			for (int i = 0; i < len; i++)
			{

				if ((rec[offset + i] & 0xFF) < 0x20)
				{ // special character
					myRec[j++] = 0x00; // dummy
				}

				myRec[j++] = rec[offset + i];
			}
			len = j;

			// Seeks back to where the current line starts on disk.
			theFile.seek(currPos - realCurrLen - actEolLength);
			// the new record must have the same length as the one on disk
			if (stripTrailingSpace && tailTrim(myRec, 0, len) != realCurrLen)
			{
				errno = -1;
				return 0;
			}
			else
			{
				// Exactly realCurrLen escaped bytes are written, so following lines keep their
				// offsets; the separator is not rewritten.
				theFile.write(myRec, 0, realCurrLen);
			}
		}
		catch (IT.gallaza.isam.IsamException exc)
		{
			return mapError(exc);
		}
		return 1;
	}

	@Override
	public synchronized long next(byte[] rec, int offset, int mustLock)
	{
		int len = rec.length - offset;
		errno = 0;

		int nFilled = 0;
		int jump_eol = 0;

		if (len > maxRecordSize)
		{
			len = maxRecordSize;
		}

		if (theFile == null)
		{
			return mapError(new IT.gallaza.isam.IsamException(110));
		}

		try
		{
			actEolLength = 0;
			realCurrLen = 0;
			theFile.seek(currPos);
			// Reads room for len fully escaped bytes (2 × len), plus a separator and one more
			// byte.
			nFilled = theFile.read(myRec, 0, (len << 1) + eol.length + 1); // leggo al più 1 eol in più

			if (nFilled <= 0)
			{
				return mapError(new IT.gallaza.isam.IsamException(110));
			}

			boolean usePrecReadContent = true;
			// A leading 0x0A, or 0x0D 0x0A, left over from a line that filled the previous record
			// is skipped, and the read is repeated from the new position.
			if (!eolFound && myRec[0] == 0x0A)
			{
				currPos++;
				usePrecReadContent = false;
			}
			else if (!eolFound && myRec[0] == 0x0D && myRec[1] == 0x0A)
			{ // this is MSDOS format
				currPos += 2;
				usePrecReadContent = false;
			}

			if (!usePrecReadContent)
			{
				theFile.seek(currPos);
				nFilled = theFile.read(myRec, 0, (len << 1) + eol.length + 1); // leggo al più 1 eol in più

				if (nFilled <= 0)
				{
					return mapError(new IT.gallaza.isam.IsamException(110));
				}
			}

			eolFound = false;

			int i = 0;
			jump_eol = 0;
			while (i < len && jump_eol < nFilled)
			{
				// A 0x00 marks an escape: the next byte is copied as data, even when it is 0x0A.
				if (myRec[jump_eol] == 0x00)
				{
					buffer[i++] = myRec[++jump_eol];
				}
				else
				{
					buffer[i++] = myRec[jump_eol];
					if (buffer[i - 1] == 0x0A)
					{
						eolFound = true;
						i--; // the eol is not part of the record
						// For 0x0D 0x0A the 0x0D was already copied, so i and jump_eol step back
						// one and the separator counts 2 bytes; a 0x0D that follows a 0x00 is
						// escaped data, so only the 0x0A counts.
						if (jump_eol > 0 && myRec[jump_eol - 1] == 0x0D)
						{
							if (jump_eol <= 2 || myRec[jump_eol - 2] != 0x00)
							{
								actEolLength = 2;
								i--;
								jump_eol--;
							}
							else
							{
								actEolLength = 1;
							}
						}
						else
						{
							actEolLength = 1;
						}
						break;
					}
				}
				jump_eol++;
			}

			// After len data bytes, a separator directly after them is still recognised, as 0x0A
			// or as 0x0D 0x0A.
			if (!eolFound && jump_eol < nFilled)
			{
				if (myRec[jump_eol] == 0x0A)
				{
					eolFound = true;
					if (jump_eol > 0 && myRec[jump_eol - 1] == 0x0D)
					{
						if (jump_eol <= 2 || myRec[jump_eol - 2] != 0x00)
						{
							actEolLength = 2;
							i--;
							jump_eol--;
						}
						else
						{
							actEolLength = 1;
						}
					}
					else
					{
						actEolLength = 1;
					}
				}
				else if ((myRec[jump_eol] == 0x0D) && (jump_eol + 1 < nFilled) && (myRec[jump_eol + 1] == 0x0A))
				{
					eolFound = true;
					actEolLength = 2;
				}
			}

			// Example: stored bytes A, B, 0x0D, 0x0A give currLen 2, realCurrLen 2, actEolLength
			// 2, and currPos advances by 4.
			currLen = i;
			realCurrLen = jump_eol;

			if (mustLock > 0)
			{
				lock(currPos, currLen);
			}
			if (eolFound)
			{
				currPos += jump_eol + actEolLength;
			}
			else
			{
				// Without a separator, currPos stops after the consumed bytes and eolFound stays
				// false, so the next call skips a line end at its start.
				currPos += jump_eol;
			}
			System.arraycopy(buffer, 0, rec, offset, i);
			// filling end of rec
			int x = offset + i;
			while (i < len)
			{
				rec[x] = (byte) ' ';
				i++;
				x++;
			}

		}
		catch (IT.gallaza.isam.IsamException exc)
		{
			return mapError(exc);
		}
		return currLen;
	}

	@Override
	public synchronized long previous(byte[] rec, int offset, int mustLock)
	{
		errno = -3;
		return 0;
	}

}
