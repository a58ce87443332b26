/*
 * Starts an external command as a child process, reports its pid, and either returns at once or
 * waits and returns the child's exit code. call validates five arguments and reads the wait and
 * pipe bits from the flag. On Windows it creates the process through JNA's Kernel32, reached by
 * reflection, after temporarily setting settable runtime properties as environment variables; that
 * branch always returns. Elsewhere it merges those properties into a copy of the environment,
 * launches with Runtime.exec, and copies or discards the child's output on background threads.
 * call turns the integer status into a numeric literal.
 */
package com.veltera.lib_n;

import com.veltera.rts.Config;
import com.veltera.rts.VelteraCall;
import com.veltera.rts.OSValidator;
import com.veltera.rts_n.Factory;
import com.veltera.types_n.CobolVar;
import com.veltera.types_n.NumericVar;
import com.veltera.types_n.PicNativeBinary;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Properties;

/**
 * Runs a program as a separated process. The called program will run in wait- or no-wait mode.
 *
 * <pre>
 * call "CBL_EXEC_RUN_UNIT" using cmd size pid callback flag
 *		returning status
 *
 * cmd – command line to execute
 * size - number of bytes of cmd to read (0 = entire field)
 * pid – Variable to store process id of the called process
 * callback - CALL-CONVENTION for called program  
 *            not yet supported
 * flag - options (native binary)
 *		bit 0 - RUNUNITWAIT1
 *					not set : no wait mode 
 *					set 	: wait mode 
 *		bit 2 - RUNUNITPIPE1
 *					not set : output of the called program is not copied (it is read and dropped)
 *					set  	: output of the called program is copied to standard output and error
 * status - return status
 *					0		: successful call (exit code of the called program in wait mode)
 *					181(0xB5) : parameters not correctly
 *					200		: internal error
 *					255		: program not found
 * </pre>
 */
public class CBL_EXEC_RUN_UNIT implements VelteraCall {
	
	private static final int SUCCESS = 0;

	private static final int INVALID_PARAMETERS = 181;

	private static final int INTERNAL_ERROR = 200;

	private static final int PROGRAM_NOT_FOUND = 255;
	

	public CBL_EXEC_RUN_UNIT(){
	}	

	public Object call(Object[] argv) {
		// The status int is turned into text and wrapped as an unsigned numeric literal.
		return Factory.getNumLiteral("" + callImpl(argv), false);
	}

	private int callImpl(Object[] argv) {
		// Fewer than five arguments or a wrong type in any of them gives 181. The callback
		// argument is only type-checked and is not used after that.
		if(argv == null || argv.length < 5 || !(argv[0] instanceof CobolVar) || !(argv[1] instanceof NumericVar) || !(argv[2] instanceof NumericVar) || !(argv[3] instanceof NumericVar)
				|| !(argv[4] instanceof PicNativeBinary)) {
			return INVALID_PARAMETERS;
		}
		CobolVar cmd = (CobolVar)argv[0];
		int size = ((NumericVar)argv[1]).toint();
		// A size of 10 on a 40-byte field runs only its first 10 bytes. A size of zero, a negative
		// size or one longer than the field runs the whole field.
		if(size > 0 && size <= cmd.getLength()) {
			cmd = cmd.sub(1, size);
		}
		// The bit mask depends on the flag variable's byte order. With little-endian flags of 5,
		// both wait (0x01) and pipe (0x04) are set; big-endian flags test 0x80000000 and
		// 0x20000000 instead.
		boolean littleEndian= !((PicNativeBinary)argv[4]).isBigEndian();
		int flags = ((NumericVar)argv[4]).toint();
		boolean wait;
		if(littleEndian) {
			wait = (flags & 0x01) != 0;
		} else {
			wait = (flags & 0x80000000) != 0;
		}
		boolean pipe;
		if(littleEndian) {
			pipe = (flags & 0x04) != 0;
		} else {
			pipe = (flags & 0x20000000) != 0;
		}
		// Only properties for which Config.isSettable accepts the "veltera." prefixed name reach
		// the child's environment, on both paths.
		Properties properties = Config.getPrefixedProperties();
		HashMap<String, String> ieSystem = new HashMap<String, String>(System.getenv());
		if(OSValidator.isWindows()) {
				try {
					// The JNA classes are looked up by name at run time. If any of them or their
					// members is missing, the exception is caught below and 200 is returned.
					Class<?> sinfoCl = Class.forName("com.sun.jna.platform.win32.WinBase$STARTUPINFO");
					Class<?> pinfoCl = Class.forName("com.sun.jna.platform.win32.WinBase$PROCESS_INFORMATION");
					Class<?> pinfoCl2 = Class.forName("com.sun.jna.platform.win32.WinBase$PROCESS_INFORMATION$ByReference");
					Class<?> exitByrefcl = Class.forName("com.sun.jna.ptr.IntByReference");
					Class<?> wordCl = Class.forName("com.sun.jna.platform.win32.WinDef$WORD");
					Class<?> dwordCl = Class.forName("com.sun.jna.platform.win32.WinDef$DWORD");
					Class<?> kernel32Class = Class.forName("com.sun.jna.platform.win32.Kernel32");
					Class<?> securityAttrClass = Class.forName("com.sun.jna.platform.win32.WinBase$SECURITY_ATTRIBUTES");
					Class<?> pointerClass = Class.forName("com.sun.jna.Pointer");
					Class<?> handleClass = Class.forName("com.sun.jna.platform.win32.WinNT$HANDLE");
					Object startUpInfo = sinfoCl.newInstance();
					Object processInfo = pinfoCl2.newInstance();
					Object exitCodeRef = exitByrefcl.newInstance();

					Field field = sinfoCl.getField("dwFlags");
					field.set(startUpInfo, 1);
					field = sinfoCl.getField("wShowWindow");
					Constructor<?> wConstructor = wordCl.getConstructor(long.class);
					Object word = wConstructor.newInstance(0L);
					field.set(startUpInfo, word);
					Field instance = kernel32Class.getField("INSTANCE");
					Object kernel32 = instance.get(null);
					Method setEnvMeth = kernel32Class.getMethod("SetEnvironmentVariable", String.class, String.class);
					Method getEnvMeth = kernel32Class.getMethod("GetEnvironmentVariable", String.class, char[].class, int.class);
					// previous values of the variables overridden for the child process, restored afterwards
					HashMap<String, String> sysEnv = new HashMap<String, String>();
					char[] buf = new char[32767];
					// For each settable property, the current value is read into buf and then
					// overwritten. The old value is saved for restoring only when the set
					// succeeded.
					for(Enumeration<?> keys=properties.propertyNames();keys.hasMoreElements(); ) {
						String k=(String)keys.nextElement();
                        if(Config.isSettable("veltera."+k)) {
                            int l = (int)getEnvMeth.invoke(kernel32, k, buf, buf.length);
                            boolean rc = (boolean)setEnvMeth.invoke(kernel32, k, properties.getProperty(k) );
                            if(rc && l >= 0) {
                            	sysEnv.put(k, new String(buf, 0, l));
                            } 
                                
                        }
                    }
					boolean rc = false;
					try {
						Method createProcessMeth = kernel32Class.getMethod("CreateProcess", String.class, String.class,
								securityAttrClass, securityAttrClass, boolean.class, dwordCl,
								pointerClass, String.class, sinfoCl, pinfoCl);
						rc = (boolean)createProcessMeth.invoke(kernel32, null, cmd.toString(), null, null, false,
								dwordCl.getConstructor(long.class).newInstance(16L), null, null, startUpInfo, processInfo);
					} finally {
						for(String k : sysEnv.keySet()) {
                            setEnvMeth.invoke(kernel32, k, sysEnv.get(k));
                        }
					}
					// A failed CreateProcess is reported as 255. The pipe bit is not consulted on
					// this path.
					if(!rc) {
						return PROGRAM_NOT_FOUND;
					} else {						
						Method getProcessIdMeth = kernel32Class.getMethod("GetProcessId", handleClass);
						field = pinfoCl2.getField("hProcess");
						Object hProcess = field.get(processInfo);
						// The pid is written to argv[2] before the wait check, so callers in
						// no-wait mode also receive it.
						int pid = (int) getProcessIdMeth.invoke(kernel32, hProcess);
						((NumericVar)argv[2]).set(pid);
						if(!wait) {
							return SUCCESS;
						}
						Method waitForSingleObjectMeth = kernel32Class.getMethod("WaitForSingleObject",handleClass, int.class);
						field = pinfoCl2.getField("hThread");
						Object hThread = field.get(processInfo);
						// Blocks until the child ends; the exit code is read only after that. Both
						// handles are then closed, and the child's exit code becomes the status
						// instead of 0.
						waitForSingleObjectMeth.invoke(kernel32, hProcess, -1);
						Method getExitCodeProcessMeth = kernel32Class.getMethod("GetExitCodeProcess", handleClass, exitByrefcl);
						getExitCodeProcessMeth.invoke(kernel32, hProcess, exitCodeRef);
						int exitCodeValue = (int) exitByrefcl.getMethod("getValue").invoke(exitCodeRef);
						Method closehandleMeth = kernel32Class.getMethod("CloseHandle", handleClass);
						closehandleMeth.invoke(kernel32, hProcess);
						closehandleMeth.invoke(kernel32, hThread);
						return exitCodeValue;
						}
				} catch(Exception x) {
					x.printStackTrace();
					return INTERNAL_ERROR;		
				}
		}


		// Settable properties replace any inherited variable of the same name in the copied
		// environment.
		for(Enumeration<?> keys=properties.propertyNames();keys.hasMoreElements(); ) {
			String k=(String)keys.nextElement();
			if(Config.isSettable("veltera."+k)) {
				ieSystem.put(k, properties.getProperty(k) );
			}
		}
		try {		
			Process prc;
			try {
				// Runtime.exec expects each entry in the "NAME=value" form.
				String[] env = new String[ieSystem.size()];
            	int i = 0;
            	for (String k : ieSystem.keySet()) {
                	env[i++] = k + "=" + ieSystem.get(k);
            	}
            	// exec with a single string splits the command on whitespace. An IOException is
            	// reported as 255.
            	prc = Runtime.getRuntime().exec(cmd.toString(), env);
			} catch(IOException x) {
				return PROGRAM_NOT_FOUND;
			}			
			try {
				Method jvmHandleMeth = Process.class.getMethod("pid");
				int pid = ((Number)jvmHandleMeth.invoke(prc)).intValue();
				((NumericVar)argv[2]).set(pid);			
			} catch (Exception x) {
				// Process.pid() is missing before Java 9: pid is left unchanged
			}

			// Output is drained on separate threads so the child does not block on a full pipe.
			if(pipe) {
				readStdOutErr(prc);
			} else {
				com.veltera.lib.CBL_EXEC_RUN_UNIT.discardStdOutErr(prc);
			}
			// waitFor returns the child's exit code. If the wait is interrupted, control falls
			// through to return 0. The child's stdin is closed in either case.
			if(wait) {
				try {
					return prc.waitFor();
				} catch(InterruptedException x) {
				} finally {
					try {
						prc.getOutputStream().close();
					} catch(IOException x) {
					}
				}
			}
		} catch(Exception x) {
			x.printStackTrace();
			return INTERNAL_ERROR;
		}
		// Reached in no-wait mode or after an interrupted wait.
		return SUCCESS;
	}

	/**
	 * Starts two threads that copy the child's stdout and stderr, line by line, to System.out and
	 * System.err until each stream ends. They are not joined, so callImpl can return before
	 * copying finishes.
	 */
	private void readStdOutErr(final Process prc) {
		class StreamDrainer extends Thread {
			InputStream input;
			PrintStream output;

			public StreamDrainer(InputStream in, PrintStream out) {
				this.input = in;
				this.output = out;
			}

			public void run() {
				BufferedReader br = null;
				try {
					br = new BufferedReader(new InputStreamReader(input));
					for (String line = br.readLine(); line != null; line = br.readLine()) {
						output.println(line);
					}
				} catch (IOException x) {
				} finally {
					if (br != null) {
						try {
							br.close();
						} catch (IOException x) {
						}
					}
				}
			}
		}
		Thread t = new StreamDrainer(prc.getInputStream(), System.out);
		t.start();
		t = new StreamDrainer(prc.getErrorStream(), System.err);
		t.start();
	}

	public void perform(int section, int exitOnGoback) {
	}

	public void finalize() {
	}

}
