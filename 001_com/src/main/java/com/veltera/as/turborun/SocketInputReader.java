package com.veltera.as.turborun;

import com.veltera.as.AppServerImpl;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.util.LinkedList;
import java.util.logging.Logger;

/**
 * A thread to read socket input data.
 *
 */
class SocketInputReader extends Thread {
    private LinkedList lines = new LinkedList();
    private final int id;
    private final Socket sock;
    private final InputStream sockIn;
    private final String remoteHost;
    private final int remotePort;
    
    
	public SocketInputReader(Socket sock, InputStream sockIn, String remoteHost, int remotePort, int id) {
		setName("SocketInputReader-Thread-"+id);
		setDaemon(true);
		
		this.sock = sock;
		this.sockIn = sockIn;
        this.remoteHost = remoteHost;
        this.remotePort = remotePort;
		this.id = id;
	}
	
	public void run() {
		for (;;) {
			String line = TRServer.readLine(sockIn,false);
			if (line == null) {
				log.info("Closed client connection from "+remoteHost+" on port "+remotePort);
				try {
					sock.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				AppServerImpl.kill(id, 253);
				break;
			}
			synchronized (lines) {
				lines.addLast(line);
				lines.notifyAll();
			}
		}
	}
	
	public String getLine() {
		synchronized (lines) {
			for (;lines.isEmpty();) {
				try {
					lines.wait();
				} catch (InterruptedException e) {
					return null;
				}
			}
			return (String)lines.removeFirst();
		}
	}

	Logger log;
	InputStream getSockIn() {
		return sockIn;
	}
}
