/*
 * Serves remote file requests, each carried in an Object array whose fixed slots hold the inputs
 * and receive the results: args[0] a status, args[1] and args[2] an error number, and args[3]
 * onward the call's own inputs. A session runs D_init first to get a challenge, then W_login to
 * set the connected flag. The other operations, apart from Z_checkver, return at once with error
 * 146 while that flag is clear. B_open registers a DynamicFile in a per-instance handle table, the
 * later record calls look it up by handle, and E_exit closes every file still open and shuts the
 * connection down.
 */
package com.veltera.as.fileserver;

import IT.gallaza.iiop.CorbaShutdownException;
import IT.gallaza.iiop.Principal;

import com.veltera.as.ClientThread;
import com.veltera.as.Login;
import com.veltera.as.UserData;
import com.veltera.io.FileTypeManager;
import com.veltera.io.IndexFile;
import com.veltera.io.LockManagerHandler;
import com.veltera.logger.Logger;
import com.veltera.logger.LoggerFactory;
import com.veltera.rts.Auth;
import com.veltera.rts.CallOverflowException;
import com.veltera.rts.Config;
import com.veltera.rts.DynamicFile;
import com.veltera.rts.Factory;
import com.veltera.rts.HandlesManager;
import com.veltera.rts.ICobolVar;
import com.veltera.rts.IOConstants;
import com.veltera.rts.IOUtil;
import com.veltera.rts.VelteraRuntimeException;
import com.veltera.rts.KeyDescription;
import com.veltera.rts.RuntimeErrorsNumbers;
import com.veltera.types.PicX;

import java.io.IOException;

public class FileServerImpl implements IOConstants, RuntimeErrorsNumbers {
	private static final int Finput = 0, Foutput = 1, Fio = 2, Fextend = 3,
			Fmulti_lock = 1 << 4, Fread_lock = 1 << 8, Fwrite_lock = 1 << 9,
			Fmass_update = Fwrite_lock | (1 << 10),
			Ftrans = 1 << 14,
			Fbulk_addition = Fmass_update | (1 << 15);

	/**
	 * Gate for checkConnection. W_login sets it on success, and E_exit or an IOException during
	 * login clears it.
	 */
	private boolean connected;
	/**
	 * Challenge bytes made by D_init and checked by W_login against the client's response, so
	 * D_init must run before W_login when authentication is on.
	 */
	private byte[] challenge;
	/**
	 * Only the value 2 makes W_login check credentials. The default of 1 accepts every login.
	 */
	private final int auth = Config.a("veltera.as.authentication", 1);
	/**
	 * Static, so every server instance in the JVM shares it. B_open passes keyed files through it.
	 */
	private static final LockManagerHandler lmh = LockManagerHandler.get();
	/**
	 * May be null, which is why each logging block is guarded.
	 */
	private final Logger log = LoggerFactory.get(8);
	/**
	 * Per-instance map from the integer handles given out by B_open to their DynamicFile objects.
	 */
	private HandlesManager handles = new HandlesManager();

	/**
	 * Used by returnError to fill both errno slots from the file's own error state.
	 */
	public static int getFErrno(DynamicFile file) {
		return file.getCobErrno();
	}

	private static int getOpenMode(int acc) {
		return acc & 0xF;
	}

	private static int getLockMode(int acc) {
		int lck = 0;

		if ((acc & Fread_lock) != 0) {
			if ((acc & Fwrite_lock) != 0) {
				lck = 1;
			} else {
				lck = 3;
			}
		} else if ((acc & Fwrite_lock) != 0) {
			lck = 4;
		}
		if ((acc & Fmulti_lock) != 0) {
			lck |= 0x100;
		}
		if ((acc & Fmass_update) != 0) {
			lck |= 0x200;
		}
		if ((acc & Ftrans) != 0) {
			lck |= 0x800;
		}
		if ((acc & Fbulk_addition) != 0) {
			lck |= 0x400;
		}
		return lck;
	}

	/**
	 * The handle arrives as an Integer in the args array. A handle that was never issued, or was
	 * already closed, raises a RuntimeException instead of returning null.
	 */
	private DynamicFile getByHandle(Object objHandle) {
		int handle = ((Integer) objHandle).intValue();
		DynamicFile file = (DynamicFile) handles.getObject(handle);
		if (file == null)
			throw new RuntimeException("Invalid handle: " + handle);

		return file;
	}

	/**
	 * Writes a success reply: the status (a handle, a count or the raw rc) into args[0] and zero
	 * into both errno slots.
	 */
	private void returnOk(Object[] args, int status) {
		args[0] = new Integer(status);
		args[1] = new Short((short) 0);
		args[2] = new Integer(0);
	}

	/**
	 * Writes a failure reply. Callers pass status 0, and the errno is taken from the file when
	 * there is one.
	 */
	private void returnError(Object[] args, int status, DynamicFile file) {
		args[0] = new Integer(status);
		if (file != null) {
			args[1] = new Short((short) getFErrno(file));
			args[2] = new Integer(getFErrno(file));
		} else {
			// With no file to ask, as in R_begin, S_commit and T_rollback, a fixed errno of 134 is
			// reported.
			args[1] = new Short((short) 134);
			args[2] = new Integer(134);
		}
	}

	/**
	 * Returns true when the caller must stop because no login has succeeded. It also writes status
	 * 0 and errno 146, but only into an array with at least three slots.
	 */
	private boolean checkConnection(Object[] args) {
		if (connected) {
			return false;
		}
		// a_call passes null here, so nothing is written and a_call sets its own code instead.
		if (args != null && args.length > 2) {
			args[0] = new Integer(0);
			args[1] = new Short((short) 146);
			args[2] = new Integer(0);
		}
		return true;
	}

	/**
	 * Picks the file organisation from the CSV info numbers: max record size, min record size, key
	 * count and a type code.
	 */
	private static DynamicFile getTheFile(String filename, int[] info) {
		DynamicFile file;
		// A non-indexed type is chosen only when exactly four numbers are given and the key count
		// is 0. Anything else is treated as indexed.
		if (info.length == 4 && info[2] == 0)
		{
			switch (info[3]) {
			case 2: // RELATIVE
				file = IndexFile.getDefaultDynamicFile(filename,
						FileTypeManager.getRelative());
				break;
			case 4: // LINESEQUENTIAL
				file = IndexFile.getDefaultDynamicFile(filename,
						FileTypeManager.getLineSequential());
				break;
			default:
				file = IndexFile.getDefaultDynamicFile(filename,
						FileTypeManager.getSequential(info[0] != info[1]));
				break;
			}
		} else if ((file = IndexFile.isIdxInConfig(filename)) == null) {
			file = IndexFile.getDefaultDynamicFile(filename,
					FileTypeManager.getIndex());
		}
		return file;
	}

	// CHECKSTYLE:OFF
	public void A_make(Object[] args) {
		// CHECKSTYLE:ON

		if (checkConnection(args)) {
			return;
		}

		// Inputs are args[3] name, args[4] encoding, args[5] open settings CSV, args[6] record
		// info CSV, args[7] key layout CSV and args[8] root-directory bytes. A null CSV becomes a
		// single 0.
		String filename = (String) args[3];
		String encoding = (String) args[4];
		int[] fsshrdatlen, reci, keyi;
		byte[] fsRootDir;

		fsshrdatlen = (args[5] == null) ? (new int[] { 0 }) : IOUtil
				.csv2Int(args[5].toString().getBytes());
		reci = (args[6] == null) ? (new int[] { 0 }) : IOUtil.csv2Int(args[6]
				.toString().getBytes());
		keyi = (args[7] == null) ? (new int[] { 0 }) : IOUtil.csv2Int(args[7]
				.toString().getBytes());
		fsRootDir = (args[8] == null) ? null : ((Principal) args[8]).data;
		DynamicFile file;
		file = getTheFile(filename, reci);
		int acc, shr, setAlt, ko, dupKeys, minRSize, maxRSize, nkeys;
		// Settings missing from a short CSV default to 0, so "2,1" sets acc=2 and shr=1 and leaves
		// the rest 0.
		acc = (fsshrdatlen.length > 0) ? fsshrdatlen[0] : 0;
		shr = (fsshrdatlen.length > 1) ? fsshrdatlen[1] : 0;
		setAlt = (fsshrdatlen.length > 2) ? fsshrdatlen[2] : 0;
		ko = (fsshrdatlen.length > 3) ? fsshrdatlen[3] : 0;
		dupKeys = (fsshrdatlen.length > 4) ? fsshrdatlen[4] : 0;

		maxRSize = (reci.length > 0) ? reci[0] : 0;
		minRSize = (reci.length > 1) ? reci[1] : 0;
		nkeys = (reci.length > 2) ? reci[2] : 0;

		// A root-directory buffer shorter than 256 bytes is dropped and passed on as null.
		if (fsRootDir != null && fsRootDir.length < 256) {
			fsRootDir = null;
		}

		KeyDescription[] skeys = new KeyDescription[nkeys];
		KeyDescription skey;
		int start = 0;
		int nparts, keyLen;
		boolean dups;
		// keyi holds, for each key, a part count, a duplicates flag (1 means allowed), and then
		// two numbers per part. For example, nkeys 1 and keyi "1,0,0,8" give one key with no
		// duplicates and one segment built from 0 and 8.
		for (int i = 0; i < nkeys; i++) {
			nparts = keyi[start++];
			dups = keyi[start++] == 1;
			skeys[i] = skey = new KeyDescription(nparts, dups);
			for (int j = 0; j < nparts; j++) {
				skey.setSegment(j, keyi[start++], keyi[start++]);
			}
		}

		if (log != null) {
			StringBuffer buf = new StringBuffer("[FS] CREATE:");
			buf.append(filename);
			buf.append(", ");
			buf.append(encoding);
			buf.append(", maxRec=");
			buf.append(maxRSize);
			buf.append(", minRec=");
			buf.append(minRSize);
			buf.append(", keys=");
			buf.append(args[7]);
			log.info(buf.toString());
		}

		int rc = file.build(filename, encoding, acc, shr, setAlt, ko, dupKeys,
				maxRSize, minRSize, skeys, fsRootDir, false);
		// build signals success with a non-zero rc, and the reply status is then 1.
		if (rc != 0) {
			returnOk(args, 1);
		} else {
			returnError(args, 0, file);
		}
	}

	// CHECKSTYLE:OFF
	public void B_open(Object[] args) {
		// CHECKSTYLE:ON

		if (checkConnection(args)) {
			return;
		}

		// args[4] and args[5] must be Shorts and args[6] a non-null CSV of max size, min size and
		// key count. Its key count also chooses the file type through getTheFile.
		String filename = (String) args[3];
		short fopen_flags = ((Short) args[4]);
		short flock_flags = ((Short) args[5]);
		int info[] = IOUtil.csv2Int(args[6].toString().getBytes());
		DynamicFile file;
		file = getTheFile(filename, info);
		int minRSize, maxRSize, nkeys;
		maxRSize = (info.length > 0) ? info[0] : 0;
		minRSize = (info.length > 1) ? info[1] : 0;
		nkeys = (info.length > 2) ? info[2] : 0;
		// Keyed files are swapped for the shared lock manager's instance before opening, so
		// locking goes through it.
		if (nkeys > 0) {
			file = lmh.get(file);
		}

		if (log != null) {
			StringBuffer buf = new StringBuffer("[FS] OPEN:");
			buf.append(filename);
			buf.append(", iomode=");
			buf.append(fopen_flags);
			buf.append(", lckmode=");
			buf.append(flock_flags);
			buf.append(", maxRec=");
			buf.append(maxRSize);
			buf.append(", minRec=");
			buf.append(minRSize);
			buf.append(", nKeys=");
			buf.append(nkeys);
			log.info(buf.toString());
		}
		int handle = 0;
		int rc = file.open(filename, fopen_flags, flock_flags, null, maxRSize,
				minRSize, nkeys, 3, false, false);

		// On success the new handle becomes the reply status, and the client must send it back in
		// args[3] of later calls.
		if (rc != 0) {
			handle = handles.newHandle(file);
			returnOk(args, handle);
		} else {
			returnError(args, 0, file);
		}
		// Logs the reply exactly as written into args, with handle 0 when the open failed.
		if (log != null) {
			StringBuffer buf = new StringBuffer("[FS] OPEN:");
			buf.append(" handle=");
			buf.append(handle);
			buf.append(", rc=");
			buf.append(args[0]);
			buf.append(", errno=");
			buf.append(args[1]);
			buf.append(", errio=");
			buf.append(args[2]);
			log.info(buf.toString());
		}
	}

	// CHECKSTYLE:OFF
	public void C_close(Object[] args) {
		// CHECKSTYLE:ON

		if (checkConnection(args)) {
			return;
		}

		// Looks up the handle before closing, so an unknown handle throws rather than replying.
		DynamicFile file = getByHandle(args[3]);

		if (log != null) {
			StringBuffer buf = new StringBuffer("[FS] CLOSE:");
			buf.append(" handle=");
			buf.append(args[3]);
			log.info(buf.toString());
		}

		int rc = file.close();

		// The handle is freed only after a successful close. After a failed close it stays valid
		// and the client can retry.
		if (rc != 0) {
			returnOk(args, 1);
			handles.removeHandle(((Integer) args[3]).intValue());
		} else {
			returnError(args, 0, file);
		}
	}

	// CHECKSTYLE:OFF
	public void D_init(Object[] args) {
		// CHECKSTYLE:ON

		if (log != null) {
			log.info("[FS] INIT:");
		}
		// Runs without a connection check. args[0] carries the client's version text in and the
		// challenge out.
		Principal p = (Principal) args[0];
		String vect = "";
		if (p != null) {
			vect = new String(p.data);
		}
		// The trimmed text must equal "19", the same number Z_checkver reports. Anything else gets
		// an empty string back and no challenge is set.
		if (!vect.trim().equals("19")) {
			args[0] = "";
			return;
		}

		// Without authentication a null challenge is still sent, so the client's handshake has the
		// same shape either way.
		if (auth != 2) {
			this.challenge = Auth.nullChallenge();
			args[0] = new Principal(challenge);
			return;
		}
		this.challenge = Auth.newChallenge();
		args[0] = new Principal(challenge);
	}

	// CHECKSTYLE:OFF
	public void W_login(Object[] args) {
		// CHECKSTYLE:ON
		String user = (String) args[3];
		// args[4] is cast before the authentication test, so it must be a Principal even when
		// credentials are not checked.
		byte[] r = ((Principal) args[4]).data;

		// Authentication off: the session connects whatever user and response were sent.
		if (auth != 2) {
			returnOk(args, 1);
			connected = true;
			return;
		}

		if (log != null) {
			StringBuffer buf = new StringBuffer("[FS] LOGIN:");
			buf.append(user);
			log.info(buf.toString());
		}

		Login login = new Login();

		try {
			// Checks the client's response bytes against the challenge kept from D_init. A
			// non-null UserData means success.
			UserData sce = login.checkLogin(user, r, this.challenge,
					ClientThread.AUTH_FILE);
			if (sce != null) {
				returnOk(args, 1);
				connected = true;
				return;
			}
			// On a rejected login this writes errno 146 into args, provided the session is not
			// already connected, and then the exception carries 146 out to the caller.
			checkConnection(args);

			throw new VelteraRuntimeException(146, user);
		} catch (IOException ioe) {
			args[0] = new Integer(0);
			connected = false;
			return;
		}
	}

	// CHECKSTYLE:OFF
	public void E_exit(Object[] args) {
		// CHECKSTYLE:ON

		if (this.checkConnection(args)) {
			return;
		}

		if (log != null) {
			log.info("[FS] EXIT:");
		}

		// Locks the handle table so that no handle is added or removed while the files are being
		// closed.
		synchronized (handles) {
			DynamicFile file;
			// Walks the handles from the highest index down to 1 and closes and frees each live
			// one. Index 0 is not visited.
			for (int i = handles.length() - 1; i > 0; i--) {
				file = (DynamicFile) handles.getObject(i);
				if (file != null) {
					file.close();
					handles.removeHandle(i);
				}
			}
		}
		connected = false;
		// The CorbaShutdownException ends the call, so args[0] is set to 1 beforehand and nothing
		// after the throw runs.
		Factory.getCurrentMonitor().finalize();
		args[0] = new Integer(1);
		throw new CorbaShutdownException();
	}

	// CHECKSTYLE:OFF
	public void F_write(Object[] args) {
		// CHECKSTYLE:ON

		if (checkConnection(args)) {
			return;
		}

		// args[4] holds the record bytes, args[5] how many of them to write, and args[6] a Boolean
		// lock flag.
		DynamicFile file = getByHandle(args[3]);
		byte[] writeBuf = ((Principal) args[4]).data;
		int len = ((Integer) args[5]).intValue();
		boolean writeLock = ((Boolean) args[6]).booleanValue();

		if (log != null) {
			StringBuffer buf = new StringBuffer("[FS] WRITE:");
			buf.append(" handle=");
			buf.append(args[3]);
			buf.append(", lock=");
			buf.append(writeLock);
			buf.append(", len=");
			buf.append(len);
			log.info(buf.toString());
			// The full record text is logged only when the level-32 logger is also enabled.
			if (LoggerFactory.get(32) != null) {
				// Clears the builder. StringBuffer.delete clamps an end beyond the length, so
				// using capacity is harmless.
				buf.delete(0, buf.capacity());
				buf.append("[FS] record-data=");
				buf.append(new String(writeBuf));
				log.info(buf.toString());
			}
		}

		// The long result is narrowed to int, and a non-zero value is passed back unchanged as the
		// status.
		int rc = (int) file.write(writeBuf, 0, len, writeLock);

		if (rc != 0) {
			returnOk(args, rc);
		} else {
			returnError(args, 0, file);
		}
	}

	// CHECKSTYLE:OFF
	public void G_rewrite(Object[] args) {
		// CHECKSTYLE:ON

		if (checkConnection(args)) {
			return;
		}

		DynamicFile file = getByHandle(args[3]);
		// Same argument layout and reply rules as F_write.
		byte[] rewriteBuf = ((Principal) args[4]).data;
		int len = ((Integer) args[5]).intValue();
		boolean rewriteLock = ((Boolean) args[6]).booleanValue();

		if (log != null) {
			StringBuffer buf = new StringBuffer("[FS] REWRITE:");
			buf.append(" handle=");
			buf.append(args[3]);
			buf.append(", lock=");
			buf.append(rewriteLock);
			buf.append(", len=");
			buf.append(len);
			log.info(buf.toString());
			if (LoggerFactory.get(32) != null) {
				buf.delete(0, buf.capacity());
				buf.append("[FS] record-data=");
				buf.append(new String(rewriteBuf));
				log.info(buf.toString());
			}
		}

		int rc = (int) file.rewrite(rewriteBuf, 0, len, rewriteLock);
		if (rc != 0) {
			returnOk(args, rc);
		} else {
			returnError(args, 0, file);
		}
	}

	// CHECKSTYLE:OFF
	public void H_delete(Object[] args) {
		// CHECKSTYLE:ON

		if (checkConnection(args)) {
			return;
		}

		DynamicFile file = getByHandle(args[3]);
		// The record bytes in args[4] go to delete from offset 0, with no length argument.
		byte[] buf = ((Principal) args[4]).data;

		if (log != null) {
			StringBuffer sb = new StringBuffer("[FS] DELETE:");
			sb.append(" handle=");
			sb.append(args[3]);
			log.info(sb.toString());
		}

		int rc = (int) file.delete(buf, 0);

		if (rc != 0) {
			returnOk(args, rc);
		} else {
			returnError(args, 0, file);
		}
	}

	// CHECKSTYLE:OFF
	public void I_next(Object[] args) {
		// CHECKSTYLE:ON

		if (checkConnection(args)) {
			return;
		}

		DynamicFile file = getByHandle(args[3]);
		// The reply buffer is freshly sized from args[5], so the client states the most bytes it
		// expects.
		byte[] buf = new byte[((Integer) args[5]).intValue()];
		short readLock = ((Short) args[6]).shortValue();

		if (log != null) {
			StringBuffer sb = new StringBuffer("[FS] NEXT:");
			sb.append(" handle=");
			sb.append(args[3]);
			sb.append(", lock=");
			sb.append(readLock);
			log.info(sb.toString());
		}

		int rc = (int) file.next(buf, 0, readLock);

		// Unlike most calls, rc 0 counts as failure only when the file also reports a non-zero
		// errno. Otherwise the buffer is returned in args[4] with the rc as status.
		if (rc == 0 && file.getCobErrno() != 0) {
			returnError(args, 0, file);
		} else {
			args[4] = new Principal(buf);
			returnOk(args, rc);
		}
	}

	// CHECKSTYLE:OFF
	public void J_previous(Object[] args) {
		// CHECKSTYLE:ON

		if (checkConnection(args)) {
			return;
		}

		DynamicFile file = getByHandle(args[3]);
		// Mirrors I_next but moves backwards through the file.
		byte[] buf = new byte[((Integer) args[5]).intValue()];
		short readLock = ((Short) args[6]).shortValue();

		if (log != null) {
			StringBuffer sb = new StringBuffer("[FS] PREVIOUS:");
			sb.append(" handle=");
			sb.append(args[3]);
			sb.append(", lock=");
			sb.append(readLock);
			log.info(sb.toString());
		}

		int rc = (int) file.previous(buf, 0, readLock);

		if (rc == 0 && file.getCobErrno() != 0) {
			returnError(args, 0, file);
		} else {
			args[4] = new Principal(buf);
			returnOk(args, rc);
		}
	}

	// CHECKSTYLE:OFF
	public void K_read(Object[] args) {
		// CHECKSTYLE:ON

		if (checkConnection(args)) {
			return;
		}

		DynamicFile file = getByHandle(args[3]);
		// The array passed to read is the one backing args[4], so whatever read writes into it is
		// seen through args[4] without a new Principal.
		byte[] buf = ((Principal) args[4]).data;
		int alternateKey = ((Integer) args[5]).intValue();
		short readLock = ((Short) args[6]).shortValue();

		if (log != null) {
			StringBuffer sb = new StringBuffer("[FS] READ KEY:");
			sb.append(" handle=");
			sb.append(args[3]);
			sb.append(", lock=");
			sb.append(readLock);
			log.info(sb.toString());
		}

		int rc = (int) file.read(buf, 0, alternateKey, readLock);

		if (rc != 0) {
			returnOk(args, rc);
		} else {
			returnError(args, 0, file);
		}
	}

	// CHECKSTYLE:OFF
	public void L_start(Object[] args) {
		// CHECKSTYLE:ON

		if (checkConnection(args)) {
			return;
		}

		DynamicFile file = getByHandle(args[3]);
		// Takes key bytes, a key number, a key length and a relational-operator code, and passes
		// all four straight to start.
		byte[] buf = ((Principal) args[4]).data;
		int alternateKey = ((Integer) args[5]).intValue();
		int keylen = ((Integer) args[6]).intValue();
		short relop = ((Short) args[7]).shortValue();

		if (log != null) {
			StringBuffer sb = new StringBuffer("[FS] START:");
			sb.append(" handle=");
			sb.append(args[3]);
			sb.append(", mode=");
			sb.append(relop);
			sb.append(", keyNum=");
			sb.append(alternateKey);
			sb.append(", keySize=");
			sb.append(keylen);
			log.info(sb.toString());
		}

		int rc = (int) file.start(buf, 0, alternateKey, keylen, relop);

		if (rc != 0) {
			returnOk(args, rc);
		} else {
			returnError(args, 0, file);
		}
	}

	// CHECKSTYLE:OFF
	public void M_unlock(Object[] args) {
		// CHECKSTYLE:ON

		if (checkConnection(args)) {
			return;
		}

		DynamicFile file = getByHandle(args[3]);

		if (log != null) {
			StringBuffer sb = new StringBuffer("[FS] UNLOCK:");
			sb.append(" handle=");
			sb.append(args[3]);
			log.info(sb.toString());
		}

		// Releases the file's locks. A zero rc means failure, as in most calls here.
		int rc = file.unlock();

		if (rc != 0) {
			returnOk(args, rc);
		} else {
			returnError(args, 0, file);
		}
	}

	// CHECKSTYLE:OFF
	public void N_sync(Object[] args) {
		// CHECKSTYLE:ON

		if (checkConnection(args)) {
			return;
		}

		// The flag in args[3] is handed to IndexFile.sync, which works on files in general and not
		// on one handle.
		int allFiles = ((Integer) args[3]).intValue();

		if (log != null) {
			StringBuffer sb = new StringBuffer("[FS] SYNC: ");
			sb.append("allFiles=");
			sb.append(allFiles);
			log.info(sb.toString());
		}

		IndexFile.sync(allFiles);

		// Whenever IndexFile.sync returns normally the reply is success with status 1, because no
		// result is examined.
		returnOk(args, 1);
	}

	// CHECKSTYLE:OFF
	public void O_remove(Object[] args) {
		// CHECKSTYLE:ON

		if (this.checkConnection(args)) {
			return;
		}

		String name = (String) args[3];
		// Handles the file as the default indexed type whatever it really is. O_removeEx lets the
		// client give type info instead.
		DynamicFile file = IndexFile.getDefaultDynamicFile(name,
				FileTypeManager.getIndex());

		if (log != null) {
			StringBuffer sb = new StringBuffer("[FS] REMOVE: ");
			sb.append("name=");
			sb.append(name);
			log.info(sb.toString());
		}

		int rc = file.remove(name);

		if (rc != 0) {
			returnOk(args, rc);
		} else {
			returnError(args, 0, file);
		}
	}

	// CHECKSTYLE:OFF
	public void O_removeEx(Object[] args) {
		// CHECKSTYLE:ON

		if (this.checkConnection(args)) {
			return;
		}

		int info[];
		// args[3] is the info CSV used by getTheFile, and the name moves to args[4].
		info = IOUtil.csv2Int(args[3].toString().getBytes());
		String name = (String) args[4];
		DynamicFile file = getTheFile(name, info);

		if (log != null) {
			StringBuffer sb = new StringBuffer("[FS] REMOVE: ");
			sb.append("name=");
			sb.append(name);
			log.info(sb.toString());
		}

		int rc = file.remove(name);

		if (rc != 0) {
			returnOk(args, rc);
		} else {
			returnError(args, 0, file);
		}
	}

	// CHECKSTYLE:OFF
	public void P_rename(Object[] args) {
		// CHECKSTYLE:ON

		if (this.checkConnection(args)) {
			return;
		}

		String oldFName = (String) args[3];
		String newFName = (String) args[4];
		// Like O_remove, this always goes through the default indexed type.
		DynamicFile file = IndexFile.getDefaultDynamicFile(oldFName,
				FileTypeManager.getIndex());

		if (log != null) {
			StringBuffer sb = new StringBuffer("[FS] RENAME: ");
			sb.append("source=");
			sb.append(oldFName);
			sb.append(", destination=");
			sb.append(newFName);
			log.info(sb.toString());
		}

		int rc = file.rename(oldFName, newFName);

		if (rc != 0) {
			returnOk(args, rc);
		} else {
			returnError(args, 0, file);
		}
	}

	// CHECKSTYLE:OFF
	public void P_renameEx(Object[] args) {
		// CHECKSTYLE:ON

		if (this.checkConnection(args)) {
			return;
		}

		int info[];
		// Info CSV in args[3], old name in args[4], new name in args[5].
		info = IOUtil.csv2Int(args[3].toString().getBytes());
		String oldFName = (String) args[4];
		String newFName = (String) args[5];
		DynamicFile file = getTheFile(oldFName, info);

		if (log != null) {
			StringBuffer sb = new StringBuffer("[FS] RENAME: ");
			sb.append("source=");
			sb.append(oldFName);
			sb.append(", destination=");
			sb.append(newFName);
			log.info(sb.toString());
		}

		int rc = file.rename(oldFName, newFName);

		if (rc != 0) {
			returnOk(args, rc);
		} else {
			returnError(args, 0, file);
		}
	}

	// CHECKSTYLE:OFF
	public void Q_info(Object[] args) {
		// CHECKSTYLE:ON

		if (this.checkConnection(args)) {
			return;
		}

		// args[4] selects what to report: a value of 0 or more is a key number, and negative
		// values pick file-wide facts. args[6] is the reply size, and the result comes back in
		// args[5].
		DynamicFile file = getByHandle(args[3]);
		short iomode = ((Integer) args[4]).shortValue();
		int len = ((Integer) args[6]).intValue();
		// Starts zero-filled, so any bytes not copied, and the whole buffer on failure, come back
		// as zeros.
		byte[] ioBuffer = new byte[len];
		byte[] ret;
		KeyDescription skey;

		if (log != null) {
			StringBuffer sb = new StringBuffer("[FS] INFO:");
			sb.append(" handle=");
			sb.append(args[3]);
			sb.append(", iomode=");
			sb.append(iomode);
			sb.append(", len=");
			sb.append(len);
			log.info(sb.toString());
		}

		if (iomode >= 0) {
			if ((skey = file.getKey(iomode)) != null) {
				ret = skey.toString().getBytes();
				// Output is cut to the requested size. For example, with len 8 and a 20-byte key
				// description, only the first 8 bytes are returned.
				System
						.arraycopy(ret, 0, ioBuffer, 0, Math.min(len,
								ret.length));
				returnOk(args, 1);
			} else {
				returnError(args, 0, file);
			}
		} else {
			switch (iomode) {
			// Three CSV fields with widths 10, 10 and 3: max record size, min record size and key
			// count.
			case -1: // record sizes and number of keys
				int[] ffinfo = new int[3];
				ffinfo[0] = file.getMaxRecordSize();
				ffinfo[1] = file.getMinRecordSize();
				ffinfo[2] = file.getNumKeys();
				ret = IOUtil.int2Csv(ffinfo, new int[] { 10, 10, 3 });
				System
						.arraycopy(ret, 0, ioBuffer, 0, Math.min(len,
								ret.length));
				returnOk(args, 1);
				break;
			case -4: // record count
				int[] info = new int[1];
				// The record count is narrowed to int before formatting into one field of width
				// 10.
				info[0] = (int) file.getNumRecords();
				ret = IOUtil.int2Csv(info, new int[] { 10 });
				System
						.arraycopy(ret, 0, ioBuffer, 0, Math.min(len,
								ret.length));
				returnOk(args, 1);
				break;
			case -5: // file sequence
				// A null sequence counts as failure and leaves the buffer zero-filled.
				ret = file.getSequence();
				if (ret != null) {
					System
							.arraycopy(ret, 0, ioBuffer, 0, Math.min(len,
									ret.length));
					returnOk(args, 1);
				} else {
					returnError(args, 0, file);
				}
				break;
			// Any other negative code is refused, and the file's errno goes back.
			default:
				ret = new byte[0];
				System
						.arraycopy(ret, 0, ioBuffer, 0, Math.min(len,
								ret.length));
				returnError(args, 0, file);
				break;
			}
		}
		// Runs on every path except a failed connection check, so args[5] holds a buffer after
		// both success and failure.
		args[5] = new Principal(ioBuffer);
	}

	// CHECKSTYLE:OFF
	public void R_begin(Object[] args) {
		// CHECKSTYLE:ON

		if (this.checkConnection(args)) {
			return;
		}

		if (log != null) {
			StringBuffer sb = new StringBuffer("[FS] BEGIN:");
			log.info(sb.toString());
		}

		// Begins a transaction through IndexFile rather than a handle, so no file errno is
		// available on failure.
		int rc = IndexFile.begin();

		if (rc != 0) {
			returnOk(args, rc);
		} else {
			// A null file makes returnError send the fixed errno 134.
			returnError(args, 0, null);
		}
	}

	// CHECKSTYLE:OFF
	public void S_commit(Object[] args) {
		// CHECKSTYLE:ON

		if (this.checkConnection(args)) {
			return;
		}

		// args[3] carries a context number that is passed unchanged to IndexFile.commit.
		int ctx = ((Integer) args[3]).intValue();

		if (log != null) {
			StringBuffer sb = new StringBuffer("[FS] COMMIT:");
			sb.append(" ctx=");
			sb.append(ctx);
			log.info(sb.toString());
		}

		int rc = IndexFile.commit(ctx);

		if (rc != 0) {
			returnOk(args, rc);
		} else {
			returnError(args, 0, null);
		}
	}

	// CHECKSTYLE:OFF
	public void T_rollback(Object[] args) {
		// CHECKSTYLE:ON

		if (this.checkConnection(args)) {
			return;
		}

		if (log != null) {
			StringBuffer sb = new StringBuffer("[FS] ROLLBACK:");
			log.info(sb.toString());
		}

		// Like R_begin, rollback is not tied to a handle.
		int rc = IndexFile.rollback();

		if (rc != 0) {
			returnOk(args, rc);
		} else {
			returnError(args, 0, null);
		}
	}

	// CHECKSTYLE:OFF
	public void U_recover(Object[] args) {
		// CHECKSTYLE:ON

		if (this.checkConnection(args)) {
			return;
		}

		DynamicFile file = getByHandle(args[3]);

		if (log != null) {
			StringBuffer sb = new StringBuffer("[FS] RECOVER:");
			sb.append(" handle=");
			sb.append(args[3]);
			log.info(sb.toString());
		}

		// Recovery is asked of one open file, and its errno is reported on failure.
		int rc = file.recover();

		if (rc != 0) {
			returnOk(args, rc);
		} else {
			returnError(args, 0, file);
		}
	}

	// CHECKSTYLE:OFF
	public void V_version(Object[] args) {
		// CHECKSTYLE:ON

		if (this.checkConnection(args)) {
			return;
		}

		if (log != null) {
			StringBuffer sb = new StringBuffer("[FS] VERSION:");
			log.info(sb.toString());
		}

		// Only args[0] is written, with a string, so no status or errno reply is sent.
		args[0] = Config.a(".file.index.version", "version unknown");
	}

	// CHECKSTYLE:OFF
	public void X_setrec(Object[] args) {
		// CHECKSTYLE:ON

		if (this.checkConnection(args)) {
			return;
		}

		DynamicFile file = getByHandle(args[3]);

		if (log != null) {
			StringBuffer sb = new StringBuffer("[FS] SETREC:");
			sb.append(" handle=");
			sb.append(args[3]);
			log.info(sb.toString());
		}
		// args[4] must be a Long. The reply is success with status 1 whatever setCurrentRecord
		// does.
		file.setCurrentRecord(((Long) args[4]).longValue());
		returnOk(args, 1);
	}

	// CHECKSTYLE:OFF
	public void Y_getrec(Object[] args) {
		// CHECKSTYLE:ON

		if (this.checkConnection(args)) {
			return;
		}

		DynamicFile file = getByHandle(args[3]);

		if (log != null) {
			StringBuffer sb = new StringBuffer("[FS] GETREC:");
			sb.append(" handle=");
			sb.append(args[3]);
			log.info(sb.toString());
		}

		// The current record position comes back as a Long in args[4].
		args[4] = new Long(file.getCurrentRecord());

		returnOk(args, 1);
	}

	// CHECKSTYLE:OFF
	public void Z_checkver(Object[] args) {
		// CHECKSTYLE:ON

		if (log != null) {
			StringBuffer sb = new StringBuffer("[FS] CHECKVER:");
			sb.append(" ver=");
			sb.append(19);
			log.info(sb.toString());
		}

		// Needs no login, so a client can compare versions before D_init. The value matches the
		// "19" D_init expects.
		args[0] = new Integer(19);
	}

	// CHECKSTYLE:OFF
	public void a_call(Object[] args) {
		// CHECKSTYLE:ON
		if (this.checkConnection(null)) {
			// When not connected, -1002 is returned, the same code a failed call yields.
			args[0] = new Integer(-1002);
			return;
		}

		if (log != null) {
			StringBuffer sb = new StringBuffer("[FS] CALL: " + args[1]);
			log.info(sb.toString());
		}

		// Here args[1] is the program name and args[2] an array of {Integer size, Principal data}
		// tuples, not the usual args[3] onward layout.
		String name = args[1].toString();
		Object[] origParams, newParams = null;
		int[] addrs = null;
		int exitcode = 0; // OK
		if (args[2] != null && args[2] instanceof Object[]) {
			origParams = (Object[]) args[2];
			newParams = new Object[origParams.length];
			addrs = new int[newParams.length];
			int i;
			Object[] tupleIn, tupleOut;
			Principal pdata;
			for (i = 0; i < newParams.length; i++) {
				tupleIn = (Object[]) origParams[i];
				addrs[i] = ((Integer) tupleIn[0]).intValue();
				pdata = (Principal) tupleIn[1];
				// A positive size replaces the client's data with a fresh zeroed buffer of that
				// size and stores it back in the tuple. For example, {5, x} becomes a 5-byte
				// buffer, and a size of 0 or less keeps the data that was sent.
				if (addrs[i] > 0) {
					pdata = new Principal(new byte[addrs[i]]);
					tupleIn[1] = pdata;
				}
				// Each parameter reaches the called program as a PicX over the tuple's bytes.
				newParams[i] = new PicX(pdata.data, false);
			}
		} else {
			newParams = null;
			origParams = null;
		}
		try {
			// A numeric result from the called program becomes args[0]. Any other return value
			// leaves the exit code 0.
			Object returnValue = Factory.call(name, null, newParams);
			if (returnValue instanceof ICobolVar) {
				args[0] = new Integer(((ICobolVar) returnValue).toint());
			} else {
				args[0] = new Integer(exitcode);
			}
		} catch (CallOverflowException ioe) {
			// An overflowing call stack reports -1001, and any other exception reports -1002.
			exitcode = -1001;
			args[0] = new Integer(exitcode);
		} catch (Exception ioe) {
			exitcode = -1002;
			args[0] = new Integer(exitcode);
		}

		// A tuple with a negative size gets an empty Principal back in place of its data once the
		// call finishes.
		if (origParams != null) {
			for (int i = 0; i < origParams.length; i++) {
				if (addrs[i] < 0) {
					((Object[]) origParams[i])[1] = new Principal(null, 0, 0);
				}
			}
		}
	}
}
