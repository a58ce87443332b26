package com.veltera.rmi;

import com.veltera.logger.Logger;
import com.veltera.rmi.client.ClientCaller;
import com.veltera.rts.ArrayTable;

import java.util.Hashtable;

/**
 * Registry of remote objects and remote callers. Remote objects are stored by id and can be
 * obtained back through the provided methods.
 */
public class RemoteRegistry {

	@SuppressWarnings("serial")
	static class RemoteCallersTable extends Hashtable {
		private static int _idProg = 0;

		private static final int nextProg() {
			if (++_idProg < 0) {
				_idProg = 1;
			}
			return _idProg;
		}

		final int put(RemoteCaller value) {
			int key = nextProg();
			put(new Integer(key), value);
			return key;
		}

		final RemoteCaller get(int key) {
			return (RemoteCaller) get(new Integer(key));
		}

		final RemoteCaller remove(int key) {
			return (RemoteCaller) remove(new Integer(key));
		}
	}

	private ArrayTable remoteObjectsTable = new ArrayTable();
	private static RemoteRegistry sharedRegistry;
	private static ClientCaller clientCaller;
	private static RemoteCallersTable remoteCallers = new RemoteCallersTable();
	public final static int MIN_SIZE_COMPRESS = 32 * 1024;

	/**
	 * Returns the caller
	 * 
	 * @return the client caller
	 */
	public static ClientCaller getClientCaller() {
		return clientCaller;
	}

	/**
	 * Returns the client problem logger
	 * 
	 * @return the client problem logger
	 */
	public static Logger getClientProblemLogger() {
		if (clientCaller != null) {
			return clientCaller.getProblemLog();
		}
		return null;
	}

	/**
	 * Returns the client rpc call logger
	 * 
	 * @return the client rpc call logger
	 */
	public static Logger getClientRpcCallLogger() {
		if (clientCaller != null) {
			return clientCaller.getRpcCallLog();
		}
		return null;
	}

	/**
	 * Sets the client caller
	 * 
	 * @param theCaller
	 *            to send messages over
	 */
	public static void setClientCaller(ClientCaller theCaller) {
		clientCaller = theCaller;
	}

	/**
	 * Sets the client problem logger
	 * 
	 * @param log
	 *            the problem logger
	 */
	public static void setClientProblemLogger(Logger log) {
		if (clientCaller != null) {
			clientCaller.problemLog = log;
		}
	}

	/**
	 * Sets the client rpc call logger
	 * 
	 * @param log
	 *            the rpc call logger
	 */
	public static void setClientRpcCallLogger(Logger log) {
		if (clientCaller != null) {
			clientCaller.rpcCallLog = log;
		}
	}

	/**
	 * Return caller associated with id.
	 * 
	 * @param key
	 *            to look for caller.
	 * @return The caller associated with id.
	 */
	public static RemoteCaller getCaller(int key) {
		return remoteCallers.get(key);
	}

	/**
	 * Return problem logger associated with remote caller
	 * 
	 * @param key
	 *            to look for remote caller
	 * @return problem logger associated with remote caller
	 */
	public static Logger getProblemLogger(int key) {
		RemoteCaller remoteCaller = remoteCallers.get(key);
		if (remoteCaller != null) {
			return remoteCaller.problemLog;
		}
		return null;
	}

	/**
	 * Return rpc call logger associated with remote caller
	 * 
	 * @param key
	 *            to look for remote caller
	 * @return rpc call logger associated with remote caller
	 */
	public static Logger getRpcCallLogger(int key) {
		RemoteCaller remoteCaller = remoteCallers.get(key);
		if (remoteCaller != null) {
			return remoteCaller.rpcCallLog;
		}
		return null;
	}

	/**
	 * Return compress level associated with remote caller
	 * 
	 * @param key
	 *            to look for remote caller
	 * @return compress level associated with remote caller
	 */
	public static int getCompressLevel(int key) {
		RemoteCaller remoteCaller = remoteCallers.get(key);
		if (remoteCaller != null) {
			return remoteCaller.compressLevel;
		}
		return 0;
	}

	/**
	 * Return minimum size to compress associated with remote caller
	 * 
	 * @param key
	 *            to look for remote caller
	 * @return minimum size to compress associated with remote caller
	 */
	public static int getMinSizeCompress(int key) {
		RemoteCaller remoteCaller = remoteCallers.get(key);
		if (remoteCaller != null) {
			return remoteCaller.minSizeCompress;
		}
		return MIN_SIZE_COMPRESS;
	}

	/**
	 * Set problem logger for remote caller
	 * 
	 * @param key
	 *            for look for correct remote caller
	 * @param log
	 *            the problem logger
	 */
	public static void setProblemLogger(int key, Logger log) {
		RemoteCaller remoteCaller = remoteCallers.get(key);
		if (remoteCaller != null) {
			remoteCaller.problemLog = log;
		}
	}

	/**
	 * Set rpc call logger for remote caller
	 * 
	 * @param key
	 *            for look for correct remote caller
	 * @param log
	 *            the rpc call logger
	 */
	public static void setRpcCallLogger(int key, Logger log) {
		RemoteCaller remoteCaller = remoteCallers.get(key);
		if (remoteCaller != null) {
			remoteCaller.rpcCallLog = log;
		}
	}

	/**
	 * Set compression level for remote caller
	 * 
	 * @param key
	 *            for look for correct remote caller
	 * @param level
	 *            the compression level
	 */
	public static void setCompressLevel(int key, int level) {
		RemoteCaller remoteCaller = remoteCallers.get(key);
		if (remoteCaller != null) {
			remoteCaller.compressLevel = level;
		}
	}

	/**
	 * Set minimum size to compress for remote caller
	 * 
	 * @param key
	 *            for look for correct remote caller
	 * @param minSize
	 *            the minimum size to compress
	 */
	public static void setMinSizeCompress(int key, int minSize) {
		RemoteCaller remoteCaller = remoteCallers.get(key);
		if (remoteCaller != null) {
			remoteCaller.minSizeCompress = minSize;
		}
	}

	/**
	 * Returns the object with the given id
	 * 
	 * @param id
	 *            that refers to a Remote Object
	 */
	public Remote get(int id) {
		return (Remote) remoteObjectsTable.get(id);
	}

	/**
	 * Registers a remote object so it is available for use by a client.
	 * 
	 * @param aRemote
	 *            the object to use with put
	 * @return an integer to identify the object
	 */
	public int put(Remote aRemote) {
		return remoteObjectsTable.put(aRemote);
	}

	/**
	 * Removes the Remote Object with the given id
	 * 
	 * @param id
	 *            that refers to a Remote Object
	 * @return the remote object refered to by id
	 */
	public Remote remove(int id) {
		return (Remote) remoteObjectsTable.remove(id);
	}

	/**
	 * Removes the Remote Object with the given id
	 * 
	 * @param id
	 *            that refers to a Remote Object
	 * @return the remote object refered to by id
	 */
	public Remote remove(Integer id) {
		return (Remote) remoteObjectsTable.remove(id);
	}

	/**
	 * Remove all Remote Objects from the registry
	 */
	public void clear() {
		remoteObjectsTable.clear();
	}

	/**
	 * Returns the shared registry
	 * 
	 * @return the shared registry
	 */
	public static RemoteRegistry getSharedRegistry() {
		return sharedRegistry;
	}

	/**
	 * Sets the shared registry
	 * 
	 * @param theRegistry
	 */
	public static void setSharedRegistry(RemoteRegistry theRegistry) {
		sharedRegistry = theRegistry;
	}

	/**
	 * Enters <code>caller</code> into remote callers table
	 * 
	 * @param caller
	 *            to handle calls
	 * @return the key associated with <code>caller</code>
	 */
	public static int setCaller(RemoteCaller caller) {
		return remoteCallers.put(caller);
	}

	/**
	 * Removes caller associated with <code>key</code> from <code>remoteCallers</code>, if present.
	 * Returns the caller once associated with <code>key</code>, or <code>null</code> if none.
	 * 
	 * @param key
	 *            for searching.
	 * @return associated with <code>key</code>, if present.
	 */
	public static RemoteCaller removeCaller(int key) {
		return remoteCallers.remove(key);
	}

	/**
	 * Skips the next caller id.
	 * 
	 * @return the skipped id.
	 */
	public static int skipProg() {
		return RemoteCallersTable.nextProg();
	}
}
