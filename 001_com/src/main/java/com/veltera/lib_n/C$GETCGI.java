/*
 * Reads the CGI parameter named by the first argument into the second argument through
 * HTTPHandler, passing an optional third argument as the get type. The handler's result is
 * returned as a nine-digit unsigned literal.
 */
package com.veltera.lib_n;

import com.veltera.rts.HTTPHandler;
import com.veltera.rts.ICobolVar;
import com.veltera.rts.VelteraCall;
import com.veltera.rts_n.Factory;

/**
 * C$GETCGI, returns the value of a CGI parameter.
 */
public class C$GETCGI implements VelteraCall {

  public void finalize() {
  }

  public void perform(int paramForWhenCallIsImplementedByPerformPara, int l) {
  }

  /**
   * @param aparg
   *            - Arguments of the CalledSubprogram.
   */
  public Object call(Object[] aparg) {
    // -1 is returned unchanged when the argument array is null.
    int ret = -1;
    if (aparg != null) {
      HTTPHandler.get();
      ICobolVar name = (ICobolVar) aparg[0];
      ICobolVar param_value = (ICobolVar) aparg[1];
      ICobolVar get_type = (aparg.length > 2) ? (ICobolVar) aparg[2] : null;
      ret = HTTPHandler.cgiGet(name, param_value, get_type);
    }
    return Factory.getNumLiteral(ret, 9, 0, false /* unsigned */);
  }
}
