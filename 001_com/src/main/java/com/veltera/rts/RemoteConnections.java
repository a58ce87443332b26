/*
 * Keeps the remote server connections named by the configured remote code prefix, a
 * newline-separated list of isc: and iscp: URLs, parsed once per distinct prefix and cached under
 * the prefix text. Each connection lazily creates one ServerCallHandler per remote conf value and
 * uses it to build IsRemote and IsRemoteMethod objects through the factory. Index-based calls work
 * on the list for the current prefix, so load must run again to pick up a changed prefix.
 * disconnectAll shuts down every cached handler.
 */
package com.veltera.rts;

import com.veltera.as.ServerCallHandler;

import java.io.IOException;

public class RemoteConnections implements Finalizable {

	private static class ConnObj {
		final java.util.Hashtable serverCallHandlers = new java.util.Hashtable();
		final String url;
		final String host;
		final int port;
		final boolean isCp;

		ConnObj(String url, boolean isCp) throws java.net.MalformedURLException {
			this.url = url;
			// "isc:tcp://host:port": host and port are read as those of "file://host:port"
			java.net.URL u = new java.net.URL("file" + url.substring(url.indexOf("://")));
			this.host = u.getHost();
			this.port = u.getPort();
			this.isCp = isCp;
		}
	}

	// chiave Ë in realt‡ il prefisso remcotecode (i cui frammenti hanno normalmente come separatore il newline)
	// es. isc:tcp://localhost:9099\niscp:tcp://localhost:9099\n"
	private java.util.Hashtable connectionsTable = new java.util.Hashtable();

	// the last remoteCodePrefix used
	private String currentRemoteCodePrefix;

	private IsRemoteFactory factory;

	public RemoteConnections(IsRemoteFactory factory) {
		this.factory = factory;
		load();
	}

	/**
	 * Returns early when the prefix is unchanged, and a prefix seen before reuses its cached list.
	 * A new prefix is split on newlines; tokens with another scheme and malformed URLs are
	 * skipped, so the list can be shorter than the token count or empty. With no prefix configured
	 * there is no current list, so isEmpty is true and index calls throw.
	 */
	public void load() {
		String remCodePrefix = Config.a(".remote.code_prefix", (String) null);
		if (remCodePrefix != null) {
			if (currentRemoteCodePrefix != null && currentRemoteCodePrefix.equals(remCodePrefix))
				return;
			currentRemoteCodePrefix = remCodePrefix;
			java.util.Vector connVec = (java.util.Vector) connectionsTable.get(currentRemoteCodePrefix);
			if (connVec == null) {
				connVec = new java.util.Vector();
				connectionsTable.put(currentRemoteCodePrefix, connVec);
				java.util.StringTokenizer st = new java.util.StringTokenizer(currentRemoteCodePrefix, "\n");
				while (st.hasMoreTokens()) {
					String urlStr = st.nextToken();
					if (urlStr.startsWith("isc:")) {
						try {
							connVec.add(new ConnObj(urlStr, false));
						} catch (java.net.MalformedURLException me) {
						}
					} else if (urlStr.startsWith("iscp:")) {
						try {
							connVec.add(new ConnObj(urlStr, true));
						} catch (java.net.MalformedURLException me) {
						}
					}
				}
			}
		} else
			currentRemoteCodePrefix = null;
	}

	public boolean isEmpty() {
		java.util.Vector currentVec = getCurrentConnections();
		if (currentVec != null)
			return currentVec.isEmpty();
		return true;
	}

	public int getConnectionCount() {
		java.util.Vector currentVec = getCurrentConnections();
		if (currentVec != null)
			return currentVec.size();
		return 0;
	}

	public String getRemoteURL(int index) {
		ConnObj co = getConnectionObject(index);
		return co.url;
	}

	/**
	 * null when no prefix is set.
	 */
	private java.util.Vector getCurrentConnections() {
		if (currentRemoteCodePrefix != null)
			return (java.util.Vector) connectionsTable.get(currentRemoteCodePrefix);
		return null;
	}

	public IsRemote getIsRemote(int index, String cn) throws IOException, ArrayIndexOutOfBoundsException {
		ConnObj co = getConnectionObject(index);
		ServerCallHandler sch = getServerCallHandler(co);
		return factory.getIsRemote(sch.getServerCall(), cn, co.isCp);
	}

	public IsRemoteMethod getIsRemoteMethod(int index, String className, String beanName, String methodName, Object[] argv) throws IOException,
			ArrayIndexOutOfBoundsException {
		ConnObj co = getConnectionObject(index);
		ServerCallHandler sch = getServerCallHandler(co);
		return factory.getIsRemoteMethod(sch.getServerCall(), className, beanName, methodName, argv);
	}

	/*
	 * Preleva l'oggetto un connessione
	 */
	private ConnObj getConnectionObject(int index) {
		java.util.Vector currentVec = getCurrentConnections();
		if (currentVec != null && index >= 0 && index < currentVec.size())
			return (ConnObj) currentVec.get(index);
		throw new ArrayIndexOutOfBoundsException(Integer.toString(index));
	}

	/**
	 * The remote conf setting is read on every call, and handlers are cached per connection and
	 * per setting value, so a changed setting opens a separate handler.
	 */
	private ServerCallHandler getServerCallHandler(ConnObj co) throws IOException, ArrayIndexOutOfBoundsException {
		String rconf = Config.a(".remote.conf", ".remote_conf", "");
		ServerCallHandler sch = (ServerCallHandler) co.serverCallHandlers.get(rconf);
		if (sch == null) {
			sch = ServerCallHandler.init(co.host, Integer.toString(co.port), rconf);
			co.serverCallHandlers.put(rconf, sch);
		}
		return sch;
	}

	protected void finalize() throws Throwable {

		myFinalize();

	}

	/**
	 * The current prefix is kept while its list is forgotten, so the object reports empty until
	 * load sees a different prefix.
	 */
	public void myFinalize() {
		disconnectAll();
		connectionsTable.clear();
	}

	/**
	 * Covers the lists of every prefix, not only the current one; shutdown failures are ignored
	 * and connection entries remain, so later calls create fresh handlers.
	 */
	public void disconnectAll() {
		for (java.util.Iterator it = connectionsTable.values().iterator(); it.hasNext();) {
			java.util.Vector conns = (java.util.Vector) it.next();
			for (java.util.Iterator it2 = conns.iterator(); it2.hasNext();) {
				ConnObj connObj = (ConnObj) it2.next();
				for (java.util.Iterator it3 = connObj.serverCallHandlers.values().iterator(); it3.hasNext();) {
					ServerCallHandler serverCallHandler = (ServerCallHandler) it3.next();
					try {
						serverCallHandler.shutdown();
					} catch (IOException ioe) {
					}
				}
				connObj.serverCallHandlers.clear();
			}
		}
	}

}
