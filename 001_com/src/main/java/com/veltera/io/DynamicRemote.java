package com.veltera.io;

import IT.gallaza.iiop.CorbaException;
import IT.gallaza.iiop.IORHelper;
import IT.gallaza.iiop.IiopObj;
import IT.gallaza.iiop.IiopServer;
import IT.gallaza.iiop.Principal;

import com.veltera.as.AbstractClientThread;
import com.veltera.as.Login;
import com.veltera.as.UserData;
import com.veltera.as.fileserver.Methods;
import com.veltera.rts.Config;
import com.veltera.rts.DynamicFile;
import com.veltera.rts.IOUtil;
import com.veltera.rts.KeyDescription;
import com.veltera.rts.VelteraSystem;

import java.io.IOException;
import java.net.URI;
import java.util.HexFormat;

/**
 * The handler of files on a file server ("remote"): a file named "http://host:port/path" is kept
 * by the file server (com.veltera.as.fileserver.FileServer) listening on host:port, under the
 * name "path" there. Each file has its own session: init, login, then the calls of the file
 * server's method table; close ends the session. A lost connection is error 133.
 */
public class DynamicRemote implements DynamicFile {

	private static final int NO_SERVER = 133;

	/** The file server's client: the calls of its method table. */
	private static class Client extends IiopServer {
		Client(IiopObj obj) throws CorbaException {
			super(obj);
			methods = new Methods();
		}

		void close() {
			finalize();
		}
	}

	private Client server;
	private String host;
	private int port;
	private int handle;
	private int cobErrno;
	private String errMsg = "";
	private String description = "";
	private int maxRecordSize;
	private int minRecordSize;
	private KeyDescription[] keys;
	/** the file server's organization of a file without keys: 1 sequential, 2 relative, 4 line sequential */
	private int organization;

	/** The organization of the file (IndexFile), for the server to pick its handler; indexed is 0. */
	void setOrganization(int organization) {
		this.organization = organization;
	}

	/** Record sizes and number of keys; a file without keys adds its organization. */
	private String recordInfo(int max, int min, int nkeys) {
		return organization != 0 ? csv(max, min, 0, organization) : csv(max, min, nkeys);
	}

	/** The name of the file on the server; host and port of the server are kept. */
	private String parse(String name) {
		URI uri = URI.create(name.trim());
		host = uri.getHost();
		port = uri.getPort() > 0 ? uri.getPort() : 10997;
		return uri.getPath();
	}

	/** A session with the server of the file name: init then login. */
	private boolean connect() {
		if (server != null)
			return true;
		if (host == null) {
			cobErrno = NO_SERVER;
			errMsg = "no file server in the name";
			return false;
		}
		try {
			server = new Client(new IiopObj(new IORHelper("IDL:picoRPC:1.0", host, port, "fs").toString()));
			Object[] args = { new Principal("19".getBytes()) };
			server.invoke("D_init", args);
			// the user answers the server's challenge as the thin client does (authentication 2);
			// in a session of the application server, the user its login let in answers with the
			// password digest of the server's password file
			String pwd = Config.getValue(".user.password", null);
			UserData user = (UserData) VelteraSystem.get(UserData.class);
			byte[] challenge = ((Principal) args[0]).data;
			String hex = user != null ? Login.answer(challenge, user.getName(), AbstractClientThread.AUTH_FILE)
					: pwd != null ? Login.answer(challenge, pwd) : null;
			byte[] answer = hex == null ? new byte[0] : HexFormat.of().parseHex(hex);
			Object[] login = { null, null, null, user != null ? user.getName()
					: Config.getValue(".user.name", System.getProperty("user.name")), new Principal(answer) };
			server.invoke("W_login", login);
			if (((Integer) login[0]).intValue() != 0)
				return true;
			cobErrno = 146;
			errMsg = "login refused";
		} catch (CorbaException e) {
			lost(e);
		} catch (IOException e) {
			cobErrno = 146;
			errMsg = e.getMessage();
		}
		disconnect();
		return false;
	}

	private void disconnect() {
		if (server != null) {
			try {
				server.invoke("E_exit", new Object[1]);
			} catch (CorbaException e) {
				// the session is over
			}
			server.close();
			server = null;
		}
	}

	private void lost(CorbaException e) {
		cobErrno = NO_SERVER;
		errMsg = e.getMessage();
	}

	/** Calls the method: args[0] is its result, the error of a zero result is kept. */
	private long call(String method, Object[] args) {
		if (server == null) {
			cobErrno = NO_SERVER;
			errMsg = "file not open";
			return 0;
		}
		try {
			server.invoke(method, args);
		} catch (CorbaException e) {
			lost(e);
			return 0;
		}
		long rc = ((Number) args[0]).longValue();
		cobErrno = rc == 0 ? ((Number) args[1]).intValue() : 0;
		errMsg = "";
		return rc;
	}

	/** The leading result, error, error arguments and the file's handle. */
	private Object[] args(int n) {
		Object[] args = new Object[n];
		args[3] = Integer.valueOf(handle);
		return args;
	}

	private static byte[] copy(byte[] rec, int off, int len) {
		byte[] b = new byte[len];
		System.arraycopy(rec, off, b, 0, Math.max(0, Math.min(len, rec.length - off)));
		return b;
	}

	private static void back(Object data, byte[] rec, int off) {
		if (data instanceof Principal) {
			byte[] b = ((Principal) data).data;
			System.arraycopy(b, 0, rec, off, Math.min(b.length, rec.length - off));
		}
	}

	private static String csv(int... values) {
		StringBuilder sb = new StringBuilder();
		for (int v : values)
			sb.append(sb.length() > 0 ? "," : "").append(v);
		return sb.toString();
	}

	public int open(String name, int openMode, int options, KeyDescription[] keys, int format, int caseInsensitive,
			int keepExt, int useExt, boolean autolock, boolean fcd) {
		String path = parse(name);
		if (!connect())
			return 0;
		Object[] args = { null, null, null, path, Short.valueOf((short) openMode), Short.valueOf((short) options),
				recordInfo(format, caseInsensitive, keepExt) };
		handle = (int) call("B_open", args);
		if (handle == 0) {
			disconnect();
			return 0;
		}
		this.keys = keys;
		maxRecordSize = format;
		minRecordSize = caseInsensitive;
		description = name;
		return 1;
	}

	public int build(String name, String format, int caseInsensitive, int keepExt, int useExt, int autolock,
			int encryption, int maxRecordSize, int minRecordSize, KeyDescription[] keys, byte[] alphabet, boolean fcd) {
		String path = parse(name);
		boolean connected = server != null;
		if (!connect())
			return 0;
		StringBuilder keyInfo = new StringBuilder();
		for (int k = 0; keys != null && k < keys.length; k++)
			keyInfo.append(k > 0 ? "," : "").append(keys[k]);
		Object[] args = { null, null, null, path, format,
				csv(caseInsensitive, keepExt, useExt, autolock, encryption),
				recordInfo(maxRecordSize, minRecordSize, keys == null ? 0 : keys.length), keyInfo.toString(),
				alphabet != null ? new Principal(alphabet) : null };
		int rc = (int) call("A_make", args);
		if (!connected) {
			int e = cobErrno;
			disconnect();
			cobErrno = e;
		}
		return rc;
	}

	public int close() {
		int rc = (int) call("C_close", args(4));
		if (rc != 0) {
			disconnect();
			handle = 0;
		}
		return rc;
	}

	public boolean isOpen() {
		return server != null && handle != 0;
	}

	public String getDescription() {
		return description;
	}

	public int getCobErrno() {
		return cobErrno;
	}

	public String getSysErrno() {
		return Integer.toString(cobErrno);
	}

	public String getErrMsg() {
		return errMsg;
	}

	/** The file's information of the kind (-1 sizes and keys, -4 records, -5 sequence, n key n). */
	private byte[] info(int kind, int len) {
		Object[] args = args(7);
		args[4] = Integer.valueOf(kind);
		args[6] = Integer.valueOf(len);
		return call("Q_info", args) != 0 ? ((Principal) args[5]).data : null;
	}

	private int sizes(int n) {
		byte[] b = info(-1, 64);
		int[] v = b != null ? IOUtil.csv2Int(b) : new int[0];
		return v.length > n ? v[n] : 0;
	}

	public int getNumKeys() {
		return keys != null ? keys.length : sizes(2);
	}

	public int getMaxRecordSize() {
		return maxRecordSize > 0 ? maxRecordSize : sizes(0);
	}

	public int getMinRecordSize() {
		return minRecordSize > 0 ? minRecordSize : sizes(1);
	}

	public KeyDescription getKey(int num) {
		if (keys != null && num >= 0 && num < keys.length)
			return keys[num];
		byte[] b = info(num, 1024);
		if (b == null)
			return null;
		int[] v = IOUtil.csv2Int(b);
		KeyDescription key = new KeyDescription(v[0], v[1] == 1);
		for (int s = 0; s < v[0]; s++)
			key.setSegment(s, v[2 + 2 * s], v[3 + 2 * s]);
		return key;
	}

	public boolean isKeySelectedByNum() {
		return true;
	}

	public byte[] getSequence() {
		return info(-5, 256);
	}

	public long getNumRecords() {
		byte[] b = info(-4, 10);
		return b != null ? IOUtil.csv2Int(b)[0] : 0;
	}

	public void setCurrentRecord(long rec) {
		Object[] args = args(5);
		args[4] = Long.valueOf(rec);
		call("X_setrec", args);
	}

	public long getCurrentRecord() {
		Object[] args = args(5);
		return call("Y_getrec", args) != 0 ? ((Long) args[4]).longValue() : 0;
	}

	private int keyNum(KeyDescription key) {
		for (int k = 0; keys != null && k < keys.length; k++)
			if (keys[k].equals(key))
				return k;
		return 0;
	}

	public long read(byte[] rec, int off, int keyNum, int lock) {
		Object[] args = args(7);
		args[4] = new Principal(copy(rec, off, getMaxRecordSize()));
		args[5] = Integer.valueOf(keyNum);
		args[6] = Short.valueOf((short) lock);
		long rc = call("K_read", args);
		if (rc != 0)
			back(args[4], rec, off);
		return rc;
	}

	public long read(byte[] rec, int off, KeyDescription key, int lock) {
		return read(rec, off, keyNum(key), lock);
	}

	private long step(String method, byte[] rec, int off, int lock) {
		Object[] args = args(7);
		args[5] = Integer.valueOf(getMaxRecordSize());
		args[6] = Short.valueOf((short) lock);
		long rc = call(method, args);
		if (rc != 0 || cobErrno == 0)
			back(args[4], rec, off);
		return rc;
	}

	public long next(byte[] rec, int off, int lock) {
		return step("I_next", rec, off, lock);
	}

	public long previous(byte[] rec, int off, int lock) {
		return step("J_previous", rec, off, lock);
	}

	public long start(byte[] rec, int off, int keyNum, int keyLength, int relation) {
		Object[] args = args(8);
		args[4] = new Principal(copy(rec, off, getMaxRecordSize()));
		args[5] = Integer.valueOf(keyNum);
		args[6] = Integer.valueOf(keyLength);
		args[7] = Short.valueOf((short) relation);
		return call("L_start", args);
	}

	public long start(byte[] rec, int off, KeyDescription key, int keyLength, int relation) {
		return start(rec, off, keyNum(key), keyLength, relation);
	}

	private long put(String method, byte[] rec, int off, int len, boolean lock) {
		Object[] args = args(7);
		args[4] = new Principal(copy(rec, off, len));
		args[5] = Integer.valueOf(len);
		args[6] = Boolean.valueOf(lock);
		return call(method, args);
	}

	public long write(byte[] rec, int off, int len, boolean lock) {
		return put("F_write", rec, off, len, lock);
	}

	public long rewrite(byte[] rec, int off, int len, boolean lock) {
		return put("G_rewrite", rec, off, len, lock);
	}

	public long delete(byte[] rec, int off) {
		Object[] args = args(5);
		args[4] = new Principal(copy(rec, off, getMaxRecordSize()));
		return call("H_delete", args);
	}

	public int unlock() {
		return (int) call("M_unlock", args(4));
	}

	/** A call on a file by name, in a session of its own unless the file is open. */
	private int byName(String method, String... names) {
		boolean connected = server != null;
		Object[] args = new Object[3 + names.length];
		for (int n = 0; n < names.length; n++)
			args[3 + n] = parse(names[n]);
		if (!connect())
			return 0;
		int rc = (int) call(method, args);
		if (!connected) {
			int e = cobErrno;
			disconnect();
			cobErrno = e;
		}
		return rc;
	}

	public int remove(String name) {
		return byName("O_remove", name);
	}

	public int rename(String oldName, String newName) {
		return byName("P_rename", oldName, newName);
	}

	public void sync(int mode) {
		Object[] args = args(4);
		args[3] = Integer.valueOf(mode);
		call("N_sync", args);
	}

	public int begin() {
		return (int) call("R_begin", new Object[3]);
	}

	public int commit(int retain) {
		Object[] args = args(4);
		args[3] = Integer.valueOf(retain);
		return (int) call("S_commit", args);
	}

	public int rollback() {
		return (int) call("T_rollback", new Object[3]);
	}

	public int recover() {
		return (int) call("U_recover", args(4));
	}

	public String getVersion() {
		Object[] args = new Object[1];
		if (server == null)
			return "remote";
		try {
			server.invoke("V_version", args);
		} catch (CorbaException e) {
			lost(e);
		}
		return String.valueOf(args[0]);
	}
}
