/*
 * Client side of a two-way RPC link: connect opens a MessageClient, applies an optional
 * serializer, and starts a daemon DualRpcClientDispatcher, and every call overload ends in the
 * private call(RpcCallPayload, int), which sends an RPC_CALL message. A call that wants results
 * parks a RpcResultPayloadContainer in callWaitingRegistry, uses the returned key as the message
 * id, lists the container in the dispatcher's waitingCallers, and blocks on the container's
 * monitor until notified or timed out. It then returns the result or throws CallException. connect
 * must run before any call, getSession or disconnect, or those fail with an exception.
 */
package com.veltera.rpc.dualrpc.client;

import com.veltera.rpc.dualrpc.common.CallException;
import com.veltera.rpc.dualrpc.common.IDualRpcCaller;
import com.veltera.rpc.dualrpc.common.IDualRpcMessageConstants;
import com.veltera.rpc.dualrpc.common.IRpcWorkerFactory;
import com.veltera.rpc.dualrpc.common.RpcCallPayload;
import com.veltera.rpc.dualrpc.common.RpcFaultPayload;
import com.veltera.rpc.dualrpc.common.RpcResultPayload;
import com.veltera.rpc.dualrpc.common.RpcResultPayloadContainer;
import com.veltera.rpc.dualrpc.common.RpcWorkerFactory;
import com.veltera.rpc.messageserver.client.MessageClient;
import com.veltera.rpc.messageserver.common.IMessageSerializer;
import com.veltera.rpc.messageserver.common.Message;
import com.veltera.rpc.messageserver.common.Session;
import com.veltera.rts.ArrayTable;

import java.io.IOException;
import java.net.UnknownHostException;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.HashMap;

public class DualRpcClient implements IDualRpcCaller, IDualRpcMessageConstants {

	private String host = null;
	private int port;
    private int connectionTimeout;
	/**
	 * Keyed by the handler's class name, so registering a second handler of the same class
	 * replaces the first.
	 */
	private HashMap clientHandlers = new HashMap();
	private MessageClient messageclient = null;
	/**
	 * Holds the containers of calls still waiting for an answer; the key each put returns becomes
	 * the outgoing message id.
	 */
	private ArrayTable callWaitingRegistry = new ArrayTable();
	/**
	 * Used by every overload that takes no explicit timeout; a value of zero or less makes those
	 * calls wait with no limit.
	 */
	private int defaultCallTimeoutInSeconds = 60;
	private DualRpcClientDispatcher dispatcher = null;
	private IClientCallbackHandler callbackHandler = null;
	private IMessageSerializer messageSerializer = null;
	private IRpcWorkerFactory rpcWorkerFactory = new RpcWorkerFactory();

	public DualRpcClient(String host, int port) {
		this( host, port, 0 );
	}

	public DualRpcClient(String host, int port, int connectionTimeout) {
		this.host = host;
		this.port = port;
		this.connectionTimeout = connectionTimeout;
	}

	public void registerClientSideHandler(AbstractClientRpcHandler rpch) {
		getClientHandlers().put(rpch.getClass().getName(), rpch);
	}

	/**
	 * The serializer is applied before the session connects, and the dispatcher is created only
	 * once the connection is up; as a daemon thread it does not keep the JVM alive by itself.
	 */
	public void connect() throws UnknownHostException, IOException, GeneralSecurityException {
		messageclient = new MessageClient(host, port, connectionTimeout);
		if (messageSerializer != null) {
			getMessageclient().setMessageSerializer(messageSerializer);
		}
		getMessageclient().connect();
		dispatcher = new DualRpcClientDispatcher(this);
		dispatcher.setDaemon(true);
		dispatcher.start();
	}

    /**
     * The fixed-arity overloads put their arguments into the list in parameter order and request
     * results with the default timeout.
     */
    public Object call(String program, String entryPoint) 
            throws CallException
    {
        ArrayList argsToSend = new ArrayList();
        return call( program, entryPoint, true, defaultCallTimeoutInSeconds, argsToSend);
    }

    public Object call(String program, String entryPoint, Object arg0) 
            throws CallException
    {
        ArrayList argsToSend = new ArrayList();
        argsToSend.add(arg0);
        return call( program, entryPoint, true, defaultCallTimeoutInSeconds, argsToSend);
    }

    public Object call(String program, String entryPoint, Object arg0, Object arg1) 
            throws CallException
    {
        ArrayList argsToSend = new ArrayList();
        argsToSend.add(arg0);
        argsToSend.add(arg1);
        return call( program, entryPoint, true, defaultCallTimeoutInSeconds, argsToSend);
    }

    public Object call(String program, String entryPoint, 
            Object arg0, Object arg1, Object arg2) 
            throws CallException
    {
        ArrayList argsToSend = new ArrayList();
        argsToSend.add(arg0);
        argsToSend.add(arg1);
        argsToSend.add(arg2);
        return call( program, entryPoint, true, defaultCallTimeoutInSeconds, argsToSend);
    }

    public Object call(String program, String entryPoint, 
            Object arg0, Object arg1, Object arg2, Object arg3) 
            throws CallException
    {
        ArrayList argsToSend = new ArrayList();
        argsToSend.add(arg0);
        argsToSend.add(arg1);
        argsToSend.add(arg2);
        argsToSend.add(arg3);
        return call( program, entryPoint, true, defaultCallTimeoutInSeconds, argsToSend);
    }

    public Object call(String program, String entryPoint, 
            Object arg0, Object arg1, Object arg2, Object arg3, Object arg4) 
            throws CallException
    {
        ArrayList argsToSend = new ArrayList();
        argsToSend.add(arg0);
        argsToSend.add(arg1);
        argsToSend.add(arg2);
        argsToSend.add(arg3);
        argsToSend.add(arg4);
        return call( program, entryPoint, true, defaultCallTimeoutInSeconds, argsToSend);
    }

    /**
     * These overloads pass sendResults false, so the message is sent and the method returns at
     * once; the timeout argument is then never used.
     */
    public void callAsync(String program, String entryPoint) 
            throws CallException
    {
        ArrayList argsToSend = new ArrayList();
        call( program, entryPoint, false, defaultCallTimeoutInSeconds, argsToSend);
    }

    public void callAsync(String program, String entryPoint, Object arg0) 
            throws CallException
    {
        ArrayList argsToSend = new ArrayList();
        argsToSend.add(arg0);
        call( program, entryPoint, false, defaultCallTimeoutInSeconds, argsToSend);
    }

    public void callAsync(String program, String entryPoint, Object arg0, Object arg1) 
            throws CallException
    {
        ArrayList argsToSend = new ArrayList();
        argsToSend.add(arg0);
        argsToSend.add(arg1);
        call( program, entryPoint, false, defaultCallTimeoutInSeconds, argsToSend);
    }

    public void callAsync(String program, String entryPoint, 
            Object arg0, Object arg1, Object arg2) 
            throws CallException
    {
        ArrayList argsToSend = new ArrayList();
        argsToSend.add(arg0);
        argsToSend.add(arg1);
        argsToSend.add(arg2);
        call( program, entryPoint, false, defaultCallTimeoutInSeconds, argsToSend);
    }

    public void callAsync(String program, String entryPoint, 
            Object arg0, Object arg1, Object arg2, Object arg3) 
            throws CallException
    {
        ArrayList argsToSend = new ArrayList();
        argsToSend.add(arg0);
        argsToSend.add(arg1);
        argsToSend.add(arg2);
        argsToSend.add(arg3);
        call( program, entryPoint, false, defaultCallTimeoutInSeconds, argsToSend);
    }

    public void callAsync(String program, String entryPoint, 
            Object arg0, Object arg1, Object arg2, Object arg3, Object arg4) 
            throws CallException
    {
        ArrayList argsToSend = new ArrayList();
        argsToSend.add(arg0);
        argsToSend.add(arg1);
        argsToSend.add(arg2);
        argsToSend.add(arg3);
        argsToSend.add(arg4);
        call( program, entryPoint, false, defaultCallTimeoutInSeconds, argsToSend);
    }

	public void callAsync(String program, String entryPoint, ArrayList argsToSend) throws CallException {
		call( program, entryPoint, false, defaultCallTimeoutInSeconds, argsToSend);
	}

	public Object call(String program, String entryPoint, ArrayList argsToSend) throws CallException {
		return call( program, entryPoint, true, defaultCallTimeoutInSeconds, argsToSend);
	}

	public Object call(String program, String entryPoint, int callTimeout, ArrayList argsToSend) throws CallException {
		return call( program, entryPoint, true, callTimeout, argsToSend);
	}
	
	/**
	 * Builds a name-addressed payload; the two overrides below build the same payload from a
	 * numeric program id and entry point.
	 */
	public Object call(String program, String entryPoint, boolean sendResults, int callTimeout, ArrayList argsToSend)
			throws CallException {
		return call( new RpcCallPayload( program, entryPoint, argsToSend, sendResults), callTimeout);
	}

    @Override
	public Object call(int programId, short entryPoint, ArrayList argsToSend, boolean sendResults, int callTimeout)
			throws CallException {
		return call( new RpcCallPayload( programId, entryPoint, argsToSend, sendResults), callTimeout);
	}
	
    @Override
	public Object call(int programId, short entryPoint, ArrayList argsToSend, boolean sendResults)
			throws CallException {
		return call( new RpcCallPayload( programId, entryPoint, argsToSend, sendResults), defaultCallTimeoutInSeconds);
	}
	
	private Object call(RpcCallPayload call, int callTimeout)
			throws CallException {
		Object result = null;
		try {
			if( getMessageclient() != null) {
				// The id starts at 0 and is replaced by a registry key only when results are
				// expected.
				Message outgoing = new Message( 0, RPC_CALL, call);
				if( call.isSendResults()) {
					RpcResultPayloadContainer container = new RpcResultPayloadContainer();
					int requestId = getCallWaitingRegistry().put( container);
					outgoing.setId( requestId);
					boolean errorSituation = false;
					String exceptionMessage = null;
					try {
						// Holding the container's monitor from before the send until wait()
						// releases it means a notify sent by another thread cannot slip in between
						// the send and the wait and be lost.
						synchronized( container) {
							// the dispatcher wakes the caller when the connection ends
							if( !dispatcher.waitingCallers.add( container)) {
								throw new CallException( "Connection closed.");
							}
							getMessageclient().sendMessage( outgoing);
							if( callTimeout <= 0) {
							    container.wait();
							} else {
							    // The timeout is in seconds and wait takes milliseconds, so a
							    // timeout of 60 waits 60000 ms.
							    container.wait( callTimeout * 1000);
							}
						}
						// If the wait ended with no reply stored, the type matches neither case
						// and falls through to the timeout branch.
						int resultType = container.getRpcResultPayloadType();
        				switch (resultType) {
        				case RPC_RESULT:
        					RpcResultPayload resultPayload = (RpcResultPayload) container.getRpcMessagePayload();
        					result = resultPayload.getResultObject();
        					break;
        				
        				case RPC_FAULT:
        					RpcFaultPayload faultPayload = (RpcFaultPayload) container.getRpcMessagePayload();
        					errorSituation = true;
        					exceptionMessage = faultPayload.getFaultMessage();
        					break;
        				
        				default:
        					// nessuna risposta entro il timeout
        					errorSituation = true;
        					// The reported value is the timeout in seconds, for example "Current
        					// timeout=60".
        					exceptionMessage = "Call timed out. Current timeout=" + callTimeout;
        					
        				}
					} catch (InterruptedException ex) {
						errorSituation = true;
						exceptionMessage = "Thread was interrupted. " + ex.toString();
					}
					// Both removals run after a result, a fault, a timeout or an interrupt alike,
					// and before any error is thrown, so finished calls do not stay registered.
					getCallWaitingRegistry().remove( requestId);
					dispatcher.waitingCallers.remove( container);
					if( errorSituation) {
						throw new CallException( exceptionMessage);
					}
				} else {
					// No container and no wait, so the method returns null for asynchronous calls.
					getMessageclient().sendMessage( outgoing);
				}
			} else {
    			throw new CallException("This method cannot be called unless there is an active connection to the server.");
			}
			return result;
		} catch (CallException ex) {
			throw ex;
		} catch (Throwable e) {
			throw new CallException( e);
		}
	}

	/**
	 * Closes the session through the current MessageClient; before connect there is none, and
	 * NotConnectedException is thrown.
	 */
	public void disconnect() throws NotConnectedException {
		if( getMessageclient() != null) {
			getMessageclient().getSession().closeSession();
		} else {
			throw new NotConnectedException("This method cannot be called unless there is an active connection to the server.");
		}
	}

	/**
	 * @return com.veltera.rpc.messageserver.client.MessageClient
	 */
	protected MessageClient getMessageclient() {
		return messageclient;
	}

	/**
	 * @return ArrayTable
	 */
	protected ArrayTable getCallWaitingRegistry() {
		return callWaitingRegistry;
	}

	/**
	 * Affects only calls made after this point that rely on the default; zero or less means an
	 * unlimited wait.
	 */
	public void setDefaultCallTimeoutInSeconds(int callTimeoutInSeconds) {
		this.defaultCallTimeoutInSeconds = callTimeoutInSeconds;
	}

	/**
	 * @return HashMap
	 */
	protected HashMap getClientHandlers() {
		return clientHandlers;
	}

	/**
	 * @return IClientCallbackHandler
	 */
	protected IClientCallbackHandler getCallbackHandler() {
		return callbackHandler;
	}

	public void setCallbackHandler( IClientCallbackHandler callbackHandler) {
		this.callbackHandler = callbackHandler;
	}

    /**
     * Goes through getSession, so it throws NotConnectedException until connect has run.
     */
    public long getSessionId() throws NotConnectedException {
        return getSession().getSessionId();
    }

    public Session getSession() throws NotConnectedException {
        MessageClient mc = getMessageclient();
        if(mc != null) {
            return getMessageclient().getSession();
        } else {
            throw new NotConnectedException("This method cannot be called unless there is an active connection to the server.");
        }
    }
	/**
	 * The serializer is read only inside connect, so setting it after connecting does not change
	 * the connection already open.
	 */
	public void setMessageSerializer(IMessageSerializer messageFactory) {
		this.messageSerializer = messageFactory;
	}

	/**
	 * Replaces the default RpcWorkerFactory; this class only hands the factory out through
	 * getRpcWorkerFactory.
	 */
	public void setRpcWorkerFactory(IRpcWorkerFactory factory) {
		this.rpcWorkerFactory  = factory;
	}

	/**
	 * @return IRpcWorkerFactory
	 */
	protected IRpcWorkerFactory getRpcWorkerFactory() {
		return rpcWorkerFactory;
	}
	
    public int getConnectionTimeout() {
        return connectionTimeout;
    }
}
