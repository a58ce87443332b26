/*
 * Runs threads that each call launch on their own Java thread, and passes messages between them
 * through one list of per-environment Message queues. send queues a value for its (sender id,
 * target) pair, then either pushes an event on the target's registered accept stack or counts the
 * send so setCas or replaySends can replay it. receive and waitEnd wait on a queue's lock with a
 * timeout. When a thread ends, run marks it ended before notifyEnd wakes waiters, so they can tell
 * an ended sender from an empty queue.
 */
package com.veltera.rts;

import com.veltera.gui.server.CobolAcceptStack;
import com.veltera.gui.server.CobolRecordAccept;
import com.veltera.gui.server.DisplayWindow;
import com.veltera.types.CobolVar;
import com.veltera.types.NumericVar;

import java.util.LinkedList;
import java.util.Vector;

public abstract class Monitor implements Handle, Runnable {

	/**
	 * The message list is kept per runtime environment through VelteraSystem rather than in a true
	 * static, so each environment gets its own queues.
	 */
	private static class PseudoStaticData {
		private LinkedList messageList = new LinkedList();

		/**
		 * Returns the instance stored for the current environment, creating and storing one on
		 * first use.
		 */
		private static PseudoStaticData get() {
			PseudoStaticData psd = (PseudoStaticData) VelteraSystem.get(PseudoStaticData.class);
			if (psd == null)
				VelteraSystem.set(PseudoStaticData.class, psd = new PseudoStaticData());
			return psd;
		}
	}

	/**
	 * Queue of message values for one (sender id, target monitor) pair; sendafter counts sends
	 * made while no accept stack was registered for the target.
	 */
	private static class Message {
		private int from;
		private int sendafter;
		private Monitor to;
		private LinkedList mesg = new LinkedList();

		Message(int from, Monitor to) {
			this.from = from;
			this.to = to;
		}

		boolean is(int from, Monitor to) {
			return from == this.from && to == this.to;
		}

		boolean isFrom(int from) {
			return from == this.from;
		}

		int getSendAfter() {
			return sendafter;
		}

		void incrsendafter() {
			sendafter++;
		}

		void resetsendafter() {
			sendafter = 0;
		}

		Monitor getTo() {
			return to;
		}

		int getFrom() {
			return from;
		}

		boolean isTo(Monitor to) {
			return to == this.to;
		}

		public String toString() {
			return "from=" + from + ",to=" + to + ",size=" + mesg.size() + ",hash=" + hashCode();
		}
	}

	/**
	 * Each pair gets exactly one Message, created empty and appended on first lookup, so sender
	 * and receiver share one queue and one lock.
	 */
	static Message getMessage(int from, Monitor to) {
		LinkedList messageList = PseudoStaticData.get().messageList;
		synchronized (messageList) {
			for (java.util.Iterator it = messageList.iterator(); it.hasNext();) {
				Message m = (Message) it.next();
				if (m.is(from, to))
					return m;
			}
			Message m = new Message(from, to);
			messageList.addLast(m);
			return m;
		}
	}

	/**
	 * Takes the head of the first non-empty queue addressed to to, in list order, moves it into
	 * cbv and writes its sender id into from[0]; returns its length, or -1 when nothing is queued
	 * for to.
	 */
	private static int getAnyMessage(Monitor to, ICobolVar cbv, int[] from) {
		int ret = -1;
		LinkedList messageList = PseudoStaticData.get().messageList;
		synchronized (messageList) {
			for (java.util.Iterator it = messageList.iterator(); it.hasNext();) {
				Message m = (Message) it.next();
				synchronized (m) {
					if (m.to == to && m.mesg.size() > 0) {
						ICobolVar m_cv = (ICobolVar) m.mesg.removeFirst();
						m_cv.moveTo(cbv);
						from[0] = m.from;
						ret = m_cv.length();
						break;
					}
				}
			}
		}
		return ret;
	}

	/**
	 * Wakes one waiter on each queue whose sender is the ended monitor so it re-checks and sees
	 * ended; queues addressed to the ended monitor are dropped.
	 */
	static void notifyEnd(Monitor endedMonitor) {
		LinkedList messageList = PseudoStaticData.get().messageList;
		synchronized (messageList) {
			for (java.util.Iterator it = messageList.iterator(); it.hasNext();) {
				Message m = (Message) it.next();
				if (m.from == endedMonitor.id) {
					synchronized (m) {
						m.notify();
					}
				} else {
					if (m.to == endedMonitor)
						it.remove();
				}
			}
		}
	}

	/**
	 * Serves both as the ended flag and as the lock that waitFor waits on.
	 */
	private boolean[] ended = new boolean[1];
	private int id;
	private Thread thread;
	/** The accept stack of each thread that takes this thread's messages (setCas). */
	private final java.util.Map<Monitor, CobolAcceptStack> cas = java.util.Collections
			.synchronizedMap(new java.util.HashMap<Monitor, CobolAcceptStack>());
	private CobolAcceptStack casdestroy;
	private Monitor parent;
	private Monitor lastMonitor;
	private boolean stopped;
	public Object CGEObject;
	private Vector objToFinalize;

	public Monitor(NumericVar id, Monitor parent) {
		this((INumericVar) id, parent);
	}

	/**
	 * Takes a new handle id, writes it into id when given, and creates an unstarted IsThread with
	 * a duplicated environment; parent must not be null, since this monitor and parent become each
	 * other's lastMonitor.
	 */
	public Monitor(INumericVar id, Monitor parent) {
		Thread currThread = Thread.currentThread();
		// The creating thread's monitor id, or 0 when it is not an IsThread, is handed to the new
		// thread.
		int monitorId = currThread instanceof IsThread ? ((IsThread) currThread).id : 0;
		this.id = UserHandles.ssetId(this);
		if (id != null)
			id.set(this.id);
		thread = new IsThread(this, monitorId); //Priority
		ThreadName.setName(this.thread, this);
		Factory.addMonitor(this, thread);
		VelteraSystem.duplicateEnv(thread);
		this.parent = parent;
		this.parent.lastMonitor = this;
		this.lastMonitor = this.parent;
	}

	/**
	 * Wraps the current thread instead of creating a new one.
	 */
	public Monitor() {
		this.id = UserHandles.ssetId(this);
		thread = Thread.currentThread(); // in questo caso non uuso il multithread
	}

	public abstract void launch();

	public void start() {
		thread.start();
	}

	/**
	 * Cleanup order matters: setEnded precedes notifyEnd, so a receiver woken on an empty queue
	 * finds ended set and throws ThreadException(-1) instead of 99.
	 */
	public void run() {
		try {
			launch();
		} catch (StopRunException stopRunException) {
			/* stopRun ignored*/
		} catch (ThreadDeath threadDeath) {
			/* stop ignored*/
		} catch (Throwable t) {
			handleError(t);
		} finally {
			setEnded();
			Factory.removeMonitor(this, thread);
			UserHandles.free(id);
			notifyEnd(this);
			VelteraSystem.destroyEnv(thread);
			finalize();
		}
	}

	/**
	 * Set the code thread ended
	 */
	final private void setEnded() {
		synchronized (ended) {
			ended[0] = true;
			ended.notifyAll();
		}
	}

	/**
	 * Returns at once if already ended; otherwise blocks until setEnded, and an interrupt simply
	 * ends the wait.
	 */
	public void waitFor() {
		synchronized (ended) {
			if (!ended[0]) {
				try {
					ended.wait();
				} catch (InterruptedException forwardedException) {
				}
			}
		}
	}

	protected void handleError(Throwable t) {
		ErrorBox.show(t);
	}

	/**
	 * The next yield will throw; the pushed record wakes a thread blocked on the destroy stack.
	 */
	public void stopThread() {
		stopped = true;
		if (casdestroy != null)
			casdestroy.push(new CobolRecordAccept(25, 91, 0, (DisplayWindow) null, (short) 0, id, true, true));
	}

	/**
	 * Throws StoppedThreadException after stopThread or when the thread is interrupted; otherwise
	 * returns normally.
	 */
	public void yield() {
		if (thread != null)
			Thread.yield();
		if (!stopped && (thread == null || !thread.isInterrupted()))
			return;
		throw new com.veltera.rts.StoppedThreadException();
	}

	/**
	 * Calls registered MonitorFinalize objects newest first, ignoring their exceptions, then wakes
	 * the destroy stack and clears the parent's lastMonitor link if it points here.
	 */
	public synchronized void finalize() {
		if (objToFinalize != null) {
			for (int i = objToFinalize.size() - 1; i >= 0; i--)
				try {
					((MonitorFinalize) objToFinalize.elementAt(i)).monitorFinalize();
				} catch (Throwable exc) {
				}
		}
		objToFinalize = null;
		if (casdestroy != null)
			casdestroy.push(new CobolRecordAccept(25, 91, 0, (DisplayWindow) null, (short) 0, id, true, true));
		casdestroy = null;
		if (parent != null)
			if (parent.lastMonitor == this)
				parent.lastMonitor = null;
		lastMonitor = null;
	}

	public Thread getThread() {
		return thread;
	}

	public Monitor getMainMonitor() {
		if (parent == null)
			return this;
		return parent.getMainMonitor();
	}

	public Monitor getLastMonitor() {
		return lastMonitor;
	}

	public int getId() {
		return id;
	}

	/**
	 * Registers, or removes with null, the accept stack for sends from this monitor to
	 * childMonitor. Registration replays sends still queued: two earlier sends leave sendafter at
	 * 2, so two records with the child's id are pushed and the count returns to 0.
	 */
	public void setCas(CobolAcceptStack cas, Monitor childMonitor) {
		if (cas == null)
			this.cas.remove(childMonitor);
		else
			this.cas.put(childMonitor, cas);
		if (cas != null) {
			Message m = null;
			int sendafter = 0;
			LinkedList messageList = PseudoStaticData.get().messageList;
			synchronized (messageList) {
				for (java.util.Iterator it = messageList.iterator(); it.hasNext();) {
					m = (Message) it.next();
					synchronized (m) {
						if (m.mesg.size() > 0 && m.isTo(childMonitor) && m.isFrom(id) && (sendafter = m.getSendAfter()) > 0) {
							while (sendafter > 0) {
								cas.push(new CobolRecordAccept(4, 95, 0, (DisplayWindow) null, (short) 0, m.getTo().getId(), true, true));
								sendafter--;
							}
							m.resetsendafter();
						}
					}
				}
			}
		}
	}

	/**
	 * ACCEPT ... ALLOWING MESSAGES: one event on cas for each send to this monitor from the thread
	 * of id from (any when it is below 0) made while the sender had no accept stack, as setCas
	 * gives them, a sender that has ended too.
	 */
	public void replaySends(CobolAcceptStack cas, int from) {
		LinkedList messageList = PseudoStaticData.get().messageList;
		synchronized (messageList) {
			for (java.util.Iterator it = messageList.iterator(); it.hasNext();) {
				Message m = (Message) it.next();
				synchronized (m) {
					// A negative from matches every sender; resetting the count keeps the same
					// sends from being replayed twice.
					if (m.mesg.size() > 0 && m.isTo(this) && (from < 0 || m.isFrom(from))) {
						for (int n = m.getSendAfter(); n > 0; n--)
							cas.push(new CobolRecordAccept(4, 95, 0, (DisplayWindow) null, (short) 0, id, true, true));
						m.resetsendafter();
					}
				}
			}
		}
	}

	public void setCasdestroy(CobolAcceptStack casdestroy) {
		this.casdestroy = casdestroy;
	}

	public CobolAcceptStack getCasdestroy() {
		return casdestroy;
	}

	public boolean isThread(Thread t) {
		return t.equals(thread);
	}

	public String toString() {
		return "id=" + id + ",[" + thread.toString() + "]";
	}

	public void send(Monitor to, CobolVar cbv) {
		send(to, (ICobolVar) cbv);
	}

	/**
	 * Signals the target's accept stack when one is registered, otherwise counts the send for
	 * replay; notify wakes one waiter in receive or waitEnd for this pair.
	 */
	public void send(Monitor to, ICobolVar cbv) {
		lastMonitor = to;
		Message m = getMessage(id, to);
		synchronized (m) {
			m.mesg.addLast(cbv.intICopy());
			CobolAcceptStack s = cas.get(to);
			if (s != null)
				s.push(new CobolRecordAccept(4, 95, 0, (DisplayWindow) null, (short) 0, to.id, true, true));
			else
				m.incrsendafter();
			m.notify();
		}
	}

	/**
	 * Return the first message
	 *
	 * @param cbv
	 *            the place to store the message
	 * @return the length of the message
	 */
	public int receiveAll(CobolVar cbv, NumericVar from) {
		return receiveAll((ICobolVar) cbv, (INumericVar) from);
	}

	/**
	 * Never waits: throws ThreadException(99) when nothing is queued for this monitor.
	 */
	public int receiveAll(ICobolVar cbv, INumericVar from) {
		int[] dfrom = new int[1];
		int ret = getAnyMessage(this, cbv, dfrom);
		if (ret < 0)
			throw new ThreadException(99);
		if (from != null)
			from.set(dfrom[0]);
		return ret;
	}

	public int receive(int from, CobolVar cbv, long timeout) throws ThreadException {
		return receive(from, (ICobolVar) cbv, timeout);
	}

	/**
	 * Empty queue with an unknown or ended sender throws 10; timeout 0 throws 99 without waiting,
	 * a positive timeout waits that many milliseconds, a negative one waits until notified. Still
	 * empty after waking gives 99 while the sender runs and -1 once it ended. An interrupt becomes
	 * StoppedThreadException.
	 */
	public int receive(int from, ICobolVar cbv, long timeout) throws ThreadException {
		Monitor childMonitor = Factory.getMonitorById(from);
		lastMonitor = childMonitor;
		int ret = 0;
		Message m = getMessage(from, this);
		synchronized (m) {
			if (m.mesg.size() == 0) {
				if (childMonitor == null || childMonitor.ended[0])
					throw new ThreadException(10);
				if (timeout == 0)
					throw new ThreadException(99);
				try {
					if (timeout > 0)
						m.wait(timeout);
					else
						m.wait();
				} catch (InterruptedException ie) {
					throw new StoppedThreadException();
				}
			}
			if (m.mesg.size() == 0) {
				if (childMonitor != null && !childMonitor.ended[0])
					throw new ThreadException(99);
				throw new ThreadException(-1);
			}
			ICobolVar m_cv = (ICobolVar) m.mesg.removeFirst();
			m_cv.moveTo(cbv);
			ret = m_cv.length();
		}
		return ret;
	}

	/**
	 * Same waiting rules as receive, but only peeks: returns the oldest message's length without
	 * removing it, or 0 when woken with nothing queued.
	 */
	public int waitEnd(int from, long timeout) {
		Monitor childMonitor = Factory.getMonitorById(from);
		int ret = 0;
		Message m = getMessage(from, this);
		synchronized (m) {
			if (m.mesg.size() == 0) {
				if (childMonitor == null || childMonitor.ended[0])
					throw new ThreadException(10);
				if (timeout == 0)
					throw new ThreadException(99);
				try {
					if (timeout > 0) {
						m.wait(timeout);
						if (m.mesg.size() == 0 && !childMonitor.ended[0])
							throw new ThreadException(99);
					} else {
						m.wait();
					}
				} catch (InterruptedException ie) {
					throw new StoppedThreadException();
				}
			}
			if (m.mesg.size() > 0) {
				ICobolVar m_cv = (ICobolVar) m.mesg.getFirst();
				ret = m_cv.length();
			}
		}
		return ret;
	}

	public void setPriority(int priority) {
		thread.setPriority(priority);
	}

	public int type() {
		return 4;
	}

	/**
	 * finalize calls these when run finishes.
	 */
	public void addObjToFinalize(MonitorFinalize toFinalize) {
		if (objToFinalize == null)
			objToFinalize = new Vector();
		objToFinalize.addElement(toFinalize);
	}

	public void removeObjToFinalize(MonitorFinalize toFinalize) {
		if (objToFinalize != null)
			objToFinalize.removeElement(toFinalize);
	}

}
