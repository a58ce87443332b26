package com.veltera.compiler.bincode;

/**
 * Callable.
 * Callable code interface. This implementation is very similar to java.util.concurrent.Callable
 *
 */
public interface Callable
  {
  /**
   * Returns the task result; the compilers here return the compiler exit code as an Integer.
   */
  public Object call() throws Exception;
  }

// vim: ts=2:sw=2:et
