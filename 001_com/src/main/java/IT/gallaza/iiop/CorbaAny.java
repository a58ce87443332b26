/*
 * Pairs a value with TypeCode descriptors for a CORBA any: each typed constructor boxes its Java
 * value, tags it with the matching shared Corba.TCD_* descriptor and leaves the output descriptor
 * null, and the getters return what was stored.
 */
package IT.gallaza.iiop;

/**
 * Class for CORBA "any".
 */
public class CorbaAny implements Corba
{
   /** Revision Control System ID. */
   public static final String rcsid = "$Id: CorbaAny.java,v 1.3 2009/05/04 12:36:24 gallaZa Exp $";

   Object data;
   TCKindDesc tcIn;
   TCKindDesc tcOut;

   public CorbaAny( Object data, TCKindDesc tcIn, TCKindDesc tcOut )
   {
      this.data = data;
      this.tcIn = tcIn;
      this.tcOut = tcOut;
   }

   public CorbaAny()
   {
      this( null, Corba.TCD_null, null );
   }

   public CorbaAny( String data )
   {
      this( data, Corba.TCD_string, null );
   }

   public CorbaAny( byte data )
   {
      this( new Byte( data ), Corba.TCD_octet, null );
   }

   public CorbaAny( short data )
   {
      this( new Short( data ), Corba.TCD_short, null );
   }

   /**
    * A Java int maps to tk_long because a CORBA long is 32 bits.
    */
   public CorbaAny( int data )
   {
      this( new Integer( data ), Corba.TCD_long, null );
   }

   public CorbaAny( float data )
   {
      this( new Float( data ), Corba.TCD_float, null );
   }

   public CorbaAny( double data )
   {
      this( new Double( data ), Corba.TCD_double, null );
   }

   /**
    * A byte array is stored as a Principal tagged TCD_Principal, while a single byte becomes
    * tk_octet.
    */
   public CorbaAny( byte[] data )
   {
      this( new Principal( data ), Corba.TCD_Principal, null );
   }

   public CorbaAny( byte[] data, int off, int len )
   {
      this( new Principal( data, off, len ), Corba.TCD_Principal, null );
   }

   public CorbaAny( Principal data )
   {
      this( data, Corba.TCD_Principal, null );
   }

   public TCKindDesc getKindIn()
   {
      return tcIn;
   }

   public TCKindDesc getKindOut()
   {
      return tcOut;
   }

   public Object get()
   {
      return data;
   }
}
