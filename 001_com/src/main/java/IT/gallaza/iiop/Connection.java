package IT.gallaza.iiop;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

/**
 * Class that handles physical I/O.
 */
public class Connection
{
   /** Revision Control System ID. */
   public static final String rcsid = "$Id: Connection.java,v 1.5 2011/11/14 10:42:23 gallaZa Exp $";

   /**
    * Exactly one of sock, pgmToExec or obj is set by the constructor used; connect() prefers
    * pgmToExec, then an existing sock, then opens a socket to obj's host and port.
    */
   private Socket sock;
   private Process proc;
   private int timeOut;
   private InputStream inp;
   private OutputStream out;
   private IiopObj obj;
   private String pgmToExec;

   public Connection( IiopObj obj )
   {
      this.obj = obj;
   }

   public Connection( String pgmToExec )
   {
      this.pgmToExec = pgmToExec;
   }

   public Connection( Socket s )
   {
      sock = s;
   }

   public synchronized void setTimeout( int timeOut )
   {
      this.timeOut = timeOut;
   }

   public synchronized int getTimeout()
   {
      return timeOut;
   }

   /**
    * Shares finalize(), so close() can be called repeatedly: each resource is nulled after closing
    * and skipped on later calls.
    */
   public synchronized void close()
   {
      finalize();
   }

   public synchronized void finalize()
   {
      if ( inp != null ) {
         try { inp.close(); } catch ( IOException e ) {}
         inp = null;
      }
      if ( out != null ) {
         try { out.close(); } catch ( IOException e ) {}
         out = null;
      }
      if ( sock != null ) {
         // Linger on with a zero timeout makes close() drop unsent data and reset the connection
         // instead of lingering in a graceful shutdown.
         try { sock.setSoLinger( true, 0 ); } catch ( IOException e ) {}
         try { sock.close(); } catch ( IOException e ) {}
         sock = null;
      }
      if ( proc != null ) {
         // Only the spawned process is destroyed; the error-echo thread ends on its own when the
         // error stream reaches end or fails.
         try { proc.destroy(); } catch ( Exception e ) {}
         proc = null;
      }
   }

   /**
    * Reads data from the connection.
    * @param buffer buffer to receive data.
    * @param off offset inside buffer.
    * @param len amount of bytes to be read.
    * @exception CorbaException
    *            <ol><li>COMM_ERROR if something goes wrong during reading.
    *                <li>TIMEOUT if the connection times out.
    *                <li>CONNECTION_CLOSED if connection got closed.</ol>
    * @see CorbaException
    */
   public synchronized void recv( byte[] buffer, int off, int len ) throws CorbaException
   {
      // Loops until len bytes arrive, since a single read may return fewer. With len 0 the loop
      // never runs and the call returns at once.
      int cnt = 0;
      int done = 0;

      try {
         while ( done < len && (cnt = inp.read( buffer, off + done,
                                                len - done )) > 0 )
            done += cnt;
         // A read of -1 means the peer closed before len bytes arrived; the bytes already read
         // stay in buffer but the call fails.
         if ( cnt < 0 ) throw new CorbaException( CorbaException.CONNECTION_CLOSED, "" );
      } catch ( SocketTimeoutException e ) {
         throw new CorbaException( CorbaException.TIMEOUT, e );
      } catch ( IOException e ) {
         throw new CorbaException( CorbaException.COMM_ERROR, e );
      }
   }

   /**
    * Sends data to the connection.
    * @param buffer buffer to send data from.
    * @param off offset inside buffer.
    * @param len amount of bytes to be sent.
    * @exception CorbaException
    *            <ol><li>COMM_ERROR if something goes wrong during writing.
    *                <li>TIMEOUT if the connection times out.</ol>
    * @see CorbaException
    */
   public synchronized void send( byte[] buffer, int off, int len ) throws CorbaException
   {
      try {
         out.write( buffer, off, len );
         out.flush();
      } catch ( SocketTimeoutException e ) {
         throw new CorbaException( CorbaException.TIMEOUT, e );
      } catch ( IOException e ) {
         throw new CorbaException( CorbaException.COMM_ERROR, e );
      }
   }

   /**
    * Connects to remote host, creating the Socket if not already present.
    * If pgmToExec is defined executes the defined command.
    * @exception CorbaException
    *            <ol><li>COMM_ERROR if it cannot create the Socket or Process.</ol>
    * @see CorbaException
    */
   public void connect() throws CorbaException
   {
      if ( pgmToExec != null ) {
         try {
            // In this mode the child's stdout is the input stream and its stdin the output stream,
            // so the protocol runs over pipes.
            proc = Runtime.getRuntime().exec( pgmToExec );
            inp = proc.getInputStream();
            out = proc.getOutputStream();
            // Echo the process error stream from a daemon thread.
            final InputStream err = proc.getErrorStream();
            Thread t = new Thread() {
               public void run() {
                  int i = 0;
                  try {
                     while ( (i = err.read()) >= 0 ) System.err.print( (char)i );
                  } catch ( IOException e ) {
                     // NOOP
                  }
               }
            };
            // Daemon so the echo thread never keeps the JVM alive after the process or program is
            // done.
            t.setDaemon( true );
            t.start();
         } catch ( Exception e ) {
            throw new CorbaException( CorbaException.COMM_ERROR, e );
         }
      }
      else {
         try {
            // A socket given to the constructor is reused as is, and the timeout is applied only
            // to sockets opened here.
            if ( sock == null ) {
               sock = new Socket( obj.getHost(), obj.getPort() );
               // Zero or negative keeps the socket's default, which blocks without limit.
               if ( timeOut > 0 ) sock.setSoTimeout( timeOut );
            }
            inp = sock.getInputStream();
            out = sock.getOutputStream();
         } catch ( UnknownHostException e ) {
            throw new CorbaException( CorbaException.COMM_ERROR, e );
         } catch ( IOException e ) {
            throw new CorbaException( CorbaException.COMM_ERROR, e );
         }
      }
   }
}
