package com.veltera.gui.client.swing;

import com.veltera.gui.Events;
import com.veltera.gui.RemoteRecordAccept;
import com.veltera.gui.ScreenUtility;

import java.io.IOException;

/**
 * Ha una var. d'istanza per il mittente e una per il ricevente, per il 99% dei
 * casi sono identiche, ma in qualche caso potrebbero differire.
 */
public class CobolEventCouple {

	/**
	 * Nel CobolEventCouple {@code sender} &egrave; il mittente (qui si invia
	 * l'evento).
	 */
	private BaseRemoteObject sender, receiver;

	private RemoteRecordAccept rra;
	private int eventAction = -1;
	private boolean isControl;
	private boolean isLastEvent;
	private WebClientEvent wcEvent;

	/**
	 * Only used by getLastEvent: a marker with no sender, receiver or record, so every method that
	 * touches them checks isLastEvent first.
	 */
	private CobolEventCouple() {
		isLastEvent = true;
	}

	public CobolEventCouple(RemoteBaseGUIControl sender,
			BaseRemoteObject receiver, RemoteRecordAccept rra) {
		// Sender is a GUI control, so sendToServer fires through the control's parent window
		// instead of the sender's own Events.
		this((BaseRemoteObject) sender, receiver, rra);
		isControl = true;
	}

	public CobolEventCouple(BaseRemoteObject sender, BaseRemoteObject receiver,
			RemoteRecordAccept rra) {
		this.sender = sender;
		this.receiver = receiver;
		this.rra = rra;
	}

	public CobolEventCouple(RemoteBaseGUIControl receiver,
			RemoteRecordAccept rra) {
		this((BaseRemoteObject) receiver, rra);
		isControl = true;
	}

	public CobolEventCouple(BaseRemoteObject receiver, RemoteRecordAccept rra) {
		// Common case: one object both sends the event and handles the response.
		this(receiver, receiver, rra);
	}

	public CobolEventCouple(RemoteBaseGUIWindow win,
			RemoteRecordAccept rra, WebClientEvent wcEvent) {
		this(win, win, rra);
		this.wcEvent = wcEvent;
	}

	public static CobolEventCouple getLastEvent() {
		return new CobolEventCouple();
	}

	/**
	 * Actually sends the event
	 * 
	 * @return false for the last event or on I/O error
	 */
	public boolean sendToServer() {
		if (isLastEvent) {
			return false;
		}
		// Skipped when the sender is not initialized or a web client event is already consumed;
		// still returns true so the caller keeps draining the queue.
		if (sender.isInitialized() && (wcEvent == null || !wcEvent.isConsumed())) {
			try {
				if (isControl) {
					RemoteBaseGUIControl s = (RemoteBaseGUIControl) sender;
					// eventAction stays -1 when the non-control sender has no Events, and that -1
					// is then passed to handleResponse.
					eventAction = s.getParentBGW().controlfireevent(s, rra);
				} else {
					Events events = sender.getEvents();
					if (events != null) {
						eventAction = events.fireevent(rra);
					}
				}
				// Hot-key events pass true so the receiver handles the response even for keyboard
				// events.
				if (rra.isHotKeyEvent()) {
					// Forzo la gestione delle risposte per gli eventi da tastiera.
					receiver.handleResponse(eventAction, rra, true);
				} else {
					receiver.handleResponse(eventAction, rra);
				}
				return true;
			} catch (IOException e) {
				// I/O failures are reported here and surface to the caller only as false.
				ScreenUtility.handleIOException(e);
				return false;
			}
		}
		return true;
	}

	@Override
	public String toString() {
		// Prints 0 for the last-event marker, which has no record.
		return "event-type = " + (rra != null ? rra.getEventType() : 0);
	}

	/**
	 * Simplified version for only handling responses. The event might already
	 * have been sent to the server.
	 * 
	 * @return false for the last event
	 */
	public boolean handleResponse() {
		if (isLastEvent) {
			return false;
		}
		// An uninitialized sender means nothing is handled, yet the call still reports success.
		if (!sender.isInitialized()) {
			return true;
		}
		if (receiver != null) {
			if (rra.isHotKeyEvent()) {
				// Responses here always use action 0, since the event may already have been sent.
				receiver.handleResponse(0, rra, true);
			} else {
				receiver.handleResponse(0, rra);
			}
		}
		return true;
	}

	public RemoteRecordAccept getRemoteRecordAccept() {
		return rra;
	}

	public BaseRemoteObject getSender() {
		return sender;
	}

	public String debug() {
		String s = "";
		if (rra != null) {
			s += " rectype [" + rra.getRecordType() + "] evt ["
					+ rra.getEventType() + "] sender [" + sender
					+ "] sendername ["
					+ ((sender != null && sender instanceof RemoteBaseGUIControl) ? ((RemoteBaseGUIControl) sender)
							.getName()
							: " NULL ") + "] rra [" + rra.debugstr() + "]";
		}
		return s;
	}

}
