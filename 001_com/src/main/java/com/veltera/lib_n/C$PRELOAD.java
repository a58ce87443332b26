/*
 * Loads, in the background, every class file of a named class-path jar or of a directory, and
 * stores an instance of each class that implements VelteraCall in the current thread's call
 * manager. The first call for a name starts a DoJob on a MonitorN thread and returns RC_FOUND.
 * Later calls with the same name return that job's status, which moves from RC_FOUND to RC_LOADING
 * to RC_LOADED.
 */
package com.veltera.lib_n;

import com.veltera.rts.CallLoader;
import com.veltera.rts.CallManager;
import com.veltera.rts.FactoryData;
import com.veltera.rts.VelteraCall;
import com.veltera.rts.ThreadDependingData;
import com.veltera.rts_n.Factory;
import com.veltera.rts_n.MonitorN;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * <a name="rts.call.C_PRELOAD"><p></p></a>
 *   The call "C$PRELOAD" preloads code with no execution <br>
 *  
 * <code><b>CALL "C$PRELOAD" USING JAR-NAME-OR-DIRECTORY</b></code><br>
 * The classes of a jar found in the class path, or of a directory, are loaded
 * in background.<br>
 * Returns <i>RC_ERROR, RC_FOUND, RC_LOADING, RC_LOADED</i><br>
 */
public class C$PRELOAD implements VelteraCall {
	
	public static final int RC_ERROR = 0;
	public static final int RC_FOUND = 1;
	public static final int RC_LOADING = 2;
	public static final int RC_LOADED = 3;

	/**
	 * These are read when the call object is built, so the background job stores calls with this
	 * thread's loader, factory data and call manager, not those of the thread it runs on.
	 */
	private final CallLoader ld = Factory.getLoader();
	private final FactoryData f = Factory.getCurrent();
	private final ThreadDependingData tdd = f.getTdd();
	private final CallManager calls = tdd.calls;

	class DoJob implements Runnable {
		final JarFile jar;
		final File dir;
		
		/**
		 * Holds the value returned to callers who repeat the request: it is RC_FOUND until run
		 * starts, RC_LOADING during the loop and RC_LOADED after it.
		 */
		private int status;

		private DoJob(JarFile jar, File dir) {
			super();
			this.jar = jar;
			this.dir = dir;
			status = RC_FOUND;
		}
		
		DoJob(JarFile jar) {
			this(jar, null);
		}

		DoJob(File dir) {
			this(null, dir);
		}

		/**
		 * A job with neither a jar nor an existing directory does nothing, and its status stays
		 * RC_FOUND.
		 */
		public void run() {
			if (jar != null) {
				runJar();
			} else if (dir != null && dir.isDirectory()) {
				runDir();
			}
		}

		private void runJar() {
			Class c;
			Enumeration enu = jar.entries();
			status = RC_LOADING;
			while (enu.hasMoreElements()) {
				String entryName = ((JarEntry)enu.nextElement()).getName();
				// Any failure on one entry is swallowed, so the loop goes on with the next entry,
				// and the status still ends as RC_LOADED.
				try {
					if(entryName.endsWith(".class")) {
						// Dropping the six characters of ".class" gives the name to load; for
						// example, "Foo.class" becomes "Foo", and a jar entry keeps its directory
						// part.
						String callName = entryName.substring(0, entryName.length()-6);
						
						// With no loader from the Factory, the class is resolved through the rts
						// Factory instead.
						if(ld==null) {
							c = com.veltera.rts.Factory.classForName(callName);
						} else {
							c = ld.loadClass(callName);
						}
						// Only VelteraCall classes are instantiated and stored; one without a
						// public no-arg constructor throws and is skipped.
						if (VelteraCall.class.isAssignableFrom(c)) {
							Factory.storeCall(calls, (VelteraCall)c.getConstructor().newInstance(), callName, f);
						}
					}
				} catch (Exception e) {
				}
			}
			status = RC_LOADED;
		}
		
		private void runDir() {
			Class c;
			// Only the files directly inside the directory are listed; subdirectories are not
			// searched.
			File files[] = dir.listFiles();
			status = RC_LOADING;
			for (int i=0; i < files.length; i++) {
				String entryName = files[i].getName();
				try {
					if(entryName.endsWith(".class")) {
						String callName = entryName.substring(0, entryName.length()-6);
						
						if(ld==null) {
							c = com.veltera.rts.Factory.classForName(callName);
						} else {
							c = ld.loadClass(callName);
						}
						if (VelteraCall.class.isAssignableFrom(c)) {
							Factory.storeCall(calls, (VelteraCall)c.getConstructor().newInstance(), callName, f);
						}
					}
				} catch (Exception e) {
				}
			}
			status = RC_LOADED;
		}

	}
	
	/**
	 * Jobs are keyed by the trimmed, lower-cased argument, so "Foo.JAR" and "foo.jar" share one
	 * job, and a name is loaded only once per call object.
	 */
	private HashMap<String,DoJob> list = new HashMap<String,DoJob>();

	public C$PRELOAD() {}

	public Object call(Object[] args) {
	   int returnCode = RC_ERROR;
	   if (args!=null && args.length > 0 ) {
		   String subName = args[0].toString().trim().toLowerCase();
		   DoJob job = list.get(subName);
		   if (job != null) {
			   returnCode = job.status;
		   } else {
			   if (subName.endsWith(".jar")) {
				   //load jar
				   String path = System.getProperty("java.class.path");
				   if (path!=null) {
					   String jars[] = path.split(File.pathSeparator);
					   JarFile jre=null;
					   for (int i=0; i < jars.length; i++) {
						   int ind = jars[i].lastIndexOf(File.separator);
						   // For example, the class-path entry "/opt/lib/Foo.jar" with separator
						   // "/" is compared as "Foo.jar" without regard to case; an entry with no
						   // separator is compared whole.
						   if ((ind >= 0 && subName.equalsIgnoreCase(jars[i].substring(ind+1)))
								||((ind < 0 && subName.equalsIgnoreCase(jars[i])))) {
							   //jar found !!!
							   try {
								   final JarFile file = new JarFile(jars[i]);
								   final DoJob dj = new DoJob(file);
								   // The job is put in the map only once its jar has opened. If no
								   // entry matches, or every matching jar fails to open, the
								   // result is RC_ERROR and a later call tries again.
								   list.put(subName, dj);
								   returnCode = dj.status;
								   MonitorN mont = new MonitorN(null, Factory.getCurrentMonitor()) {
										public void launch() {
											dj.run();
										}
								   };
								   mont.start();
								   // Only the first class-path entry that opens is loaded.
								   break;
							   } catch (IOException e) {}
						   }
					   }
				   }
			   } else {
				   //load from directory
				   File dir = com.veltera.rts.File.get(args[0].toString().trim());
				   // The directory path keeps its original case; only the map key is lower-cased.
				   if (dir.exists()&& dir.isDirectory()) {
					   final DoJob job2 = new DoJob(dir);
		 			   list.put(subName, job2);
					   returnCode = job2.status;
					   MonitorN mont = new MonitorN(null, Factory.getCurrentMonitor()) {
							public void launch() {
								job2.run();
							}
					   };
					   mont.start();
				   }
			   }
		   }
	   }
	   // The code, from 0 to 3, is returned as a one-digit numeric literal.
	   return Factory.getNumLiteral(returnCode, 1, 0, false);
	}

	public void finalize() {}

	public void perform(int options, int numArgs) {}
	   
}
