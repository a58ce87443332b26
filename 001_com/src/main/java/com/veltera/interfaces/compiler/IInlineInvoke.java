package com.veltera.interfaces.compiler;

/**
 * An inline method invocation on an object reference.
 */
public interface IInlineInvoke {
}
