package com.veltera.rpc.messageserver.common;

import com.veltera.logger.Logger;
import com.veltera.rmi.RemoteRegistry;
import com.veltera.rts.Config;
import com.veltera.rts.VelteraSystem;

import java.io.ObjectInputStream;
import java.util.NoSuchElementException;

/**
 * This class is responsible for receiving raw messages from a socket, deserializing them, and putting
 * them in a queue.  Its companion class, OutboundMessageHandler is responsible for getting messages 
 * from a queue, serializing them, and writing them to a socket.  Both these classes run on their 
 * own Thread in order to allow for asynchronous message processing.
 */
public class InboundMessageHandler extends Thread {

	private Session session = null;
	private ThreadsafeQueue queue = new ThreadsafeQueue();
	private ObjectInputStream instream = null;
	private boolean signalToStop = false;
	private IMessageSerializer messageSerializer = null;
	
	public InboundMessageHandler(Session session) {
		/* set the fields */
		setSession(session);
		setInstream(session.getInstream());
		setMessageSerializer(getSession().getSessionControl().getMessageSerializer());
	}
	
	public int getSessionId() {
		if (session!=null) {
			return session.getSessionId();
		}
		return 0;
	}
	
	/**
	 * Signal to the handler to stop.  The handler will stop processing any messages, and will
	 * terminate itself. 
	 * @param signalToStop
	 */
	public synchronized void setSignalToStop(boolean signalToStop) {
		this.signalToStop = signalToStop;

		/* wake up the queue to get things going. */
		synchronized(queue) {
			queue.notifyAll();
		}
	}
	
	/**
	 * Get the next message from the underlying queue.  The boolean parameter determines
	 * whether to wait until a message appears on the queue, or to return immediately 
	 * if no message is present.
	 * @param block
	 * @return
	 */
	public Message getMessage(boolean block) throws SessionException {
		Message message;
		Object obj;

		if (!isSignalToStop()) {
			/* get the object from the queue - if block is true, then goes into wait loop.  Once message is received
			 * or if there is nothing to block for, then continue. 
			 */
			if (block==true) {
				try {
					obj = queue.get();
					message = (Message)obj;
				} catch (NoSuchElementException e) {
					/* socket must have been closed locally! */
					throw new SessionException("Connection is closed");
				}
			} else {
				/* just return immediately if no data; object might be null */
				message = (Message)queue.noBlockingGet();
			}

			return message;
		} else {
			/* handler marked to stop - do not continue */
			throw new SessionException("Connection is closed");
		}
	}
	
	public void run() {
		Message message = null;
		Thread.currentThread().setName(getClass().getName()+":"+"hashcode="+hashCode()+":"+"sessionId="+getSession().getSessionId());
		Config.tagCurrentThread();
		while (!this.isSignalToStop()) {
			try {
				/* wait on the next message to show up. */
				Logger logger=getSession().isClientSession()?RemoteRegistry.getClientProblemLogger():
					RemoteRegistry.getProblemLogger(getSessionId());
				message = getMessageSerializer().deserialize(instream,logger);
				/* we have a message.  Place on queue. */
				queue.put(message);
			} catch (java.lang.NullPointerException npe) {
				/* signal to stop */
				getSession().closeSession();
			} catch (Exception e) {
				/* signal to stop */
				getSession().closeSession();
			}
			VelteraSystem.destroyEnv(this);
			Thread.yield();
		}
	}
	
	/* Accessors and mutators */
	protected void setSession(Session session) {
		this.session = session;
	}

	public Session getSession() {
		return session;
	}

	protected void setInstream(ObjectInputStream instream) {
		this.instream = instream;
	}

	protected ObjectInputStream getInstream() {
		return instream;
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
