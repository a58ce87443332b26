/*
 * Reports throwables and error messages, routing each by configuration to stderr, stdout, a dump
 * file or a GUI error dialog. show first offers the wrapped error to Factory.errorShow. Only when
 * that declines does it report the error directly and stop the run with code 255, while showDirect
 * always reports and stops. Dump files are named either from a configured pattern with %p, %d, %t,
 * %u and %h placeholders or by probing numbered names until one can be created.
 */
package com.veltera.rts;

import com.veltera.as.ClientInfo;
import com.veltera.gui.GuiFactory;
import com.veltera.gui.ScreenUtility;
import com.veltera.gui.server.DisplayWindow;
import com.veltera.gui.server.ScrFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class ErrorBox {
	public static final String DUMP_EXT = ".ads.log";
	public static void show(Throwable t) {
		LayoutExceptionCobol le = new LayoutExceptionCobol(t,new DumpCreator());
		if (!Factory.errorShow(le))
			showDirect(le,true);
	}

	public static void showDirect(Throwable t) {
		showDirect(new LayoutExceptionCobol(t,new DumpCreator()),true);
	}

	public static void showError( String title, String msg ) {
		showError(title,title,msg);
	}

	private static void showError( String title, String brief, String msg ) {
		// The mode comes from either exception-message key and falls back to the display-message
		// key when neither is set (-1), so mode 0, the GUI dialog, is the default. Mode 2 and any
		// unlisted value go to stderr.
		int mode=Config.a(".exception.message",".exception_message",-1);
		if (mode==-1)
			mode = Config.a(".display_message",0);
		switch( mode ) {
		default:
			System.err.println(msg);
			break;
		case 1:
			System.out.println(msg);
			break;
		case 3:
			// When a ClientInfo is registered, its host address and user name fill the %h and %u
			// placeholders of the dump file name.
			ClientInfo ci=(ClientInfo)VelteraSystem.get(ClientInfo.class);
			dumpfile(title, ci!=null?ci.getHostAddress():null, 
					ci!=null?ci.getUserName():null, msg);
			break;
		case 0:   
		{
			GuiFactory gui = ScreenUtility.getGuiFactory();

			try {
				// -1 means no owner window, and a destroyed active window is not used as owner.
				int win=-1;
				DisplayWindow dw=ScrFactory.getGUIEnviroment().getGlobActiveWindow();
				if (dw != null && !dw.isDestroyed())
					win=dw.getTheObjectId();
				gui.showError(brief, msg,win);
			}
			catch(Exception e) {}
			break;
		}
		}
	}

	public static void showDirect(LayoutExceptionCobol t,boolean exit) {
		StringWriter sw = new StringWriter();
		t.printStackTrace(new PrintWriter(sw));
		String title = t.getName();
		String desc = t.getLocalizedMessage();
		// An empty or missing message becomes the runtime class name plus " caught!" as the brief
		// text, and the full stack trace is the body.
		if( desc == null || desc.length() == 0 )
			desc = t.getClass().getName() + " caught!";
		showError( title, desc,sw.getBuffer().toString());
		Factory.stopRun(255,exit);
	}
	public static void dumpfile(String subname,String msg) {
		dumpfile(subname,null,null,msg);
	}
	private static void dumpfile(String subname,String ip,String user,String msg) {
		PrintWriter pw=null;
		String fname=Config.a("veltera.exception.dumpfile", (String)null);
		// A configured name starting with '+' appends to the file instead of overwriting it, and a
		// bare '+' uses subname as the file name.
		if (fname!=null && (fname=fname.trim()).length()>0) {
			boolean append=false;
			if (fname.charAt(0)=='+') {
				append=true;
				fname=fname.substring(1);
				if (fname.length()==0)
					fname=subname;
			}
			try {
				if (fname.indexOf("%p")>=0)
					fname=fname.replace("%p",subname);
				// All fields are in UTC and zero-padded, so %d gives yyyyMMdd, and at 2:05:07.042
				// %t becomes 020507042.
				GregorianCalendar gc=new GregorianCalendar(TimeZone.getTimeZone("UTC"));
				if (fname.indexOf("%d")>=0) {
					String t=gc.get(GregorianCalendar.YEAR)+"";
					int month=gc.get(GregorianCalendar.MONTH)+1;
					if (month<10)
						t+="0";
					t+=month;
					int day=gc.get(GregorianCalendar.DAY_OF_MONTH);
					if (day<10)
						t+="0";
					t+=day;
					fname=fname.replace("%d",t);
				}
				if (fname.indexOf("%t")>=0) {
					String t="";
					int hour=gc.get(GregorianCalendar.HOUR_OF_DAY);
					if (hour<10)
						t+="0";
					t+=hour;
					int minute=gc.get(GregorianCalendar.MINUTE);
					if (minute<10)
						t+="0";
					t+=minute;
					int second=gc.get(GregorianCalendar.SECOND);
					if (second<10)
						t+="0";
					t+=second;
					int millis=gc.get(GregorianCalendar.MILLISECOND);
					if (millis<10)
						t+="00";
					else if (millis<100)
						t+="0";
					t+=millis;
					fname=fname.replace("%t",t);
				}
				if (fname.indexOf("%u")>=0) {
					if (user==null)
						user=System.getProperty("user.name");
					fname=fname.replace("%u",user);
				}
				if (fname.indexOf("%h")>=0) {
					// If the local host cannot be resolved, %h stays in the name unreplaced.
					if (ip==null) {
						try {
							ip=InetAddress.getLocalHost().getHostAddress();
							fname=fname.replace("%h",ip);
						}
			catch(UnknownHostException inner) { }
					}
					else {
						fname=fname.replace("%h",ip);
					}
				}
				pw=new PrintWriter(new FileOutputStream(fname,append));
				pw.print(msg);
			}
			catch(IOException ioe) {
				ioe.printStackTrace();
			}
			finally {
				if (pw!=null)
					pw.close();
			}
		}
		else {
			// Names are the prefix plus subname plus an index padded to four digits, such as 0007
			// or 0123. The first index whose file createNewFile makes anew receives the message,
			// so existing dumps are never overwritten.
			String stdpath=Config.a(".exception.prefix","")+subname;
			try {
				for (int i=0;i>=0;i++) {
					String fn;
					if (i<10)
						fn=stdpath+"000"+i+DUMP_EXT;
					else if (i<100)
						fn=stdpath+"00"+i+DUMP_EXT;
					else if (i<1000)
						fn=stdpath+"0"+i+DUMP_EXT;
					else
						fn=stdpath+i+DUMP_EXT;
					File f=new File(fn);
					if (f.createNewFile()) {
						pw=new PrintWriter(new FileOutputStream(f));
						pw.print(msg);
						return;
					}
				}
			}
			catch(IOException ioe) {
				ioe.printStackTrace();
			}
			finally {
				if (pw!=null)
					pw.close();
			}
		}
	}
}
