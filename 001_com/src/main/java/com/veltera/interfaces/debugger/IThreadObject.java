/*
 * Serializable, comparable thread summary with an id, name, description, liveness flag, paragraph
 * stack and the underlying Thread.
 */
package com.veltera.interfaces.debugger;

import java.io.Serializable;

public interface IThreadObject extends Serializable, Comparable {

	public int getId();

	public String getName();

	public IParagraphObject[] getParStack();

	public String getDescription();

	public boolean isAlive();

	public Thread getThread();

}
