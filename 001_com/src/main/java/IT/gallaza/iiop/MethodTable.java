package IT.gallaza.iiop;

import java.util.Hashtable;

/**
 * Table of the {@link CorbaMethod}s an object offers, by operation name.
 */
public class MethodTable extends Hashtable<String, CorbaMethod>
{
   /**
    * Adds a method under its own name.
    */
   public void put( CorbaMethod meth )
   {
      put( meth.name, meth );
   }
}
