/*
 * Reports an uncaught runtime error and then ends the run. show wraps the throwable in a
 * LayoutExceptionCobol carrying a new DumpCreator and first offers it to Factory.errorShow. Only
 * if that returns false does showDirect format the stack trace and send it to a GUI error dialog,
 * standard output, a dump file or standard error, as configuration selects. dumpfile writes either
 * to a configured path with %p, %d, %t, %u and %h placeholders or to the first unused numbered
 * file. Each branch of showDirect's switch ends in Factory.stopRun with return code 255.
 */
package com.veltera.rts_n;

import com.veltera.as.ClientInfo;
import com.veltera.gui.GuiFactory;
import com.veltera.gui.ScreenUtility;
import com.veltera.gui.server.DisplayWindow;
import com.veltera.gui.server.ScrFactory;
import com.veltera.rts.Config;
import com.veltera.rts.VelteraSystem;
import com.veltera.rts.LayoutExceptionCobol;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class ErrorBox {

	/**
	 * Suffix of the numbered dump files written when no dump file path is configured.
	 */
	public static final String DUMP_EXT = ".ads.log";
	
	public static void show(Throwable e) {
		LayoutExceptionCobol ex = new LayoutExceptionCobol(e, new DumpCreator());    	
		if (!Factory.errorShow(ex))
			showDirect(ex, true);
	}
	
	public static void showDirect(Throwable err) {
		// Unlike show, this skips Factory.errorShow and goes straight to the configured output and
		// stop.
		LayoutExceptionCobol ex = new LayoutExceptionCobol(err, new DumpCreator());
		showDirect(ex, true);
	}
	
    public static void showDirect(LayoutExceptionCobol ex, boolean stopRun) {
    	StringWriter sw = new StringWriter();
    	PrintWriter out = new PrintWriter(sw);
    	// The full trace is rendered into sw once and reused by every output branch.
    	ex.printStackTrace(out);
		String title = ex.getLocalizedMessage();
		// Falls back to the runtime class name of ex when the message is null or empty.
		if (title == null || title.length() == 0)
			title = ex.getClass().getName() + " caught!";
		// The two exception keys are tried first with -1 as default; -1 means neither gave a
		// value, so .display_message is read with default 0. For example, no exception key and
		// .display_message=1 gives mode 1, standard output; mode 2 or any value other than 0, 1 or
		// 3 goes to standard error.
		int mode = Config.a(".exception.message", ".exception_message", -1);
		if (mode == -1)
			mode = Config.a(".display_message", 0);
    	switch (mode) {
    		case 0:
    			GuiFactory gf = ScreenUtility.getGuiFactory();
				DisplayWindow window = ScrFactory.getGUIEnviroment().getGlobActiveWindow();
    			try {
	    			// The dialog gets the active window's object id as owner, or -1 when there is
	    			// no window or it is destroyed.
	    			gf.showError(title, sw.getBuffer().toString(), window == null || window.isDestroyed() ? -1 : window.getTheObjectId());
    			} catch (IOException e) {
    			}  
			    break;
    		case 1:
    			System.out.println(sw.getBuffer().toString());
    			break;
    		case 3:
    			// ClientInfo, when registered, supplies the host address and user name for %h and
    			// %u; without it both are null and dumpfile falls back to local values.
    			ClientInfo ci = (ClientInfo)VelteraSystem.get(ClientInfo.class);
    			dumpfile(ex.getName(), ci != null ? ci.getHostAddress() : null, ci != null ? ci.getUserName() : null, sw.getBuffer().toString());
    			break;
    		default:
    			System.err.println(sw.getBuffer().toString());
    	}
    	// Return code is always 255; the stopRun flag is passed through, and show and the
    	// one-argument showDirect always pass true.
    	Factory.stopRun(255, stopRun);
    }
    
    public static void dumpfile(String prog_name, String buffer) {
		// Calls the private overload without client details, so %u and %h fall back to the local
		// user name and host address.
		dumpfile(prog_name, null, null ,buffer);
	}
    
    private static void dumpfile(String prog_name, String ip, String username, String buffer) {
    	PrintWriter out = null;
        String filespec = Config.a("veltera.exception.dumpfile", (String)null);
        if (filespec != null && (filespec = filespec.trim()).length() > 0) {
            boolean append = false;
            // A leading + selects append mode, and a bare + uses the program name as the file
            // name, so "+" for program MAIN appends to a file named MAIN.
            if (filespec.charAt(0) == '+') {
                append = true;
                filespec = filespec.substring(1);
                if (filespec.length() == 0)
                    filespec = prog_name;
            }
            try {
                if (filespec.indexOf("%p") >= 0)
                    filespec = filespec.replace("%p", prog_name);
                // One UTC calendar feeds both %d and %t, so both placeholders describe the same
                // instant.
                GregorianCalendar cal = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
                // %d becomes the year followed by a two-digit month and day; Calendar months start
                // at 0, so month index 2 is written as 03.
                if (filespec.indexOf("%d") >= 0) {
                    String date = "";
                    date += cal.get(Calendar.YEAR);
                    int x = cal.get(Calendar.MONTH);
                    x++;
                    if (x < 10)
                        date += "0";
                    date += x;
                    x = cal.get(Calendar.DAY_OF_MONTH);
                    if (x < 10)
                        date += "0";
                    date += x;
                    filespec = filespec.replace("%d", date);
                }
                // %t becomes two-digit hour, minute and second plus three-digit milliseconds; for
                // example 9:05:07 and 42 ms gives 090507042.
                if (filespec.indexOf("%t") >= 0) {
                    String time = "";
                    int t = cal.get(Calendar.HOUR_OF_DAY);
                    if (t < 10)
                        time += "0";
                    time += t;
                    t = cal.get(Calendar.MINUTE);
                    if (t < 10)
                        time += "0";
                    time += t;
                    t = cal.get(Calendar.SECOND);
                    if (t < 10)
                        time += "0";
                    time += t;
                    t = cal.get(Calendar.MILLISECOND);
                    if (t < 10)
                        time += "00";
                    else if (t < 100)
                        time += "0";
                    time += t;
                    filespec = filespec.replace("%t", time);
                }
                if (filespec.indexOf("%u") >= 0) {
                    if (username == null) {
                        filespec = filespec.replace("%u", System
                                .getProperty("user.name"));
                    }
                    else
                        filespec = filespec.replace("%u", username);                	
                }
                if (filespec.indexOf("%h") >= 0) {
                    if (ip == null) {
                    	try {
							// If the local host cannot be resolved, %h stays in the name
							// unchanged.
							filespec = filespec.replace("%h", InetAddress.getLocalHost().getHostAddress());
						} catch (UnknownHostException e) {
						}
                    }
                    else
                        filespec = filespec.replace("%h", ip);
                }
                // Without append an existing file is overwritten; an IOException is printed, and
                // the finally block closes whatever was opened.
                out = new PrintWriter(new FileOutputStream(filespec, append));
                out.print(buffer);
            }
            catch (IOException e) {
                e.printStackTrace();
            }
            finally {
                if (out != null)
                    out.close();
            }
        }
        else {
        	File f = null;
        	// Numbered dump names start with the .exception.prefix setting, empty by default,
        	// followed by the program name.
        	String filename_prefix = Config.a(".exception.prefix", "") + prog_name;
        	try {
        		String filename = null;
                // Numbers are padded to four digits, so prefix MAIN tries MAIN0000.ads.log, then
                // MAIN0001.ads.log, and so on; from 10000 upward the number just grows wider. The
                // loop stops only after a successful write, on an IOException, or when i wraps
                // negative.
                for (int i = 0;i >= 0;i++) {
            		if (i < 10) {
            			filename = filename_prefix + "000" + i + DUMP_EXT;
            		} else if (i < 100) {
            			filename = filename_prefix + "00" + i + DUMP_EXT;            		
            		} else if (i < 1000) {
            			filename = filename_prefix + "0" + i + DUMP_EXT;            		                		
            		} else {
            			filename = filename_prefix + i + DUMP_EXT;
            		}
            		f = new File(filename);
                    // createNewFile returns false when the name already exists, so earlier dumps
                    // are kept and the next number is tried.
                    if (f.createNewFile()) {
                    	out = new PrintWriter(new FileOutputStream(f));
                    	out.print(buffer);
                    	break;
                	}
                }
			} catch (IOException e) {
                e.printStackTrace();				
			} finally {
				if (out != null)
	                out.close();
			}
        }
	}
}
