package com.veltera.rpc.messageserver.common;

import com.veltera.logger.Logger;
import com.veltera.rmi.RemoteRegistry;
import com.veltera.rts.Config;
import com.veltera.rts.VelteraSystem;

import java.io.ObjectOutputStream;

/**
 * This class is responsible for getting messages from a queue, serializing them, and sending them
 * onto a socket.  The class is a handler that runs on its own thread.
 */
public class OutboundMessageHandler extends Thread {
	
	private Session session = null;
	private ObjectOutputStream outstream = null;
	private ThreadsafeQueue queue = new ThreadsafeQueue();
	private boolean signalToStop = false;
	private IMessageSerializer messageSerializer = null;
 	
	public OutboundMessageHandler(Session session) {
		setSession(session);
		setOutstream(session.getOutstream());
		setMessageSerializer(getSession().getSessionControl().getMessageSerializer());
	}
	
	/**
	 * Signal to stop.  This removes this message handler from processing any further messages, 
	 * and terminates the Thread that is used by this object to process the messages.
	 * @param signalToStop
	 */
	public synchronized void  setSignalToStop(boolean signalToStop) {
		this.signalToStop = signalToStop;
		
		/* wake up the queue to get things going. */
		synchronized(queue) {
			queue.notifyAll();
		}
	}
	
	/**
	 * Put a message on this outgoing message handler.
	 * @param message
	 */
	public void sendMessage(Message message) throws SessionException {
		if (!isSignalToStop()) {
			queue.put(message);
		} else {
			/* handler marked to stop - do not continue */
			throw new SessionException("Connection is closed");
		}
	}
	
	public void run() {
		Thread.currentThread().setName(getClass().getName()+":"+"hashcode="+hashCode()+":"+"sessionId="+getSession().getSessionId());
		Config.tagCurrentThread();
		Message message = null;
		while (!this.isSignalToStop()) {
			try {
				/* wait on the next message to show up. */
				message = (Message)queue.get();
				Logger logger=getSession().isClientSession()?RemoteRegistry.getClientProblemLogger():
					RemoteRegistry.getProblemLogger(getSession().getSessionId());
				int compressLevel=RemoteRegistry.getCompressLevel(getSession().getSessionId());
				int minSizeCompress=RemoteRegistry.getMinSizeCompress(getSession().getSessionId());
				getMessageSerializer().serialize(message,outstream,logger,compressLevel,minSizeCompress);
				outstream.flush();
			} catch (MessageSerializationException mse) {
				try {
					Object payload=message.getPayload();
					if(payload!=null) {
						payload.getClass().getMethod("setException",new Class[]{Throwable.class}).invoke(payload,new Object[]{mse});
					}
				} catch (Exception e) {}
				// close the session
				getSession().closeSession();
			} catch (Exception e) {
				getSession().closeSession();
			}
			VelteraSystem.destroyEnv(this);
			Thread.yield();
		}
	}
	
	/* mutator and accessors */
	protected void setSession(Session session) {
		this.session = session;
	}

	public Session getSession() {
		return session;
	}
	
	protected void setOutstream(ObjectOutputStream outstream) {
		this.outstream = outstream;
	}
	
	protected ObjectOutputStream getOutstream() {
		return outstream;
	}
	
	protected synchronized boolean isSignalToStop() {
		return signalToStop;
	}	
	
	public void setMessageSerializer(IMessageSerializer messageSerializer) {
		this.messageSerializer = messageSerializer;
	}
	public IMessageSerializer getMessageSerializer() {
		return messageSerializer;
	}
	

}
