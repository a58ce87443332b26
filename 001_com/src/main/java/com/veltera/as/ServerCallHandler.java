package com.veltera.as;

import com.veltera.gui.ServerCall;
import com.veltera.rmi.RemoteRegistry;
import com.veltera.rmi.VelteraMessageSerializer;
import com.veltera.rmi.client.ClientCaller;
import com.veltera.rpc.dualrpc.client.AbstractClientRpcHandler;
import com.veltera.rpc.dualrpc.client.DualRpcClient;
import com.veltera.rpc.dualrpc.client.NotConnectedException;
import com.veltera.rts.Config;

import java.io.IOException;

/**
 * Client side of a server call session: a program calls programs on an application server. The
 * server finds this handler by its class name.
 */
public class ServerCallHandler extends AbstractClientRpcHandler {
	private DualRpcClient client;
	private ServerCall serverCall;
	/** id of this connection's caller in RemoteRegistry */
	private int callerId;

	/**
	 * Connects to the server and opens a session there.
	 * @param conf the configuration file the server applies to the session
	 */
	public static ServerCallHandler init(String host, String port, String conf) throws IOException {
		ServerCallHandler sch = new ServerCallHandler();
		DualRpcClient client = new DualRpcClient(host, Integer.parseInt(port));
		client.setMessageSerializer(new VelteraMessageSerializer());
		client.registerClientSideHandler(sch);
		sch.client = client;
		sch.callerId = RemoteRegistry.setCaller(new ClientCaller(client));
		try {
			client.connect();
			client.getSession().setSessionId(sch.callerId);
			String sh = ServerHandler.class.getName();
			byte[] challenge = (byte[]) client.call(sh, "initServerCallSession");
			// the user's answer to the login challenge (veltera.as.authentication=2)
			String pwd = Config.getValue(".user.password", null);
			String[] confFiles = new String[] { conf, Config.getValue(".user.name", System.getProperty("user.name")),
					pwd == null ? null : Login.answer(challenge, pwd), Integer.toString(sch.callerId) };
			sch.serverCall = (ServerCall) client.call(sh, "getServerCall", null, Integer.valueOf(0), confFiles);
		} catch (IOException e) {
			RemoteRegistry.removeCaller(sch.callerId);
			throw e;
		} catch (Exception e) {
			RemoteRegistry.removeCaller(sch.callerId);
			throw new IOException(e.getMessage(), e);
		}
		return sch;
	}

	public ServerCall getServerCall() {
		return serverCall;
	}

	/**
	 * Ends the session on the server and disconnects.
	 */
	public void shutdown() throws IOException {
		try {
			serverCall.shutdown();
		} finally {
			RemoteRegistry.removeCaller(callerId);
			try {
				client.disconnect();
			} catch (NotConnectedException e) {
			}
		}
	}

	/**
	 * Called by the server: no licence is activated from a server call session.
	 */
	public String activateLic(byte[] key, String prNum, int numPrNum) {
		return null;
	}
}
