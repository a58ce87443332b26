/*
 * Serves remote calls from an IDE client over a dual RPC dispatcher: it reads and writes the IDE
 * settings as one serialized object in a file relative to the working directory, lists folders and
 * library jars, and pulls new settings back from the client. Saving settings first runs a login
 * round trip through the same dispatcher unless authentication is configured off, using a
 * challenge fixed at construction. Reading settings does not fail outward: a missing or unreadable
 * file is replaced by freshly built defaults, which are also written to the file.
 */
package com.veltera.as;

import com.veltera.interfaces.runtime.IIDESettings;
import com.veltera.rpc.dualrpc.common.CallException;
import com.veltera.rpc.dualrpc.server.AbstractServerRpcHandler;
import com.veltera.rpc.dualrpc.server.DualRpcServerDispatcher;
import com.veltera.rts.Auth;
import com.veltera.rts.Config;
import com.veltera.rts.VelteraRuntimeException;
import com.veltera.rts.RtsUtil;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class IDEHandler extends AbstractServerRpcHandler {
	private static final String SETTINGS_FILE_NAME = "ide_configuration";
	public static final String OPTION_CHECKED = "___veltera.option.true";
	public static final String OPTION_NOT_CHECKED = "___veltera.option.false";
	
	private final int auth;
	private final byte[] challenge;
	private final DualRpcServerDispatcher caller;
	
	public IDEHandler(DualRpcServerDispatcher caller) {
		super(caller);
		
		// disable call timeout
		caller.setDefaultCallTimeoutInSeconds(0);
		
		// The authentication level comes from configuration and defaults to admin-only; with
		// AUTH_NONE a null challenge is used and setConfiguration skips the login.
		auth = Config.a("veltera.as.authentication",
				AbstractClientThread.AUTH_ADMINONLY);
		if (auth == AbstractClientThread.AUTH_NONE)
			challenge = Auth.nullChallenge();
		else
			challenge = Auth.newChallenge();
		this.caller = caller;
	}
	
	public IIDESettings getConfiguration() {
		return getConfigurationFile();
	}
	
	/**
	 * Pulls the new settings from the client's IDEClientHandler and writes them to the file; a
	 * failed call becomes a runtime exception with code 3, and a null reply leaves the file
	 * unchanged.
	 */
	public void setConfiguration() {
		if (auth != AbstractClientThread.AUTH_NONE)
			this.checkLogin();
		try {
			IIDESettings newSettings = (IIDESettings)caller.call(
					"com.veltera.gui.client.IDEClientHandler", 
					"getNewConfiguration");
			setConfigurationFile(newSettings);
		} catch (CallException ce) {
			throw new VelteraRuntimeException(3, "getNewConfiguration");
		}
	}

	/**
	 * Returns the entry names of folderPath, the current directory when null; folders get a
	 * trailing slash plus '>' when the same filter accepts anything inside them. For example, with
	 * extensions {"java"}, a folder src holding A.java yields "src/>" and an empty folder lib
	 * yields "lib/".
	 */
	public String[] list(String folderPath, boolean folderOnly, 
			final String[] extensions) {
		if (folderPath == null) {
			folderPath = ".";
		}
		FileFilter filter = null;
		// folderOnly takes precedence over extensions; with neither set, the filter stays null and
		// listFiles accepts every entry. Extensions are given without the dot, and directories
		// always pass so they can still be browsed.
		if (folderOnly) {
			filter = new FileFilter() {
				public boolean accept(File pathname) {
					return pathname.isDirectory();
				}
			};
		} else if (extensions != null && extensions.length > 0) {
			filter = new FileFilter() {
				public boolean accept(File pathname) {
					if (pathname.isDirectory()) {
						return true;
					}
					for (String ext : extensions) {
						if (pathname.getName().endsWith("." + ext)) {
							return true;
						}
					}
					return false;
				}
			};
		}
		File folder = new File(folderPath);
		File[] flist = folder.listFiles(filter);
		// listFiles gives null when the path is not a readable directory, which maps to an empty
		// result.
		if (flist == null) {
			return new String[0];
		}
		String[] retlist = new String[flist.length];
		File f;
		for (int i = 0; i < flist.length; i++) {
			f = flist[i];
			retlist[i] = f.getName();
			if (f.isDirectory()) {
				retlist[i] += "/";
				File[] sub = f.listFiles(filter);
				if (sub != null && sub.length > 0) {
					retlist[i] += ">";
				}
			}
		}
		return retlist;
	}
	
	public final boolean isIDE() {
		return true;
	}

	/**
	 * Asks the client for credentials until a login succeeds; only the
	 * administrator (user id 0) is allowed.
	 */
	private void checkLogin() {
		try {
			// retry tells the client whether the previous credentials were rejected and is false
			// only on the first prompt. A null or incomplete reply fails with code 146, a
			// non-admin user fails too, and a failed credential check (null user data) loops to
			// ask again.
			boolean retry = false;
			Object[] loginInfo;
			while (true) {
				loginInfo = (Object[])caller.call( 
						"com.veltera.gui.client.IDEClientHandler", "login",
						challenge, retry);
				if (loginInfo != null && loginInfo.length >= 2 && 
						loginInfo[0] != null && loginInfo[1] != null) {
					Login login = new Login();
					UserData userData = login.checkLogin((String)loginInfo[0], 
							(byte[])loginInfo[1], challenge, 
							AbstractClientThread.AUTH_FILE);
					if (userData != null) {
						if (userData.id != 0) {
							throw new VelteraRuntimeException(146, 
									"operation not permitted");
						}
						break;
					}
				} else {
					throw new VelteraRuntimeException(146, "");
				}
				retry = true;
				continue; //next attempt, need to try to login client again
			}
		} catch (VelteraRuntimeException ire) {
			throw ire;
		} catch (Exception e) {
			throw new VelteraRuntimeException(146, "");
		}
	}
	
	/**
	 * Deserializes the settings file and makes sure a "Default" mode is present; that mode is
	 * added only in memory, not written back. Any failure while opening or reading, including a
	 * null modes map that makes the lookup throw, returns freshly saved defaults instead.
	 */
	public static IIDESettings getConfigurationFile() {
		ObjectInputStream oos = null;
		IIDESettings ret;
		try {
			oos = new ObjectInputStream(new FileInputStream(
					SETTINGS_FILE_NAME));
			try {
				ret = (IIDESettings) oos.readObject();
				
				Map<String, Map<String, String>> modes = ret.getModes();
				if (modes.get("Default") == null) {
					// make sure a Default mode exists
					modes.put("Default", new LinkedHashMap<String, String>());
				}
			} catch (Exception cnfe) {
				ret = createAndSaveSettings();
			}
		} catch (Exception e) {
			ret = createAndSaveSettings();
		} finally {
			if (oos != null) {
				try {
					oos.close();
				} catch (IOException e) {
					// nothing
				}
			}
		}
		return ret;
	}

	/**
	 * Defaults: Release and Debug both check -smat, Debug also checks -d and -dx, and a single
	 * empty Run runtime mode exists. No "Default" mode is created here; getConfigurationFile adds
	 * it only when the file is read back. A failed write is ignored and the defaults are still
	 * returned.
	 */
	private static IIDESettings createAndSaveSettings() {
		IIDESettings ret;
		IDESettings settings = new IDESettings();
		Map<String, Map<String, String>> modes = 
				new LinkedHashMap<String, Map<String, String>>();
		Map<String, Map<String, String>> runtimeModes = 
				new LinkedHashMap<String, Map<String, String>>();
		modes.put("Debug", new LinkedHashMap<String, String>());
		modes.put("Release", new LinkedHashMap<String, String>());
		modes.get("Release").put("-smat", OPTION_CHECKED);
		modes.get("Debug").put("-smat", OPTION_CHECKED);
		modes.get("Debug").put("-d", OPTION_CHECKED);
		modes.get("Debug").put("-dx", OPTION_CHECKED);
		runtimeModes.put("Run", new LinkedHashMap<String, String>());
		settings.setName("ide_settings");
		settings.setModes(modes);
		settings.setRuntimeModes(runtimeModes);
		ret = settings;

		ObjectOutputStream oos = null;
		try {
			oos = new ObjectOutputStream(new FileOutputStream(
					SETTINGS_FILE_NAME));
			oos.writeObject(settings);
		} catch (Exception e) {
			// nothing
		} finally {
			if (oos != null) {
				try {
					oos.close();
				} catch (IOException e) {
					// nothing
				}
			}
		}
		return ret;
	}

	/**
	 * Overwrites the settings file with the client's object; write errors are printed and
	 * otherwise ignored.
	 */
	private void setConfigurationFile(IIDESettings newSettings) {
		if (newSettings == null) {
			return;
		}
		ObjectOutputStream oos = null;
		try {
			oos = new ObjectOutputStream(new FileOutputStream(
					SETTINGS_FILE_NAME));
			oos.writeObject(newSettings);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (oos != null) {
				try {
					oos.close();
				} catch (IOException e) {
					// nothing
				}
			}
		}
	}
	
	/**
	 * Collects jar names in the lib folder under the install location, skipping names that start
	 * with "wow"; a missing lib folder yields an empty array.
	 */
	public String[] getVelteraLibraryFiles() {		
		String installLocation = RtsUtil.getVelteraInstallLocation();
		ArrayList<String> allLibs = new ArrayList<String>();
		File libFolder = new File(installLocation + "/lib");
		if (libFolder.exists() && libFolder.isDirectory()) {
			File[] libFiles = libFolder.listFiles(new FilenameFilter() {
				public boolean accept(File dir, String name) {
					return name.endsWith(".jar") && !name.startsWith("wow");
				}
			});
			for (File libFile : libFiles) {
				allLibs.add(libFile.getName());
			}
		}
		String[] ret = new String[allLibs.size()];
		allLibs.toArray(ret);		
		return ret;	
	}
}
