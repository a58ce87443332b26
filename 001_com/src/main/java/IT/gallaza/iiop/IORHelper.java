package IT.gallaza.iiop;

/**
 * Helper class to build an IOR as a hex string.
 */
public class IORHelper
{
   private String ior = "";

   public IORHelper( String id, String host, int port, String obj )
   {
      buildHead( id );
      buildProfile( host, port, obj );
      // The "IOR:" prefix is added last, so the padding computed while building counts only the
      // hex body.
      ior = "IOR:" + ior;
   }

   private static String intToHex( int i, int sz )
   {
      String s = Integer.toHexString( i ).toUpperCase();

      while ( s.length() < 2 * sz ) s = "0" + s;

      return s;
   }

   private static String charToHexString( char c )
   {
      // Gives no leading zero, so a char below 0x10 yields one digit and non-Latin-1 chars yield
      // more than two.
      return Integer.toHexString( c ).toUpperCase();
   }

   private static String stringToHexString( String s )
   {
      String nh = "";
      int i = 0;

      while ( i < s.length() ) nh += charToHexString( s.charAt( i++ ) );

      nh += "00";  // null termination

      return nh;
   }

   private void addPad( int sz )
   {
      while ( (ior.length() % (2 * sz)) > 0 ) ior += "00";
   }

   private void addInt( int x, int sz )
   {
      addPad( sz );
      ior += intToHex( x, sz );
   }

   private void addString( String s )
   {
      addInt( s.length() + 1, 4 );  // +1 for termination byte
      ior += stringToHexString( s );
   }

   private void buildHead( String type )
   {
      addInt( 0, 1 ); // big-endian
      addString( type ); // type_id for object
      addInt( 1, 4 ); // 1 profile
   }

   private void buildProfile( String host, int port, String obj )
   {
      addInt( 0, 4 ); // profile ID = TAG_INTERNET_IOP
      int encOffset = ior.length();
      addInt( 0, 1 ); // encapsulation byte order: big-endian
      addInt( 1, 1 ); // major version
      addInt( 0, 1 ); // minor version
      addString( host );
      addInt( port, 2 ); // port number
      addString( obj ); // object_key

      // Insert the encapsulation size in front of it
      ior = ior.substring( 0, encOffset ) +
            intToHex( (ior.length() - encOffset) / 2, 4 ) +
            ior.substring( encOffset );
   }

   public String toString()
   {
      return ior;
   }
}
