package com.veltera.interfaces.compiler;

/**
 * A data section whose items are kept one copy per thread.
 */
public interface ThreadLocal {
	boolean isThreadLocal();
}
