package com.veltera.interfaces.compiler;

/**
 * Told of each inline invocation the compiler parses; false refuses it.
 */
public interface InvokeNotifier {
	boolean foundInlineInvoke(IInlineInvoke invoke);
}
