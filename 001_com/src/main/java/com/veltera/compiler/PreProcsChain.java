package com.veltera.compiler;

import java.io.Reader;
import java.util.LinkedList;

/**
 * Passes the source through the readers of the EXEC handlers of -exec=, one after the other,
 * before the preprocessor reads it. The handlers add the lines they take out to the list.
 */
public class PreProcsChain {
	private final ExecHandlerIntf[] execs;
	private final OptionList options;
	private final LinkedList lines;

	public PreProcsChain(ExecHandlerIntf[] execs, OptionList options, LinkedList lines) {
		this.execs = execs;
		this.options = options;
		this.lines = lines;
	}

	public Reader init(Reader source) {
		Reader r = source;
		for (ExecHandlerIntf e : execs) {
			Reader n = e.getReader(r, options, lines);
			if (n != null) {
				r = n;
			}
		}
		return r;
	}
}
