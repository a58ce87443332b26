/*
 * Preloads call classes from a jar found on the classpath or from a directory, on a background
 * Monitor thread, and reports progress per name. call normalizes the name and returns the status
 * of a job already registered for it. Otherwise it locates the jar or directory, registers a new
 * DoJob in list and starts it. The job loads each .class entry through the captured loader or
 * Factory.classForName and stores an instance of every VelteraCall implementer into the captured
 * call manager. Later calls with the same name read the job's status, which moves from 1 to 2 to
 * 3.
 */
package com.veltera.lib;

import com.veltera.rts.CallLoader;
import com.veltera.rts.CallManager;
import com.veltera.rts.Factory;
import com.veltera.rts.FactoryData;
import com.veltera.rts.VelteraCall;
import com.veltera.rts.Monitor;
import com.veltera.rts.ThreadDependingData;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
*  This function loads all classes contained into a jar file or a directory.
*  Preload is done asynchronously.
*  CALL "C$PRELOAD" USING Handle RETURNING status.
*  Handle    [string]        name of the jar file or directory to be preloaded
*  status   [numeric]       0    preload not started
*                           1    preload found, not started yet
*                           2    preload in progress
*                           3    preload over
*/
public class C$PRELOAD implements VelteraCall
{
  /**
   * Status codes returned by call. A name that cannot be located yields RC_ERROR and nothing is
   * recorded for it, so a later call searches again.
   */
  static public final int RC_ERROR = 0;
  static public final int RC_FOUND = 1;
  static public final int RC_LOADING = 2;
  static public final int RC_LOADED = 3;
  
  /**
   * Loader, factory data and call manager are taken from the calling thread when this object is
   * built, and the background job uses these fields, so it stores calls into the manager captured
   * here.
   */
  private final CallLoader loader = Factory.getLoader();
  private final FactoryData factoryData = Factory.getCurrent();
  private final ThreadDependingData threadData = factoryData
      .getTdd();
  private final CallManager calls = threadData.calls;
  
  /**
   * One preload job. Each public constructor sets exactly one of jar and dir, and status stays at
   * RC_FOUND until run begins.
   */
  class DoJob implements Runnable {
    final JarFile jar;
    final File dir;
    private int status;

    private DoJob( JarFile jar, File dir) {
      this.jar = jar;
      this.dir = dir;
      this.status = RC_FOUND;
    }

    DoJob( JarFile jar ) {
      this( jar, null );
    }

    DoJob( File dir ) {
      this( null, dir );
    }

    /**
     * If the directory has disappeared since registration, run returns at once and status stays at
     * RC_FOUND.
     */
    public void run(){
      if ( jar != null ) runJar();
      else if ( dir != null && dir.isDirectory() ) runDir();
    }

    private void runJar(){
      Enumeration en = jar.entries();
      status = RC_LOADING;
      while (en.hasMoreElements()) {
        JarEntry je = (JarEntry) en.nextElement();
        String elem = je.getName();
        try {
          if ( elem.endsWith(".class") ) {
            // Drops the six-character suffix, so "PROG.class" gives the call name "PROG".
            String callName = elem.substring( 0, elem.length() - 6 );
            final Class clazz;
            if (loader == null) {
              clazz = Factory.classForName(callName);
            } else {
              clazz = loader.loadClass(callName);
            }
            // Only classes implementing VelteraCall are instantiated and stored; other classes are
            // loaded but dropped.
            if (VelteraCall.class.isAssignableFrom(clazz)) {
              // A public no-argument constructor is required. A missing one throws and, like any
              // failure for this entry, is swallowed by the catch, so the remaining entries are
              // still processed.
              final Object instance = clazz.getConstructor().newInstance();
              Factory.storeCall(calls, (VelteraCall)instance, callName, factoryData);
            }
          }
        } catch(Exception ex) {
        }
      }
      // Set even when some entries failed, so RC_LOADED means the scan ended, not that every class
      // loaded.
      status = RC_LOADED;
    }

    private void runDir(){
      File[] elemList = dir.listFiles();
      status = RC_LOADING;
      for (int i = 0; i < elemList.length; i++) {
        String elem = elemList[i].getName();
        try {
          if ( elem.endsWith(".class") ) {
            String callName = elem.substring( 0, elem.length() - 6 );
            final Class clazz;
            if (loader == null) {
              clazz = Factory.classForName(callName);
            } else {
              clazz = loader.loadClass(callName);
            }
            if (VelteraCall.class.isAssignableFrom(clazz)) {
              final Object instance = clazz.getConstructor().newInstance();
              Factory.storeCall(calls, (VelteraCall)instance, callName, factoryData);
            }
          }
        } catch(Exception ex) {
        }
      }
      status = RC_LOADED;
    }
  }

  /**
   * Jobs keyed by the trimmed, lowercased name and kept for the life of this instance, so a name
   * is preloaded at most once per instance.
   */
  private HashMap list = new HashMap();

  public void perform(int argCount, int alphaArgIdx) {  
  }

  public Object call(Object[] obj) { 
    int rc = RC_ERROR;
    if (obj != null && obj.length > 0) {
      // Example: " MyLib.JAR " becomes the key "mylib.jar".
      String key = obj[0].toString().trim().toLowerCase();
      DoJob job = (DoJob)list.get( key );
      if ( job != null ) rc = job.status;
      else if (key.endsWith(".jar")){
        String classPath = System.getProperty("java.class.path");
        if (classPath != null) {
          String[] classPathArray = classPath.split(java.io.File.pathSeparator);
          JarFile file = null;
          for (int j = 0; j < classPathArray.length; j++) {
            // Each classpath entry is compared by its last path component, ignoring case, so
            // "/opt/app/MyLib.jar" matches the key "mylib.jar". An entry without a separator is
            // compared whole.
            int pos = classPathArray[j].lastIndexOf( File.separator );
            if ( (pos>=0 && key.equalsIgnoreCase(classPathArray[j].substring(pos+1)))
                || (pos<0 && key.equalsIgnoreCase(classPathArray[j])) ){
              try {
                file = new JarFile(classPathArray[j]);
                final DoJob dj = new DoJob( file );
                // The job is registered before its thread starts, so a call made while it runs
                // finds it and gets its live status. The rc returned here is RC_FOUND.
                list.put( key, dj );
                rc = dj.status;
                Monitor mon = new Monitor( null, Factory.getCurrentMonitor() ){
                  public void launch() {
                    dj.run();
                  }
                };
                mon.start();
                // Only the first matching entry that opens is used. An IOException moves on to the
                // next match.
                break;
              } catch (IOException ex) {
              }
            }
          }
        }
      } else {
        // The directory is resolved from the trimmed name in its original case, while the key
        // stays lowercased.
        File f = com.veltera.rts.File.get( obj[0].toString().trim() );
        if ( f.exists() && f.isDirectory() ){
          final DoJob dj = new DoJob( f );
          list.put( key, dj );
          rc = dj.status;
          Monitor mon = new Monitor( null, Factory.getCurrentMonitor() ){
            public void launch() {
              dj.run();
            }
          };
          mon.start();
        }
      }
    }
    return Factory.getNumLiteral(rc, 1, 0, false);    
  }

  public void finalize() {
  }
}
