package com.veltera.rpc.messageserver.common;

import com.veltera.logger.Logger;

import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Default serializer: the message is written as one serialized object, with no compression.
 */
public class JavaSerializer implements IMessageSerializer {

	/** the classes its messages carry: the project's own and the java.lang and java.util ones they hold */
	private static final ObjectInputFilter FILTER = ObjectInputFilter.Config.createFilter(
			"com.veltera.**;java.lang.*;java.util.*;!*");

	public void serialize(Message message, ObjectOutputStream out, Logger logger, int compressLevel,
			int minSizeCompress) throws MessageSerializationException, IOException {
		try {
			out.writeObject(message);
		} catch (java.io.NotSerializableException e) {
			throw new MessageSerializationException("Message not serializable: " + e.getMessage(), e);
		} finally {
			// forget the objects written, so later messages carry their current state
			out.reset();
		}
	}

	public Message deserialize(ObjectInputStream in, Logger logger) throws MessageSerializationException,
			IOException {
		try {
			if (in.getObjectInputFilter() != FILTER) {
				in.setObjectInputFilter(FILTER);
			}
			return (Message) in.readObject();
		} catch (ClassNotFoundException | ClassCastException e) {
			throw new MessageSerializationException("Bad message: " + e.getMessage(), e);
		}
	}
}
