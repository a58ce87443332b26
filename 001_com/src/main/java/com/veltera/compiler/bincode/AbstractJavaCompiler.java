package com.veltera.compiler.bincode;

import com.veltera.compiler.OptionList;
import com.veltera.rts.Config;

import java.io.File;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

/**
 * AbstractJavaCompiler.
 * Code generator implementation that invokes the Java compiler
 */
public abstract class AbstractJavaCompiler implements BinaryCodeGenerator
  {
  protected final OptionList optionList;
  private String sourcePath;
  
  /**
   * Constructor
   * @param optionList the option list
   */
  public AbstractJavaCompiler(OptionList optionList)
    {
    this.optionList = optionList;
    }
  
  /**
   * Add compiler options.
   * Loads the options from the ".compiler.javac.options" property
   * and from the "-jo=" compiler option.
   * @param options list of javac command line options
   */
  protected void addCompilerOptions(List options)
    {
    // Property options come first and -jo= options after them, so a later -sourcepath replaces an
    // earlier one.
    String javacOptions = Config.a(".compiler.javac.options", (String) null);
    if(javacOptions != null)
      {
      StringTokenizer st = new StringTokenizer(javacOptions);
      while(st.hasMoreTokens())
        {
        String opt = st.nextToken();
        if("-sourcepath".equals(opt))
          {
          // Accept -sourcepath override
          if(st.hasMoreTokens())
            sourcePath = st.nextToken();
          }
        else
          {
          options.add(opt);
          }
        }
      }
    String cmdOptions = optionList.getOption("-jo=");
    if(cmdOptions != null)
    	{
      StringTokenizer st = new StringTokenizer(cmdOptions);
      while(st.hasMoreTokens())
        {
        String opt = st.nextToken();
        if("-sourcepath".equals(opt))
          {
          // Accept -sourcepath override
          if(st.hasMoreTokens())
            sourcePath = st.nextToken();
          }
        else
          {
          options.add(opt);
          }
        }
    	}
    }

  /**
   * Add source path option.
   * Adds a single -sourcepath option made of the configured source path,
   * the directories that the files are being compiled from and the
   * current directory.
   * @param options list of javac command line options
   * @param files list of files being compiled
   */
  protected final void addSourcePathOption(List options, String[] files)
    {
    // Starts from the last -sourcepath taken from the property or -jo=; directories are appended
    // after it, so the configured path is searched first.
    String sp = sourcePath;
    // A set, so several files in one directory add that directory only once; the set's iteration
    // order decides the order of the directories.
    HashSet sourcePathSet = new HashSet();
    for(int i = 0; i < files.length; i++)
      {
      File file = new File(files[i]);
      File dir = file.getParentFile();
      // A bare file name has no parent and is covered by the trailing "." entry.
      if(dir != null)
        sourcePathSet.add(dir);
      }
    Iterator it = sourcePathSet.iterator();
    while(it.hasNext())
      {
      File dir = (File)it.next();
      if(sp != null && sp.length() > 0)
        sp = sp + File.pathSeparator + dir.getPath();
      else
        sp = dir.getPath();
      }
    options.add("-sourcepath");
    // The current directory is always appended last, e.g. "a:src" becomes "a:src:." on a system
    // whose separator is ':'.
    if(sp != null)
      options.add(sp + File.pathSeparator + ".");
    else
      options.add(".");
    }

  public final Callable getCompilationTask(String[] fileNameList)
    {
	  return getCompilationTaskImpl(fileNameList);
	  }
	
	/**
	 * A single name is wrapped in a one-element array, so both overloads reach
	 * getCompilationTaskImpl the same way.
	 */
	public final Callable getCompilationTask(String fileName)
	  {
	  return getCompilationTask(new String[]{fileName});
		}

  protected abstract Callable getCompilationTaskImpl(String[] fileNames);
  }
  
// vim: ts=2:sw=2:et
