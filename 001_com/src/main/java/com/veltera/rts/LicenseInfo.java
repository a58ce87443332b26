/*
 * Gathers the license text of the default configuration and of each configuration file it can
 * find, then shows it in a dialog or on standard output. collectLicenseInfo fills the shared
 * CONFIG_SOURCES array with this call's candidates and removes duplicates by canonical path. It
 * then calls appendLicenseInfo once for the default configuration and once per source.
 * appendLicenseInfo builds a Config on a worker thread, reshapes its license string and passes it
 * to formatLicense, while the caller blocks until the worker signals completion.
 */
package com.veltera.rts;

import com.veltera.gui.client.swing.SwingErrorBox;

import java.awt.Image;
import java.awt.Toolkit;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

public class LicenseInfo {
    
    private static final String FILE_SEPARATOR = Config.fileSeparator;
    private static final String PROPERTY_PREFIX   = "veltera.";
    private static final String APP_NAME          = "veltera";
    private static final String PROPERTIES_FILE_NAME = APP_NAME + ".properties";
    
    /**
     * Candidate locations in lookup order; each entry is a String file path, except slot 2, which
     * holds a URL. Each collectLicenseInfo call rewrites slots 2 to 4, but because the array is
     * static, a slot that a later call does not set keeps its earlier value.
     */
    private static Object[] CONFIG_SOURCES = {
        Config.etcDirectory + FILE_SEPARATOR + PROPERTIES_FILE_NAME,
        System.getProperty("user.home") + FILE_SEPARATOR + PROPERTIES_FILE_NAME,
        null, // Resource class
        null, // System property
        null  // Environment variable
    };
    public static void showLicenseInfo(String[] args) {
        String title = "velteRa license info";
        // The icon is looked up relative to SwingErrorBox's package, not this class's.
        Image img = Toolkit.getDefaultToolkit().
            createImage(SwingErrorBox.class.getResource("veltera.png"));
        ArrayList list = collectLicenseInfo();
        // Every entry after the first, that is each per-source line, is wrapped in parentheses;
        // the first line, for the default configuration, stays bare.
        for (int i = 1; i < list.size(); i++) {
            list.set(i, "(" + list.get(i) + ")");
        }
        try {
            JOptionPane.showMessageDialog(null, list.toArray(), 
                title, 
                JOptionPane.INFORMATION_MESSAGE, new ImageIcon(img));
        } catch (Exception e1) {
            // If the dialog cannot be shown, for example where no display is available, this
            // prints the title, a blank line and each entry instead.
            System.out.println(title);
            System.out.println("");
            for (int i = 0; i < list.size(); i++) {
                System.out.println(list.get(i));
            }
        }
    }    
    /**
     * Returns a list whose first entry is the license line for the default configuration. Each
     * remaining entry reads "<source>: <license line>", one per distinct source that exists or
     * whose resource can be opened, in CONFIG_SOURCES order.
     */
    public static ArrayList collectLicenseInfo() {
        LicenseInfo me = new LicenseInfo();
        ArrayList list = new ArrayList();
		try {
            // The class loader can be null, in which case slot 2 keeps whatever it held before.
            ClassLoader cl = me.getClass().getClassLoader();
            if (cl != null) {
                CONFIG_SOURCES[2] = cl.getResource(PROPERTIES_FILE_NAME);
            }
        } catch (Exception e) {}
        CONFIG_SOURCES[3] = System.getProperty(PROPERTY_PREFIX + "conf");
        String envVariable;
        // The environment variable named by the upper-cased app name is taken as a directory that
        // holds the properties file.
        if ((envVariable = System.getenv(APP_NAME.toUpperCase())) != null) {
            CONFIG_SOURCES[4] = envVariable + FILE_SEPARATOR + PROPERTIES_FILE_NAME;
        }
        // The same buffer is reused: it first holds the default line, then is cleared for each
        // source.
        StringBuffer sb = new StringBuffer();
        me.appendLicenseInfo(null, null, sb);        
        list.add(sb.toString());
        // LinkedHashMap keeps source order and merges sources that resolve to the same canonical
        // file, so etc and home pointing at one file give a single line. Keys are either the path
        // String or an opened InputStream; values are always the label shown.
        Map map = new LinkedHashMap();
        for (int i = 0; i < CONFIG_SOURCES.length; i++) {
            if (CONFIG_SOURCES[i] != null) {
                if (CONFIG_SOURCES[i] instanceof String) {
                    File file = new File((String)CONFIG_SOURCES[i]);
                    // Paths that do not exist are skipped without any message.
                    if (!file.exists()) continue;
                    String key;
                    try {
                        key = file.getCanonicalFile().getAbsolutePath();
                    } catch (IOException e) {
                        key = file.getAbsolutePath();
                    }
                    map.put(key, key);
                } else {
                    URL url = (URL)CONFIG_SOURCES[i];
                    String path = url.getPath();
                    // A URL whose path names a real file is handled like a plain path, so it is
                    // merged with any String source naming the same file.
                    File file = new File(path);
                    if (file.exists()) {
                        String key;
                        try {
                            key = file.getCanonicalFile().getAbsolutePath();
                        } catch (IOException e) {
                            key = file.getAbsolutePath();
                        }
                        map.put(key, key);
                    } else {
                        try {
                            // The resource is not a plain file, so it is read through a stream;
                            // InputStream keys compare by identity, so these entries are never
                            // merged with others.
                            InputStream is = url.openStream();
                            int offset;
                            // The label drops the first 6 characters of the path on Windows and 5
                            // elsewhere, and shows each '!' as ':'.
                            if (OSValidator.isWindows()) {
                                offset = 6;
                            } else {
                                offset = 5;
                            }
                            map.put(is, path.substring(offset).replace('!', ':'));
                        } catch (IOException e) {}
                    }
                }
            }
        }
        // Each entry is handled according to its key type: String keys reload the configuration by
        // path, and stream keys are read directly, with the label passed as the path.
        Iterator it = map.keySet().iterator();
        while (it.hasNext()) {
            sb.delete(0, sb.length());
            Object key = it.next();
            sb.append((String)map.get(key));
            sb.append(": ");
            if (key instanceof String) {
                me.appendLicenseInfo((String)key, null, sb);
            } else {
			    me.appendLicenseInfo((String)map.get(key), (InputStream)key, sb);
            }    
            list.add(sb.toString());
        }
        return list;
    }
    private LicenseInfo() {}
	/**
	 * Appends one formatted license line, or an error marker, to sb. With a stream, Config is
	 * built from the stream and path. Otherwise the default Config is built and, for a non-null
	 * path, veltera.conf.only is set to that path while the license is read. The work runs on a
	 * new thread and the caller waits for it to finish.
	 */
	private void appendLicenseInfo(final String path, final InputStream is, final StringBuffer sb) {
        // A one-element array lets the lambda set the completion flag; the array also serves as
        // the monitor.
        final boolean end[] = new boolean[1];
        Runnable r = () -> {
            Config.tagCurrentThread();
            // The old value is saved so the finally block can restore the global property exactly,
            // or clear it if it was unset.
            String old = System.getProperty(PROPERTY_PREFIX + "conf.only");
            try {
                Config config;
                if (is != null) {
                    config = new Config(is, path);
                } else {
                    config = new Config();
                    if (path != null) {
                        System.setProperty(PROPERTY_PREFIX + "conf.only", path);
                    }
                }
                int index = 0;
                int keychar = 95;
                String lic = Config.getValue(config, ".licinfo", "cracked version!");
                // The segment after the last '/' decides how the string is trimmed. If it holds
                // neither '_' nor '@', the single character just before the last 8 is dropped:
                // "a/5/0/3-12345678" becomes "a/5/0/312345678". A string with no '/' makes
                // substring(-1) throw, and the catch below then reports it as an invalid license.
                if (lic.substring(lic.lastIndexOf('/')).indexOf('_') < 0 && lic.substring(lic.lastIndexOf('/')).indexOf('@') < 0) {
                    lic = lic.substring(0, lic.length() - "99999999".length() - 1) + lic.substring(lic.length() - "yyyyMMdd".length());
                } else {
                    // If '@' is present the cut starts at '@'; otherwise keychar keeps its value
                    // of 95. Everything from the key character up to the last 8 characters is
                    // removed: for "a/5/0/3@xyz12345678", index is 5+2=7, giving
                    // "a/5/0/312345678".
                    if (lic.substring(lic.lastIndexOf('/')).indexOf('@') >= 0) {
                        keychar = '@';
                    }
                    index = lic.lastIndexOf('/') + lic.substring(lic.lastIndexOf('/')).indexOf(keychar);
                    lic = lic.substring(0, index) + lic.substring(lic.length() - "yyyyMMdd".length());
                }
                // The last 8 characters become their own '/' field, or "/permanent" when they
                // equal 99991231; the earlier example ends as "a/5/0/3/12345678".
                if (lic.endsWith("99991231")) lic = lic.substring(0, lic.length() - 8) + "/permanent";
                else lic = lic.substring(0, lic.length() - 8) + "/" + lic.substring(lic.length() - 8);
                String newLic = lic;
                sb.append(formatLicense(newLic, false));
                // The expired check uses the two-argument getValue with default "1"; a true value
                // appends the marker right after the license text.
                if (Config.isTrueValue(Config.getValue(".expired", "1"))) {
                    sb.append("=> expired license");
                }
            } catch (Throwable e1) {
                // Any Throwable, including one from a malformed license string, yields this marker
                // instead of a license.
                sb.append("=> invalid or missing license");
            } finally {
                if (old != null) {
                    System.setProperty(PROPERTY_PREFIX + "conf.only", old);
                } else {
                    System.clearProperty(PROPERTY_PREFIX + "conf.only");
                }
                // The flag is set under the monitor before notify, so the caller sees completion
                // even if the worker finishes before the caller starts waiting.
                synchronized (end) {
                    end[0] = true;
                    end.notify();
                }
            }

        };
        new Thread(r).start();
        synchronized (end) {
            // Checking the flag skips the wait when the worker has already finished; an interrupt
            // ends the wait early and is ignored.
            if (!end[0]) {
                try {
                    end.wait();
                } catch (InterruptedException ie) {}
            }
        }
    }    
    /**
     * Turns a slash-separated license into display form. With stripFirst, everything from the
     * first '@' (or, if there is none, the first '_') onward is dropped first. Fields 1 and 2
     * equal to "0", and field 3 equal to "7777777", show as "unlim"; other fields pass through
     * unchanged. For example, "a/5/0/3/12345678" becomes "a/5/unlim/3/12345678".
     */
    public static String formatLicense(String lic, boolean stripFirst) {
            String newLic = lic;
            int index;
            // check both versions '@' and '_'
            if (stripFirst) {
                if ((index = newLic.indexOf('@')) >= 0 || (index = newLic.indexOf('_')) >= 0) {
                    newLic = newLic.substring(0, index);
                }
            }
            // Input without any '/' yields a single field and is returned unchanged.
            String arr[] = newLic.split("\\/");
            StringBuffer buffer = new StringBuffer(arr[0]);
            for (int i = 1; i < arr.length; i++) {
                buffer.append("/");
                // a value of 0 represents unlimited
                switch (i) {
                case 1:
                case 2:
                    if ("0".equals(arr[i])) {
                        buffer.append("unlim");
                    } else {
                        buffer.append(arr[i]);
                    }
                    break;
                case 3: 
                    if ("7777777".equals(arr[i])) {
                        buffer.append("unlim");
                    } else {
                        buffer.append(arr[i]);
                    }
                    break;
                default:
                    buffer.append(arr[i]);
                    break;
                }
            }
            return buffer.toString();
    }
}
