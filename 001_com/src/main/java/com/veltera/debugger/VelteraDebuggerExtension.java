package com.veltera.debugger;

/**
 * Implemented by a program compiled with -dx: its paragraphs tell the debugger whether they are
 * in the declaratives (Debugger.enterParExt).
 */
public interface VelteraDebuggerExtension {
}
