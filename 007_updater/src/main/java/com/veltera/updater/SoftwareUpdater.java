package com.veltera.updater;

import com.veltera.logger.VelteraFormatter;
import com.veltera.rts.OSValidator;
import com.veltera.rts.RtsUtil;
import com.veltera.rts.RuntimeProperties;
import com.veltera.rts.SoftwareUpdaterIntf;
import com.veltera.updater.NotificationWindow.Interrupt;

import java.io.ByteArrayOutputStream;
import java.io.File;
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
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;
import javax.swing.JOptionPane;

/**
 * Software Updater, supports update checks and project feature execution.
 */
public class SoftwareUpdater implements SoftwareUpdaterIntf {
	/**
	 * Class used to clean directories.
	 */
    private static final Class CLEANER_CLASS = com.veltera.updater.DirectoryCleaner.class;
	/**
	 * Contains the properties read from the configuration file in the local file system. 
	 */
	private Properties locProps=new Properties();
	/**
	 * Contains the properties read from the configuration file in the remote file system.
	 */
	private final Properties remProps=new Properties();
	/**
	 * Contains the path name of the local configuration file.
	 */
	private File propsFile;
	/**
	 * The current notification window.
	 */
	private NotificationWindow nWin;
	/**
	 * Contains the total number of updatable software packages OK (has been updated). 
	 */
	private int updateOk;
	/**
	 * Contains the number of software packages to be updated. 
	 */
	private int updateTot;
	/**
	 * Contains the value that the processing should return.
	 * The value can be:
	 * 0 - all software packages were updated.
	 * 1 - some software packages were updated and some not.
	 * 2 - a fatal error occurred (e.g. the software packages don't have been updated).
	 * 3 - nothing happened (an inner error occurred).
	 */
	private int exitCode=3;
	/**
	 * Contains the connection timeout, if any.
	 */
	private int connectionTimeout;
	/**
	 * Contains the logger object used to log messages, if required.
	 */
	private Logger logger;
	/**
	 * The logger handler used by the logger object.
	 */
    private Handler loggerHandler;
    /**
     * Contains whether to log or not.
     */
    private boolean logging;
    /**
     * The current timestamp.
     */
    private long timestamp;
    /**
     * The list of directories in which to remove the original files.
     */
    private Set<String> directoriesToClean = new HashSet<String>();
    /**
     * The URL of the update site.      
     */
    private String updSiteName;
    
    private final String[][] localVariables = {
    		{"${veltera.home}", RtsUtil.getVelteraInstallLocation()},
            {"${java.home}", System.getProperty("java.home", "${java.home}")},
            {"${user.home}", System.getProperty("user.home", "${user.home}")},
            {"${user.temp}", System.getProperty("java.io.tmpdir", "${user.temp}")},
    };
        
 	private void trustAllCertificates(HttpsURLConnection conn) throws Exception {
 		String host;
 		try {
 			host = new URL(updSiteName).getHost();
 		} catch (MalformedURLException ex) {
 			host = "";
 		}
 		final String hostname = host;
 		// Create a trust manager that does not validate certificate chains
 		TrustManager[] trustAllCerts = new TrustManager[] { new X509TrustManager() {
 			public java.security.cert.X509Certificate[] getAcceptedIssuers() {
 				return null;
 			}
 			public void checkClientTrusted( X509Certificate[] certs, String authType) { }
 			public void checkServerTrusted( X509Certificate[] certs, String authType) { }
 		}};
 		SSLContext sslContext = null;
 		sslContext = SSLContext.getInstance("SSL");
 		sslContext.init( null, trustAllCerts, null);
 		final SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();
 		HostnameVerifier hostnameVerifier = new HostnameVerifier() {
 			public boolean verify(String host, SSLSession session) {
 				return host.equals(hostname);
 			} 
 		}; 		
 		conn.setSSLSocketFactory( sslSocketFactory );
 		conn.setHostnameVerifier(hostnameVerifier);
 	}
    /**
     * Utility method to get a message text.
     * 
     * @param message
     * 			the message to get.
     * @return
     * 			the message string.
     */
    private String msg(Messages message) {
    	return message.msg();
    }
    /**
     * Handles the message in case of a packet update failure: it will be shown to the user, 
     * while the update checking and updating stops, finishing the whole update process.
     * 
     * @param message
     * 			the message to show.
     * @param descr
     * 			 a parameter to complete the message.
     */
    private void end(Messages message, String descr) {
    	String m = msg(message);
    	if (descr != null) {
    		m += descr;
    	}
    	if (logging) {
    		logger.severe(m);
    	}
    	nWin.ko(m);
    	exitCode = 2;
    }
    /**
     * Shows a message in an alert dialog, while the update checking and updating goes on 
     * updating other software packages.
     * 
     * @param message
     * 			the message to show.
     * @param descr
     * 			a parameter to complete the message.
     */
    private void alert(Messages message, String descr) {
    	if (descr != null) {
    		JOptionPane.showMessageDialog(null, msg(message) + descr, msg(Messages.ALERT), JOptionPane.ERROR_MESSAGE);
    	} else {
    		JOptionPane.showMessageDialog(null, msg(message), msg(Messages.ALERT), JOptionPane.ERROR_MESSAGE);
    	}
    }
    /**
     * Logs a line and appends it in the notification window.
     * 
     * @param mesg
     * 			the message to write.
     * @throws Interrupt
     * 			if the SoftwareUpdater should be interrupted.
     */
    private void log(String mesg) throws Interrupt {
    	if (logging) {
    		logger.info(mesg);
    	}
    	nWin.log(mesg);    	
    }
    /**
     * Logs an error line and appends it in the notification window.
     * 
     * @param mesg
     * 			the error message to write.
     * @throws Interrupt
     * 			if the SoftwareUpdater should be interrupted.
     */
    private void logError(String mesg) throws Interrupt {
    	if (logging) {
    		logger.severe(mesg);
    	}
    	nWin.log(mesg);    	
    }
    /**
     * Logs all key-value pairs in the given Properties object.
     * 
     * @param props
     * 			the Properties object to be read and logged.
     * @throws Interrupt
     * 			if the SoftwareUpdater should be interrupted.
     */
    private void log(Properties props) throws Interrupt {
        nWin.log("#-----------------");
        for (Enumeration en=props.keys(); en.hasMoreElements();) {
            Object key=en.nextElement();
            Object value=props.get(key);
            nWin.log(""+key+"="+value);
        }
        nWin.log("#-----------------");
    }
    /**
     * Returns the timeout in ms assigned to all connected operations, 
     * or 0 if there is no timeout.
     * See URLConnection.setConnectTimeout(int).
     * 
     * @return
     * 			the connection timeout.
     */
    public int getConnectionTimeout() {
		return connectionTimeout;
	}

	/**
	 * Assigns a timeout in ms to all connected operations. 
	 * See URLConnection.setConnectTimeout(int).
	 * 
	 * @param connectionTimeout 
	 * 			the connection timeout to set.
	 */
	public void setConnectionTimeout(int connectionTimeout) {
		this.connectionTimeout = connectionTimeout;
	}

	/**
     * Performs the following actions:
     *  <UL>
     *   <LI> reads the configuration file (propFileName);
     *   <LI> connects to the site declared in the configuration file;
     *   <LI> reads the configuration file used to compare to the local one and checks for software updates;
     *   <LI> downloads updates, if any, otherwise shows a message.
     *  </UL>
     * 
     * @param propFileName
     * 			the file name of the properties file.
     * @param customIcon
     * 			the file name of the icon.
     * @param stop
     * 			if this one is set, the SoftwareUpdater will not automatically stop, but
     * 			waiting for the user having closed the notification window.
     * @param notificationWindowVisible
     * 			if not set, the notification and message windows will not be visible,
     * 			except for error messages.
     * 			This option can be modified during the update checking.
     */
	public void start(String propFileName, String customIcon, boolean stop, boolean notificationWindowVisible) {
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
    					nWin.ok(msg(Messages.OK_MESSAGE)+": "+updateOk+"/"+updateTot);
    				} else {
    					if (updateOk == 0) nWin.ko(msg(Messages.OK_MESSAGE)+": "+updateOk+"/"+updateTot);
    					else nWin.oo(msg(Messages.OK_MESSAGE)+": "+updateOk+"/"+updateTot);
    				}
    			}
    		}
    	} catch (Interrupt e) {
    	} finally {
    		nWin.dispose();
    	}
    	String mainclass = getLocalProperty("swupdater.mainclass",false);
    	if (mainclass != null) {
    		String[] cmdArray = mainclass.split(" ");
    		if (cmdArray.length == 0) {
    			return;
    		}
    		String[] opts = new String[cmdArray.length -1];
        	for (int i =1; i < cmdArray.length; i++) {
        		opts[i -1] = cmdArray[i];
        	}
    		try {
    			runMainClass(cmdArray[0], opts);
    		} catch (Exception ex) {
    			alert( Messages.IO_ERROR, ex.toString());
    		}
    	}
    }
    
	public String findPropertiesFileName() {
		String propFileName = "isupdater.properties"; //NOSONAR
		File f = new File(propFileName);
		if (f.exists() && f.isFile()) {
			return propFileName;
		}
		String classpath = System.getProperty("java.class.path");
		StringTokenizer stn = new StringTokenizer(classpath, Character.toString(File.pathSeparatorChar));
		while (stn.hasMoreTokens()) {
			propFileName = stn.nextToken() + File.separator + "isupdater.properties";
			f = new File(propFileName);
			if (f.exists() && f.isFile()) {
				return propFileName;
			}
		}
		return null;
	}
    /**
     * Runs the main method of a specified class whose FQN is className, passing the specified
     * arguments args[].
     * 
     * @param className
     * 			the name of the class to run.
     * @param args
     * 			the arguments to pass to main method.
     * @exception	Exception if any exception was thrown while running the class.
     */
    public void runMainClass(String className, String[] args) throws Exception {
    	if (updateOk <= 0 && !isTrue(getLocalProperty("swupdater.new_jvm_always", false))) {
    		Class clazz = Class.forName(className);
    		Method main = clazz.getMethod("main", new Class[] { String[].class });
    		main.invoke(null, new Object[] { args });
    	} else {
    		String separator = System.getProperty("file.separator");
    		String classpath = System.getProperty("java.class.path");
    		String path = System.getProperty("java.home") + separator + "bin" + separator + "java";
    		List<String> argList = new ArrayList<String>();
    		argList.add(path);
    		if (classpath != null && classpath.length() > 0) {
    			argList.add("-cp");
    			argList.add(classpath);
    		}
    		RuntimeMXBean mxbean = ManagementFactory.getRuntimeMXBean();
    		if (mxbean != null) {
    			List<String> inputArgs = mxbean.getInputArguments();
    			ListIterator<String> lit = inputArgs.listIterator();
    			while (lit.hasNext()) {
    				String arg = lit.next();
    				if ("-cp".equals(arg) || "-classpath".equals(arg)) {
    					lit.next();
    				} else {
    					argList.add(arg);
    				}
    			}
    		}
    		String jvmOpt = getLocalProperty("swupdater.jvm_options", true);
    		if (jvmOpt != null) {
    			StringTokenizer stn = new StringTokenizer(jvmOpt);
    			while (stn.hasMoreTokens()) {
    				String arg = stn.nextToken();
    				if ("-cp".equals(arg) || "-classpath".equals(arg)) {
    					continue;
    				} 
    				argList.add(arg);
    			}
    		}
    		argList.add(className);
    		for (String argument : args) {
    			argList.add(argument);
    		}
    		ProcessBuilder processBuilder = new ProcessBuilder( argList.toArray(new String[argList.size()])).redirectErrorStream(true);
    		Process process = processBuilder.start();
    		RtsUtil.newStreamDreaner(process.getInputStream(),System.out).start();
    		RtsUtil.newStreamDreaner(process.getErrorStream(),System.err).start();
    		try {
    			process.waitFor();
    		} catch (InterruptedException e) {
    			process.destroy();
    		}
    	}
    }
    /**
     * Actually performs the update checking: 
     * 
     * @throws	Interrupt if the SoftwareUpdater should be interrupted.
     */
    private void doCheck() throws Interrupt {
        if (propsFile != null) {
        	log(msg(Messages.OPEN_LOC_CONF_FILE)+": "+propsFile);
            try {
            	log(msg(Messages.LOAD_PROPS)+": "+propsFile);
            	RtsUtil.loadProperties(locProps,propsFile);
            	log(msg(Messages.LOCAL_PROPS)+": ");
            	log(locProps);
            } catch (IOException e) {
            }
            logError(msg(Messages.FILE_CAN_WRITTEN)+": "+propsFile.canWrite());
            if (!propsFile.canWrite()) {
            	end(Messages.NOT_WRITABLE,": "+propsFile.getPath());
                return;
            }            
        }

        updSiteName=getLocalProperty("swupdater.site",true);
        nWin.setLocation(updSiteName);
        if (updSiteName == null) {
        	end(Messages.MISSING_SITE, ": swupdater.site");
            return;
        }
        if (updSiteName.startsWith("https://")) {
        	String prop = getLocalProperty("swupdater.net.ssl.trust_store",true);
        	if (prop != null && prop.length() > 0 && !"*".equals(prop)) {
        		System.setProperty("javax.net.ssl.trustStore", prop);
        		prop = getLocalProperty("swupdater.net.ssl.trust_store_password",false);
        		if (prop != null) {
        			System.setProperty("javax.net.ssl.trustStorePassword", prop);
        		}
        	}
        }
        String propFileUrl = updSiteName+"/"+"swupdater.properties";
        logging = isTrue(getLocalProperty("swupdater.logging",false));
        if (logging) {
            logger = Logger.getAnonymousLogger();
        	String logfile = getLocalProperty("swupdater.logfile",true);
        	try {
                logger.setLevel(Level.FINEST);
                logger.setUseParentHandlers(false);
                loggerHandler = new FileHandler(logfile,false);
                logger.addHandler(loggerHandler);
                loggerHandler.setFormatter(new VelteraFormatter());
            } catch (IOException e) {
            	logger.warning("SoftwareUpdater :"+e.getMessage());
            }
        }
        InputStream isProp=download(propFileUrl,connectionTimeout);
        if (isProp == null) {
            return;
        }
        try {
        	log(msg(Messages.DOWNLOAD)+": "+propFileUrl);
        	RtsUtil.loadProperties(remProps,isProp);
        } catch (IOException ex) {
        	System.out.println(ex);
        	end(Messages.CANNOT_DOWNLOAD,": "+propFileUrl);
            return;
        }
        log(msg(Messages.REM_PROPS)+": ");
        log(remProps);
        String javaVersion=remProps.getProperty("swupdater.version.java");
        log(msg(Messages.REQ_JV)+": "+javaVersion);
        if (javaVersion != null) {
            String thisVersion=System.getProperty("java.version");
            log(msg(Messages.CURR_JV)+": "+thisVersion);
            if (RtsUtil.revisionCmp(thisVersion,javaVersion) < 0) {
            	end(Messages.NEW_JVM_REQUIRED,": "+javaVersion);
                return;
            }
        }
        Map<String, String[]> updateMap = new LinkedHashMap<String, String[]>();
        for (Enumeration localKeys = locProps.keys(); localKeys.hasMoreElements();) {
            String key=localKeys.nextElement().toString();
            if (!key.startsWith("swupdater.version.")) {
                continue;
            }
            String swp=key.substring("swupdater.version.".length());
            String curVersion = getLocalProperty("swupdater.version."+swp,false);
            String newVersion = remProps.getProperty("swupdater.version."+swp);            
            if (newVersion != null) {
                if (curVersion == null 
                        || RtsUtil.revisionCmp(curVersion,newVersion) < 0) {
                	updateMap.put(swp, new String[] {curVersion, newVersion});
                } else {
                	log(msg(Messages.SW_PKG)+": "+swp);
                	log(msg(Messages.CURR_V)+": "+curVersion);
                    log(msg(Messages.AVAIL_V)+": "+newVersion);
                    log(msg(Messages.NO_UPDT_REQUIRED));
                }
            } else {
                log(msg(Messages.SW_PKG)+": "+swp);
                log(msg(Messages.NO_MATCH));
            }
        }
        for (Enumeration remoteKeys = remProps.keys(); remoteKeys.hasMoreElements();) {
            String key=remoteKeys.nextElement().toString();
            if (!key.startsWith("swupdater.version.")) {
                continue;
            }
            String swp=key.substring("swupdater.version.".length());
            String curVersion = getLocalProperty("swupdater.version."+swp,false);
            if (curVersion == null) {
                log(msg(Messages.SW_PKG)+": "+swp);
                log(msg(Messages.NO_MATCH));
           }
       }     
        if (!updateMap.isEmpty() && !nWin.isVisible()) {
        	nWin.setVisible(true);
        }
        String os = null;
        if (OSValidator.isLinux()) {
        	os = "linux";
        } else if (OSValidator.isMac()) {
        	os = "mac";
        } else if (OSValidator.isWindows()) {
        	os = "win";
        } else if (OSValidator.isSolaris()) {
        	os = "solaris";
        }
        String arch;
        if (OSValidator.is64bit()) {
        	arch = "64";
        } else {
        	arch = "32";
        }
        timestamp = System.currentTimeMillis();
        for (String swp : updateMap.keySet()) {
        	String[] versions = updateMap.get(swp);
        	log(msg(Messages.SW_PKG)+": "+swp);
        	log(msg(Messages.CURR_V)+": "+versions[0]);
        	log(msg(Messages.AVAIL_V)+": "+versions[1]);
        	updateTot++;
        	if (update(updSiteName, swp, os, arch)) {
        		locProps.setProperty("swupdater.version."+swp,versions[1]);
        		updateOk ++;
        	}
        }
        if (updateOk > 0 && propsFile != null) {
        	FileOutputStream out=null;
        	try {
        		out=new FileOutputStream(propsFile);
        		locProps.store(out,"Automatically updated");
        	} catch (FileNotFoundException ex) {
        		end(Messages.MISSING_FILE,": "+ex.getMessage());
        	} catch (IOException ex) {
        		end(Messages.IO_ERROR,": "+ex.getMessage());
        	} finally {
        		try {
        			if (out != null) out.close();
        		} catch (IOException ex) {}
        	}
        }
        if (updateOk == updateTot) {
        	exitCode = 0;
        } else {
        	exitCode = 1;
        }
    }
    /**
     * Returns true if the given string is not empty and starts with
     * a digit from 1 to 9, T, t, Y or y; false otherwise.
     * 
     * @param rs
     * 			the string to check.
     * @return
     * 			true, if the string represents a true value, false otherwise.
     */
    static boolean isTrue(String rs){
        if (rs == null || rs.length() <= 0) {
            return false;
        }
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
            default:
                return false;
        }
    }
    /**
     * Downloads the library from the remote connection and puts it into the specified directory.
     * 
     * @param updSiteName
     * 			the name of the URL connection to be downloaded.
     * @param swp
     * 			the multi-level name of the library to be downloaded.
     * @param os
     * 			the operation system;
     * @param arch
     * 			the architecture.
     * @return  true if the update was successful, false otherwise.
     * @throws Interrupt
     * 			if the SoftwareUpdater should be interrupted.
     */
    private boolean update(String updSiteName, String swp, String os, String arch) throws Interrupt {
    	nWin.setActivityName(msg(Messages.DOWNLOAD_APP));
        boolean failed=true;
        ArrayList<String> propNames=new ArrayList<String>();
        ArrayList<String> libraryNames=new ArrayList<String>();
        String propName,libraryName;
        if (os != null) {
            propName="swupdater.lib."+os+"."+arch+"."+swp;
            libraryName=remProps.getProperty(propName);
            if (libraryName != null) {
                propNames.add(propName);
                libraryNames.add(libraryName);
            }
            propName="swupdater.lib."+os+"."+swp;
            libraryName=remProps.getProperty(propName);
            if (libraryName != null) {
                propNames.add(propName);
                libraryNames.add(libraryName);
            }
        }
        propName="swupdater.lib."+swp;
        libraryName=remProps.getProperty(propName);
        if (libraryName != null) {
            propNames.add(propName);
            libraryNames.add(libraryName);
        }
        nWin.setFilename(swp);
        log("library: "+swp);
        File file = null;
        for (int i=0; i < libraryNames.size(); i++) {
            String ln=libraryNames.get(i);
            String pn=propNames.get(i);
            if (ln.trim().length() == 0) {
                ln=updSiteName+"/"+pn;
            } else if (!ln.toLowerCase().startsWith("http://") && !ln.toLowerCase().startsWith("https://")){
                ln=updSiteName+"/"+ln;
            }
            InputStream isLib=download(ln,0);
            // the download failure has already been reported
            if (isLib == null) {
                failed = true;
                continue;
            }
            ZipInputStream isZip=new ZipInputStream(isLib);
            String directory = getLocalProperty("swupdater.directory."+swp,true);
            ZipEntry ze=null;
            try {
            	// a failed earlier library keeps the whole update failed
            	if (i == 0) failed = false;
            	byte[] postUpdate = null;
            	byte[] buff=new byte[4096];
            	while ((ze=isZip.getNextEntry()) != null && !nWin.isInterrupted()) {
            		file = entryFile(directory, ze.getName());
            		if (ze.isDirectory()) {
            			file.mkdirs();
            		} else if (postUpdate == null && "POSTUPDATE.class".equals(ze.getName())) {
            			int size = (int)ze.getSize();
            			if (size < 0) {
            				ByteArrayOutputStream bout = new ByteArrayOutputStream();
            				for (int c = isZip.read();c != -1; c = isZip.read()) {
            					bout.write(c);
            				}
            				bout.close();
            				postUpdate = bout.toByteArray();
            				size = postUpdate.length;
            				log(msg(Messages.LOAD)+": "+file+", "+msg(Messages.SIZE)+"="+size);
            			} else {
            				log(msg(Messages.LOAD)+": "+file+", "+msg(Messages.SIZE)+"="+size);
            				postUpdate = new byte[size];
            				int c = 0;
            				do {
            					c += isZip.read(postUpdate, c, size - c);
            				} while(c < size);
            			}
            		} else {
            			if (file.getParentFile() != null) file.getParentFile().mkdirs();
            			log(msg(Messages.UNZIP)+": "+file);
            			FileOutputStream out=new FileOutputStream(file);
            			int c;
            			for (c=isZip.read(buff); c!=-1 && !nWin.isInterrupted(); c=isZip.read(buff)) {
            				out.write(buff,0,c);
            			}
            			out.close();
            		}
            		isZip.closeEntry();
            	}
            	if (nWin.isInterrupted()) throw new Interrupt();
            	if (directory != null && isTrue(getLocalProperty("swupdater.directory.clean."+swp,false))) {
            		directoriesToClean.add(directory);
            	}
            	log(msg(Messages.OPERATION_SUCCESSFUL)+".");
            	if (postUpdate != null) {
            		exec("POSTUPDATE.class", postUpdate, directory);
            	}
            } catch (FileNotFoundException ex) {
                end(Messages.MISSING_FILE,": " + file);
                failed = true;
            } catch (IOException ex) {
                end(Messages.IO_ERROR,": "+ex.getMessage());
                failed = true;
            }
            try {
                isZip.close();
            } catch (IOException ex) {
                end(Messages.IO_ERROR,": "+ex.getMessage());
            }
        }
        return   !failed;
    }
    /**
     * Returns the file to which the given zip entry is extracted, which must lie
     * inside the given directory (or the current directory, if none).
     * 
     * @param directory
     * 			the target directory, or null.
     * @param name
     * 			the name of the zip entry.
     * @return  the file of the entry.
     * @throws IOException
     * 			if the entry would be placed outside the target directory.
     */
    private static File entryFile(String directory, String name) throws IOException {
        File base;
        File file;
        if (directory != null) {
            base = new File(directory+File.separator);
            file = new File(directory+File.separator+name);
        } else {
            base = new File(".");
            file = new File(name);
        }
        String root = base.getCanonicalPath();
        String target = file.getCanonicalPath();
        String prefix = root.endsWith(File.separator) ? root : root + File.separator;
        if (!target.equals(root) && !target.startsWith(prefix)) {
            throw new IOException("Invalid zip entry: " + name);
        }
        return file;
    }
    /**
     * Opens the connection to the desired url and returns its input stream. 
     * 
     * @param urlName
     * 			the name of the URL connection to be downloaded.
     * @param connectionTimeout 
     * 			the timeout in ms waiting for the connection; if zero, no timeout is assigned. 
     * @return  the stream opened in case of successful downloading, null otherwise.
     * @throws Interrupt
     * 			if the SoftwareUpdater should be interrupted.
     */
    private InputStream download(String urlName, int connectionTimeout) throws Interrupt {
    	InputStream stream=null;
        URL url;
        try {
        	log("URL: "+urlName);
        	url = new URL(urlName);
        }
        catch (MalformedURLException ex) {
        	end(Messages.MALFORMED_URL, ": "+urlName);
            return stream;
        }
        try {
        	log(msg(Messages.TRY_CONNECT)+": "+url);
            URLConnection conn=url.openConnection();
            if (connectionTimeout > 0) {
                conn.setConnectTimeout(connectionTimeout);
            }
            try {
                stream=conn.getInputStream();
            } catch (javax.net.ssl.SSLHandshakeException ex) {
                if (updSiteName.startsWith("https://") && isTrue(
                        getLocalProperty("swupdater.http.ignore_certificates",false))) {
                    conn=url.openConnection();
                    try { 
                        trustAllCertificates((HttpsURLConnection) conn);
                    } catch (Exception e) {
                        e.printStackTrace();
                        throw ex;
                    }
                    stream=conn.getInputStream();                   
                } else {
                    throw ex;
                }
            }
            log(msg(Messages.CONNECTED)+".");
        } catch (ConnectException ex) {
            end(Messages.CANNOT_CONNECT,": " + url);
        } catch (FileNotFoundException ex) {
            end(Messages.MISSING_FILE,": "+ url);
        } catch (IOException ex) {
            end(Messages.CANNOT_DOWNLOAD,": "+url+" ("+ex.getMessage()+")");
        }
        return stream;
    }
    /**
     * Loads a new java class from the software library.
     */
    class MyClassLoader extends ClassLoader {
        public MyClassLoader(ClassLoader parent) {
            super(parent);
        }
        public Class defineClass(String name, byte[] bytes) {
            return super.defineClass(name, bytes, 0, bytes.length);
        }
    }
    /**
     * Manages security exceptions.
     */
    class MySecurityException extends SecurityException { 
		private static final long serialVersionUID = 1L;
    }
    /**
     * Runs the main method of a specified class whose FQN is className.
     * 
     * @param className
     * 			the name of the class to run.
     * @param classArray
     * 			the code of the class to run.
     * @param arg
     * 			the arguments to pass to main method.
     * @return
     * 			always false.
     */
    private boolean exec(String className, byte[] classArray, String arg) {
        nWin.setActivityName(msg(Messages.INSTALL_APP));
        className=className.substring(0,className.length()-6);
        MyClassLoader mcl=new MyClassLoader(getClass().getClassLoader());
        SecurityManager csm=System.getSecurityManager();
        try {
            final SecurityManager sm=new SecurityManager() {
                public void checkExit(int status) {
                    throw new MySecurityException();
                }
                public void checkPermission(Permission perm) {
                    if (csm != null) csm.checkPermission(perm);
                }
            };
            Class clazz=mcl.defineClass(className,classArray);
            Method main=clazz.getMethod("main", new Class[] { String[].class });
            System.setSecurityManager(sm);
            if (arg == null) arg=".";
            main.invoke(null, new Object[] { new String[] { arg }});
        } catch (InvocationTargetException ex) { 
            Throwable cause=ex.getCause();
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
        	alert(Messages.IO_ERROR,ex.toString());
            return false;
        } finally {
            System.setSecurityManager(csm);
        }
        return false;
   } 
    /**
     * Returns the exit code, which value can be:
     * 
     * @return int
     * 0 - all software packages were updated.
     * 1 - some software packages were updated and some not.
     * 2 - a fatal error occurred (e.g. the software packages don't have been updated).
     * 3 - nothing happened (an inner error occurred).
     */
    public int getExitCode() {
    	return exitCode;
    }
    /**
     * 
     * @return
     * 			the number of updated software packages.
     */
    public int getUpdateCount() {
    	return updateTot;
    }
    /**
     * 
     * @return
     * 			the number of successfully updated software packages.
     */
    public int getSuccessfulUpdateCount() {
    	return updateOk;
    }
    /**
     * Starts SoftwareUpdater, parsing command line parameters:
     * <UL>
     * 	<LI> -c &lt;properties-file-name&gt; - the name of the properties file;
     * 	<LI> -icon &lt;icon-file-name&gt; - the custom icon to use;
     * 	<LI> -stop - if specified, the SoftwareUpdater will not automatically stop.
     * </UL>  
     * 
     * @param args
     * 			the command line parameters.
     */
	public static void main(String[] args) {
    	boolean help=false;
    	boolean stop=false;
    	String propFileName=null;
    	String customIcon=null;
        if ((args.length == 1) && args[0].equals("-v")) {
            String version = RuntimeProperties.getFullVersionNumber();
            if (version.startsWith("velteRa")) {
            	version = "velteRa-SoftwareUpdater"+version.substring(7);
            }
            System.out.println(version);
            System.exit(0);
        }
    	for (int i=0; i < args.length; i++) {
    		if ("-stop".equals(args[i])) {
    			stop=true;
    		} else 
    			if (args[i].equals("-c")) {
    				propFileName=args[++i];
    			} else 
    				if (args[i].equals("-icon")) {
    					customIcon=args[++i];
    				} else {
    					help=true;
    				}
    	}
    	SoftwareUpdater su = new SoftwareUpdater();
    	if (help) {
    		JOptionPane.showMessageDialog(null, su.msg(Messages.HELP), "Help", JOptionPane.INFORMATION_MESSAGE);
    		return;
    	}
    	if (propFileName == null) {
    		propFileName = su.findPropertiesFileName();
    	}
    	su.start(propFileName, customIcon, stop, true);
    	su.cleanDirectories();
    	su.closeLogger();
    	System.exit(su.getExitCode());
    }
	/**
	 * Remove the original (obsolete) files from the directories mentioned in "swupdater.directory.clean."
	 */
	public void cleanDirectories() {
		if (!directoriesToClean.isEmpty()) {
			String separator = System.getProperty("file.separator");
			String path = System.getProperty("java.home") + separator + "bin" + separator + "java";
			List<String> argList = new ArrayList<String>();
			argList.add(path);
			argList.add("-cp");
			argList.add(new File(CLEANER_CLASS.getProtectionDomain().getCodeSource().getLocation().getPath().replace("%20", " ")).getAbsolutePath());
			argList.add(CLEANER_CLASS.getName());
			argList.add(Long.toString(timestamp));
    		for (String directory : directoriesToClean) {
    	    	if (logging) {
    	    		logger.info(msg(Messages.CLEAN) + " " + directory);
    	    	}
    			argList.add(directory);
    		}
    		ProcessBuilder processBuilder = new ProcessBuilder(argList.toArray(new String[argList.size()])).redirectErrorStream(true);
    		try {
    			processBuilder.start();
    		} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Closes the logger, if any.
	 */
	private void closeLogger() {
	    if (logger != null && loggerHandler != null) {
	    	logger.removeHandler(loggerHandler);
	        loggerHandler.close();
	    }
	    
	}
	
	private String getLocalProperty(String propName, boolean expandVariables) {
		String propValue = locProps.getProperty(propName);
		if (expandVariables && propValue != null) {
			for (String[] pair : localVariables) {
				propValue = propValue.replace(pair[0], pair[1]);
			}
		}
		return propValue;
	}

	@Override
	public Properties getLocalProperties() {
		return locProps;
	}

	@Override
	public void setLocalProperties(Properties props) {
		this.locProps = props;
	}
}
