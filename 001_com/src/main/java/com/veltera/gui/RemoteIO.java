package com.veltera.gui;

import com.veltera.rmi.Remote;

import java.io.IOException;

/**
 * File operations run on one side of the run unit for the other (C$COPY, C$DELETE): on the
 * server, or on the client for names starting "@[DISPLAY]:". The results are plain values that
 * travel: "1" for success, else the error message (for indexed files "0", the error number and
 * message).
 */
public interface RemoteIO extends Remote {
	/** The absolute path of a name, relative names under the working (or temporary) folder. */
	String getAbsolutePath(String path, boolean tempAsBaseDir) throws IOException;

	String getHostAddress() throws IOException;

	String getSystemProperty(String name) throws IOException;

	/* indexed files, for a copy record by record */

	String[] openInputFile(String path, int openMode) throws IOException;

	/** Organization, maximum record size and number of keys of the input file. */
	int[] getInputFileInfo() throws IOException;

	byte[] getInputFileCollatingSequence() throws IOException;

	/** The key as bytes of its description ("segments,dup,size,offset,..."), else errno and message. */
	Object[] getInputFileKeyInfo(int key) throws IOException;

	/** Creates the file with keys (their descriptions joined by ',') and opens it for output. */
	String[] openOutputFile(String path, int org, int maxRecordSize, int keyCount, byte[] keys,
			byte[] collatingSequence, int openMode) throws IOException;

	/** The next record and its length; a length of 0 at the end. */
	Object[] readInputFileRecord() throws IOException;

	String[] writeOutputFileRecord(byte[] record, int length) throws IOException;

	/** The results of closing the input then the output file: "1" or "0", errno, message each. */
	String[] closeIndexFiles() throws IOException;

	boolean deleteIndexFile(String path) throws IOException;

	/* other files, as bytes */

	String openInputFile(String path) throws IOException;

	/** Attributes of the input file that setOutputFileAttributes gives the output file. */
	String[] getInputFileAttributes() throws IOException;

	/** lineSeparator: the input file's line separator, turned into this side's, or null. */
	String openOutputFile(String path, String lineSeparator) throws IOException;

	/** Up to max bytes and their number, "-1" at the end; else the error message alone. */
	Object[] readFromInputFile(int max) throws IOException;

	String writeToOutputFile(byte[] buffer, int length) throws IOException;

	/** The results of closing the input then the output file. */
	String[] closeFiles() throws IOException;

	String setOutputFileAttributes(String[] attributes) throws IOException;

	boolean deleteFile(String path) throws IOException;
}
