package IT.gallaza.iiop;

/**
 * GIOP parameters.
 */
public class Giop
{
   /** Revision Control System ID. */
   public static final String rcsid = "$Id: Giop.java,v 1.2 2009/05/04 12:18:24 gallaZa Exp $";

   /* GIOP connection management messages */
   static final int Request = 0;
   static final int Reply = 1;
   static final int CancelRequest = 2;
   static final int LocateRequest = 3;
   static final int LocateReply = 4;
   static final int CloseConnection = 5;
   static final int MessageError = 6;
   static final int Fragment = 7;


   /**
    * 12 bytes: magic 4, version 2, flags 1, message type 1, message size 4.
    */
   static final int HEADER_SIZE = 12;

   /* Message Body types of GIOP */
   static final int NO_EXCEPTION = 0;
   static final int USER_EXCEPTION = 1;
   static final int SYSTEM_EXCEPTION = 2;
   static final int LOCATION_FORWARD = 3;

   /**
    * Create an header inside the passed Message.
    * @param m the Message to write the header in.
    * @param type the type of GIOP packet.
    * @return the size of the header.
    */
   static int header( Message m, int type )
   {
      // Only the first 8 bytes are filled; the last 4 of the header, the message size, are skipped
      // and left for the caller to fill in.
      byte b[] = m.getBuffer( 8, false );
      b[ 0 ] = 'G';
      b[ 1 ] = 'I';
      b[ 2 ] = 'O';
      b[ 3 ] = 'P';
      b[ 4 ] = 1;       // GIOP major revision
      b[ 5 ] = 0;       // GIOP minor revision
      b[ 6 ] = 0;       // Flags bit0 = 1 Then Little Endian else Big Endian
      b[ 7 ] = (byte)type;
      m.skipBytes( HEADER_SIZE );

      // Returns 8, the bytes written, while the cursor advances the full 12.
      return 8;
   }

   static boolean checkHeader( MessageHeader mh, Message m )
   {
      int off = m.skipBytes( 8 );
      byte b[] = m.getBuffer();
      // Accepts GIOP versions up to 1.0 only; any other magic or version makes the caller reject
      // the message.
      if ( b[ off + 0 ] != 'G' || b[ off + 1 ] != 'I'
           || b[ off + 2 ] != 'O' || b[ off + 3 ] != 'P'
           || b[ off + 4 ] > 1 || b[ off + 5 ] > 0 ) return false;
      mh.major = b[ off + 4 ];
      mh.minor = b[ off + 5 ];
      mh.byteOrder = b[ off + 6 ] != 0;
      mh.type = b[ off + 7 ];
      // Set before the size is read so the size is decoded in the sender's byte order.
      m.msgByteOrder = mh.byteOrder;
      mh.size = (int)m.getULong();

      return true;
   }
}
