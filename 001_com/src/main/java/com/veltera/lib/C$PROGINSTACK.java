package com.veltera.lib;

import com.veltera.rts.Factory;
import com.veltera.rts.VelteraCall;

/**
 * Search a call into the active program stack.
 * 
 * @veltera:api
 */
public class C$PROGINSTACK implements VelteraCall
{
  /**
   * Default constructor.
   */
  public C$PROGINSTACK()
  {
  }

  public void perform(int posArgs, int numOfPostionalArguments) {      
  
  }

  /*
   *  This function searches the active program stack for the given program.
   *  CALL "C$PROGINSTACK" USING PROGRAM-ID RETURNING RESULT.
   *  If PROGRAM-ID is found in the stack, the function returns 1.
   *  If the program name is not found, the function returns 0.
   *  -1 is returned if the number of arguments is wrong.
   *  PROGRAM-ID [string]        name of the program to search
   *  RESULT     [numeric]       1 found, 0 not found, -1 error
   */
  public Object call(Object[] args) {
    int rc = -1;
    // Exactly one argument is required; any other count returns -1.
    if (args != null && args.length == 1) {
      String name = Factory.prepareCallName(args[0].toString());
      // The name is normalised with prepareCallName before the lookup; a non-negative stack index
      // counts as found.
      rc = (Factory.getd(true).getTdd().activeCalls.searchCall(name)>=0) ? 1 : 0;
    }
    return Factory.getNumLiteral(rc, 1, 0, false);
  }

  public void finalize() {
  }
}
