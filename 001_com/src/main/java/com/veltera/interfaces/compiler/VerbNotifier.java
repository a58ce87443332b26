package com.veltera.interfaces.compiler;

/**
 * Set on the compiler by a tool that follows the verbs of the programs it compiles.
 */
public interface VerbNotifier {
}
