/*
 * Collects the constants shared by the IIOP classes that implement it: parameter direction flags,
 * the IIOP profile tag, the numeric TypeCode kinds, their printable names, and ready-made
 * TCKindDesc descriptors for common kinds. The three kind groups are linked by value and position,
 * so tk_descr[tk_string] yields "tk_string" and TCD_string carries tk_string. Changing or
 * inserting a kind means updating all three together.
 */
package IT.gallaza.iiop;

/**
 * Static constants for the module.
 */
public interface Corba
{
   /** Revision Control System ID. */
   public static final String rcsid = "$Id: Corba.java,v 1.3 2009/05/04 12:36:24 gallaZa Exp $";

   /** Parameter can be read by server methods. */
   public static final int PARAM_IN = 1;
   /** Parameter can be written by server methods. */
   public static final int PARAM_OUT = 2;
   /** Parameter can be read and written by server methods. */
   public static final int PARAM_INOUT = PARAM_IN | PARAM_OUT;

   /** CORBA standard tag for IP communication. */
   public static final int TAG_INTERNET_IOP = 0;

   // Values here must agree with tk_descr array.
   public static final int tk_null = 0;
   /**
    * Kinds are numbered consecutively from tk_null = 0 to tk_fixed = 28, following the CORBA
    * TCKind order, and each value doubles as an index into tk_descr.
    */
   public static final int tk_void = 1;
   public static final int tk_short = 2;
   public static final int tk_long = 3;
   public static final int tk_ushort = 4;
   public static final int tk_ulong = 5;
   public static final int tk_float = 6;
   public static final int tk_double = 7;
   public static final int tk_boolean = 8;
   public static final int tk_char = 9;
   public static final int tk_octet = 10;
   public static final int tk_any = 11;
   public static final int tk_TypeCode = 12;
   public static final int tk_Principal = 13;
   public static final int tk_objref = 14;
   public static final int tk_struct = 15;
   public static final int tk_union = 16;
   public static final int tk_enum = 17;
   public static final int tk_string = 18;
   public static final int tk_sequence = 19;
   public static final int tk_array = 20;
   public static final int tk_alias = 21;
   public static final int tk_except = 22;
   public static final int tk_longlong = 23;
   public static final int tk_ulonglong = 24;
   public static final int tk_longdouble = 25;
   public static final int tk_wchar = 26;
   public static final int tk_wstring = 27;
   /**
    * tk_fixed is the highest kind and tk_descr has 29 entries, so using any kind above 28 as an
    * index throws ArrayIndexOutOfBoundsException.
    */
   public static final int tk_fixed = 28;

   /** Used for printing. */
   public static final String tk_descr[] = {
      "tk_null",
      "tk_void",
      "tk_short",
      "tk_long",
      "tk_ushort",
      "tk_ulong",
      "tk_float",
      "tk_double",
      "tk_boolean",
      "tk_char",
      "tk_octet",
      "tk_any",
      "tk_TypeCode",
      "tk_Principal",
      "tk_objref",
      "tk_struct",
      "tk_union",
      "tk_enum",
      "tk_string",
      "tk_sequence",
      "tk_array",
      "tk_alias",
      "tk_except",
      "tk_longlong",
      "tk_ulonglong",
      "tk_longdouble",
      "tk_wchar",
      "tk_wstring",
      "tk_fixed",
   };

   // Values here must agree with previous ones.
   public static final TCKindDesc TCD_null = new TCKindDesc( tk_null, null, null, 0 );
   public static final TCKindDesc TCD_void = new TCKindDesc( tk_void, null, null, 0 );
   /**
    * The last constructor argument matches the CDR encoded size in bytes for fixed-size kinds: 2
    * for short and ushort, 4 for long, ulong and float, 8 for double, 1 for boolean, char and
    * octet.
    */
   public static final TCKindDesc TCD_short = new TCKindDesc( tk_short, null, null, 2 );
   public static final TCKindDesc TCD_long = new TCKindDesc( tk_long, null, null, 4 );
   public static final TCKindDesc TCD_ushort = new TCKindDesc( tk_ushort, null, null, 2 );
   public static final TCKindDesc TCD_ulong = new TCKindDesc( tk_ulong, null, null, 4 );
   public static final TCKindDesc TCD_float = new TCKindDesc( tk_float, null, null, 4 );
   public static final TCKindDesc TCD_double = new TCKindDesc( tk_double, null, null, 8 );
   public static final TCKindDesc TCD_boolean = new TCKindDesc( tk_boolean, null, null, 1 );
   public static final TCKindDesc TCD_char = new TCKindDesc( tk_char, null, null, 1 );
   public static final TCKindDesc TCD_octet = new TCKindDesc( tk_octet, null, null, 1 );
   /**
    * tk_enum gets 4 because a CDR enum travels as an unsigned long holding the member index.
    */
   public static final TCKindDesc TCD_enum = new TCKindDesc( tk_enum, null, null, 4 );
   public static final TCKindDesc TCD_any = new TCKindDesc( tk_any, null, null, 0 );
   public static final TCKindDesc TCD_TypeCode = new TCKindDesc( tk_TypeCode, null, null, 0 );
   public static final TCKindDesc TCD_Principal = new TCKindDesc( tk_Principal, null, null, 0 );
   public static final TCKindDesc TCD_objref = new TCKindDesc( tk_objref, null, null, 0 );
   public static final TCKindDesc TCD_struct = new TCKindDesc( tk_struct, null, null, 0 );
   public static final TCKindDesc TCD_union = new TCKindDesc( tk_union, null, null, 0 );
   /**
    * Strings, sequences, any and the constructed kinds get 0 because their encoded length depends
    * on the value, not on the kind.
    */
   public static final TCKindDesc TCD_string = new TCKindDesc( tk_string, null, null, 0 );
   public static final TCKindDesc TCD_sequence = new TCKindDesc( tk_sequence, null, null, 0 );
   public static final TCKindDesc TCD_array = new TCKindDesc( tk_array, null, null, 0 );
   public static final TCKindDesc TCD_alias = new TCKindDesc( tk_alias, null, null, 0 );
   /**
    * The 64-bit integer kinds use 8, the same as double.
    */
   public static final TCKindDesc TCD_longlong = new TCKindDesc( tk_longlong, null, null, 8 );
   public static final TCKindDesc TCD_ulonglong = new TCKindDesc( tk_ulonglong, null, null, 8 );
}
