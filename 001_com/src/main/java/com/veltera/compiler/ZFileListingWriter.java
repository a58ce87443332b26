/*
 * Writes listing text to the LISTING DD through a SyvovexFile opened at construction in binary
 * record mode without seek. Each write call passes one string to that file.
 */
package com.veltera.compiler;

import com.veltera.interfaces.runtime.SyvovexFile;

import java.io.IOException;

class ZFileListingWriter implements ListingWriter {
	final SyvovexFile jpzFile;
	ZFileListingWriter() throws IOException {
		jpzFile = PreProcessor.newSyvovexFile("//DD:LISTING",  "wb,type=record,noseek");
	}
	@Override
	public void write(String s) throws IOException {
		jpzFile.write(s);
	}
	@Override
	public void close() throws IOException 
	{
		jpzFile.close();
	}
	@Override
	public void flush() throws IOException 
	{
		jpzFile.flush();
	}
}
