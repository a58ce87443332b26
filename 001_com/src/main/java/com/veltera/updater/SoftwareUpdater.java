/*
 * Checks an update site for newer versions of locally listed software packages, downloads and
 * unzips each outdated one, records the new versions, then launches a configured main class. start
 * builds the notification window and calls doCheck, which loads the local properties file, reads
 * swupdater.site, downloads swupdater.properties from that site, compares swupdater.version.*
 * entries with Factory.revisionCmp and calls update for each outdated package. update resolves a
 * zip URL, fetches it through download, extracts entries after checkInside, and runs a bundled
 * POSTUPDATE class through exec. The counters updateOk and updateTot and the exitCode are set by
 * doCheck and read by start, runMainClass and main.
 */
package com.veltera.updater;

import com.veltera.logger.Java14Logger;
import com.veltera.logger.Logger;
import com.veltera.rts.Factory;
import com.veltera.rts.OSValidator;
import com.veltera.rts.SoftwareUpdaterIntf;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.management.ManagementFactory;
import java.lang.management.RuntimeMXBean;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.swing.JOptionPane;

public class SoftwareUpdater implements SoftwareUpdaterIntf {
	static final String rcsid = "$Id: SoftwareUpdater.java 22901 2016-11-25 15:32:20Z devuser $";

	/**
	 * Local settings: site, logging, target directories, main class and installed versions; the
	 * version entries are raised after successful updates and written back to propsFile.
	 */
	private Properties	locProps = new Properties();
	/**
	 * Filled from the site's swupdater.properties; supplies the required Java version, available
	 * versions and the swupdater.lib.* zip locations.
	 */
	private final Properties remProps = new Properties();
	private File		propsFile;
	private NotificationWindow nWin;
	/**
	 * updateTot counts packages attempted in doCheck; updateOk counts those whose update returned
	 * true.
	 */
	private int updateOk, updateTot;
	/**
	 * end sets 2, and doCheck's final step overwrites it with 0 or 1 when reached; 3 remains if
	 * none of these ran, for example when the window interrupts the check early.
	 */
	private int exitCode = 3;

	/**
	 * Passed to URLConnection.setConnectTimeout only for the remote properties download and only
	 * when positive; package zips are fetched with 0.
	 */
	private int connectionTimeout;

	private Logger logger;
	/**
	 * Set in doCheck from swupdater.logging; messages logged before that reach only the window.
	 */
	private boolean logging;

	private String msg(Messages m) {
		return m.msg();
	}

	/**
	 * Reports a failure: severe log entry when logging is on, failure state in the window with
	 * optional detail appended, and exitCode 2.
	 */
	private void end(Messages m, String descr) {
		if (logging) {
			logger.severe(msg(m));
		}
		if (descr != null) {
			nWin.ko(msg(m) + descr);
		} else {
			nWin.ko(msg(m));
		}
		exitCode = 2;
	}

	/**
	 * Modal error dialog independent of the notification window; used where launching or running
	 * code fails.
	 */
	private void alert(Messages m, String descr) {
		if (descr != null) {
			JOptionPane.showMessageDialog(null, msg(m) + descr,
					msg(Messages.ALERT), JOptionPane.ERROR_MESSAGE);
		} else {
			JOptionPane.showMessageDialog(null, msg(m), msg(Messages.ALERT),
					JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * The window's log can throw Interrupt, which propagates up to start and stops the whole
	 * check.
	 */
	private void log(String mesg) throws NotificationWindow.Interrupt {
		if (logging) {
			logger.info(mesg);
		}
		nWin.log(mesg);
	}

	private void logError(String mesg) throws NotificationWindow.Interrupt {
		if (logging) {
			logger.severe(mesg);
		}
		nWin.log(mesg);
	}

	/**
	 * Dumps every key=value pair between separator lines to the window only, not to the logger.
	 */
	private void log(Properties props) throws NotificationWindow.Interrupt {
		nWin.log("#-----------------");
		for (Enumeration en = props.keys(); en.hasMoreElements();) {
			Object key = en.nextElement();
			Object value = props.get(key);
			nWin.log("" + key + "=" + value);
		}
		nWin.log("#-----------------");
	}

	public int getConnectionTimeout() {
		return connectionTimeout;
	}

	public void setConnectionTimeout(int connectionTimeout) {
		this.connectionTimeout = connectionTimeout;
	}

	/**
	 * Runs the check, then reports the outcome unless the window closes on finish or exitCode is 2
	 * or more: 0 shows ok, 1 with no success shows ko, 1 with some successes shows oo. For example
	 * 2 of 3 updated gives oo with ": 2/3".
	 */
	public void start(String propFileName, String customIcon, boolean stop,
			boolean notificationWindowVisible) {
		if (propFileName != null) {
			propsFile = new File(propFileName);
		}
		nWin = new NotificationWindow(msg(Messages.CHECKING), !stop);
		nWin.setActivityName(msg(Messages.DOWNLOAD_APP));
		if (customIcon != null) {
			nWin.setCustomIcon(customIcon);
		}
		nWin.setVisible(notificationWindowVisible);
		try {
			doCheck();
			if (!nWin.getCloseWhenFinish()) {
				if (exitCode <= 1) {
					if (exitCode == 0) {
						nWin.ok(msg(Messages.OK_MESSAGE) + ": " + updateOk
								+ "/" + updateTot);
					} else if (updateOk == 0) {
						nWin.ko(msg(Messages.OK_MESSAGE) + ": " + updateOk
								+ "/" + updateTot);
					} else {
						nWin.oo(msg(Messages.OK_MESSAGE) + ": " + updateOk
								+ "/" + updateTot);
					}
				}
			}
		} catch (NotificationWindow.Interrupt ex) {

		} finally {
			// Disposed in finally so the window goes away even after an Interrupt, before the main
			// class is launched.
			nWin.dispose();
		}
		String mainclass = locProps.getProperty("swupdater.mainclass");
		if (mainclass != null) {
			// Split on single spaces: the first token is the class, the rest its arguments, so
			// "app.Main -x y" runs app.Main with [-x, y]. A value of only spaces splits to an
			// empty array and launches nothing.
			String[] cmdArray = mainclass.split(" ");
			if (cmdArray.length == 0) {
				return;
			}
			String[] opts = new String[cmdArray.length - 1];
			for (int i = 1; i < cmdArray.length; i++) {
				opts[i - 1] = cmdArray[i];
			}
			try {
				runMainClass(cmdArray[0], opts);
			} catch (Exception ex) {
				alert(Messages.IO_ERROR, ex.toString());
			}
		}
	}

	/**
	 * Tries isupdater.properties in the working directory, then in each class path entry in order,
	 * returning the first regular file found or null.
	 */
	public String findPropertiesFileName() {
		String propFileName = "isupdater.properties";
		File f = new File(propFileName);
		if (f.exists() && f.isFile()) {
			return propFileName;
		} else {
			String classpath = System.getProperty("java.class.path");
			StringTokenizer stn = new StringTokenizer(classpath,
					Character.toString(File.pathSeparatorChar));
			String fn;
			while (stn.hasMoreTokens()) {
				fn = stn.nextToken() + File.separator
						+ "isupdater.properties";
				f = new File(fn);
				if (f.exists() && f.isFile()) {
					return fn;
				}
			}
			return null;
		}
	}

	/**
	 * After at least one successful update, starts a separate JVM from java.home/bin/java with the
	 * current class path, this JVM's input arguments, the class and its arguments, without waiting
	 * for it; otherwise invokes main reflectively in this JVM.
	 */
	public void runMainClass(String className, String[] args) throws Exception {
		if (updateOk > 0) {
			String separator = System.getProperty("file.separator");
			String classpath = System.getProperty("java.class.path");
			String path;
			path = System.getProperty("java.home") + separator
					+ "bin" + separator + "java";
			List<String> argList = new ArrayList<>();
	        argList.add(path);
	        // add classpath
	        if(classpath!=null && classpath.length() > 0) {
	           argList.add("-cp");
	           argList.add(classpath);
	        }
	        // add properties from command line
            RuntimeMXBean mxbean = ManagementFactory.getRuntimeMXBean();
            if (mxbean != null) {
                List<String> inputArgs = mxbean.getInputArguments();
                for (ListIterator<String> lit=inputArgs.listIterator(); lit.hasNext();) {
                    String arg = lit.next();
                    // The class path was already added above, so a -cp or -classpath flag is
                    // dropped together with its value, which lit.next() consumes.
                    if ("-cp".equals(arg) || "-classpath".equals(arg)) {
                        lit.next();
                    } else {
                        argList.add(arg);
                    }
                }
            }
	        // add class to execute
	        argList.add(className);
	        // add arguments
	        for (String a : args) {
	            argList.add(a);
	        }
			// Standard error is merged into standard output; neither is read here.
			ProcessBuilder processBuilder = new ProcessBuilder(argList
					.toArray(new String[argList.size()]))
					.redirectErrorStream(true);
			processBuilder.start();
		} else {
			Class clazz = Class.forName(className);
			Method main = clazz.getMethod("main", String[].class);
			main.invoke(null, (Object) args);
		}
	}

	private void doCheck() throws NotificationWindow.Interrupt {
		/*
		 * Getting local properties
		 */
		if (propsFile != null) {
			try {
				log(msg(Messages.OPEN_LOC_CONF_FILE) + ": " + propsFile);
				InputStream in = new FileInputStream(propsFile);
				try {
					log(msg(Messages.LOAD_PROPS) + ": " + propsFile);
					locProps.load(in);
					log(msg(Messages.LOCAL_PROPS) + ": ");
					log(locProps);
				} catch (IOException ex) {

				} finally {
					try {
						in.close();
					} catch (IOException ex) {
						end(Messages.IO_ERROR, ": " + ex.getMessage());
						return;
					}
				}
				logError(msg(Messages.FILE_CAN_WRITTEN) + ": "
						+ propsFile.canWrite());
				// Writability is checked before any download because successful updates write new
				// versions back into this file.
				if (!propsFile.canWrite()) {
					end(Messages.NOT_WRITABLE, ": " + propsFile.getPath());
					return;
				}
			} catch (FileNotFoundException ex) {
				end(Messages.MISSING_FILE, ": " + propsFile);
				return;
			}
		}
		/*
		 * Downloading remote properties
		 */
		String updSiteName = locProps.getProperty("swupdater.site");
		// The window shows the site even when it is null, just before the missing-site failure.
		nWin.setLocation(updSiteName);
		if (updSiteName == null) {
			end(Messages.MISSING_SITE, ": swupdater.site");
			return;
		}
		String propFileUrl = updSiteName
				+ "/"
				+ ("swupdater.properties");

		// Check logging
		logging = isTrue(locProps.getProperty("swupdater.logging"));
		if (logging) {
			logger = new Java14Logger();
			String logfile = locProps.getProperty("swupdater.logfile");
			try {
				logger.setFileName(logfile);
			} catch (IOException e) {
				logger.warning("SoftwareUpdater :" + e.getMessage());
			}
		}
		// download has already called end on every failure, so a null stream just stops the check.
		InputStream isProp = download(propFileUrl, connectionTimeout);
		if (isProp == null) {
			return;
		}
		try {
			log(msg(Messages.DOWNLOAD) + ": " + propFileUrl);
			remProps.load(isProp);
		} catch (IOException ex) {
			System.out.println(ex);
			end(Messages.CANNOT_DOWNLOAD, ": " + propFileUrl);
			return;
		}
		log(msg(Messages.REM_PROPS) + ": ");
		log(remProps);
		String javaVersion = remProps.getProperty("swupdater.version.java");
		log(msg(Messages.REQ_JV) + ": " + javaVersion);
		// With no swupdater.version.java entry remotely, no Java version check is made.
		if (javaVersion != null) {
		 String thisVersion = System.getProperty("java.version");
		 log(msg(Messages.CURR_JV) + ": " + thisVersion);
		
		 if (Factory.revisionCmp(thisVersion, javaVersion) < 0) {
			 end(Messages.NEW_JVM_REQUIRED, ": " +
		  javaVersion);
		  return;
		 }
		}

		// Maps package name to {current, available} versions. Only packages with a local
		// swupdater.version.<pkg> key are considered; for example local core=1.2 and remote
		// core=1.3 gives core -> {1.2, 1.3}, while equal or missing remote versions are skipped.
		Map<String, String[]> updateMap = new LinkedHashMap<>();
		for (Enumeration en = locProps.keys(); en.hasMoreElements();) {
			String key = en.nextElement().toString();
			if (key.startsWith("swupdater.version.")) {
				String swp = key.substring("swupdater.version.".length());
				String curVersion = locProps
						.getProperty("swupdater.version." + swp);
				String newVersion = remProps
						.getProperty("swupdater.version." + swp);
				if (newVersion != null) {
					if (curVersion == null
							|| Factory.revisionCmp(curVersion, newVersion) < 0) {
						updateMap.put(swp, new String[] { curVersion,
								newVersion });
					}
				}
			}
		}

		// The window is forced visible when updates exist, even if start was asked to hide it.
		if (!updateMap.isEmpty() && !nWin.isVisible()) {
			nWin.setVisible(true);
		}

		// The os and arch tokens select platform-specific swupdater.lib keys in update; an
		// unrecognised OS gives null, leaving only the generic key.
		String os;
        if (OSValidator.isLinux()) {
            os = "linux";
        } else if (OSValidator.isMac()) {
            os = "mac";
        } else if (OSValidator.isWindows()) {
            os = "win";
        } else if (OSValidator.isSolaris()) {
            os = "solaris";
        } else {
            os = null;
        }

        String arch;
        if (OSValidator.is64bit()) {
            arch = "64";
        } else {
            arch = "32";
        }

		// Each package counts toward updateTot before its attempt; only on success is its local
		// version raised, so a failed package keeps its old version and is offered again next run.
		for (String swp : updateMap.keySet()) {
			String[] ss = updateMap.get(swp);
			log(msg(Messages.SW_PKG) + ": " + swp);
			log(msg(Messages.CURR_V) + ": " + ss[0]);
			log(msg(Messages.AVAIL_V) + ": " + ss[1]);
			updateTot++;
			if (update(updSiteName, swp, os, arch)) {
				locProps.setProperty("swupdater.version." + swp, ss[1]);
				updateOk++;
			}
		}

		// Writes all local properties back, with a header comment, only when something was updated
		// and a file is known.
		if (updateOk > 0) {
			if (propsFile != null) {
				FileOutputStream out = null;
				try {
					try {
						out = new FileOutputStream(propsFile);
						locProps.store(out, "Automatically updated");
					} catch (FileNotFoundException ex) {
						end(Messages.MISSING_FILE, ": " + ex.getMessage());
					} catch (IOException ex) {
						end(Messages.IO_ERROR, ": " + ex.getMessage());
					}
				} finally {
					try {
						if (out != null) {
							out.close();
						}
					} catch (IOException ex) {
					}
				}
			}
		}

		// When nothing needed updating both counters are 0, so exitCode is 0.
		if (updateOk == updateTot) {
			exitCode = 0;
		} else {
			exitCode = 1;
		}
	}

	/**
	 * Decides on the first character alone: digits 1 to 9, t, T, y or Y give true, so "yes" and
	 * "10" are true while "0", "no", empty and null are false.
	 */
	static boolean isTrue(String rs) {
		if (rs != null && rs.length() > 0) {
			switch (rs.charAt(0)) {
			case '1':
			case '2':
			case '3':
			case '4':
			case '5':
			case '6':
			case '7':
			case '8':
			case '9':
				return true;
			case 't':
			case 'T':
				return true;
			case 'y':
			case 'Y':
				return true;
			}
		}
		return false;
	}

	/**
	 * Looks up the zip location most specific first: swupdater.lib.<os>.<arch>.<pkg>, then
	 * swupdater.lib.<os>.<pkg>, then swupdater.lib.<pkg>; on 64-bit Linux package core starts with
	 * swupdater.lib.linux.64.core. propName keeps the last key tried.
	 */
	private boolean update(String updSiteName, String swp, String os,
			String arch) throws NotificationWindow.Interrupt {
		nWin.setActivityName(msg(Messages.DOWNLOAD_APP));
		String propName;
		String libraryName;
		boolean failed = false;
		if (os != null) {
			libraryName = remProps.getProperty(propName = "swupdater.lib."
					+ os + "." + arch + "."
					+ swp);
			if (libraryName == null) {
				libraryName = remProps.getProperty(propName = "swupdater.lib."
						+ os + "." + swp);
				if (libraryName == null) {
					libraryName = remProps.getProperty(propName = "swupdater.lib."
							+ swp);
				}
			}
		} else {
			libraryName = remProps.getProperty(propName = "swupdater.lib."
					+ swp);
		}
		failed = true;
		nWin.setFilename(swp);
		// Values that are not http or https URLs are resolved against the site; a blank value is
		// replaced by the key name, so an empty swupdater.lib.core becomes
		// <site>/swupdater.lib.core.
		if (libraryName != null && !libraryName.toLowerCase().startsWith("http://")
				&& !libraryName.toLowerCase().startsWith("https://")) {
			libraryName = updSiteName + "/" + (libraryName.trim().length() == 0 ? propName : libraryName);
		}

		log("library: " + swp);
		// Unzipping the remote package
		File file = null;
		// With no location found, failed stays true and the package counts as not updated without
		// any download.
		if (libraryName != null) {
			InputStream isLib = download(libraryName, 0);
			if (isLib == null) {
				return false;
			}
			ZipInputStream isZip = new ZipInputStream(isLib);
			// swupdater.directory.<pkg> is the extraction base; without it entries land relative
			// to the working directory.
			String directory = locProps
					.getProperty("swupdater.directory." + swp);
			ZipEntry ze = null;
			try {
				// Once the zip stream is open, only the IO failures below set failed again.
				failed = false;
				byte[] buff = new byte[4096];
				byte[] postUpdate = null;
				while ((ze = isZip.getNextEntry()) != null
						&& !nWin.isInterrupted()) {
					if (directory != null) {
						file = new File(directory + File.separator
								+ ze.getName());
					} else {
						file = new File(ze.getName());
					}
					// Entries whose target resolves outside the base raise IOException, reported
					// below as IO_ERROR, and the package fails.
					checkInside(directory, file, ze.getName());
					if (ze.isDirectory()) {
						file.mkdirs();
					} else {
						// Only the first root entry named exactly POSTUPDATE.class is kept in
						// memory instead of written; an unknown size (-1) is read byte by byte,
						// otherwise exactly size bytes are read.
						if (postUpdate == null
								&& "POSTUPDATE.class".equals(ze.getName())) {
							int size = (int) ze.getSize();
							if (size < 0) {
								ByteArrayOutputStream bout = new ByteArrayOutputStream();
								for (int c = isZip.read(); c != -1; c = isZip
										.read()) {
									bout.write(c);
								}
								bout.close();
								postUpdate = bout.toByteArray();
								size = postUpdate.length;
								log(msg(Messages.LOAD) + ": " + file + ", "
										+ msg(Messages.SIZE) + "=" + size);
							} else {
								log(msg(Messages.LOAD) + ": " + file + ", "
										+ msg(Messages.SIZE) + "=" + size);
								postUpdate = new byte[size];
								int c = 0;
								do {
									c += isZip.read(postUpdate, c, size - c);
								} while (c < size);
							}
						} else {
							if (file.getParentFile() != null) {
								file.getParentFile().mkdirs();
							}
							log(msg(Messages.UNZIP) + ": " + file);
							// Any other entry overwrites an existing file of the same path.
							FileOutputStream out = new FileOutputStream(file);
							for (int c = isZip.read(buff); c != -1
									&& !nWin.isInterrupted(); c = isZip
									.read(buff)) {
								out.write(buff, 0, c);
							}
							out.close();
						}
					}
					isZip.closeEntry();
				}
				// Interruption is checked after the loop, leaving any files already extracted in
				// place, and the Interrupt ends doCheck.
				if (nWin.isInterrupted()) {
					throw new NotificationWindow.Interrupt();
				}
				log(msg(Messages.OPERATION_SUCCESSFUL) + ".");
				// The post-update class runs only after all entries are extracted, with the
				// package directory as its argument; its result does not affect this method's
				// return value.
				if (postUpdate != null) {
					exec("POSTUPDATE.class", postUpdate, directory);
				}
			} catch (FileNotFoundException ex) {
				end(Messages.MISSING_FILE, ": " + file);
				failed = true;
			} catch (IOException ex) {
				end(Messages.IO_ERROR, ": " + ex.getMessage());
				failed = true;
			}
			// Closed on both success and IO failure; a close failure is reported but does not
			// change the result.
			try {
				isZip.close();
			} catch (IOException ex) {
				end(Messages.IO_ERROR, ": " + ex.getMessage());
			}
		}
		return !failed;
	}

	/**
	 * Canonicalises both the base (directory or ".") and the entry's target; Path.startsWith
	 * compares whole name elements, so with base "app" an entry "../x" resolves beside app and is
	 * rejected.
	 */
	private static void checkInside(String directory, File file, String name)
			throws IOException {
		File base = new File(directory != null ? directory + File.separator
				: ".").getCanonicalFile();
		if (!file.getCanonicalFile().toPath().startsWith(base.toPath())) {
			throw new IOException("Invalid zip entry: " + name);
		}
	}

	/**
	 * Returns an open stream or null, calling end on every failure: ConnectException gives
	 * CANNOT_CONNECT, FileNotFoundException (as HttpURLConnection raises for a missing resource)
	 * gives MISSING_FILE, other IO errors give CANNOT_DOWNLOAD.
	 */
	private InputStream download(String urlName, int connectionTimeout)
			throws NotificationWindow.Interrupt {
		InputStream stream = null;
		URL url;
		try {
			log("URL: " + urlName);
			url = new URL(urlName);
		} catch (MalformedURLException ex) {
			end(Messages.MALFORMED_URL, ": " + urlName);
			return stream;
		}
		try {
			log(msg(Messages.TRY_CONNECT) + ": " + url);
			URLConnection conn = url.openConnection();
			if (connectionTimeout > 0) {
				conn.setConnectTimeout(connectionTimeout);
			}
			stream = conn.getInputStream();
			log(msg(Messages.CONNECTED) + ".");
		} catch (ConnectException ex) {
			end(Messages.CANNOT_CONNECT, ": " + url);
		} catch (FileNotFoundException ex) {
			end(Messages.MISSING_FILE, ": " + url);
		} catch (IOException ex) {
			end(Messages.CANNOT_DOWNLOAD, ": " + url);
		}
		return stream;
	}

	/**
	 * Exposes defineClass so bytes taken from the zip can become a class, with the updater's
	 * loader as parent.
	 */
	class MyClassLoader extends ClassLoader {
		public MyClassLoader(ClassLoader cl) {
			super(cl);
		}

		public Class defineClass(String name, byte[] bytes) {
			return super.defineClass(name, bytes, 0, bytes.length);
		}
	}

	/**
	 * Thrown by the temporary security manager's checkExit, letting exec tell a System.exit call
	 * apart from a real failure.
	 */
	class MySecurityException extends SecurityException {
		private static final long serialVersionUID = 1L;
	}

	/**
	 * Strips the six-character ".class" suffix, defines the class, and calls its main with the
	 * directory or "." while a security manager turns System.exit into MySecurityException and
	 * otherwise defers to any previous manager; failures other than that exit show an alert.
	 */
	private boolean exec(String className, byte[] classArray, String arg) {
		nWin.setActivityName(msg(Messages.INSTALL_APP));
		className = className.substring(0, className.length() - 6);
		MyClassLoader mcl = new MyClassLoader(getClass().getClassLoader());
		final SecurityManager csm = System.getSecurityManager();
		try {
			SecurityManager sm = new SecurityManager() {

				public void checkExit(int status) {
					throw new MySecurityException();
				}

				public void checkPermission(Permission perm) {
					if (csm != null) {
						csm.checkPermission(perm);
					}
				}
			};
			Class clazz = mcl.defineClass(className, classArray);
			Method main = clazz.getMethod("main", String[].class);
			// Installed only after main has been found; finally restores the previous manager on
			// every path.
			System.setSecurityManager(sm);
			if (arg == null) {
				arg = ".";
			}
			main.invoke(null, (Object) new String[] { arg });
		} catch (InvocationTargetException ex) {
			Throwable cause = ex.getCause();
			if (!(cause instanceof MySecurityException)) {
				alert(Messages.IO_ERROR, ex.toString());
			}
			return false;
		} catch (IllegalAccessException ex) {
			alert(Messages.IO_ERROR, ex.toString());
			return false;
		} catch (NoSuchMethodException ex) {
			alert(Messages.IO_ERROR, ex.toString());
			return false;
		} catch (ClassFormatError ex) {
			alert(Messages.IO_ERROR, ex.toString());
			return false;
		} finally {
			System.setSecurityManager(csm);
		}
		return false;
	}

	public int getExitCode() {
		return exitCode;
	}
	
	public int getUpdateCount() {
		return updateTot;
	}
	
	public int getSuccessfulUpdateCount() {
		return updateOk;
	}

	public static void main(String[] args) {
		boolean help = false;
		boolean stop = false;
		String propFileName = null;
		String customIcon = null;
		for (int i = 0; i < args.length; i++) {
			if ("-stop".equals(args[i])) {
				stop = true;
			} else if (args[i].equals("-c")) {
				i++;
				propFileName = args[i];
			} else if (args[i].equals("-icon")) {
				i++;
				customIcon = args[i];
			} else {
				help = true;
			}
		}
		SoftwareUpdater su = new SoftwareUpdater();
		if (help) {
			JOptionPane.showMessageDialog(null, su.msg(Messages.HELP), "Help",
					JOptionPane.INFORMATION_MESSAGE);
			return;
		}

		if (propFileName == null) {
			propFileName = su.findPropertiesFileName();
		}
		su.start(propFileName, customIcon, stop, true);
		su.closeLogger();
		System.exit(su.getExitCode());
	}

	private void closeLogger() {
		if (logger != null) {
			logger.close();
		}
	}

	/**
	 * Returns the live object used by the updater.
	 */
	public Properties getLocalProperties() {
		return locProps;
	}

	/**
	 * Takes effect only before start; when a properties file is also set, doCheck loads its
	 * entries into this object.
	 */
	public void setLocalProperties(Properties props) {
		this.locProps = props;
	}
}
