package IT.gallaza.iiop;

/**
 * CORBA Principal: an opaque octet sequence.
 */
public class Principal
{
   public byte data[];

   /**
    * Wraps the array itself, so a callee writing into data changes the caller's bytes.
    */
   public Principal( byte data[] )
   {
      this.data = data;
   }

   /**
    * Copies len bytes from off; a null array gives len zero bytes.
    */
   public Principal( byte data[], int off, int len )
   {
      this.data = new byte[ len ];
      if ( data != null ) System.arraycopy( data, off, this.data, 0, len );
   }
}
