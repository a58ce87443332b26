/*
 * Shows or hides the runtime's main window according to the show-mode number in the first
 * argument, and always returns 0. The Object[] entry copies its arguments into a CobolVar array
 * and delegates to the typed call, which does the work.
 */
package com.veltera.lib_n;

import com.veltera.gui.server.DisplayWindow;
import com.veltera.gui.server.ScrFactory;
import com.veltera.rts.VelteraCall;
import com.veltera.rts_n.Factory;
import com.veltera.types_n.CobolVar;

public class C$SHOW implements VelteraCall
{
   /**
    * Named show modes; the switch below tests the same numbers as literals, and only SW_HIDE (0)
    * hides the window.
    */
   public static final int SW_SHOWNORMAL = 1;
   public static final int SW_SHOWNOACTIVATE = 4;
   public static final int SW_SHOWNA = 8;
   public static final int SW_SHOWMINNOACTIVE = 7;
   public static final int SW_SHOWMINIMIZED = 2;
   public static final int SW_SHOWMAXIMIZED = 3;
   public static final int SW_SHOW = 5;
   public static final int SW_RESTORE = 9;
   public static final int SW_MINIMIZE = 6;
   public static final int SW_HIDE = 0;

   public C$SHOW()
   {
   }

   public Object call(Object[] args)
   {
      if (args == null) {
         return call((CobolVar[])null);
      }
      CobolVar[] cv = new CobolVar[args.length];
      for (int i = 0; i < args.length; i++) {
         cv[i] = (CobolVar)args[i];
      }
      return call(cv);
   }

   public CobolVar call(CobolVar[] args)
   {
      // With no argument nothing changes and 0 is returned.
      if (args == null || (args != null && args.length < 1)) {
         return Factory.getNumLiteral(0L,1,0,false);
      }
      DisplayWindow win = ScrFactory.getGUIEnviroment().searchMainWindow();
      if (win != null) {
         // Modes 1 to 9 all just make the window visible, and any value outside 0 to 9 leaves it
         // as it is; if no main window is found, the mode is ignored.
         switch (args[0].toint()) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
               win.setVisible(true);
               win.displaysetVisible();
               break;
            case 0:
               win.setVisible(false);
               win.displaysetVisible();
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
