package IT.gallaza.iiop;

import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

/**
 * A buffer holding one CDR encoded stream (a GIOP message or an IOR).
 * Primitive values are aligned on their size, counted from the start of the buffer,
 * and written in the byte order of the message: true is little-endian, as in the
 * GIOP flags byte.
 */
public class Message implements Corba
{
   /** Byte order used to read and write; set from the header of a received message. */
   boolean msgByteOrder = ByteOrder.nativeOrder() == ByteOrder.LITTLE_ENDIAN;

   private byte buf[] = new byte[ 256 ];
   private int pos;

   /**
    * Returns the buffer as it is, e.g. to receive a header into it.
    */
   public byte[] getBuffer()
   {
      return buf;
   }

   /**
    * Returns the buffer grown to hold at least size bytes (content and position are kept)
    * and sets the byte order of the message.
    */
   public byte[] getBuffer( int size, boolean byteOrder )
   {
      ensure( size );
      msgByteOrder = byteOrder;
      return buf;
   }

   public boolean getMyByteOrder()
   {
      return msgByteOrder;
   }

   /**
    * Returns the current position, that is the size of what has been written.
    */
   public int getSize()
   {
      return pos;
   }

   /**
    * Skips n bytes and returns the position before them.
    */
   public int skipBytes( int n )
   {
      int off = pos;
      ensure( pos + n );
      pos += n;
      return off;
   }

   private void ensure( int size )
   {
      if ( size > buf.length ) {
         byte b[] = new byte[ Math.max( size, 2 * buf.length ) ];
         System.arraycopy( buf, 0, b, 0, buf.length );
         buf = b;
      }
   }

   private void align( int n )
   {
      int r = pos % n;
      if ( r > 0 ) skipBytes( n - r );
   }

   /* ---------- writing ---------- */

   private void putAt( long v, int off, int n )
   {
      for ( int i = 0; i < n; i++ ) {
         int sh = msgByteOrder ? 8 * i : 8 * (n - 1 - i);
         buf[ off + i ] = (byte)(v >>> sh);
      }
   }

   private void put( long v, int n )
   {
      align( n );
      putAt( v, skipBytes( n ), n );
   }

   public void putByte( byte b )
   {
      put( b, 1 );
   }

   public void putBoolean( boolean b )
   {
      put( b ? 1 : 0, 1 );
   }

   public void putShort( short s )
   {
      put( s, 2 );
   }

   public void putUShort( int s )
   {
      put( s, 2 );
   }

   public void putLong( long l )
   {
      put( l, 4 );
   }

   public void putULong( long l )
   {
      put( l, 4 );
   }

   public void putLongLong( long l )
   {
      put( l, 8 );
   }

   /**
    * Writes a 4 byte value at off, leaving the position where it is.
    */
   public void putLongAt( long l, int off )
   {
      putAt( l, off, 4 );
   }

   public void putAtULong( int off, long l )
   {
      putAt( l, off, 4 );
   }

   /**
    * CDR string: length including the terminating zero, the chars, a zero.
    */
   public void putString( String s )
   {
      byte b[] = s.getBytes( StandardCharsets.ISO_8859_1 );
      putULong( b.length + 1 );
      putOctets( b, 0, b.length );
      putByte( (byte)0 );
   }

   private void putOctets( byte b[], int off, int len )
   {
      int at = skipBytes( len ); // grows buf first
      System.arraycopy( b, off, buf, at, len );
   }

   /* ---------- reading ---------- */

   private long get( int n )
   {
      align( n );
      int off = skipBytes( n );
      long v = 0;
      for ( int i = 0; i < n; i++ ) {
         int sh = msgByteOrder ? 8 * i : 8 * (n - 1 - i);
         v |= (long)(buf[ off + i ] & 0xFF) << sh;
      }
      return v;
   }

   public byte getByte()
   {
      return (byte)get( 1 );
   }

   public boolean getBoolean()
   {
      return get( 1 ) != 0;
   }

   public short getShort()
   {
      return (short)get( 2 );
   }

   public int getUShort()
   {
      return (int)get( 2 );
   }

   /** Signed 4 byte value. */
   public long getLong()
   {
      return (int)get( 4 );
   }

   public long getULong()
   {
      return get( 4 );
   }

   public long getLongLong()
   {
      return get( 8 );
   }

   /**
    * Checks a length read from the stream against the bytes left in the buffer.
    */
   private int count( long len ) throws CorbaException
   {
      if ( len < 0 || len > buf.length - pos )
         throw new CorbaException( CorbaException.COMM_ERROR, "length " + len + " past the end" );
      return (int)len;
   }

   public String getString() throws CorbaException
   {
      int len = count( getULong() );
      if ( len == 0 ) return "";
      return new String( buf, skipBytes( len ), len - 1, StandardCharsets.ISO_8859_1 );
   }

   private byte[] getOctets( int len ) throws CorbaException
   {
      count( len );
      byte b[] = new byte[ len ];
      System.arraycopy( buf, skipBytes( len ), b, 0, len );
      return b;
   }

   /* ---------- typed values ---------- */

   private static long num( Object v )
   {
      return v == null ? 0 : ((Number)v).longValue();
   }

   /**
    * Writes value as the type kd describes. Numbers are java.lang.Number, a Principal a
    * {@link Principal}, a struct an Object[] of its members, a sequence an Object[] of its
    * elements; null is written as zero or empty.
    * @exception CorbaException INVALID_TC_KIND_DESC for a kind that cannot be encoded.
    * @exception ClassCastException if value does not fit the type.
    */
   public void encode( TCKindDesc kd, Object value ) throws CorbaException
   {
      switch ( kd.kind ) {
         case tk_null:
         case tk_void:
            break;
         case tk_short:
         case tk_ushort:
         case tk_long:
         case tk_ulong:
         case tk_enum:
         case tk_longlong:
         case tk_ulonglong:
            put( num( value ), kd.size );
            break;
         case tk_float:
            putULong( Float.floatToIntBits( value == null ? 0 : ((Number)value).floatValue() ) );
            break;
         case tk_double:
            putLongLong( Double.doubleToLongBits( value == null ? 0 : ((Number)value).doubleValue() ) );
            break;
         case tk_boolean:
            putBoolean( value != null && ((Boolean)value).booleanValue() );
            break;
         case tk_char:
            putByte( value == null ? 0 : (byte)((Character)value).charValue() );
            break;
         case tk_octet:
            putByte( (byte)num( value ) );
            break;
         case tk_string:
            putString( value == null ? "" : (String)value );
            break;
         case tk_Principal: {
            byte b[] = value == null ? null : ((Principal)value).data;
            int len = b == null ? 0 : b.length;
            putULong( len );
            if ( len > 0 ) putOctets( b, 0, len );
            break;
         }
         case tk_struct: {
            Object v[] = (Object[])value;
            for ( int i = 0; i < kd.members.length; i++ )
               encode( kd.members[ i ], v == null ? null : v[ i ] );
            break;
         }
         case tk_sequence: {
            Object v[] = (Object[])value;
            int len = v == null ? 0 : v.length;
            putULong( len );
            for ( int i = 0; i < len; i++ ) encode( kd.members[ 0 ], v[ i ] );
            break;
         }
         case tk_alias:
            encode( kd.members[ 0 ], value );
            break;
         default:
            throw new CorbaException( CorbaException.INVALID_TC_KIND_DESC, "" + kd.kind );
      }
   }

   /**
    * Reads a value of the type kd describes, as the objects {@link #encode} takes.
    * @param old the value the caller held before; a new object is always returned.
    * @exception CorbaException INVALID_TC_KIND_DESC for a kind that cannot be decoded.
    */
   public Object decode( TCKindDesc kd, Object old ) throws CorbaException
   {
      switch ( kd.kind ) {
         case tk_null:
         case tk_void:
            return null;
         case tk_short:
            return new Short( getShort() );
         case tk_ushort:
            return new Integer( getUShort() );
         case tk_long:
         case tk_enum:
            return new Integer( (int)getLong() );
         case tk_ulong:
            return new Long( getULong() );
         case tk_longlong:
         case tk_ulonglong:
            return new Long( getLongLong() );
         case tk_float:
            return new Float( Float.intBitsToFloat( (int)getULong() ) );
         case tk_double:
            return new Double( Double.longBitsToDouble( getLongLong() ) );
         case tk_boolean:
            return Boolean.valueOf( getBoolean() );
         case tk_char:
            return new Character( (char)(getByte() & 0xFF) );
         case tk_octet:
            return new Byte( getByte() );
         case tk_string:
            return getString();
         case tk_Principal:
            return new Principal( getOctets( count( getULong() ) ) );
         case tk_struct: {
            Object v[] = new Object[ kd.members.length ];
            for ( int i = 0; i < v.length; i++ ) v[ i ] = decode( kd.members[ i ], null );
            return v;
         }
         case tk_sequence: {
            Object v[] = new Object[ count( getULong() ) ];
            for ( int i = 0; i < v.length; i++ ) v[ i ] = decode( kd.members[ 0 ], null );
            return v;
         }
         case tk_alias:
            return decode( kd.members[ 0 ], old );
         default:
            throw new CorbaException( CorbaException.INVALID_TC_KIND_DESC, "" + kd.kind );
      }
   }
}
