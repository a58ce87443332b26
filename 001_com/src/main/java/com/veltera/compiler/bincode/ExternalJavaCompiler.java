package com.veltera.compiler.bincode;

import com.veltera.compiler.OptionList;
import com.veltera.compiler.remote.server.RemoteCompilerClassLoader;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * ExternalJavaCompiler.
 * Code generator implementation that invokes an external java compiler
 */
public class ExternalJavaCompiler extends AbstractJavaCompiler
  {
  private final List options;

  /**
   * Construct. Initializes compilation options
   * @param optionList the option list
   * @param c the path to the external java compiler executable
   */
  public ExternalJavaCompiler(OptionList optionList, String c)
    {
    super(optionList);
    
    List options = new ArrayList();
    options.add(c);
    
    // If we have a RemoteCompilerClassLoader in the thread context, add paths to the command line
    ClassLoader cl = Thread.currentThread().getContextClassLoader();
    // Under a RemoteCompilerClassLoader the child process cannot see that loader, so its paths are
    // passed explicitly after this JVM's class path.
    if(cl instanceof RemoteCompilerClassLoader)
      {
      StringBuffer buff = new StringBuffer();
      String cp = System.getProperty("java.class.path");
      if(cp != null && cp.length() > 0)
      	{
        buff.append(cp);
      	}
      RemoteCompilerClassLoader ccl = (RemoteCompilerClassLoader)cl;
      for(File path : ccl.getPaths())
        {
        // Adds a separator only between entries, so no leading separator appears when the JVM
        // class path is empty.
        if(buff.length() > 0)
          buff.append(File.pathSeparator);
        buff.append(path.getPath());
        }
      options.add("-classpath");
      options.add(buff.toString());
      }
    
    // Configured options follow the executable and -classpath, keeping the executable first on the
    // command line.
    addCompilerOptions(options);
      
    // Make the options immutable
    this.options = Collections.unmodifiableList(options);
    }
    
  protected Callable getCompilationTaskImpl(final String[] fileNames)
    {
    final Callable compilationTask = new Callable()
      {
      public Object call() throws Exception
        {
        // Built again on each call, so calling the same task twice does not pile up repeated
        // -sourcepath or file arguments.
        List commands = new ArrayList();
        commands.addAll(options);
        addSourcePathOption(commands, fileNames);
        for(int i = 0; i < fileNames.length; i++)
          commands.add(fileNames[i]);
        String[] cmds = (String[])commands.toArray(new String[0]);
        // Both output streams are drained on separate threads; if they were left unread the child
        // could block on a full pipe and waitFor would never return.
        Process p = Runtime.getRuntime().exec(cmds);
        (new StreamDrainer(p.getInputStream(), System.out)).start();
        (new StreamDrainer(p.getErrorStream(), System.err)).start();
        
        // The child's exit code is returned as is; zero means success by the usual convention.
        return new Integer(p.waitFor());
        }
      };
    return compilationTask;
    }

  /**
   * Thread used to drain a Process output
   */
  private static class StreamDrainer extends Thread
    {
    private final InputStream input;
    private final PrintStream output;
    
    /**
     * Construct
     * @param input input stream to drain
     * @param output stream to print input to.
     */
    public StreamDrainer(InputStream input, PrintStream output)
      {
      this.input = input;
      this.output = output;
      }
   
    /**
     * overridden core
     */
    public void run()
      {
      BufferedReader reader = new BufferedReader(new InputStreamReader(input));
      String line;
      try
        {
        while((line = reader.readLine()) != null)
          output.println(line);
        }
      catch(IOException e)
        {
        // Ignore ...
        }
      }
    }    
  }
// vim: ts=2:sw=2:et
