package com.veltera.rmi;

import com.veltera.logger.Logger;
import com.veltera.rpc.dualrpc.common.IDualRpcMessageConstants;
import com.veltera.rpc.dualrpc.common.RpcCallPayload;
import com.veltera.rpc.dualrpc.common.RpcFaultPayload;
import com.veltera.rpc.dualrpc.common.RpcResultPayload;
import com.veltera.rpc.messageserver.common.IMessageSerializer;
import com.veltera.rpc.messageserver.common.Message;
import com.veltera.rpc.messageserver.common.MessageSerializationException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

/**
 * The message format of the application server, its clients and the load balancer.
 * <pre>
 * byte    protocol version (1)
 * byte    message type
 * int     message id
 * RPC_CALL:   boolean send results, int object id,
 *             then short method number (object id &gt;= 0) or UTF handler name, UTF method name,
 *             then the parameters (ArrayList) as data
 * RPC_RESULT: int request id, boolean version answer, then the result object as data
 * RPC_FAULT:  int request id, then the fault message (String) as data
 * other:      the payload as data
 * data:   byte 0 = plain, 1 = deflated; int length; for deflated data the int length once
 *         inflated; then the bytes of the object's Java serialization
 * </pre>
 * Data is deflated when a compression level (1-9) is given and its length reaches minSizeCompress.
 */
public class VelteraMessageSerializer implements IMessageSerializer, IDualRpcMessageConstants {

	private static final byte VERSION = 1;
	private static final byte PLAIN = 0;
	private static final byte DEFLATED = 1;

	public void serialize(Message message, ObjectOutputStream out, Logger logger, int compressLevel,
			int minSizeCompress) throws MessageSerializationException, IOException {
		byte[] data;
		try {
			Object payload = message.getPayload();
			switch (message.getType()) {
			case RPC_CALL:
				RpcCallPayload call = (RpcCallPayload) payload;
				data = toBytes(call.getParameters());
				break;
			case RPC_RESULT:
				data = toBytes(((RpcResultPayload) payload).getResultObject());
				break;
			case RPC_FAULT:
				data = toBytes(((RpcFaultPayload) payload).getFaultMessage());
				break;
			default:
				data = toBytes(payload);
			}
		} catch (IOException e) {
			// nothing is written yet: the stream stays usable
			if (logger != null) {
				logger.severe("Message " + message.getId() + " not serializable: " + e);
			}
			throw new MessageSerializationException("Message not serializable: " + e.getMessage(), e);
		}
		out.writeByte(VERSION);
		out.writeByte(message.getType());
		out.writeInt(message.getId());
		switch (message.getType()) {
		case RPC_CALL:
			RpcCallPayload call = (RpcCallPayload) message.getPayload();
			out.writeBoolean(call.isSendResults());
			out.writeInt(call.getObjectId());
			if (call.getObjectId() >= 0) {
				out.writeShort(call.getMethodId());
			} else {
				out.writeUTF(call.getHandlerName());
				out.writeUTF(call.getMethodName());
			}
			break;
		case RPC_RESULT:
			RpcResultPayload result = (RpcResultPayload) message.getPayload();
			out.writeInt(result.getRequestId());
			out.writeBoolean(result.isCsVersion());
			break;
		case RPC_FAULT:
			out.writeInt(((RpcFaultPayload) message.getPayload()).getRequestId());
			break;
		}
		writeData(out, data, compressLevel, minSizeCompress);
	}

	public Message deserialize(ObjectInputStream in, Logger logger) throws MessageSerializationException,
			IOException {
		byte version = in.readByte();
		if (version != VERSION) {
			if (logger != null) {
				logger.severe("Unknown message protocol version " + version);
			}
			throw new MessageSerializationException("Unknown message protocol version " + version, null);
		}
		byte type = in.readByte();
		int id = in.readInt();
		try {
			switch (type) {
			case RPC_CALL:
				boolean sendResults = in.readBoolean();
				int objectId = in.readInt();
				if (objectId >= 0) {
					short methodId = in.readShort();
					return new Message(id, type, new RpcCallPayload(objectId, methodId, (ArrayList) readData(in),
							sendResults));
				}
				String handlerName = in.readUTF();
				String methodName = in.readUTF();
				return new Message(id, type, new RpcCallPayload(handlerName, methodName, (ArrayList) readData(in),
						sendResults));
			case RPC_RESULT:
				int requestId = in.readInt();
				boolean csVersion = in.readBoolean();
				return new Message(id, type, new RpcResultPayload(readData(in), requestId, csVersion));
			case RPC_FAULT:
				requestId = in.readInt();
				return new Message(id, type, new RpcFaultPayload(requestId, (String) readData(in)));
			default:
				return new Message(id, type, readData(in));
			}
		} catch (ClassNotFoundException | ClassCastException | DataFormatException e) {
			if (logger != null) {
				logger.severe("Message " + id + " not readable: " + e);
			}
			throw new MessageSerializationException("Message not readable: " + e.getMessage(), e);
		}
	}

	private static byte[] toBytes(Object o) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ObjectOutputStream oos = new ObjectOutputStream(bos);
		oos.writeObject(o);
		oos.close();
		return bos.toByteArray();
	}

	private static void writeData(ObjectOutputStream out, byte[] data, int compressLevel, int minSizeCompress)
			throws IOException {
		if (compressLevel > 0 && compressLevel <= 9 && data.length >= minSizeCompress) {
			Deflater deflater = new Deflater(compressLevel);
			deflater.setInput(data);
			deflater.finish();
			ByteArrayOutputStream bos = new ByteArrayOutputStream(data.length / 2 + 16);
			byte[] buf = new byte[8192];
			while (!deflater.finished()) {
				bos.write(buf, 0, deflater.deflate(buf));
			}
			deflater.end();
			out.writeByte(DEFLATED);
			out.writeInt(bos.size());
			out.writeInt(data.length);
			bos.writeTo(out);
		} else {
			out.writeByte(PLAIN);
			out.writeInt(data.length);
			out.write(data);
		}
	}

	private static Object readData(ObjectInputStream in) throws IOException, ClassNotFoundException,
			DataFormatException {
		byte mode = in.readByte();
		int length = in.readInt();
		byte[] data;
		if (mode == DEFLATED) {
			data = new byte[in.readInt()];
			byte[] deflated = new byte[length];
			in.readFully(deflated);
			Inflater inflater = new Inflater();
			inflater.setInput(deflated);
			int n = inflater.inflate(data);
			inflater.end();
			if (n != data.length) {
				throw new DataFormatException("inflated " + n + " bytes of " + data.length);
			}
		} else {
			data = new byte[length];
			in.readFully(data);
		}
		ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(data));
		try {
			return ois.readObject();
		} finally {
			ois.close();
		}
	}
}
