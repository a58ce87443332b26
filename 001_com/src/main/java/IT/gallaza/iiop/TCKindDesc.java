package IT.gallaza.iiop;

/**
 * Description of a CORBA TypeCode kind: the kind (one of Corba.tk_*), the name of a
 * constructed type, the member types of a struct (or the element type of a sequence or
 * alias) and the encoded size of a primitive type (0 when variable).
 */
public class TCKindDesc implements Corba
{
   final int kind;
   final String name;
   final TCKindDesc members[];
   final int size;

   public TCKindDesc( int kind, String name, TCKindDesc members[], int size )
   {
      this.kind = kind;
      this.name = name;
      this.members = members;
      this.size = size;
   }

   /**
    * Returns true if the kind and all member types are the same.
    */
   public boolean isSameTypeOf( TCKindDesc o )
   {
      if ( o == this ) return true;
      if ( o == null || o.kind != kind ) return false;
      if ( members == null || o.members == null ) return members == o.members;
      if ( members.length != o.members.length ) return false;
      for ( int i = 0; i < members.length; i++ )
         if ( !members[ i ].isSameTypeOf( o.members[ i ] ) ) return false;
      return true;
   }
}
