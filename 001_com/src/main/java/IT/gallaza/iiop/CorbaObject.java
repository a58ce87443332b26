package IT.gallaza.iiop;

/**
 * Class that handles CORBA objects.
 */
public class CorbaObject implements Corba
{
   /** Revision Control System ID. */
   public static final String rcsid = "$Id: CorbaObject.java,v 1.2 2009/05/04 12:18:24 gallaZa Exp $";

   private TCKindDesc type;
   /** Value of the object */
   protected Object data;

   CorbaObject( TCKindDesc type )
   {
      this.type = type;
   }

   /**
    * Returns true if object passed is of the same type of this one.
    */
   public boolean isSameTypeOf( CorbaObject o )
   {
      return type.isSameTypeOf( o.type );
   }

   /**
    * Return the value of the object.
    */
   public Object getValue()
   {
      return data;
   }

   /**
    * Sets the value of the object.
    */
   public void setValue( Object value )
   {
      data = value;
   }
}
