package com.veltera.rmi.server;

import com.veltera.as.AsThreadGroup;
import com.veltera.as.MultitaskingServerHandler;
import com.veltera.rmi.Remote;
import com.veltera.rmi.RemoteCaller;
import com.veltera.rmi.RemoteCleaner;
import com.veltera.rmi.RemoteInvocationHandler;
import com.veltera.rmi.RemoteRegistry;
import com.veltera.rmi.client.ClientCaller;
import com.veltera.rmi.util.MethodTable;
import com.veltera.rpc.dualrpc.common.CallException;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.ObjectStreamException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Hashtable;

/**
 * Exports a server object by a numeric ref; only the ref is written to the stream, and readResolve
 * turns a received copy into a proxy stub when a client caller is present.
 */
public class ServerRemoteObject implements Remote, Externalizable {
	/**
	 * Serial id
	 */
	private static final long serialVersionUID = 533265363546734L;

	/**
	 * Informazioni su una classe remota
	 */
	private static class RemoteClassInfo {
		Class[] interfaces;
		MethodTable methods;
	}

	/**
	 * Remote interfaces
	 */
	private static Hashtable remoteInterfaces = new Hashtable();

	/**
	 * Numero di riferimento univoco
	 */
	protected Integer ref;

	/**
	 * E' un riferimento al registro quando l'oggetto è locale e null quando
	 * l'oggetto è remoto.
	 */
	protected transient RemoteRegistry registry;

	/**
	 * Tempo massimo di attesa per l'esecuzione di un metodo remoto
	 */
	protected int rpcCallTimeout;

	/**
	 * Costruttore
	 */
	public ServerRemoteObject() {
		setCallTimeout(0);
		// Serialization of an Externalizable runs this public no-arg constructor too, so init may
		// register the new instance before readExternal overwrites ref.
		init();
	}

	/**
	 * Imposta il tempo massimo di attesa per l'esecuzione di un metodo remoto
	 * 
	 * @param timeout
	 *            Tempo massimo di attesa per l'esecuzione di un metodo remoto
	 */
	protected void setCallTimeout(int timeout) {
		rpcCallTimeout = timeout;
	}

	/**
	 * Restituisce il tempo massimo di attesa per l'esecuzione di un metodo remoto
	 * 
	 * @return Tempo massimo di attesa per l'esecuzione di un metodo remoto
	 */
	protected int getCallTimeout() {
		return rpcCallTimeout;
	}

	/**
	 * Inizializza la registrazione
	 */
	protected void init() {
		// La sessione viene presa dal gestore multitasking oppure dal thread group corrente
		int sessionId = -1;
		if (MultitaskingServerHandler.sessionId >= 0) {
			sessionId = MultitaskingServerHandler.sessionId;
		} else {
			ThreadGroup tg;
			if ((tg = Thread.currentThread().getThreadGroup()) instanceof AsThreadGroup) {
				sessionId = ((AsThreadGroup) tg).getSessionId();
			}
		}
		// Without a session id from either source, registry and ref stay null, so unexport does
		// nothing and writeExternal cannot write a ref.
		if (sessionId >= 0) {
			registry = ((ServerCaller) RemoteRegistry.getCaller(sessionId)).getRegistry();
			ref = registry.put(this);
		}
	}

	public void finalize() throws Throwable {
		// DO NOTHING
	}

	/**
	 * Routine per togliere l'oggetto dalla tabella dei servizi RMI lato server
	 */
	public void unexport() {
		if (registry != null) {
			registry.remove(ref);
		}
	}

	/**
	 * Ottiene un riferimento allo stub associato all'istanza corrente
	 * 
	 * @param caller
	 *            Riferimento a caller
	 * 
	 * @return Riferimento allo stub
	 */
	protected final Remote toStub(RemoteCaller caller) {
		Remote remote;
		// Stubs are cached per ref in the caller, so a proxy and its cleanup action are built only
		// once for each caller and ref.
		if ((remote = caller.getRemote(ref)) == null) {
			try {
				RemoteClassInfo rci = findRemoteInfo(getClass());
				RemoteInvocationHandler remoteInvocationHandler = createInvocationHandler(caller, ref, rci.methods,
						rpcCallTimeout);
				remoteInvocationHandler.setProblemLog(caller.getProblemLog());
				remoteInvocationHandler.setRpcCallLog(caller.getRpcCallLog());
				remote = (Remote) Proxy.newProxyInstance(getClass().getClassLoader(), rci.interfaces,
						remoteInvocationHandler);
				caller.putRemote(ref, remote);
				final RemoteCleaner remoteCleaner = RemoteCleaner.getInstance();
				if (remoteCleaner != null) {
					final Class clazz = getClass();
					final RemoteInvocationHandler _remoteInvocationHandler = remoteInvocationHandler;
					// The action captures only the handler and the class, not the proxy it is
					// registered for.
					remoteCleaner.register(remote, () -> {
						try {
							_remoteInvocationHandler.unexport( "RPC CALL: " 
									+ RemoteInvocationHandler.getRemoteInterfaceName(clazz)
									+ ".clean");
						} catch (CallException e) {
							// DO NOTHING
						}
					});
				}
			} catch (Exception e) {
				// Any failure is printed and the method returns null.
				e.printStackTrace();
			}
		}
		return remote;
	}
	
	/**
	 * Crea l'oggetto per la gestione della chiamata dei metodi remoti da parte
	 * del lettore
	 * 
	 * @param caller
	 *            Oggetto per la chiamata
	 * @param ref
	 *            Riferimento univoco dell'oggetto remoto
	 * @param methods
	 *            Tabella dei metodi
	 * @param rpcCallTimeout
	 *            Tempo di attesa prima che il metodo remoto slacci la connessione
	 * 
	 * @return Handler per la gestione della chiamata al metodo remoto
	 */
	protected RemoteInvocationHandler createInvocationHandler( RemoteCaller caller, 
			Integer ref, MethodTable methods, int rpcCallTimeout ) {
		return new RemoteInvocationHandler(caller, ref, methods, rpcCallTimeout);
	}

	/**
	 * Restituisce il metodo relativo al numero progressivo passato come parametro
	 * 
	 * @param clazz
	 *            Classe remote
	 * @param num
	 *            Numero progressivo del metodo
	 * 
	 * @return Metodo remoto
	 * 
	 * @throws Exception
	 *             in caso si verifichi un errore
	 */
	public static Method getMethod(Class clazz, int num) throws Exception {
		RemoteClassInfo rci = findRemoteInfo(clazz);
		return rci.methods.getMethod(num);
	}

	/**
	 * Trova le informazioni relativa alla classe remota
	 * 
	 * @param clazz
	 *            Classe remote
	 * 
	 * @return Informazioni relative alla classe remota
	 * 
	 * @throws Exception
	 *             in caso si verifichi un errore
	 */
	private static RemoteClassInfo findRemoteInfo(Class clazz) throws Exception {
		// Results are cached per class in a static table and never removed. The array order
		// follows Hashtable iteration, not declaration order.
		RemoteClassInfo rci = (RemoteClassInfo) remoteInterfaces.get(clazz);
		if (rci == null) {
			Hashtable interfaces = new Hashtable();
			findRemoteInterfaces(clazz, interfaces);
			int size = interfaces.size();
			rci = new RemoteClassInfo();
			rci.interfaces = new Class[size];
			interfaces.values().toArray(rci.interfaces);
			rci.methods = new MethodTable(rci.interfaces);
			remoteInterfaces.put(clazz, rci);
		}
		return rci;
	}

	/**
	 * Trova le interfacce remote della classe, anche quelle ereditate
	 * 
	 * @param clazz
	 *            Classe remota
	 * @param interfaces
	 *            Interfacce della classe
	 * 
	 * @throws Exception
	 *             in caso si verifichi un errore
	 */
	private static void findRemoteInterfaces(Class clazz, Hashtable interfaces) throws Exception {
		// getInterfaces lists only interfaces declared directly on this type, so interfaces
		// declared on a superclass of the class are collected by searching the superclass too.
		if (clazz.getSuperclass() != null) {
			findRemoteInterfaces(clazz.getSuperclass(), interfaces);
		}
		Class[] ifs = clazz.getInterfaces();
		if (ifs == null) {
			return;
		}
		for (int i = 0; i < ifs.length; i++) {
			if (!interfaces.containsKey(ifs[i])) { 
				if (Remote.class.isAssignableFrom(ifs[i])) {
					interfaces.put(ifs[i], ifs[i]);
				}
			}
			// Recursion reaches interfaces extended by each interface. A Remote interface is kept
			// once even if reached by several paths; non-Remote ones are skipped but still
			// searched.
			findRemoteInterfaces(ifs[i], interfaces);
		}
	}

	/**
	 * Restituisce il riferimento anonimo al reader locale corrispondente all'oggetto
	 * trasferito
	 * 
	 * @return Lo stesso oggetto remoto se l'oggetto è stato ricevuto dal client (il
	 *         client ritorna un riferimento al server locale), oppure il remote
	 *         reader che corrisponde all'oggetto se inviato al client.
	 */
	public Object readResolve() throws ObjectStreamException {
		ClientCaller clientCaller;
		if ((clientCaller = RemoteRegistry.getClientCaller()) != null) {
			return toStub(clientCaller);
		}
		// Without a client caller the deserialized object is returned as is, with registry null.
		return this;
	}
	
	/**
	 * Restituisce l'id univoco dell'oggetto sul server
	 * @return Id univoco dell'oggetto sul server
	 */
	public Integer getRef() {
		return ref;
	}

	/**
	 * @see java.io.Externalizable#readExternal(java.io.ObjectInput)
	 */
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		// Only the ref travels; registry is transient.
		if (registry != null) {
			registry.remove(ref);
			registry = null;
		}
		ref = new Integer(in.readInt());
	}

	/**
	 * @see java.io.Externalizable#writeExternal(java.io.ObjectOutput)
	 */
	public void writeExternal(ObjectOutput out) throws IOException {
		out.writeInt(ref.intValue());
	}
}
