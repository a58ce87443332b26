package com.veltera.compiler.bincode;

/**
 * BinaryCodeGenerator.
 * Functor interface for generating the java code files
 *
 */
public interface BinaryCodeGenerator
	{
  /**
   * Return an object that can be used to compile a list of files.
   * @param fileNames and array of source file names
   * @return a callable object that will actually execute the code generation (NoJavaCompilerException if no java compiler is available)
   */
  public Callable getCompilationTask(String[] fileNames);
  
  /**
   * Return an object that can be used to compile a single file
   * @param fileName name of the file to compile
   * @return a callable object that will actually execute the code generation (NoJavaCompilerException if no java compiler is available)
   */
	public Callable getCompilationTask(String fileName);
	}

// vim: ts=2:sw=2:et
