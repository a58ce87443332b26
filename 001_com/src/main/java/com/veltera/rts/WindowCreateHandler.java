package com.veltera.rts;

import com.veltera.gui.server.WindowAttributeHook;

/**
 * Interfaccia che consente di rilevare la creazione di un frame
 * da parte del runtime
 * 
 */
public interface WindowCreateHandler {
	/**
	 * Il runtime invoca questa funzione prima della creazione di un frame
	 * 
	 * @param attributes Attributi della finestra da creare
	 * @throws WindowCreateOverflowException
	 */
	void beforeWindowCreate(WindowAttributeHook attributes) throws WindowCreateOverflowException;
	
	/**
	 * Il runtime invoca questa funzione subito dopo la creazione di un frame
	 * 
	 * @param attributes Attributi della finestra appena creata
	 * @throws WindowCreateOverflowException
	 */
	void afterWindowCreate(WindowAttributeHook attributes) throws WindowCreateOverflowException;

}
