/*
 * Keeps one run unit per Java thread, created lazily with the stored command-line arguments and
 * held in a concurrent map keyed by thread. A CALL translates the program name into a Java
 * identifier, looks up its module info in the run unit and invokes the entry point by reflection.
 * Each program pushes its frame with enter and pops it with exit. When the pop reports true, the
 * thread's run unit is ended and removed from the map. Local storage is attached lazily to the top
 * frame of the call stack.
 */
package com.cymevel.cobol.rununit;

import com.cymevel.cobol.data.CobolDataReference;
import com.cymevel.cobol.data.CobolString;
import com.cymevel.cobol.data.IMemory;
import com.cymevel.cobol.exceptions.COBOLRuntimeException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.ConcurrentHashMap;

public class LifeCycle {

  /**
   * Command line arguments.
   */
  private static String[] commandLine = new String[0];

  /**
   * Active running units map.
   */
  private static final ConcurrentHashMap<Thread, RunUnitThread> RUN_UNITS = new ConcurrentHashMap<>();


  /**
   * Only run units created after this call are built with these arguments; run units already in
   * the map were given the array held at their creation.
   */
  public static void storeCommandLine(String[] args) {
    LifeCycle.commandLine = args;
  }

  private static IMemory getLocalMemory(RunUnitThread runUnitThread){
    return runUnitThread.peekCallStack().getLocalMemory();
  }

  private static void setLocalMemory(RunUnitThread runUnitThread, IMemory localMemory){
    runUnitThread.peekCallStack().setLocalMemory(localMemory);
  }

  /**
   * Creates the top frame's memory only on first use, through a public constructor of memoryClass
   * that takes an int size. Later calls for the same frame return the existing memory and ignore
   * memorySize. Any construction failure becomes a COBOLRuntimeException.
   */
  public static IMemory allocStack(RunUnitThread runUnitThread, Class<? extends IMemory> memoryClass, int memorySize){
    IMemory localStorage = getLocalMemory(runUnitThread);

    if(localStorage == null){
      try {
        localStorage = memoryClass.getConstructor(int.class).newInstance(memorySize);
        setLocalMemory(runUnitThread, localStorage);
      } catch (Exception e){
        throw new COBOLRuntimeException("Local-storage allocation error");
      }
    }

    return localStorage;
  }

  /**
   * Synchronized because the get-then-put pair is not atomic, so two callers could otherwise build
   * two run units for the same thread.
   */
  private static synchronized RunUnitThread getRunUnitThread(Thread thread) {
    RunUnitThread runUnitThread = RUN_UNITS.get(thread);
    if (runUnitThread == null) {
      runUnitThread = new RunUnitThread(new RunUnit(commandLine), thread);
      RUN_UNITS.put(thread, runUnitThread);
    }
    return runUnitThread;
  }

  private static RunUnitThread getCurrentRunUnitThread() {
    return getRunUnitThread(Thread.currentThread());
  }

  public static RunUnit getRunUnit() {
    return getCurrentRunUnitThread().getRunUnit();
  }

  public static RunUnitThread init() {
    return getCurrentRunUnitThread();
  }

  private static void destroy(RunUnitThread thread) {
    thread.end();
    RUN_UNITS.remove(thread.getThread());
  }

  public static ICallable load(Class<? extends ICallable> clazz){
    return init().getRunUnit().getInstance(clazz);
  }

  public static int call(RunUnitThread thread, CobolString programName, CobolDataReference... args){
    return call(thread, programName.toString(), args);
  }

  public static int call(RunUnitThread thread, String program, CobolDataReference... args){
    ModuleInfo moduleInfo = thread.getRunUnit().getModuleInfo(translateToValidJavaIdentifier(program));
    try{
      Method handle = moduleInfo.getEntryPoint().getEntry();
      // the whole argument array is passed as the single varargs parameter of the entry point
      return (Integer)handle.invoke(moduleInfo.getInstance(), new Object[]{args});
    } catch (InvocationTargetException e) {
      // an error of the called program itself goes on as it is
      if (e.getCause() instanceof RuntimeException)
        throw (RuntimeException) e.getCause();
      // Causes that are not runtime exceptions are reported as an access failure.
      throw new COBOLRuntimeException("Can't access cobol program " + moduleInfo.getEntryPoint().getName());
    } catch (IllegalAccessException e) {
      throw new COBOLRuntimeException("Can't access cobol program " + moduleInfo.getEntryPoint().getName());
    }
  }

  /**
   * CANCEL: the program's next call finds its storage in its initial state.
   */
  public static void cancel(RunUnitThread thread, String program){
    thread.getRunUnit().cancel(translateToValidJavaIdentifier(program));
  }

  public static ICallable load(RunUnitThread thread, Class<? extends ICallable> clazz){
    return thread.getRunUnit().getInstance(clazz);
  }

  public static void enter(RunUnitThread runUnitThread, ICallable module) {
    runUnitThread.pushCallStack(module.getClass(), module);
  }

  public static void exit(RunUnitThread runUnitThread, ICallable module) {
    // Once the run unit is removed, the next access on this thread builds a fresh run unit.
    if (runUnitThread.popCallStack())
      destroy(runUnitThread);
  }

  public static void stop(RunUnitThread runUnitThread, int exitcode) {
    // Ends the whole JVM with the given code, without ending or removing any run unit first.
    System.exit(exitcode);
  }

  /**
   * Upper-cases the name and replaces each character that is invalid at its position with '_', so
   * "my-prog" gives "MY_PROG" and "1ABC" gives "_ABC". Length is kept, so "A-B" and "A.B" both map
   * to "A_B". Null or empty input returns null.
   */
  public static String translateToValidJavaIdentifier(String name) {
      if(name != null && !name.isEmpty()){
          char[] chars = name.toUpperCase().toCharArray();

          if(!Character.isJavaIdentifierStart(chars[0]))
              chars[0] = '_';

          for(int i = 1; i < chars.length; i++){
              if(!Character.isJavaIdentifierPart(chars[i]))
                  chars[i] = '_';
          }

          return new String(chars);
      }

      return null;
  }

}
