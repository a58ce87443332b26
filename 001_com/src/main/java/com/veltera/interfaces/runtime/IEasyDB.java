/*
 * Contract for running a named component with string arguments and for listing scripts.
 */
package com.veltera.interfaces.runtime;

import java.util.List;

public interface IEasyDB {
  String runComp(String compName, String args[]);
  List<String> getScriptList();
}
