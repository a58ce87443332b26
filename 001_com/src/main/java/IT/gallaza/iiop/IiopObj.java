/*
 * Represents a remote object's address as carried in a stringified IOR: host, port, GIOP version
 * and object key. One constructor builds it from a local port and key using the local host name;
 * the other decodes an "IOR:" hex string into a Message and walks its profile list, keeping the
 * IIOP profile fields. toString runs the reverse path, marshaling one IIOP profile, patching in
 * its length and hex-encoding the buffer.
 */
package IT.gallaza.iiop;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Class that handles the Object IOR.
 */
public class IiopObj implements Corba
{
   /** Revision Control System ID. */
   public static final String rcsid = "$Id: IiopObj.java,v 1.2 2009/05/04 12:18:24 gallaZa Exp $";

   /**
    * Type id written into every IOR produced by toString.
    */
   private static final String STRING_ID = "IDL:picoRPC:1.0";

   private byte majorVer;
   private byte minorVer;
   private String host;
   private int port;

   /** Object key. */
   String key;

   public static void main( String argv[] ) throws CorbaException
   {
      IiopObj o1 = new IiopObj( 5828, "myKey" );
      IiopObj o2 = new IiopObj( o1.toString() );
      System.out.println( o2 );
   }

   public IiopObj( int port, String key )
   {
      this.key = key;
      majorVer = 1;
      minorVer = 0;
      this.port = port;
      try {
         host = InetAddress.getLocalHost().getHostName();
      } catch ( UnknownHostException e ) {
         host = "localhost";
      }
   }

   public IiopObj( String iorString ) throws CorbaException
   {
      Message m;
      int i;
      char[] hex = iorString.toCharArray();

      if ( hex[ 0 ] != 'I' || hex[ 1 ] != 'O'
           || hex[ 2 ] != 'R' || hex[ 3 ] != ':' ) {
         throw new CorbaException( CorbaException.INVALID_IOR_STRING );
      }

      m = new Message();
      // Two hex digits make one byte, so the buffer is sized at half the string length; hex[5] is
      // the low digit of the first encoded byte, the byte-order flag, so "01" selects true.
      byte b[] = m.getBuffer( hex.length / 2, hex[ 5 ] == '1' );

      // Convert from HEX to BIN
      int j = 0;
      int end = hex.length - 1;
      // Starts after "IOR:" and consumes two characters per byte, high nibble first: "1F" becomes
      // (1 << 4) | 15 = 31. Any non-hex character makes fromHex throw INVALID_IOR_STRING.
      for ( i = 4; i < end; ) {
         b[ j ] = (byte)(fromHex( hex[ i++ ] ) << 4);
         b[ j++ ] |= fromHex( hex[ i++ ] );
      }

      m.getByte(); // skip byte order
      m.getString(); // skip repository Id

      // Profile count; a profile whose tag is not 0 (TAG_INTERNET_IOP) is skipped by its length,
      // and each IIOP profile overwrites the fields, so the last one wins.
      i = (int)m.getLong();
      while ( i-- > 0 ) {
         int profTag = (int)m.getLong();
         if ( profTag != 0 ) { // not IIOP ?
            // skip profile
            int skip = (int)m.getLong();
            m.skipBytes( skip );
            continue;
         }

         m.getLong(); // just profile size -- Not needed.
         m.getBoolean(); // skip byte order
         majorVer = m.getByte();
         minorVer = m.getByte();
         host = m.getString();
         port = m.getUShort();
         key = m.getString();
      }
   }

   private byte fromHex( char c ) throws CorbaException
   {
      switch( c ) {
         case '0': return 0;
         case '1': return 1;
         case '2': return 2;
         case '3': return 3;
         case '4': return 4;
         case '5': return 5;
         case '6': return 6;
         case '7': return 7;
         case '8': return 8;
         case '9': return 9;
         case 'A': case 'a': return 10;
         case 'B': case 'b': return 11;
         case 'C': case 'c': return 12;
         case 'D': case 'd': return 13;
         case 'E': case 'e': return 14;
         case 'F': case 'f': return 15;
         default: throw new CorbaException( CorbaException.INVALID_IOR_STRING );
      }
   }

   private void toHex( StringBuffer s, byte b )
   {
      // Masks the byte to 0..255 and emits each nibble as an uppercase digit, using 65 for 'A' and
      // 48 for '0', so 0xC3 gives "C3".
      int i = (b & 0xFF) / 16;

      if ( i > 9 ) s.append( (char)(i + 65 - 10) );
		else s.append( (char)(i + 48) );

      i = (b & 0xFF) % 16;
      if ( i > 9 ) s.append( (char)(i + 65 - 10) );
		else s.append( (char)(i + 48) );
   }

   public String getHost()
   {
      return host;
   }

   public int getPort()
   {
      return port;
   }

   public String toString()
   {
      StringBuffer s = new StringBuffer();
      Message m = new Message();

      m.putBoolean( m.getMyByteOrder() );
      m.putString( STRING_ID );
      m.putLong( 1 ); // 1 profile == IIOP
      m.putLong( 0 ); // Profile == IIOP
      // Reserves four bytes for the profile length; iniLen marks where the profile body starts, so
      // len - iniLen after the key is the value patched in at off.
      int off = m.skipBytes( 4 ); // Profile size will be written later
      int iniLen = m.getSize();
      m.putBoolean( m.getMyByteOrder() );
      m.putByte( majorVer );
      m.putByte( minorVer );
      m.putString( host );
      m.putUShort( port );
      m.putString( key );

      int len = m.getSize();
      m.putLongAt( len - iniLen, off );
      s.append( "IOR:" );
      byte b[] = m.getBuffer( len, m.getMyByteOrder() );
      // Writes two hex digits per byte from the buffer start, giving 4 + 2 * len characters.
      for ( int i = 0; len > 0; len-- ) toHex( s, b[ i++ ] );

      return s.toString();
   }
}
