package IT.gallaza.iiop;

import java.util.Enumeration;

/**
 * <p> This class is used by the client: it gets some information about
 * the server side CORBA object through an {@link IiopObj} class,
 * then connects to the server and determines
 * what are the methods it can invoke though the {@link #invoke(String,Object[])
 * invoke} method.
 */
public class IiopServer implements Corba {
	public final static String rcsid = "$Id: IiopServer.java,v 1.5 2011/09/19 15:40:41 acme Exp $";

	/**
	 * Ancestor that implements the server interface must fill this
	 * field with the methods
	 * it can invoke.
	 */
	protected MethodTable methods = new MethodTable();
	private String key;
	private Connection conn;
	private int reqId;

	/**
	 * Creates a new object for remote access, using the information
	 * returned by the {@link IiopObj} class to access the
	 * service. A connection with the remote CORBA service is created
	 * by this method.
	 * @param obj the {@link IiopObj} object needed to access this
	 * 	CORBA object.
	 * @see IiopObj
	 */
	public IiopServer(IiopObj obj) throws CorbaException {
		if (obj == null)
		throw new CorbaException (CorbaException.NOT_INIT);
		key = obj.key;
		conn = new Connection (obj);
		conn.connect();
		debug (null);
	}
	/**
	 * Creates a new object for local access, using a pipe to a
	 * local service.
	 * @param path the pathname of the program to be executed
	 */
	public IiopServer (String path) throws CorbaException {
		if (path == null)
		throw new CorbaException (CorbaException.NOT_INIT);
		key = "pipe";
		conn = new Connection (path);
		conn.connect();
		debug (null);
	}
	/**
	 * Method used to send a message to the remote server
	 * and to read back the result. These messages are formated using
	 * the GIOP protocol on top of a TCP transport or on a pipe.
	 * @param name the name of the method (operation) to be executed
	 * 	on the remote CORBA object.
	 * @param args an array with the values of the arguments to be
	 * 	passed to or to be returned by the remote method. Input
	 * 	arguments have their value defined; output arguments are
	 *	set to null, and will have a value after a successful call to this
	 *	method.
	 * @see IIdl
	 */
	public synchronized void invoke(String name,Object []args)
		throws CorbaException
	{
		if (name == null)
		throw new CorbaException (CorbaException.MISSING_PARAM,
			"Invalid name in invoke");
		CorbaMethod meth = methods.get(name);
		if (meth == null)
		throw new CorbaException (CorbaException.NO_METHOD_FOUND,
			"Method not found: " + name);

		Message msg = new Message();
		int pos = Giop.header(msg,Giop.Request);
		msg.putLong (0);					// Current service context
		msg.putLong(reqId++);					// Request Id
	 	msg.putBoolean(true);					// ResponseExp
		msg.encode (TCD_string,key);				// Key
		msg.encode (TCD_string,name);				// Operation
		msg.putLong (0);					//Requesting Prpl

		if (meth.args != null) {
			for (int i = 0; i < meth.args.length; i++) {
				CorbaArg a = meth.args[i];
				if (name.equals ("D_init") && i == 0) {
					// treat first argument of
					// D_init as inout (sent here, even
					// null, as the server always reads
					// it; read back as the out argument
					// it is: the table is the server's too)
					msg.encode (a.type, args[i]);
					args[i] = null;
				} else if (a.mode==PARAM_IN || a.mode==PARAM_INOUT)
					msg.encode (a.type,args[i]);
			}
		}
		msg.putLongAt(msg.getSize()-Giop.HEADER_SIZE,pos); // Update header
		// Now that Body is initialized, send header+body
		conn.send (msg.getBuffer(),0,msg.getSize());

		// Read back answer
		Message in_msg = new Message();
		conn.recv (in_msg.getBuffer(),0,Giop.HEADER_SIZE);	// Header
		// Now read the body (if any)
		MessageHeader hdr = new MessageHeader();
		if (!Giop.checkHeader (hdr,in_msg)) {
			throw new CorbaException(CorbaException.INVALID_HEADER, "Error in reception");
		}
		if (hdr.type==Giop.MessageError) {
			throw new CorbaException(CorbaException.GENERAL_ERROR, "Error in reception");
		}
		if (hdr.size < 0 || hdr.size > Integer.MAX_VALUE - Giop.HEADER_SIZE) {
			throw new CorbaException(CorbaException.INVALID_HEADER, "Error in reception");
		}
		int ofs = 0;
		byte[] buf = in_msg.getBuffer(Giop.HEADER_SIZE+hdr.size,hdr.byteOrder);
		ofs += Giop.HEADER_SIZE;			// Here the buffer INCLUDES the header
		// Get message of length size
		conn.recv (buf,ofs,hdr.size);

		/*
		 * Let us decode the answer
		 */
		int ctx = (int)in_msg.getULong();
		int reqid = (int)in_msg.getULong();
		int status = (int)in_msg.getULong();
		if (status == Giop.NO_EXCEPTION) { // No error
			if (meth.args != null) {
				for (int i = 0; i < meth.args.length; i++) {
					CorbaArg a = meth.args[i];
					if (a.mode==PARAM_INOUT || a.mode==PARAM_OUT)
						args[i] = in_msg.decode(a.type,args[i]);
				}
			}
		} else { // There was an error
			throw new CorbaException(
				CorbaException.SERVER_SIDE_EXCEPTION,
				(String)in_msg.decode(TCD_string,null));
		}
	}

	@Override
	protected void finalize() {
		conn.close();
	}

	private void debug (Object[] args) {
		Enumeration e = methods.keys();
		while (e.hasMoreElements()) {
			String name = (String)e.nextElement();
			System.out.println ("name=" + name + ",meth=" + methods.get(name));
		}
	}
}
