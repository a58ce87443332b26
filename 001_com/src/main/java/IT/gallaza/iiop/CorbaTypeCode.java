/*
 * Holds a TypeCode's kind descriptor, length, byte-order flag and repository id; the public
 * constructor sets only kind and id, leaving length 0 and flag false.
 */
package IT.gallaza.iiop;

/**
 * Class that handles CORBA TypeCodes.
 */
public class CorbaTypeCode implements Corba
{
   /** Revision Control System ID. */
   public static final String rcsid = "$Id: CorbaTypeCode.java,v 1.2 2009/05/04 12:18:24 gallaZa Exp $";

   TCKindDesc kdesc;
   long seqLen;
   boolean endian;
   String repositoryId;

   CorbaTypeCode()
   {
   }

   public CorbaTypeCode( TCKindDesc kd, String repositoryId )
   {
      this.kdesc = kd;
      this.repositoryId = repositoryId;
   }
}
