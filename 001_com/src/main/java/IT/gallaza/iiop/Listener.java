package IT.gallaza.iiop;

import java.io.OutputStream;
import java.util.Enumeration;

/**
 * <p> This class is used by the server to call the correct method
 * implementation, upon receiving a {@link Giop#header Giop Message}
 * from an {@link IiopServer IiopClient}.
 * @see IIdl
 */
public class Listener implements Corba {
	public final static String rcsid = "$Id: Listener.java,v 1.1 2011/09/05 09:24:39 devel Exp $";

	private MethodTable methods;
	private long requestId;
	private boolean responseExpected;
	private IiopObj obj;
	private Connection conn;
	private OutputStream out;
	/**
	 * Auxiliary function that receives a single message,
	 * decodes and executes it, then sends the response message
	 * back to the client.
	 * @return true or false depending on whether the execution
	 *	should continue or not.
	 * @see IIdl
	 */
	private boolean getMessages() throws CorbaException {
		boolean still_alive = true;
		MessageHeader hdr = new MessageHeader();
		Message msg = new Message();
		if (methods == null)
		throw new CorbaException(CorbaException.NOT_INIT,"Invoke object not initialized");
		conn.recv (msg.getBuffer(),0,Giop.HEADER_SIZE);	// Header
		// Now read the body (if any)
		if (!Giop.checkHeader (hdr,msg)) {
			throw new CorbaException(CorbaException.INVALID_HEADER, "Error in reception");
		}
		if (hdr.size < 0 || hdr.size > Integer.MAX_VALUE - Giop.HEADER_SIZE) {
			throw new CorbaException(CorbaException.INVALID_HEADER, "Error in reception");
		}
		if (hdr.type==6) {// CloseConnection
			still_alive = false;
		} else {
			byte[] buf = msg.getBuffer(Giop.HEADER_SIZE+hdr.size,hdr.byteOrder);
			int ofs = Giop.HEADER_SIZE;			// Here the buffer INCLUDES the header
			Object []args = null;
			// Get message of length size
			boolean read = true;

			conn.recv (buf,ofs,hdr.size);

			// Let's decode the request
			int status = Giop.SYSTEM_EXCEPTION;
			String error = "IDL:omg.org/CORBA/BAD_OPERATION:1.0";
			long len = msg.getULong();
			for ( ; len > 0; len--) {
				msg.getULong();
				msg.decode(TCD_Principal,null);
			}
			requestId = msg.getULong(); // Request Id
			boolean  resp = msg.getBoolean(); // ResponseFlags
			responseExpected = resp;
			msg.decode(TCD_Principal,null);
			Object oper = msg.decode(TCD_string,null);  // Operation
			msg.decode(TCD_Principal,null);
			// Now, find out the method to call and call it...
			CorbaMethod meth = methods.get(oper);
			if (meth != null) {
				args = new Object[meth.args == null ? 0 : meth.args.length];
				if (oper.equals("D_init") && meth.args != null && meth.args.length>0)
					args[0] = msg.decode(meth.args[0].type,args);
				if (meth.args != null) {
					for (int i = 0; i < meth.args.length; i++) {
						if ((meth.args[i].mode & PARAM_IN) != 0) {
							args[i]= msg.decode (meth.args[i].type,args);
						}
					}
				}
				try {
					// args cannot be null!!!!
					meth.meth (args);
					status = Giop.NO_EXCEPTION;
					read = false;
				} catch (CorbaShutdownException e) {
					status = Giop.NO_EXCEPTION;
					// What do we send to client now?
				} catch (Throwable e) {
					 error = "IDL:omg.org/CORBA/EXCEPTION_"+e+":1.0";
				}
			}
			/*
			 * Now, encode response.
			 * First one must check whether the methods
			 * returned an exception or not...
			 * Then it is possible to create a justifiable
			 * reply for the client.
			 */
			if (responseExpected) {
				Message msg_out = new Message();
				int pos = Giop.header(msg_out,Giop.Reply);
				msg_out.putLong (0);				// Service Context
				msg_out.putULong(requestId);
				msg_out.putULong(status);
				if (status == Giop.NO_EXCEPTION) {
					if (meth.args != null) {
						try {
							for (int i = 0; i < meth.args.length; i++) {
								if ((meth.args[i].mode & PARAM_OUT) != 0)
									msg_out.encode(meth.args[i].type,args[i]);
							}
						} catch(java.lang.ClassCastException excp) {
							error = "Invalid Version";
						}
					}
				} else {
					msg_out.putString(error);
					msg_out.putULong(0L);
					msg_out.putULong(1);
				}
				msg_out.putAtULong  (pos,msg_out.getSize()-Giop.HEADER_SIZE);	// Header
				// Now send buf
				conn.send (msg_out.getBuffer(),0,msg_out.getSize());
				if (read) {
					conn.close();
					still_alive = false;
				}
			}
		}
		return still_alive;
	}
	/**
	 * Binds the methods of the given table to the server object,
	 * connects and then repeats the {@link #getMessages} operation
	 * until it reports that execution should stop.
	 * @param methods the MethodTable class that contains all the
	 *	methods of the current class
	 * @param server the reference needed to execute the methods
	 * @param conn the {@link Connection} class that points to the remote client.
	 * @see IIdl
	 */
	public void go(MethodTable methods,Object server,Connection conn)
	throws CorbaException
	{
		this.methods = new MethodTable();
		Class cargs[] = {Object[].class};
		for (Enumeration e = methods.elements(); e.hasMoreElements() ; ) {
			CorbaMethod meth = (CorbaMethod)e.nextElement();
			try {
				meth = meth.myClone(server,
					server.getClass().getMethod(meth.name,cargs));
				this.methods.put (meth.name,meth);
			} catch(java.lang.NoSuchMethodException ex) {
				throw new CorbaException(CorbaException.NO_METHOD_FOUND,
					server.getClass().getName() + "." + meth.name);
			}
		}
		this.conn = conn;
		conn.connect();
		// Run a big loop - until somebody shuts down makes method return!!
		while (getMessages()) {
		}
	}
}
