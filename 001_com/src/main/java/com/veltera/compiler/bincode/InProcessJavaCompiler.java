/*
 * Compiles Java source files inside the running JVM through the javax.tools system compiler. The
 * constructor gathers javac options once into an immutable list. getCompilationTaskImpl then
 * builds the file manager, class path, per-task option list and compilation units right away, and
 * returns a Callable that runs the task and yields 0 on success or 1 on failure. When no system
 * compiler exists, the returned Callable throws NoJavaCompilerException only once it is called.
 */
package com.veltera.compiler.bincode;

import com.veltera.compiler.OptionList;
import com.veltera.compiler.remote.server.RemoteCompilerClassLoader;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.tools.Diagnostic;
import javax.tools.DiagnosticListener;
import javax.tools.JavaCompiler;
import javax.tools.JavaFileObject;
import javax.tools.StandardJavaFileManager;
import javax.tools.StandardLocation;
import javax.tools.ToolProvider;

/**
 * InProcessJavaCompiler.
 * Generates java byte codes using the embedded java compiler
 *
 */
public class InProcessJavaCompiler extends AbstractJavaCompiler
	{
  private final List<String> options;
  
  /**
   * Construct compiler. Initialize compilation options.
   * @param optionList the option list
   */
  public InProcessJavaCompiler(OptionList optionList)
    {
    super(optionList);
    List<String> options = new ArrayList<String>();
    // addCompilerOptions also records any -sourcepath override in the inherited field that
    // addSourcePathOption reads later, so it has to run before any task is built.
    addCompilerOptions(options);
    
    // Make the options immutable
    this.options = Collections.unmodifiableList(options);
    }
    
  protected Callable getCompilationTaskImpl(final String[] fileNames)
    {
    // First check if we have a compiler
    JavaCompiler compiler = ToolProvider.getSystemJavaCompiler();
    // ToolProvider gives null on a runtime without a bundled compiler, so the error is deferred to
    // call() rather than thrown here.
    if(compiler == null)
      return new Callable()
        {
        public Object call() throws Exception
          {
          throw new NoJavaCompilerException();
          }
        };
  
    final JavaCompiler finalCompiler = compiler;
    
    StandardJavaFileManager fileManager = finalCompiler.getStandardFileManager(null, null, null);
    // Check if we are in RemoteCompilerClassLoader mode
    ClassLoader cl = Thread.currentThread().getContextClassLoader();
    // Class path becomes the file manager's default entries followed by the loader's paths; if
    // setLocation fails, the default class path is left in place.
    if(cl instanceof RemoteCompilerClassLoader)
      {
      // Use the default class path followed by the paths registered in the
      // RemoteCompilerClassLoader (using the setLocation(StandardLocation.CLASS_PATH...)).
      List cp = new ArrayList();
      // Get the default class path
      Iterable defaultCP = fileManager.getLocation(StandardLocation.CLASS_PATH);
      if(defaultCP != null)
        {
        Iterator it = defaultCP.iterator();
        while(it.hasNext())
          {
          cp.add(it.next());
          }
        }
      cp.addAll(((RemoteCompilerClassLoader)cl).getPaths());
      try
        {
        fileManager.setLocation(StandardLocation.CLASS_PATH, cp);
        }
      catch(IOException e)
        {
        // Ignore ...
        }
      }
    
    // A fresh copy of the shared immutable options per task, so the -sourcepath pair added next
    // never leaks into other tasks.
    final List<String> commands = new ArrayList<String>();
    commands.addAll(options);
    addSourcePathOption(commands, fileNames);
    final List<JavaFileObject> compilationUnits = new ArrayList<JavaFileObject>();
    final PrintWriter stderr = new PrintWriter(System.err);
    
    for(JavaFileObject fileObject : fileManager.getJavaFileObjects(fileNames))
    	{
  		compilationUnits.add(fileObject);
    	}

    // The null argument names no annotation-processing classes; diagnostics go to the listener,
    // which prints every kind except NOTE to System.err.
    final JavaCompiler.CompilationTask compilationTask = finalCompiler.getTask(
      stderr,
      fileManager,
      new DiagnosticListener<JavaFileObject>()
        {
        public void report(Diagnostic<? extends JavaFileObject> diagnostic)
          {
          if(diagnostic.getKind() != Diagnostic.Kind.NOTE)
            System.err.println(diagnostic);
          }
        },
      commands,
      null,
      compilationUnits);
    return new Callable()
      {
      public Object call()
        {
        // The task was built once above, so each returned Callable wraps that single task; the
        // boolean result maps to an autoboxed Integer 0 or 1.
        return compilationTask.call() ? 0 : 1;
        }
      };
    }
	}

// vim: ts=2:sw=2:et
