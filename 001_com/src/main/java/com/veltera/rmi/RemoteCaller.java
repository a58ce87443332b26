/*
 * Abstract base for dispatching remote calls by object id and method index, with or without
 * waiting for the result. It also keeps weakly held stubs keyed by Integer, plus loggers and
 * compression settings that RemoteRegistry reads and writes directly by caller key.
 */
package com.veltera.rmi;

import com.veltera.logger.Logger;
import com.veltera.rpc.dualrpc.common.CallException;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Hashtable;

public abstract class RemoteCaller {

	/**
	 * Values are WeakReferences, so a stub that nothing else holds can be garbage-collected; dead
	 * entries are pruned only when looked up.
	 */
	private Hashtable remoteStubs = new Hashtable();
	protected Logger problemLog;
	protected Logger rpcCallLog;
	/**
	 * Package-private so RemoteRegistry can set these per caller without the setters.
	 */
	int compressLevel;
	int minSizeCompress;

	public abstract Object call(int objectId, short methodIndex,
			ArrayList parameters, boolean waitResult) throws CallException;

	public abstract Object call(int objectId, short methodIndex,
			ArrayList parameters, boolean waitResult, int rpcCallTimeout)
			throws CallException;

	public Remote getRemote(Integer key) {
		WeakReference ref = (WeakReference) remoteStubs.get(key);
		if (ref != null) {
			// Referent already collected: drop the stale entry and report null, same as an unknown
			// key.
			if (ref.get() == null) {
				remoteStubs.remove(key);
				return null;
			} else
				return (Remote) ref.get();
		} else
			return null;
	}

	public void putRemote(Integer key, Remote value) {
		remoteStubs.put(key, new WeakReference(value));
	}

	public void removeRemote(Integer key) {
		remoteStubs.remove(key);
	}

	public Logger getProblemLog() {
		return problemLog;
	}

	public Logger getRpcCallLog() {
		return rpcCallLog;
	}

	public int getCompressLevel() {
		return compressLevel;
	}

	public void setCompressLevel(int compressLevel) {
		this.compressLevel = compressLevel;
	}

	public int getMinSizeCompress() {
		return minSizeCompress;
	}

	public void setMinSizeCompress(int minSizeCompress) {
		this.minSizeCompress = minSizeCompress;
	}

}
