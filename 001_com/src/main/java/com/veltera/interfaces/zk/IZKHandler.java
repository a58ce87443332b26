/*
 * Callbacks that load initial CSS into a page, run the program and clean up.
 */
package com.veltera.interfaces.zk;

public interface IZKHandler {

	void loadInitialCSS(Object page);

	void runProgram();

	void cleanUp();

}
