package com.veltera.lib;

import com.veltera.rts.Config;
import com.veltera.rts.Factory;
import com.veltera.rts.VelteraCall;
import com.veltera.rts.OSValidator;
import com.veltera.types.CobolVar;
import com.veltera.types.NumericVar;
import com.veltera.types.PicNativeBinary;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * Executes an executable in a separate run-unit.
 * <br/>
 * <p>
 * Source file description:<br/>
 * 
 * <pre>
 * 
 * 	call 'CBL_EXEC_RUN_UNIT' using cmdline cmdlen idchild arg4
 * 						cbitmask.
 * 
 *        CMDLINE	   : command line to execute.
 *        CMDLEN	   : if greater than zero, number of characters of CMDLINE to use.
 *        IDCHILD	   : receives the process id of the child.
 *        ARG4	       : numeric item, not used.
 *        CBITMASK	   : native binary bitmask:
 *        1 (0x80000000 when big-endian) = wait until the child terminates and
 *   					       return its exit status.
 *        4 (0x20000000 when big-endian) = copy the child's stdout/stderr to the
 *   					       parent's stdout/stderr (not on Windows).
 * 
 *        Returns 0 on success, 181 on invalid parameters, 200 on internal error
 *        and 255 if the program could not be started.
 * 
 * </pre>
 * 
 * </p>
 */
public class CBL_EXEC_RUN_UNIT implements VelteraCall {

	private final static int SUCCESS = 0;
	private final static int INVALID_PARAMETERS = 181;
	private final static int INTERNAL_ERROR = 200;
	private final static int PROGRAM_NOT_FOUND = 255;

	@Override
	public Object call(Object[] idxArgs) {
		int result = callImpl(idxArgs);
		return Factory.getNumLiteral(""+result,false/*unsigned*/);
	}
	
	private int callImpl(Object[] idxArgs) {
		// All five arguments are required, each of the expected type. Otherwise the call returns
		// 181 before anything is run.
		if(idxArgs == null || idxArgs.length < 5 ||
		   !(idxArgs[0] instanceof CobolVar) || !(idxArgs[1] instanceof NumericVar) ||
		   !(idxArgs[2] instanceof NumericVar) || !(idxArgs[3] instanceof NumericVar) || 
		   !(idxArgs[4] instanceof PicNativeBinary))
			return INVALID_PARAMETERS;
		// Calculate the command line to execute 
		CobolVar cmd = (CobolVar) idxArgs[0];
		int position = ((NumericVar) idxArgs[1]).toint();
		// A length of zero or less, or one longer than the item, keeps the whole item as the
		// command line. For example, a length of 5 on "dir /w x" runs "dir /".
		if(position > 0 && position <= cmd.getLength())
			cmd = cmd.sub(1,position);
		// Determine whether we need to stop parent until child terminates and whether we need
		// to grab stdout/stderr of child and put them into parent's stdout/stderr
		boolean shouldWaitChild = false;
		boolean shouldRedirectOut = false;
		boolean bigEndian = ((PicNativeBinary)idxArgs[4]).isBigEndian();
		int mask = ((NumericVar)idxArgs[4]).toint();
		// The bitmask is read as an int. On a big-endian item, flag 1 shows up in the top bit and
		// flag 4 in bit 29.
		if(bigEndian) {			
			shouldWaitChild = (mask&0x80000000)!=0;// with 'bigendian', 1 means wait until the process ends  
			shouldRedirectOut = (mask&0x20000000)!=0;// with 'bigendian', 1 means out/err redirection
		} else {
			shouldWaitChild = (mask&1)!=0;    // 0 means the process returns before the process ends  
			shouldRedirectOut = (mask&4)!=0;  // 1 means out/err redirection
		}
		
		Properties props = Config.getPrefixedProperties();// need these environment variables set
		// The child gets the current environment plus every property for which Config.isSettable
		// accepts "veltera." + key.
		Map<String, String> newenv = new HashMap<String, String>(System.getenv()); //System.getenv() is unmodifiable; get a copy
		if(OSValidator.isWindows()) {
			try {
				// The JNA classes are looked up by reflection, so the class loads without JNA. If
				// they are missing on Windows, the catch below returns 200.
				Class<?> STARTUPINFO_class = Class.forName("com.sun.jna.platform.win32.WinBase$STARTUPINFO");
				Class<?> PROCESS_INFORMATION_class = Class.forName("com.sun.jna.platform.win32.WinBase$PROCESS_INFORMATION");
				Class<?> PROCESS_INFORMATION_by_ref_class = Class.forName("com.sun.jna.platform.win32.WinBase$PROCESS_INFORMATION$ByReference");		
				Class<?> IntByReference_class = Class.forName("com.sun.jna.ptr.IntByReference");		
				Class<?> WORD_class = Class.forName("com.sun.jna.platform.win32.WinDef$WORD");		
				Class<?> DWORD_class = Class.forName("com.sun.jna.platform.win32.WinDef$DWORD");		
				Class<?> Kernel32_class = Class.forName("com.sun.jna.platform.win32.Kernel32");
				Class<?> SECURITY_ATTRIBUTES_class = Class.forName("com.sun.jna.platform.win32.WinBase$SECURITY_ATTRIBUTES");
				Class<?> Pointer_class = Class.forName("com.sun.jna.Pointer");
				Class<?> HANDLE_class = Class.forName("com.sun.jna.platform.win32.WinNT$HANDLE");
				//new:
				Object sinfo = STARTUPINFO_class.newInstance();
				Object pinfo = PROCESS_INFORMATION_by_ref_class.newInstance();
				// set specific dwFlags e wShowWindow values:
				STARTUPINFO_class.getField("dwFlags").set(sinfo, 0x00000001);//STARTF_USESHOWWINDOW
				// STARTF_USESHOWWINDOW together with SW_HIDE starts the window of the new console
				// hidden.
				STARTUPINFO_class.getField("wShowWindow").set(sinfo, WORD_class.getConstructor(long.class).newInstance(0l));//SW_HIDE
				// invoke:
				Object k32i = Kernel32_class.getField("INSTANCE").get(null);
				Method m = Kernel32_class.getMethod("CreateProcess",String.class,String.class,SECURITY_ATTRIBUTES_class,
						SECURITY_ATTRIBUTES_class,boolean.class,DWORD_class,Pointer_class,String.class,STARTUPINFO_class,PROCESS_INFORMATION_class);
				// with props as environment:
				Method setenv = Kernel32_class.getMethod("SetEnvironmentVariable",String.class,String.class);
				Method getenv = Kernel32_class.getMethod("GetEnvironmentVariable",String.class,char[].class,int.class);
				Map<String,String> oldProps = new HashMap<String,String>();
				// 32767 characters is the largest value a Windows environment variable can hold,
				// so one buffer fits any old value.
				char[] buf = new char[32767];//max possible of environment variable
				for(Enumeration<?> e = props.propertyNames(); e.hasMoreElements();) {
					String key = (String)e.nextElement();// e.g. veltera.lib.path 
					if(!Config.isSettable("veltera." + key))
						continue;
					// The settable properties are put into this process's own environment, because
					// CreateProcess gets a null environment and the child inherits the parent's.
					int x = ((Integer)getenv.invoke(k32i,key,buf,buf.length)).intValue();
					boolean done = ((Boolean)setenv.invoke(k32i,key,props.getProperty(key))).booleanValue();
					// An old value is saved only when the set succeeded. A variable that did not
					// exist before gives a length of 0, so it is restored as an empty string, not
					// removed.
					if(done && x>=0)
						oldProps.put(key, new String(buf,0,x));
				}
				boolean b;
				try {
					b = ((Boolean)m.invoke(k32i,(String)null,cmd.toString(),(Object)null,(Object)null,Boolean.FALSE,
							DWORD_class.getConstructor(long.class).newInstance(0x00000010l),//CREATE_NEW_CONSOLE
							(Object)null,(String)null,sinfo,pinfo)).booleanValue();
				} finally {
					// with old environment
					for(String key : oldProps.keySet()) {
						// The environment is restored even when CreateProcess throws, so the
						// parent's settings do not stay changed.
						setenv.invoke(k32i,key,oldProps.get(key));//important - restore pre-call environment
					}
				}
				if(!b) {
					// If CreateProcess fails for any reason, 255 is returned, and the child id is
					// left unset.
					return PROGRAM_NOT_FOUND;
				}
				Method getPid = Kernel32_class.getMethod("GetProcessId",HANDLE_class);
				Object hProcess = PROCESS_INFORMATION_by_ref_class.getField("hProcess").get(pinfo);
				NumericVar num = (NumericVar) idxArgs[2];
				int pid = ((Integer)getPid.invoke(k32i,hProcess)).intValue();
				num.set(pid);
				// Without the wait flag, the process and thread handles are not closed here.
				if(!shouldWaitChild) {
					return SUCCESS;
				}
				Method waitForSingleObject = Kernel32_class.getMethod("WaitForSingleObject",HANDLE_class,int.class);
				Object hThread = PROCESS_INFORMATION_by_ref_class.getField("hThread").get(pinfo);
				// A timeout of -1 is INFINITE, so the caller is blocked until the child ends.
				waitForSingleObject.invoke(k32i,hProcess,-1);
				Method getExitCode = Kernel32_class.getMethod("GetExitCodeProcess",HANDLE_class,IntByReference_class);
				Object ib = IntByReference_class.newInstance();
				getExitCode.invoke(k32i,hProcess,ib);
				int exitStatus = ((Integer)IntByReference_class.getMethod("getValue").invoke(ib)).intValue();
				{
					// disconnect
					Method close = Kernel32_class.getMethod("CloseHandle",HANDLE_class);
					close.invoke(k32i,hProcess);
					close.invoke(k32i,hThread);
				}			
				// The child's exit status is the return value itself, so it can collide with the
				// codes 181, 200 and 255.
				return exitStatus;
			} catch(Exception x) {
				x.printStackTrace();
				return INTERNAL_ERROR;
			}
		} else {
			// import external 'props' into 'newenv':
			for(Enumeration<?> e = props.propertyNames(); e.hasMoreElements();) {
				String key = (String)e.nextElement();
				if(!Config.isSettable("veltera." + key))
					continue;
				newenv.put(key, props.getProperty(key));
			}
			// Run ext process
			Process p = null;
			try {
				// Runtime.exec splits the text on whitespace, so quotes in the command line do not
				// group words.
				try {
					String text = cmd.toString();
					String[] envArray = new String[newenv.size()];
					int counter = 0;
					for(String key : newenv.keySet())
						envArray[counter++] = key + "=" + newenv.get(key);
					p = Runtime.getRuntime().exec(text, envArray);
				}catch (IOException e) {
					return PROGRAM_NOT_FOUND;
				}		
				try {
				    // Process.pid is looked up by reflection on Process (the class of p is not public); it
				    // gives a long.
				    Method m = Process.class.getMethod("pid");
				    Number pid = (Number) m.invoke(p);
					NumericVar num = (NumericVar) idxArgs[2];
					num.set(pid.intValue());
				}catch(Exception x) {
				}			
				if(shouldRedirectOut) {
					// Output is copied on background threads that are never joined. Without this
					// flag, the child's output is read and dropped.
					readStdOutErr(p);
				} else {
					discardStdOutErr(p);
				}
				if(shouldWaitChild) {
					try {
						int status = p.waitFor();
						// An interrupted wait falls through and reports 0.
						return status;
					}catch(InterruptedException x) {
					}finally {
						try {
							p.getOutputStream().close();
						}catch(IOException x) {
						}
					}
				}
			} catch(Exception x) {
				x.printStackTrace();
				return INTERNAL_ERROR;		
			}
			return SUCCESS;
		}
	}

	/** Reads and drops both output streams of a child until end of stream, then closes them. */
	public static void discardStdOutErr(final Process process) {
		for (final InputStream is : new InputStream[] { process.getInputStream(), process.getErrorStream() }) {
			new Thread(() -> {
				try (InputStream in = is) {
					in.transferTo(OutputStream.nullOutputStream());
				} catch (IOException ioe) {
				}
			}).start();
		}
	}

	private void readStdOutErr(final Process process) {
		// One thread per stream, so a child that fills one pipe cannot stall the copying of the
		// other.
		class BufferedStreamReader extends Thread {

			InputStream is = null;
			PrintStream ps = null;

			public BufferedStreamReader(InputStream is, PrintStream ps) {
				this.is = is;
				this.ps = ps;
			}

			public void run() {
				BufferedReader br = null;

				try {		
					br = new BufferedReader(new InputStreamReader(is));
					String line = null;
					// Copying is line by line, so a last line with no line break gets a line break
					// added.
					while ((line = br.readLine()) != null) {
						// Output comes back on the reader thread after call may already have
						// returned.
						ps.println(line);
					}
				}catch (IOException ioe) {
				}finally {
					if (br != null) {
						try {
							br.close();
						}catch (IOException e) {
						}
					}
				}
			}
		}

		Thread outSink = new BufferedStreamReader(process.getInputStream(), System.out);
		Thread errSink = new BufferedStreamReader(process.getErrorStream(), System.err);

		outSink.start();
		errSink.start();
	}

	@Override
	public void perform(int i, int j) {
		;
	}

	@Override
	public void finalize() {
		;
	}
}
