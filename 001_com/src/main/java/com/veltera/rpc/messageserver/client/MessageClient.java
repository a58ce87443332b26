package com.veltera.rpc.messageserver.client;

import com.veltera.rpc.messageserver.common.IMessageSerializer;
import com.veltera.rpc.messageserver.common.ISessionControl;
import com.veltera.rpc.messageserver.common.JavaSerializer;
import com.veltera.rpc.messageserver.common.Message;
import com.veltera.rpc.messageserver.common.RpcSocketFactory;
import com.veltera.rpc.messageserver.common.Session;
import com.veltera.rpc.messageserver.common.SessionException;

import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.GeneralSecurityException;

/**
 * A client application interacts with a message server through this class.  A client application creates an instance of this class
 * and uses it to send/receive messages to/from the server.  This class sends and receives messages using the Message class.
 */
public class MessageClient implements ISessionControl {
	
	private String host;
	private int port;
	private int connectionTimeout;
	private Session session;
	private boolean isSendAndReceiveMessages = true;
	
	private IMessageSerializer messageSerializer = new JavaSerializer();

	/**
	 * Constructor
	 * @param host host name or ip of the server machine to which to connect
	 * @param port port number on which the server is listening
	 */
	public MessageClient(String host, int port) {
		this(host,port,0);
	}	
	
	/**
	 * Constructor
	 * @param host host name or ip of the server machine to which to connect
	 * @param port port number on which the server is listening
	 * @param connectionTimeout timeout used when connecting
	 */
	public MessageClient(String host, int port, int connectionTimeout) {
		this.host = host;
		this.port = port;
		this.connectionTimeout = connectionTimeout;
	}
	
	/**
	 * This connects to the server.
	 * @throws UnknownHostException if the host is incorrect
	 * @throws IOException if there is a problem making the connection
	 * @throws GeneralSecurityException if the ssl configuration is wrong
	 */
	public void connect() throws UnknownHostException, IOException, GeneralSecurityException {
		Socket socket = RpcSocketFactory.createSocket(this.host, this.port, connectionTimeout);
		socket.setTcpNoDelay(true);
		socket.setSoTimeout(0);
		socket.setKeepAlive(true);
		Session session = new Session(this,socket,true);
		session.startMessageHandlers();
		setSession(session);
	}
	
	/**
	 * Send a message to the server to which this client is connected.
	 * @param message
	 * @throws SessionException - if there is a problem.
	 */
	public void sendMessage(Message message) throws SessionException {
		getSession().sendMessage(message);
	}
	
	/**
	 * Get a message from the server to which this client is connected.  The boolean
	 * parameter determines whether to wait until a message is available or to return
	 * immediately if a message is not present.
	 * @param block
	 * @return - the next received message, or null if block is false and there is no message
	 * @throws SessionException - if there is a problem getting a message
	 */
	public Message getMessage(boolean block) throws SessionException {
		return getSession().getMessage(block);
	}
	
	/**
	 * Disconnect from the server.
	 */
	public void disconnect() {
		getSession().closeSession();
	}
	
	/* Accessors and mutators */
	protected void setSession(Session session) {
		this.session = session;
	}

	public Session getSession() {
		return session;
	}
	
	public synchronized void setSendAndReceiveMessages(boolean newValue) {
		isSendAndReceiveMessages = newValue; 
	}
	
	public synchronized boolean isSendAndReceiveMessages() {
		return isSendAndReceiveMessages;
	}


	public void setMessageSerializer(IMessageSerializer messageSerializer) {
		this.messageSerializer = messageSerializer;
	}
	public IMessageSerializer getMessageSerializer() {
		return messageSerializer;
	}
	
	public int getConnectionTimeout() {
		return connectionTimeout;
	}

}
