package com.veltera.debugger;

/**
 * Implemented by every program compiled with -d: its class carries the debugging information
 * ($debugInfos$) and calls Debugger where a program, a paragraph or a statement starts.
 */
public interface VelteraDebugger {
}
