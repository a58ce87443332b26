package com.veltera.io;

import com.veltera.logger.Logger;

/**
 * What file status mapping needs of a file: its status, extended status and message, its names,
 * its logger and its last exception. The constants are the access modes, organizations and open
 * modes generated code passes to the file classes.
 */
public interface DataStream {
	int ACCESS_SEQUENTIAL = 1;
	int ACCESS_RANDOM = 2;
	int ACCESS_DYNAMIC = 3;

	int ORG_INDEXED = 0x10;
	int ORG_RELATIVE = 0x20;
	int ORG_SEQUENTIAL = 0x30;
	int ORG_LINE_SEQUENTIAL = 0x40;

	int OPEN_INPUT = 1;
	int OPEN_OUTPUT = 2;
	int OPEN_IO = 3;
	int OPEN_EXTEND = 6;

	void setFileStatus(String s);

	String getFileStatus();

	void setExtendedStatus(String s);

	String getExtendedStatus();

	void setStatusMessage(String s);

	String getStatusMessage();

	void setLastException(CobolIOException ex);

	CobolIOException getLastException();

	String getLogicName();

	String getOsPath();

	Logger getLogger();
}
