package com.veltera.interfaces.compiler;

import java.io.File;
import java.io.IOException;
import java.io.Reader;

/**
 * Gives the preprocessor the text of a source or copy file (an editor's unsaved buffer, say);
 * null lets the preprocessor read the file itself.
 */
public interface PreProcessorReaderProvider {
	Reader getReader(File file) throws IOException;
}
