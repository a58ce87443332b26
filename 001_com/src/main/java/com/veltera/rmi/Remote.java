package com.veltera.rmi;

import java.io.Serializable;

public interface Remote extends Serializable {

	/**
	 * Finalize method used to remove remote object from registry.
	 * @throws Throwable
	 */
	public abstract void finalize() throws Throwable;
	
	/**
	 * Un-export remote object from registry.
	 * Must be called when remote object is no more used 
	 */
	public abstract void unexport();

}
