/*
 * Serializable font description with getters for name, style, size, cell width and height, and a
 * standard-font flag.
 */
package com.veltera.interfaces.runtime;

import java.io.Serializable;

public interface IFontCmp extends Serializable {
  String  getName();
  int     getStyle();
  float   getSize();
  int     type();
  int     getCellWidth();
  int     getCellHeight();
  boolean isStandardFont();
}
