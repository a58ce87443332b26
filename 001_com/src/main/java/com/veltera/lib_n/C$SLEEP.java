package com.veltera.lib_n;

import com.veltera.rts.VelteraCall;
import com.veltera.rts.VelteraSystem;
import com.veltera.rts.StopRunException;
import com.veltera.rts_n.Factory;
import com.veltera.types_n.NumericVar;

public class C$SLEEP implements VelteraCall
{

   public C$SLEEP()
   {
   }

   public Object call(Object[] args)
   {
      return sleep(args);
   }

   static Object sleep(Object[] args)
   {
      if (args == null || (args != null && args.length < 1)) {
         return Factory.getNumLiteral(0L,1,0,false);
      }
      try {
         // The argument is in seconds and may be fractional, with a comma or a dot as the decimal
         // mark; for example "1,5" sleeps 1500 ms. Text that does not parse throws
         // NumberFormatException to the caller.
         // a numeric item gives its value (its text is its digits only)
         Thread.sleep((long)((args[0] instanceof NumericVar ? ((NumericVar)args[0]).todouble()
               : Double.parseDouble(args[0].toString().trim().replace(',','.')))*1000));
      } catch (InterruptedException e) {
         // An interrupt ends the run unit only under the application server; otherwise the sleep
         // simply ends early.
         if (VelteraSystem.isAS()) {
            throw new StopRunException();
         }
      }
      return Factory.getNumLiteral(0L,1,0,false);
   }

   public void perform(int a, int b)
   {
   }

   public void finalize()
   {
   }
}
