package IT.gallaza.iiop;

/**
 * Fields of a received GIOP message header, filled by {@link Giop#checkHeader}.
 */
class MessageHeader
{
   byte major;
   byte minor;
   /** true when the sender wrote little-endian. */
   boolean byteOrder;
   int type;
   /** Size of the body following the 12 header bytes. */
   int size;
}
