package IT.gallaza.iiop;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Class that handles CORBA method calls.
 */
public class CorbaMethod implements Corba, Cloneable
{
   /** Revision Control System ID. */
   public static final String rcsid = "$Id: CorbaMethod.java,v 1.3 2011/09/19 15:40:41 gallaZa Exp $";

   final String name;
   final CorbaArg args[];
   /**
    * Reused across calls, so meth() is not safe for concurrent callers on the same clone.
    */
   private Object argv[] = { null }; // Because there's only one arg.
   private Object target;
   private Method meth;

   public CorbaMethod( String name, CorbaArg[] args )
   {
      this.name = name;
      this.args = args;
   }

   /**
    * Clone yourself and sets target.
    */
   public CorbaMethod myClone( Object target, Method meth )
   {
      CorbaMethod clone;
      try {
         clone = (CorbaMethod)clone();
         clone.target = target;
         clone.meth = meth;
         clone.argv = new Object[] { null };
      } catch ( CloneNotSupportedException e ) {
         // Will never happen.
         clone = null;
      }
      return clone;
   }

   /**
    * This method will invoke your method through reflection, passing
    * the parameter array as its only argument. A RuntimeException thrown
    * by your method is passed on; any other failure is wrapped in an Error.
    * @param pars array of parameters.
    * @exception RuntimeException exception passed by your method.
    */
   public void meth( Object pars[] )
   {
      try {
         argv[ 0 ] = pars;
         // The whole pars array is passed as the single argument, so the target method must take
         // one Object[] parameter.
         meth.invoke( target, argv );
      } catch ( IllegalAccessException e ) {
         throw new Error( "Method " + name + ": " + e, e );
      } catch ( InvocationTargetException e ) {
         Throwable it = e.getCause();
         // Runtime exceptions go through unchanged; checked exceptions and Errors from the target
         // are wrapped in an Error.
         if ( it instanceof RuntimeException ) throw (RuntimeException)it;
         throw new Error( "Method " + name + ": " + e.getCause(), e.getCause() );
      }
   }
}
