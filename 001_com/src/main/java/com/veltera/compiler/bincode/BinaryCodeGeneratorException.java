package com.veltera.compiler.bincode;

/**
 * BinaryCodeGeneratorException.
 * Thrown if an exception occurring during code generation
 *
 */
public class BinaryCodeGeneratorException extends Exception
	{
  /**
   * Message only, used when there is no underlying cause to chain.
   */
  public BinaryCodeGeneratorException(String message)
  	{
    super(message);
  	}

  public BinaryCodeGeneratorException(String message, Throwable cause)
    {
    super(message, cause);
    }
	}

// vim: ts=2:sw=2:et
