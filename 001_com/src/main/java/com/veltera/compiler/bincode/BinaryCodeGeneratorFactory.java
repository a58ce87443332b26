package com.veltera.compiler.bincode;

import com.veltera.compiler.OptionList;
import com.veltera.rts.Config;

/**
 * BinaryCodeGeneratorFactory.
 * Factory for the java compiler code generators
 *
 */
public final class BinaryCodeGeneratorFactory
  {
  /**
   * private constructor, this is a static class
   */
  private BinaryCodeGeneratorFactory()
    {
    }

  /**
   * Create a new BinaryCodeGenerator
   * If the ".compiler.javac" property is set, an external compilation process will be performed.
   * @param optionList the option list
   * @return a BinaryCodeGenerator, never null
   */
  public static BinaryCodeGenerator create(OptionList optionList)
    {
    // Check if we want an external compiler
    return create(optionList, Config.a(".compiler.javac", (String) null));
    }
  
  /**
   * Any non-null value, even an empty string, selects the external compiler; null selects the
   * in-process one.
   */
  public static BinaryCodeGenerator create(OptionList optionList, String externalJavaCompiler)
    {
    // Check if we want an external compiler
    if(externalJavaCompiler == null)
      {
      // No, load the internal compiler
      return new InProcessJavaCompiler(optionList);
      }
    else
      {
      // load external compiler
      return new ExternalJavaCompiler(optionList, externalJavaCompiler);
      }
    }
  }

// vim: ts=2:sw=2:et
