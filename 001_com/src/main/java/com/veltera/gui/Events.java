package com.veltera.gui;

import com.veltera.rmi.Remote;

import java.io.IOException;

/**
 * Receiver of the events a client window or control raises; the value returned tells the client
 * what the program made of the event.
 */
public interface Events extends Remote {

	public int fireevent(RemoteRecordAccept r) throws IOException;

	public int fireJavaBeanEvent(int eventID, RemoteRecordAccept r) throws IOException;

	public int controlfireevent(int screenHandle, RemoteRecordAccept r) throws IOException;
}
