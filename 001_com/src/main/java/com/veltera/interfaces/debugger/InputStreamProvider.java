/*
 * Opens an InputStream for a given file name.
 */
package com.veltera.interfaces.debugger;

import java.io.InputStream;

public interface InputStreamProvider {

	InputStream getInputStream(String filename);

}
