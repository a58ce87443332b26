/*
 * Declares the operations that generated COBOL programs call on a file: open and close, sequential
 * and keyed reads, writes including advancing and LINAGE handling, START, record locking, deletion
 * and buffer access. It extends DataStream, so every file also carries the status and logging
 * state that CobolIOException reads. Most operations come in both ICobolVar and CobolVar forms,
 * and the setup methods return CobolFile so that calls can be chained.
 */
package com.veltera.io;

import com.veltera.rts.ICobolVar;
import com.veltera.rts.INumericVar;
import com.veltera.types.CobolVar;
import com.veltera.types.NumericVar;

public interface CobolFile extends DataStream
{
	/** the closeType of CLOSE ... WITH NO REWIND */
	int CLOSE_NO_REWIND = 1;

	/**
	 * Returns the file itself, like key, relativeKey, collatingSequence, setLinage and setCodeSet,
	 * so configuration calls can be chained.
	 */
	CobolFile setAssignExt( boolean assignExt );

	/**
	 * Gets the Compression factor of a Compress file
	 */
	int getCompressionFactor();

	/**
	 * Sets the Compression factor for a Compress file
	 * 
	 * @param compressionFactor
	 */
	void setCompressionFactor( int compressionFactor );

	void open( ICobolVar filename, int opentype, int lockType );

	void open( CobolVar filename, int opentype, int lockType );

	void close();

	void close( int closeType );

	void closeReel();

	void setCloseLock();

	CobolFile key( ICobolVar[] key, boolean duplicates );

	CobolFile key( CobolVar[] key, boolean duplicates );

	void keyReset();

	CobolFile relativeKey( INumericVar relKey );
	CobolFile relativeKey( NumericVar relKey );

	CobolFile collatingSequence( byte[] collatingSequence );

	boolean write( boolean lock, int recordLength );

	boolean write( boolean lock, int recordLength, int fileNo );

	/**
	 * Scrive con l'avanzamento
	 */
	boolean writeAdvancing( int advancing, int lines, boolean after, int closeForm, int lockMode );

	boolean advance( int lines, int closeForm );

	boolean page( int closeForm );

	CobolFile setLinage( ICobolVar linage );

	CobolFile setLinage( CobolVar linage );

	/**
	 * @param linage
	 * @param footing
	 * @param top
	 * @param bottom
	 */
	CobolFile setLinage( ICobolVar linage, ICobolVar footing, ICobolVar top, ICobolVar bottom );

	CobolFile setLinage( CobolVar linage, CobolVar footing, CobolVar top, CobolVar bottom );

	NumericVar getLinageCounter();

	int linageCounter();

	void rewrite( boolean lock, int recordLength );

	void delete();

	int readNext( boolean lock, ICobolVar var );

	int readNext( boolean lock, CobolVar var );

	int readPrev( boolean lock, ICobolVar var );

	int readPrev( boolean lock, CobolVar var );

	int readKey( ICobolVar[] key, boolean lock, ICobolVar var );

	int readKey( CobolVar[] key, boolean lock, CobolVar var );

	/**
	 * The overloads that take an int lockType in place of a boolean exist only in ICobolVar form.
	 */
	int readNext( int lockType, ICobolVar var );

	int readPrev( int lockType, ICobolVar var );

	int readKey( ICobolVar[] key, int lockType, ICobolVar var );

	/**
	 * opKey selects the comparison and keySize the number of key bytes to compare.
	 */
	void start( ICobolVar[] key, int opKey, int keySize );

	void start( CobolVar[] key, int opKey, int keySize );

	void unlock();

	void deleteFile( ICobolVar to );

	void deleteFile( CobolVar to );

	void like( ICobolVar[] key, ICobolVar slave, int rel );

	void like( ICobolVar[] key, ICobolVar slave, int rel, int type );

	boolean isOpen();

	int getOpenMode();

	boolean isMultilock();

	Object getResourceUniqueId();

	CobolFile setCodeSet( byte[] codeSet );

	/**
	 * The RO suffix marks the returned buffer as read-only; changes go through updateBuffer.
	 */
	byte[] getBufferRO();

	void updateBuffer( byte[] newBuffer );

	/**
	 * Closes the file if the program left it open (the program's finalize code calls it).
	 */
	void finalize();
}
