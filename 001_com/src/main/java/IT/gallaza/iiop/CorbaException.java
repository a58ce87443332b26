package IT.gallaza.iiop;

public class CorbaException extends Exception
{
   /** Revision Control System ID. */
   public static final String rcsid = "$Id: CorbaException.java,v 1.3 2011/09/19 15:40:41 gallaZa Exp $";

   /** General error. */
   public static final int GENERAL_ERROR = 0;
   /** Trying to use not initialized object. */
   public static final int NOT_INIT = 1;
   /** Trying to dispatch an unknown method. */
   public static final int NO_METHOD_FOUND = 2;
   /** A parameter is expected but is not present. */
   public static final int MISSING_PARAM = 3;
   /** Received Client header is invalid. */
   public static final int INVALID_HEADER = 4;
   /** Generic I/O problem. */
   public static final int COMM_ERROR = 5;
   /** The response has an exception bit set. */
   public static final int EXC_RESPONSE = 6;
   /** When using Socket, something timed out. */
   public static final int TIMEOUT = 7;
   /** String conversion to IOR failed. */
   public static final int INVALID_IOR_STRING = 8;
   /** TypeCode kind not defined. */
   public static final int INVALID_TC_KIND_DESC = 9;
   /** Server side got an Exception. */
   public static final int SERVER_SIDE_EXCEPTION = 10;
   /** The connection got closed while reading. */
   public static final int CONNECTION_CLOSED = 11;

   /**
    * Indexed by the error codes above, so codes and messages must stay in the same order.
    */
   private static String errorMess[] = {
      "General Error",
      "Invalid initialization",
      "No method found",
      "Missing parameter(s)",
      "Invalid header received",
      "Communication problem(s)",
      "Exception in response",
      "Timeout",
      "Invalid IOR string",
      "Invalid type description",
      "Server side exception",
      "Connection closed"
   };

   private int error;

   /**
    * Codes outside the table, including negative ones, yield "Unknown error" instead of failing
    * while the exception is being built.
    */
   private static String getErrDesc( int error )
   {
      try {
         return errorMess[ error ];
      } catch ( IndexOutOfBoundsException e ) {
         return "Unknown error";
      }
   }

   /**
    * The message reads like "Timeout [detail]"; with an empty detail it ends in " []".
    */
   CorbaException( int error, String message )
   {
      super( getErrDesc( error ) + " [" + message + "]" );
      this.error = error;
   }

   CorbaException( int error, Exception e )
   {
      // e must not be null, since its text is put into the message.
      super( getErrDesc( error ) + " [" + e.toString() + "]" );
      this.error = error;
   }

   CorbaException( int error )
   {
      super( getErrDesc( error ) );
      this.error = error;
   }

   /**
    * Return the error that originated this exception.
    * @return the error.
    * @see #GENERAL_ERROR
    * @see #NOT_INIT
    * @see #NO_METHOD_FOUND
    * @see #MISSING_PARAM
    * @see #INVALID_HEADER
    * @see #COMM_ERROR
    * @see #EXC_RESPONSE
    * @see #TIMEOUT
    * @see #INVALID_IOR_STRING
    * @see #INVALID_TC_KIND_DESC
    * @see #SERVER_SIDE_EXCEPTION
    * @see #CONNECTION_CLOSED
    */
   public int getError()
   {
      return error;
   }
}
