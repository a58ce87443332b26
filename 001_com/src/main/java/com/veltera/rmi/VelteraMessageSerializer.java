package com.veltera.rmi;

import com.veltera.logger.Logger;
import com.veltera.rmi.server.ServerCaller;
import com.veltera.rmi.util.MethodTable;
import com.veltera.rpc.dualrpc.common.CallException;
import com.veltera.rpc.dualrpc.common.IDualRpcMessageConstants;
import com.veltera.rpc.dualrpc.common.RpcCallPayload;
import com.veltera.rpc.dualrpc.common.RpcFaultPayload;
import com.veltera.rpc.dualrpc.common.RpcResultPayload;
import com.veltera.rpc.messageserver.common.IMessageSerializer;
import com.veltera.rpc.messageserver.common.InboundMessageHandler;
import com.veltera.rpc.messageserver.common.Message;
import com.veltera.rpc.messageserver.common.MessageSerializationException;
import com.veltera.rpc.messageserver.common.OutboundMessageHandler;
import com.veltera.rpc.messageserver.common.Session;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Externalizable;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;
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
 * <p>
 * A Remote object of this end travels as a reference, unless it writes itself (Externalizable, as
 * ServerRemoteObject writes its own reference): it is entered in the registry of the objects this end exports on the
 * session, and the other end gets a proxy of its remote interfaces whose calls come back to it by
 * object id and method number.
 */
public class VelteraMessageSerializer implements IMessageSerializer, IDualRpcMessageConstants {

	private static final byte VERSION = 1;
	private static final byte PLAIN = 0;
	private static final byte DEFLATED = 1;

	public void serialize(Message message, ObjectOutputStream out, Logger logger, int compressLevel,
			int minSizeCompress) throws MessageSerializationException, IOException {
		byte[] data;
		Session session = currentSession();
		try {
			Object payload = message.getPayload();
			switch (message.getType()) {
			case RPC_CALL:
				RpcCallPayload call = (RpcCallPayload) payload;
				data = toBytes(call.getParameters(), session);
				break;
			case RPC_RESULT:
				data = toBytes(((RpcResultPayload) payload).getResultObject(), session);
				break;
			case RPC_FAULT:
				data = toBytes(((RpcFaultPayload) payload).getFaultMessage(), session);
				break;
			default:
				data = toBytes(payload, session);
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
		Session session = currentSession();
		try {
			switch (type) {
			case RPC_CALL:
				boolean sendResults = in.readBoolean();
				int objectId = in.readInt();
				if (objectId >= 0) {
					short methodId = in.readShort();
					return new Message(id, type, new RpcCallPayload(objectId, methodId, (ArrayList) readData(in, session),
							sendResults));
				}
				String handlerName = in.readUTF();
				String methodName = in.readUTF();
				return new Message(id, type, new RpcCallPayload(handlerName, methodName, (ArrayList) readData(in, session),
						sendResults));
			case RPC_RESULT:
				int requestId = in.readInt();
				boolean csVersion = in.readBoolean();
				return new Message(id, type, new RpcResultPayload(readData(in, session), requestId, csVersion));
			case RPC_FAULT:
				requestId = in.readInt();
				return new Message(id, type, new RpcFaultPayload(requestId, (String) readData(in, session)));
			default:
				return new Message(id, type, readData(in, session));
			}
		} catch (ClassNotFoundException | ClassCastException | DataFormatException e) {
			if (logger != null) {
				logger.severe("Message " + id + " not readable: " + e);
			}
			throw new MessageSerializationException("Message not readable: " + e.getMessage(), e);
		}
	}

	private static byte[] toBytes(Object o, Session session) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ObjectOutputStream oos = new RemoteOutputStream(bos, localRegistry(session));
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

	private static Object readData(ObjectInputStream in, Session session) throws IOException, ClassNotFoundException,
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
		ObjectInputStream ois = new RemoteInputStream(new ByteArrayInputStream(data), remoteCaller(session));
		try {
			return ois.readObject();
		} finally {
			ois.close();
		}
	}

	/**
	 * A Remote object of the sender as it travels: its id in the sender's registry and the names of
	 * its remote interfaces.
	 */
	private static class RemoteRef implements Serializable {
		private static final long serialVersionUID = 1L;
		final int id;
		final String[] interfaces;

		RemoteRef(int id, String[] interfaces) {
			this.id = id;
			this.interfaces = interfaces;
		}
	}

	/** for each registry, the objects it exports (Exports) */
	private static final Map exported = new WeakHashMap();

	/**
	 * Writes the Remote objects of this end as references, entered in the registry.
	 */
	private static class RemoteOutputStream extends ObjectOutputStream {
		private final RemoteRegistry registry;

		RemoteOutputStream(OutputStream out, RemoteRegistry registry) throws IOException {
			super(out);
			this.registry = registry;
			enableReplaceObject(registry != null);
		}

		protected Object replaceObject(Object obj) throws IOException {
			if (!(obj instanceof Remote) || obj instanceof Externalizable || Proxy.isProxyClass(obj.getClass())) {
				return obj;
			}
			ArrayList interfaces = new ArrayList();
			remoteInterfaces(obj.getClass(), interfaces);
			String[] names = new String[interfaces.size()];
			for (int i = 0; i < names.length; i++) {
				names[i] = ((Class) interfaces.get(i)).getName();
			}
			return new RemoteRef(export(registry, (Remote) obj), names);
		}
	}

	/**
	 * The remote interfaces of a class as the worker numbers their methods (ServerRemoteObject):
	 * those it and its superclasses declare and the ones they extend.
	 */
	private static void remoteInterfaces(Class clazz, ArrayList interfaces) {
		if (clazz.getSuperclass() != null) {
			remoteInterfaces(clazz.getSuperclass(), interfaces);
		}
		Class[] ifs = clazz.getInterfaces();
		for (int i = 0; i < ifs.length; i++) {
			if (Remote.class.isAssignableFrom(ifs[i]) && !interfaces.contains(ifs[i])) {
				interfaces.add(ifs[i]);
			}
			remoteInterfaces(ifs[i], interfaces);
		}
	}

	/**
	 * The objects a registry exports, by identity, with their ids; entries whose object has left
	 * the registry are dropped when the table has doubled.
	 */
	private static class Exports {
		final IdentityHashMap ids = new IdentityHashMap();
		int sweepAt = 64;
	}

	/**
	 * The id of the object in the registry; entered once, again when it has been unexported.
	 */
	private static int export(RemoteRegistry registry, Remote obj) {
		synchronized (exported) {
			Exports exports = (Exports) exported.get(registry);
			if (exports == null) {
				exports = new Exports();
				exported.put(registry, exports);
			}
			Integer id = (Integer) exports.ids.get(obj);
			if (id == null || registry.get(id.intValue()) != obj) {
				id = Integer.valueOf(registry.put(obj));
				exports.ids.put(obj, id);
				if (exports.ids.size() >= exports.sweepAt) {
					for (Iterator it = exports.ids.entrySet().iterator(); it.hasNext();) {
						Map.Entry e = (Map.Entry) it.next();
						if (registry.get(((Integer) e.getValue()).intValue()) != e.getKey()) {
							it.remove();
						}
					}
					exports.sweepAt = Math.max(64, 2 * exports.ids.size());
				}
			}
			return id.intValue();
		}
	}

	/**
	 * Reads the references to Remote objects of the other end as proxies calling them.
	 */
	private static class RemoteInputStream extends ObjectInputStream {
		private final RemoteCaller caller;

		RemoteInputStream(InputStream in, RemoteCaller caller) throws IOException {
			super(in);
			this.caller = caller;
			enableResolveObject(caller != null);
		}

		protected Object resolveObject(Object obj) throws IOException {
			if (!(obj instanceof RemoteRef)) {
				return obj;
			}
			RemoteRef r = (RemoteRef) obj;
			Integer ref = Integer.valueOf(r.id);
			Remote stub = caller.getRemote(ref);
			if (stub == null) {
				ClassLoader loader = VelteraMessageSerializer.class.getClassLoader();
				Class[] interfaces = new Class[r.interfaces.length];
				try {
					for (int i = 0; i < interfaces.length; i++) {
						interfaces[i] = Class.forName(r.interfaces[i], false, loader);
					}
				} catch (ClassNotFoundException e) {
					throw new IOException("Remote interface not found: " + e.getMessage(), e);
				}
				final RemoteInvocationHandler handler = new RemoteInvocationHandler(caller, ref,
						new MethodTable(interfaces), 0);
				handler.setProblemLog(caller.getProblemLog());
				handler.setRpcCallLog(caller.getRpcCallLog());
				stub = (Remote) Proxy.newProxyInstance(loader, interfaces, handler);
				caller.putRemote(ref, stub);
				RemoteCleaner cleaner = RemoteCleaner.getInstance();
				if (cleaner != null) {
					final String name = r.interfaces.length > 0 ? r.interfaces[0] : Remote.class.getName();
					cleaner.register(stub, () -> {
						try {
							handler.unexport("RPC CALL: " + name + ".clean");
						} catch (CallException e) {
							// DO NOTHING
						}
					});
				}
			}
			return stub;
		}
	}

	/**
	 * The session of the message handler thread that writes or reads the message, or null.
	 */
	private static Session currentSession() {
		Thread t = Thread.currentThread();
		if (t instanceof OutboundMessageHandler) {
			return ((OutboundMessageHandler) t).getSession();
		}
		if (t instanceof InboundMessageHandler) {
			return ((InboundMessageHandler) t).getSession();
		}
		return null;
	}

	/**
	 * The registry of the objects this end exports on the session: the session's own on the server
	 * (and for a client with a caller of its own), the shared one on a client.
	 */
	private static RemoteRegistry localRegistry(Session session) {
		if (session == null) {
			return null;
		}
		RemoteCaller caller = RemoteRegistry.getCaller(session.getSessionId());
		if (caller instanceof ServerCaller) {
			return ((ServerCaller) caller).getRegistry();
		}
		return session.isClientSession() ? RemoteRegistry.getSharedRegistry() : null;
	}

	/**
	 * The caller through which the proxies of the other end's objects call them.
	 */
	private static RemoteCaller remoteCaller(Session session) {
		if (session == null) {
			return null;
		}
		RemoteCaller caller = RemoteRegistry.getCaller(session.getSessionId());
		if (caller == null && session.isClientSession()) {
			caller = RemoteRegistry.getClientCaller();
		}
		return caller;
	}
}
