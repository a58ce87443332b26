package com.veltera.compiler.bincode;

/**
 * NoJavaCompilerException.
 * Thrown when attempting to compile with a JVM that does not embed a java compiler
 *
 */
public class NoJavaCompilerException extends BinaryCodeGeneratorException
  {
  public NoJavaCompilerException()
  	{
    // No message; the exception type itself reports that no compiler is available.
    super(null);
  	}
  }

// vim: ts=2:sw=2:et
