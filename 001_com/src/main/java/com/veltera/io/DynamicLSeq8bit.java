/*
 * Reads and writes line-sequential files in which each record is a run of bytes ended by the eol
 * separator, keeping a byte position (currPos) and the length of the last record handled
 * (currLen). next scans forward from currPos for the separator, and previous reads a window ending
 * at the current record and scans it backward for the earlier separator. write only appends at end
 * of file, and rewrite steps back currLen plus a separator from currPos, so it relies on the
 * currPos and currLen left by the preceding next, previous or write. When trailing-space stripping
 * is configured, tailTrim shortens records on write and getNumRecords returns 0, because record
 * sizes then vary.
 */
package com.veltera.io;

public class DynamicLSeq8bit extends DynamicRelative implements com.veltera.rts.RuntimeErrorsNumbers
{
	/**
	 * Each file has its own separator, so a subclass that reassigns it changes it for its own
	 * files only. When line.separator is unset, "\n" is used.
	 */
	protected byte[] eol = System.getProperty("line.separator", "\n").getBytes();
	/**
	 * Read from configuration on each open; when set, records are stored without trailing blanks,
	 * so their lengths on disk vary.
	 */
	protected boolean stripTrailingSpace;
	/**
	 * Byte offset just past the last record handled, past its separator when one was found; next
	 * reads from here, while rewrite and previous step back from it.
	 */
	protected long currPos;
	/**
	 * Data length of the last record handled, separator excluded; rewrite overwrites exactly this
	 * many bytes.
	 */
	protected int currLen;
	/**
	 * Scratch area allocated in open with room for one maximum record plus one separator.
	 */
	protected byte[] buffer;

	@Override
	protected IT.gallaza.isam.OSFile getOSFile(boolean buffered)
	{
		if (buffered)
		{
			return new com.veltera.io.BufferedOSFile();
		}
		return new IT.gallaza.isam.OSFile();
	}

	/**
	 * Avoids to write trailing spaces in sequential files.
	 */
	public int tailTrim(byte[] rec, int offset, int len)
	{
		// Scans back over spaces, then i++ turns i into an end index rather than a length, so
		// callers subtract offset. Example: offset 0, len 5, "AB   " stops at i = 1 and returns 2.
		int i = offset + len - 1;
		while (i >= offset && rec[i] == (byte) ' ')
		{
			i--;
		}
		i++;

		// The end index never falls below offset + minRecordSize, so an all-blank record still
		// keeps minRecordSize bytes.
		if (i - offset < minRecordSize)
		{
			i = offset + minRecordSize;
		}
		return i;
	}

	protected void fillSpace(byte[] buffer, int index, int maxLen)
	{
		// maxLen is an end index, not a count; nothing is written when index is already at or past
		// it.
		while (index < maxLen)
		{
			buffer[index] = (byte) ' ';
			index++;
		}
	}

	@Override
	public long getNumRecords()
	{
		long num = 0;
		if (theFile != null && !stripTrailingSpace)
		{
			try
			{
				// Assumes every record takes exactly maxRecordSize plus the separator. Example:
				// length 330, maxRecordSize 80 and a two-byte eol give 4. If the length cannot be
				// read, 0 is returned.
				num = theFile.length() / (maxRecordSize + eol.length);
			}

			catch (IT.gallaza.isam.IsamException exc)
			{
			}
		}
		return num;
	}

	private synchronized void unlockAll() throws IT.gallaza.isam.IsamException
	{
		// Releases each region recorded in allLocks by reissuing its lock with a changed l_type,
		// then empties the table.
		IT.gallaza.isam.FLock flock = null;
		for (java.util.Enumeration e = allLocks.elements(); e.hasMoreElements();)
		{
			flock = (IT.gallaza.isam.FLock) e.nextElement();
			flock.l_type = 2;
			theFile.fcntl(6, flock);
		}
		allLocks.clear();
	}

	protected synchronized void lock(long seekPos, int length) throws IT.gallaza.isam.IsamException
	{
		// With exclusiveLock set, no record locks are taken at all.
		if (exclusiveLock)
		{
			return;

		}

		IT.gallaza.isam.FLock flock = new IT.gallaza.isam.FLock();

		try
		{
			flock.l_whence = 0;
			flock.l_start = seekPos;
			flock.l_len = length;

			// One lock type is used unless readLock is set or openMode is 1, in which case the
			// other is used.
			if (!readLock && openMode != 1)
			{
				flock.l_type = 1;
			}
			else
			{
				flock.l_type = 0;
			}

			// Unless multipleLock is set, earlier locks are released first, so only the newest
			// region stays recorded.
			if (!multipleLock)
			{
				unlockAll();
			}

			theFile.fcntl(6, flock);
			// Keyed by the start offset so unlockAll can release it later; a second lock at the
			// same offset replaces the table entry.
			allLocks.put(new Long(seekPos), flock);
		}

		catch (IT.gallaza.isam.IsamException ise)
		{
			// Error 113 from the lock call is reported to callers as 107; every other error passes
			// through unchanged.
			if (ise.getIserrno() == 113)
			{
				throw new IT.gallaza.isam.IsamException(107);
			}
			throw ise;
		}
	}

	@Override
	public int open(String fileName, int openMode, int lock, com.veltera.rts.KeyDescription[] keyDescr,
			int recSize, int blockKeys1, int blockData1, int dataConv, boolean noBackup, boolean exclusive)
	{
		stripTrailingSpace = com.veltera.rts.Config.a(".file.strip_trailing_spaces",
				"" + ".strip_trailing_spaces", false);

		int i = super.open(fileName, openMode, lock, keyDescr, recSize, blockKeys1, blockData1,
				dataConv, noBackup, exclusive);

		if (i == 1)
		{
			if (stripTrailingSpace)
			{
				// Only when stripping is on is minRecordSize taken from configuration, with a
				// default of 1 and negative values raised to 0.
				minRecordSize = com.veltera.rts.Config.a(".file.min_rec_size",
						"" + ".min_rec_size", 1);

				if (minRecordSize < 0)
				{
					minRecordSize = 0;
				}
			}

			// Allocated only after a successful open, once maxRecordSize is set; next and previous
			// read into it.
			buffer = new byte[maxRecordSize + eol.length];
		}

		return i;
	}

	@Override
	public long write(byte[] rec, int offset, int len, boolean write_no_lock)
	{
		errno = 0;

		// Records longer than maxRecordSize are cut to that size rather than rejected.
		if (len > maxRecordSize)
		{
			len = maxRecordSize;
		}

		try
		{
			long currOEF = theFile.length();
			// Writing works only in openMode 6 or when currPos equals the file length, as after
			// reading the last record or after a previous write; otherwise errno is 101 and 0 is
			// returned.
			if (openMode == 6 || currPos == currOEF)
			{
				// the current record was the last one: extend
				theFile.seek(theFile.length());

				if (stripTrailingSpace)
				{
					currLen = tailTrim(rec, offset, len) - offset;
					theFile.write(rec, offset, currLen);
				}
				else
				{
					currLen = len;
					theFile.write(rec, offset, len);
				}
				theFile.write(eol, 0, eol.length);

				// Moving currPos past the new record keeps it equal to the file length, so
				// consecutive writes keep appending.
				currPos += currLen + eol.length;
			}
			else
			{
				errno = 101;
				return 0;
			}
		}
		catch (IT.gallaza.isam.IsamException exc)
		{
			// On failure currLen is zeroed, while currPos is left where it was.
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

		// A current record must exist: currPos has to lie beyond at least currLen plus one
		// separator, or errno is -2.
		if (currPos == 0 || (currPos - currLen - eol.length < 0))
		{
			errno = -2;
			return 0;
		}

		try
		{
			// Seeks back to the start of the current record. Example: currPos 50, currLen 20, eol
			// 1 gives offset 29.
			theFile.seek(currPos - currLen - eol.length);
			// the new record cannot be longer than the one on disk
			if (stripTrailingSpace && tailTrim(rec, offset, len) - offset > currLen)
			{
				errno = -1;
				return 0;
			}
			else
			{
				// Exactly currLen bytes are taken from rec, whatever len is, so the file length
				// and all following records stay in place.
				theFile.write(rec, offset, currLen);
				theFile.write(eol, 0, eol.length);
			}
		}
		catch (IT.gallaza.isam.IsamException exc)
		{
			return mapError(exc);
		}
		return 1;
	}

	@Override
	public long delete(byte[] rec, int offset)
	{
		// Deleting is not supported here: errno is -3 and 0 is returned.
		errno = -3;
		return 0;
	}

	@Override
	public synchronized long next(byte[] rec, int offset, int mustLock)
	{
		// The room in the caller's array from offset, capped at maxRecordSize, bounds the record
		// length.
		int len = rec.length - offset;
		errno = 0;

		int jump_eol = 0;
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
			theFile.seek(currPos);

			// Reading one separator beyond len lets a separator right after a full-length record
			// be seen.
			nFilled = theFile.read(buffer, 0, len + eol.length); // leggo al
			// più 1
			// eol in
			// più
			if (nFilled <= 0)
			{
				return mapError(new IT.gallaza.isam.IsamException(110));
			}

			// The scan stops at whichever comes first, len or the number of bytes actually read.
			int recNart = nFilled < len ? nFilled : len; // se il file non
			// contiene
			// n
			// caratteri...
			// controllo che il loop che segue non vada oltre l'ultimo byte
			// della read

			while (jump_eol < recNart)
			{
				if (buffer[jump_eol] == eol[0])
				{
					eol_found = true;
					for (int a = 1; a < eol.length; a++)
					{
						// a = 1 (tolgo lo 0)
						if (buffer[jump_eol + a] != eol[a])
						{
							eol_found = false;

							break;
						}
					}
				}
				if (eol_found)
				{
					break;
				}

				jump_eol++;
			}

			// When no separator lies in the first len bytes, the byte right after them is checked.
			// Example: len 4, eol "\n", bytes "ABCD\n" end the loop at jump_eol 4, and this test
			// finds the separator.
			if (!eol_found && jump_eol < nFilled)
			{
				if (buffer[jump_eol] == eol[0])
				{
					eol_found = true;
					for (int a = 1; a < eol.length; a++)
					{
						if (buffer[jump_eol + a] != eol[a])
						{
							eol_found = false;
							break;
						}
					}
				}
			}

			// set the currLen
			currLen = jump_eol;

			// The lock covers this record's bytes and uses its start offset, taken before currPos
			// moves.
			if (mustLock > 0)
			{
				lock(currPos, currLen);
			}
			// The separator is skipped only if it was found; otherwise currPos stops after the
			// data, and the next call continues inside the same line.
			if (eol_found)
			{
				currPos += jump_eol + eol.length;
			}
			else
			{
				currPos += jump_eol;
			}
			System.arraycopy(buffer, 0, rec, offset, jump_eol);

			// The rest of the caller's record area, up to len, is padded with spaces.
			fillSpace(rec, offset + jump_eol, offset + len);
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
		int len = rec.length - offset;
		errno = 0;
		int lt_eol_index = 0;
		int readlen = 0;
		boolean eol_found = false;

		if (len > maxRecordSize)
		{
			len = maxRecordSize;
		}

		if (theFile == null)
		{
			return mapError(new IT.gallaza.isam.IsamException(110));
		}
		// A record before the current one must exist, so currPos has to exceed currLen plus two
		// separators.
		if ((currPos == 0) || (currPos - currLen - eol.length - eol.length < 0))
		{
			return mapError(new IT.gallaza.isam.IsamException(110));
		}

		try
		{
			// beg is the start of the current record, which is just after the previous record's
			// separator.
			long beg = currPos - currLen - eol.length;

			// The window is maxRecordSize plus one separator ending at beg, or all bytes from 0 to
			// beg when beg is not larger. Example: beg 30, maxRecordSize 80, eol 1 reads 30 bytes
			// from 0.
			if (beg > (maxRecordSize + eol.length))
			{
				theFile.seek(beg - maxRecordSize - eol.length);
				readlen = maxRecordSize + eol.length;
			}
			else
			{
				readlen = (int) beg;
				theFile.seek(0);
			}

			int nRead = theFile.read(buffer, 0, readlen);

			// primo test se eol
			int i = eol.length - 1;
			// The window must end with the previous record's separator, compared from its last
			// byte backward; otherwise error 105 is returned.
			int lbuf = 1;
			while (i >= 0 && buffer[nRead - lbuf] == eol[i])
			{ // trovo la fine l'eol
				lbuf++;
				i--;
			}
			if (i >= 0) // non era eol
			{
				return mapError(new IT.gallaza.isam.IsamException(105));
			}

			// ora sicuramente è eol
			// scandiscio tutto il buffer per trovare un altro eol
			lt_eol_index = nRead - eol.length;

			// scorro alla ricerca del secondo eol partendo dalla fine
			while (--lt_eol_index >= 0)
			{

				// Searches backward for an earlier separator, matching its last byte first. If
				// none is found, the loop ends at -1 and the record starts at the window start.
				if (buffer[lt_eol_index] == eol[eol.length - 1])
				{
					eol_found = true;
					for (int a = eol.length - 2; a >= 0; a--)
					{
						if (buffer[(lt_eol_index - (eol.length - 1) + a)] != eol[a])
						{
							eol_found = false;
							break;
						}
					}
				}

				if (eol_found)
				{
					break;
				}
			}

			lt_eol_index++; // mi porto al primo carattere dopo il secondo eol
			// (oppure a 0 se non c'è)

			currPos -= currLen + eol.length;
			// currPos first moves back to beg, so it ends just past the record now read. Example:
			// readlen 30, eol 1, earlier separator at index 9 give lt_eol_index 10 and currLen 19.
			currLen = readlen - lt_eol_index - eol.length;
			System.arraycopy(buffer, lt_eol_index, rec, offset, currLen);

			// filling space
			fillSpace(rec, offset + currLen, offset + len);
		}
		catch (IT.gallaza.isam.IsamException exc)
		{
			return mapError(exc);
		}
		return currLen;
	}

	@Override
	public long read(byte[] rec, int key_id, int read_mode, int rel_rec)
	{

		// Keyed and relative reads are not supported here; errno is -3.
		errno = -3;
		return 0;
	}

	@Override
	public long read(byte[] rec, int rel_rec_mode, com.veltera.rts.KeyDescription kd, int rel_rec)
	{

		errno = -3;
		return 0;
	}

	private long start(byte[] rec, int rel_rec_mode, int ltSize, int logRelRec)
	{

		if (theFile == null)
		{
			return mapError(new IT.gallaza.isam.IsamException(111));
		}

		// Value 0 rewinds to the first record. Value 1 puts currPos one separator past the end
		// with currLen 0, so previous returns the last line. Any other value gives errno -3.
		if (logRelRec == 0)
		{
			currPos = 0;
			currLen = 0;
		}
		else if (logRelRec == 1)
		{
			try
			{
				currPos = theFile.length() + eol.length;
				currLen = 0;
			}
			catch (IT.gallaza.isam.IsamException exc)
			{
				return mapError(exc);
			}
		}
		else
		{
			errno = -3;
			return 0;
		}
		return 1;
	}

	@Override
	public long start(byte[] rec, int rel_rec_mode, int key_id, int ltSize, int logRelRec)
	{

		// The key arguments are ignored, and both overloads share the private start.
		return start(rec, rel_rec_mode, ltSize, logRelRec);
	}

	@Override
	public long start(byte[] rec, int rel_rec_mode, com.veltera.rts.KeyDescription kd, int ltSize, int logRelRec)
	{

		return start(rec, rel_rec_mode, ltSize, logRelRec);
	}

	@Override
	public int unlock()
	{
		try
		{
			// Releases every recorded region and maps a failure to its error code.
			unlockAll();
		}
		catch (IT.gallaza.isam.IsamException exc)
		{
			return mapError(exc);
		}
		return 1;
	}

}
