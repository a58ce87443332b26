package com.veltera.rpc.messageserver.common;

import com.veltera.logger.Logger;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Writes a message on, and reads it from, the streams of a session. Both ends of a session must
 * use the same serializer.
 */
public interface IMessageSerializer {

	/**
	 * Writes a message; the caller flushes the stream.
	 * @param logger problem logger of the session, may be null
	 * @param compressLevel 0 for no compression, 1-9 as Deflater levels
	 * @param minSizeCompress data shorter than this is not compressed
	 */
	public void serialize(Message message, ObjectOutputStream out, Logger logger, int compressLevel,
			int minSizeCompress) throws MessageSerializationException, IOException;

	/**
	 * Reads the next message, blocking until one arrives.
	 * @param logger problem logger of the session, may be null
	 */
	public Message deserialize(ObjectInputStream in, Logger logger) throws MessageSerializationException,
			IOException;
}
