package com.veltera.rpc.messageserver.common;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.Socket;

/**
 * One connection between a client and a server. Messages are read by an InboundMessageHandler and
 * written by an OutboundMessageHandler, each on its own thread.
 */
public class Session {

	private final ISessionControl sessionControl;
	private final Socket socket;
	private final boolean clientSession;
	private final ObjectOutputStream outstream;
	private final ObjectInputStream instream;
	private InboundMessageHandler inbound;
	private OutboundMessageHandler outbound;
	private int sessionId;
	private boolean closed;
	private boolean maxConnectionLimitExceeded;

	/**
	 * Opens the object streams of the socket. The output stream header is sent first, so both ends
	 * can build their input streams without waiting on each other.
	 */
	public Session(ISessionControl sessionControl, Socket socket, boolean clientSession) throws IOException {
		this.sessionControl = sessionControl;
		this.socket = socket;
		this.clientSession = clientSession;
		outstream = new ObjectOutputStream(new BufferedOutputStream(socket.getOutputStream()));
		outstream.flush();
		instream = new ObjectInputStream(new BufferedInputStream(socket.getInputStream()));
	}

	public void startMessageHandlers() {
		inbound = new InboundMessageHandler(this);
		outbound = new OutboundMessageHandler(this);
		inbound.setDaemon(true);
		outbound.setDaemon(true);
		inbound.start();
		outbound.start();
	}

	public void sendMessage(Message message) throws SessionException {
		if (outbound == null) {
			throw new SessionException("Connection is closed");
		}
		outbound.sendMessage(message);
	}

	public Message getMessage(boolean block) throws SessionException {
		if (inbound == null) {
			throw new SessionException("Connection is closed");
		}
		return inbound.getMessage(block);
	}

	/**
	 * Stops both handlers and closes the socket; later calls do nothing.
	 */
	public void closeSession() {
		synchronized (this) {
			if (closed) {
				return;
			}
			closed = true;
		}
		if (inbound != null) {
			inbound.setSignalToStop(true);
		}
		if (outbound != null) {
			outbound.setSignalToStop(true);
		}
		try {
			socket.close();
		} catch (IOException e) {
		}
	}

	public synchronized boolean isClosed() {
		return closed;
	}

	public ObjectInputStream getInstream() {
		return instream;
	}

	public ObjectOutputStream getOutstream() {
		return outstream;
	}

	public ISessionControl getSessionControl() {
		return sessionControl;
	}

	public boolean isClientSession() {
		return clientSession;
	}

	public int getSessionId() {
		return sessionId;
	}

	public void setSessionId(int sessionId) {
		this.sessionId = sessionId;
	}

	public Socket getSocket() {
		return socket;
	}

	public String getRemoteHost() {
		return socket.getInetAddress().getHostAddress();
	}

	public int getRemotePort() {
		return socket.getPort();
	}

	public boolean isMaxConnectionLimitExceeded() {
		return maxConnectionLimitExceeded;
	}

	public void setMaxConnectionLimitExceeded(boolean maxConnectionLimitExceeded) {
		this.maxConnectionLimitExceeded = maxConnectionLimitExceeded;
	}
}
