package com.veltera.rts;

/**
 * Interfaccia che deve essere implementata per poter essere notificati 
 * dell'avvio di una thead
 *
 */
public interface MonitorNotifier {

	/**
	 * Avvia il thread
	 */
	void startThread();

	/**
	 * Termina il thread
	 */
	void endThread();
}
