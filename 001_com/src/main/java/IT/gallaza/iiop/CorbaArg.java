/*
 * Holds one argument's descriptor: a TCKindDesc type, a size, a mode value and a desc value; the
 * three-argument constructor sets desc to 0.
 */
package IT.gallaza.iiop;

/**
 * Class that handles CORBA arguments.
 */
public class CorbaArg implements Corba
{
   /** Revision Control System ID. */
   public static final String rcsid = "$Id: CorbaArg.java,v 1.2 2009/05/04 12:18:24 gallaZa Exp $";

   final TCKindDesc type;
   long size;
   int mode;
   int desc;

   public CorbaArg( TCKindDesc kd, long size, int mode )
   {
      this( kd, size, mode, 0 );
   }

   public CorbaArg( TCKindDesc kd, long size, int mode, int desc )
   {
      this.type = kd;
      this.size = size;
      this.mode = mode;
      this.desc = desc;
   }
}
