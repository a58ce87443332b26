package IT.gallaza.iiop;

/**
 * Exception thrown on shutdown.
 */
public class CorbaShutdownException extends RuntimeException
{
   /** Revision Control System ID. */
   public static final String rcsid = "$Id: CorbaShutdownException.java,v 1.1 2011/09/19 15:36:17 gallaZa Exp $";
}
