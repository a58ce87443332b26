/*
 * Reads ACU-style line-sequential files, where a line ends at the first 0x0A byte and 0x0C and
 * 0x0D bytes are dropped from the data; writing is inherited unchanged. next stores in
 * actEolLength how many bytes ended the line (one, or two for 0x0D 0x0A), and rewrite uses that
 * instead of eol.length to step back to the record start. A line longer than the caller's record
 * is cut, and the rest of it is skipped so the following call starts on the next line. Reading
 * backward is not supported.
 */
package com.veltera.io;

/**
 * This is class that manages ACU line-sequential files.
 */
public class DynamicLSeqACU
    extends DynamicLSeq8bit
    implements com.veltera.rts.RuntimeErrorsNumbers
{
	/**
	 * Raw read area, sized in open as recSize shifted left by 1 + eol.length. Example: recSize 80
	 * with a one-byte eol gives 320.
	 */
	private byte[] myRec;
	/**
	 * Separator bytes ending the line last read by next: 1, 2, or 0 when end of file came before
	 * any 0x0A.
	 */
	private int actEolLength;

	@Override
	public int open(String fileName, int openMode, int lock, com.veltera.rts.KeyDescription[] keyDescr, int recSize, int blockKeys1, int blockData1, int dataConv, boolean noBackup, boolean exclusive)
	{
		myRec = new byte[recSize << (1 + eol.length)];
		return super.open(fileName, openMode, lock, keyDescr, recSize, blockKeys1, blockData1, dataConv, noBackup, exclusive);
	}

	@Override
	public synchronized long next(byte[] rec, int offset, int mustLock)
	{
		int len = rec.length - offset;
		errno = 0;

		int nFilled = 0;
		boolean eol_found = false;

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
			theFile.seek(currPos);

			// Two extra bytes let a 0x0D 0x0A right after a full-length record fall inside this
			// read.
			nFilled = theFile.read(myRec, 0, len + 2); // leggo al più 1 eol in più
			if (nFilled <= 0)
			{
				return mapError(new IT.gallaza.isam.IsamException(110));
			}

			int jump_eol = 0;
			int i = 0;
			while (i < len && jump_eol < nFilled)
			{
				// 0x0C and 0x0D are passed over without being copied, so they never count toward
				// the record length.
				if (myRec[jump_eol] == 0x0C || myRec[jump_eol] == 0x0D)
				{
					jump_eol++;
				}
				else
				{
					buffer[i++] = myRec[jump_eol++];
					// The 0x0A was already copied, so i steps back to drop it, and a 0x0D just
					// before it makes the separator two bytes.
					if (myRec[jump_eol - 1] == 0x0A)
					{
						eol_found = true;
						i--;
						actEolLength++;
						if (jump_eol > 1 && myRec[jump_eol - 2] == 0x0D)
						{
							actEolLength++;
						}
						break;
					}
				}
			}
			// Once len data bytes are filled without a 0x0A, the rest of this read is scanned for
			// the line end, leaving jump_eol just past it.
			if (!eol_found) // cerco la fine della riga
			{
				while (jump_eol < nFilled)
				{
					jump_eol++;
					if (myRec[jump_eol - 1] == 0x0A)
					{
						eol_found = true;
						actEolLength++;
						if (jump_eol > 1 && myRec[jump_eol - 2] == 0x0D)
						{
							actEolLength++;
						}
						break;
					}
				}
			}

			// currLen counts only the kept data bytes, not the skipped 0x0C and 0x0D bytes or the
			// separator.
			currLen = i;

			if (mustLock > 0)
			{
				lock(currPos, currLen);
			}

			if (eol_found)
			{
				// jump_eol already points past the eol
				currPos += jump_eol;
			}
			else
			{
				// Without a line end in this read, currPos advances by len here, and the loop
				// below moves it further.
				currPos += len;
			}

			System.arraycopy(buffer, 0, rec, offset, i);

			// filling end of rec
			while (i < len)
			{
				rec[offset + i] = (byte) ' ';
				i++;
			}

			// skip the rest of a line longer than the record
			while (!eol_found)
			{
				// Further chunks are read from currPos until a 0x0A is found, with currPos moved
				// past it, or until a read returns nothing; the record already copied stays as it
				// is.
				theFile.seek(currPos);
				nFilled = theFile.read(myRec, 0, len + 2);
				if (nFilled > 0)
				{
					int jump_eol1 = 0;
					while (jump_eol1 < nFilled)
					{
						if (myRec[jump_eol1] == 0x0A)
						{
							eol_found = true;
							actEolLength++;
							if (jump_eol1 > 0 && myRec[jump_eol1 - 1] == 0x0D)
							{
								actEolLength++;
							}
							break;
						}
						else
						{
							jump_eol1++;
						}
					}
					if (eol_found)
					{
						currPos += jump_eol1 + 1;
					}
					else
					{
						currPos += nFilled;
					}
				}
				else
				{
					eol_found = true;
				}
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

	@Override
	public long rewrite(byte[] rec, int offset, int len, boolean no_lock)
	{
		errno = 0;

		if (len > maxRecordSize)
		{
			len = maxRecordSize;
		}

		// Steps back over the record and the separator length measured by next. Example: currPos
		// 42, currLen 30, actEolLength 2 gives offset 10.
		if (currPos == 0 || (currPos - currLen - actEolLength < 0))
		{
			errno = -2;
			return 0;
		}

		try
		{
			theFile.seek(currPos - currLen - actEolLength);
			// the new record cannot be longer than the one on disk
			if (stripTrailingSpace && tailTrim(rec, offset, len) - offset > currLen)
			{
				errno = -1;
				return 0;
			}
			else
			{
				// Only currLen bytes are written; the separator on disk is left as it is.
				theFile.write(rec, offset, currLen);
			}
		}
		catch (IT.gallaza.isam.IsamException exc)
		{
			return mapError(exc);
		}
		return 1;
	}

}
