/*
 * Builds one client socket factory and one server socket factory when the class loads, choosing
 * SSL or plain sockets from configuration and the JVM system properties, and hands out sockets
 * from them. The static block first copies any configured trust store and key store paths and
 * passwords into the standard javax.net.ssl properties, and only then fetches the default SSL
 * factories.
 */
package com.veltera.rpc.messageserver.common;

import com.veltera.rts.Config;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

import javax.net.ServerSocketFactory;
import javax.net.SocketFactory;
import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.SSLSocketFactory;

public class RpcSocketFactory {

	private static SocketFactory socketFactory;
	private static ServerSocketFactory serverSocketFactory;

	static {
		String trustStore = Config.getValue(".net.ssl.trust_store",(String)null);
		boolean trustStoreEnabled=false;
		if (trustStore!=null && trustStore.length()>0) {
			trustStoreEnabled=true;
			// A value of "*" turns SSL on for client sockets without setting the trust store
			// property, so the JVM's default trust store applies.
			if(!"*".equals(trustStore)) {
				System.setProperty("javax.net.ssl.trustStore",trustStore);
				String trustStorePassword = Config.getValue(".net.ssl.trust_store_password",(String)null);
				if (trustStorePassword!=null) {
					System.setProperty("javax.net.ssl.trustStorePassword",trustStorePassword);				
				}
			}
		}
		String keyStore = Config.getValue(".net.ssl.key_store",(String)null);
		if (keyStore!=null) {
			System.setProperty("javax.net.ssl.keyStore",keyStore);
			String keyStorePassword = Config.getValue(".net.ssl.key_store_password",(String)null);
			if (keyStorePassword!=null) {
				System.setProperty("javax.net.ssl.keyStorePassword",keyStorePassword);				
			}
		}
		// Client sockets use SSL when a trust store was configured here or the property was
		// already set elsewhere in the JVM.
		if(!trustStoreEnabled && System.getProperty("javax.net.ssl.trustStore")==null) {
			socketFactory = SocketFactory.getDefault();
		} else {
			socketFactory = SSLSocketFactory.getDefault();
		}
		// Server sockets use SSL only when a key store property is present, whether it was set
		// here or earlier.
		if(System.getProperty("javax.net.ssl.keyStore")!=null) {
			serverSocketFactory = SSLServerSocketFactory.getDefault();
		} else {
			serverSocketFactory = ServerSocketFactory.getDefault();			
		}
	}
	
	public static final Socket createSocket(String host, int port) throws IOException {
		return createSocket(host, port, 0);
	}
	public static final Socket createSocket(String host, int port, int connectionTimeout) throws IOException {
		Socket s = socketFactory.createSocket();
		// Following Socket.connect, a timeout of 0 waits without limit, which is what the
		// two-argument overload passes.
		s.connect(new InetSocketAddress(host, port), connectionTimeout);
        return s;
	}
	
	public static final ServerSocket createServerSocket() throws IOException {
		return serverSocketFactory.createServerSocket();
	}
	
	public static final ServerSocket createServerSocket(int port, int backlog, InetAddress ifAddress) throws IOException {
		return serverSocketFactory.createServerSocket(port, backlog, ifAddress);
	}
}
