package com.veltera.as.turborun;

import com.veltera.as.AppServerImpl;
import com.veltera.as.ClientInfo;
import com.veltera.as.ClientThread;
import com.veltera.as.Login;
import com.veltera.as.ProgramRunnerThread;
import com.veltera.gui.AppFactory;
import com.veltera.gui.GuiFactory;
import com.veltera.logger.LoggerFactory;
import com.veltera.rts.AsKill;
import com.veltera.rts.Auth;
import com.veltera.rts.CallLoader;
import com.veltera.rts.CommunicationException;
import com.veltera.rts.Config;
import com.veltera.rts.ContextEnv;
import com.veltera.rts.Factory;
import com.veltera.rts.File;
import com.veltera.rts.VelteraCall;
import com.veltera.rts.VelteraRuntimeException;
import com.veltera.rts.VelteraSystem;
import com.veltera.rts.NewRunUnitException;
import com.veltera.rts.RuntimeEnvironmentType;
import com.veltera.rts.RuntimeInfo;
import com.veltera.rts.StopRunException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.Socket;
import java.util.logging.Logger;

/**
 * The Turborun thread, that runs the COBOL program.
 *
 */
public class TRThread extends ProgramRunnerThread {
    private final int id;
    private final Socket sock;
    private final String confFile;
    private final SocketInputReader sInpRdr;        
    private final OutputStream sockOut;
    private final InputStream sockIn;
    private final TRContextEnv env;
    
    private static class TRThreadGroup extends ThreadGroup implements AsKill {
        TRThreadGroup(int id) {
            super("TurboRunThreadGroup-" + id);
        }
        public void kill(int code) {
        }
    };
	public TRThread(int id, Socket sock, InputStream sockIn, OutputStream sockOut, int port, String prog, String argv[], String conf, String env[]) {
		super(new TRThreadGroup(id),
				"TurboRunThread-" + id, id, prog, 
				sock.getInetAddress().getHostAddress(),
				port, argv);
	    this.sock = sock;
	    this.sockIn = sockIn;
	    this.sockOut = sockOut;
		this.id = id;
		this.confFile = conf;
		this.env = new TRContextEnv(env, this.sockOut);
		clInfo = new ClientInfo(hostaddress, this.id, prog, null);
		clInfo.setTRClient();
        sInpRdr = new SocketInputReader(this.sock, this.sockIn, getRemoteHost(), getRemotePort(), this.id);
		af = new TRAppFactory(sInpRdr, this.sockOut);
	}

	public void run() {
	    VelteraSystem.set(ClientInfo.class,clInfo);
	    // 2 = challenge based authentication; 0 and 1 (only the IDE's administrator logs in) = no login
	    final int authenticationType = Config.getIntValue("veltera.as.authentication", 1);

		final Logger log0 = AppServerImpl.getLogger();
		sInpRdr.log = log0;
        byte[] challenge = null;
        if (authenticationType == 2) {
            challenge = Auth.newChallenge();
        } else {
            challenge = new byte[16];
        }
		com.veltera.logger.Logger connectionlog = null;
		com.veltera.logger.Logger log = null;
		try {
            // authentication
            if (authenticationType == 2) {
                sockOut.write(1);
                byte[] token = null;
                String auth = ""; 
                if (challenge.length > 16) {
                    auth = new String(challenge, 0, challenge.length - 16 - 1);
                }
                TRServer.writeString(sockOut, auth, TRServer.OUT);               
                sockOut.write(challenge, challenge.length - 16, 16);
                String username = TRServer.readLine(sockIn, true);
                int n = "SHA-1".equalsIgnoreCase(auth) ? 20 : 16;
                token = new byte[n];
                sockIn.read(token);                             
                if (username == null) {
                    TRServer.writeString(sockOut, "login failed!", TRServer.EXIT);
                    return;
                }      
                if (new Login().checkLogin(username, token, challenge, AUTH_FILE) != null) {
                    TRServer.writeString(sockOut, "", TRServer.OUT);
                } else {
                    TRServer.writeString(sockOut, "login failed!", TRServer.EXIT);
                    return;
                }
            } else {
                sockOut.write(0);                
            }
            // the reader takes the socket's input once the login has read its part
            sInpRdr.start();
		    VelteraSystem.set(AppFactory.class, af);
			ContextEnv.set(env);
			final boolean chdir = Config.getBooleanValue("veltera.as.turborun.chdir",false);
				if (chdir) {
				    String wd = env.getWorkingDirectory();
					if (wd != null) {
					    File.chdir(wd);
					}
				}			
			if (loadProperties(log0, af) == null) {
			    return;
			}
            AppServerImpl.add(id, this);
            
            ClassLoader cl = null;
            String codePrefix = com.veltera.rts.Config.getValue("veltera.code_prefix", (String)null);
        
			Class velteraCall;
			try {
                if(!isAllowedName(prog)) {
                    log0.severe("Path is not allowed: '"+prog+"'");
                    af.exit("Path is not allowed: '"+prog+"'");
                    return;
                }
				velteraCall = loadClass(codePrefix,prog);
			} catch (ClassNotFoundException e) {
				try {
					log0.severe("Cannot load program '"+prog+"'");
					af.exit("Cannot load program '"+prog+"'");
				} catch (java.io.IOException e1) {
					log0.info("Exception "+e1+", prog '"+prog+"'");
				}
	            return;
			} catch (Throwable e) {
				try {
				    log0.severe("Error loading '"+prog+"': "+e);
					Throwable th = e.getCause();
					if (th instanceof VelteraRuntimeException) {
						e = th;
					}
					af.exit("Error loading '"+prog+"', "+e);
				} catch (java.io.IOException e1) {
					log0.info("Exception "+e1+", prog '"+prog+"'");
				}
				return;
			}
			Object[] cmdLineArgs = null;
			if (VelteraCall.class.isAssignableFrom(velteraCall)) {
			    RuntimeInfo.set(RuntimeEnvironmentType.TR_THIN_CLIENT);
			    VelteraCall obj = null;
				try {
					obj = (VelteraCall)velteraCall.newInstance();
				} catch (Exception e) {
					try {
						log0.severe("Cannot load program '"+prog+"': "+e);
						af.exit("Cannot load program '"+prog+"': "+e);
					} catch (java.io.IOException e1) {
						log0.info("Exception "+e1+", prog '"+prog+"'");
					}
		            return;
				}
				final String argLog = clInfo.getArgLog();
				try {
					cmdLineArgs = Factory.setCommandLineArgs(obj, args);
					log = LoggerFactory.get(2);
					connectionlog = LoggerFactory.get(64);
					if(connectionlog != null)
						connectionlog.info(ClientThread.class.getName() + ": accepted client connection from " + getRemoteHost() + " on port " + getRemotePort());
					for (;;) {
						log0.info("Starting ["+id+"] "+prog+" ("+argLog+"),"+Thread.currentThread());
                        VelteraCall cobolObj = Factory.activeCallsPush(obj, args);
                        try {
					    	if (log != null)
						    	log.info("ENTER PROGRAM '"+prog+"' {");
                            cobolObj.call(cmdLineArgs);
                        	
							break;
						} catch (NewRunUnitException e) {
                            log0.info("End program  ["+prog+"]");
                            Factory.activeCallsPop();
                            obj = e.call;
                            cmdLineArgs = e.argv;
							prog = obj.getClass().getName();
						} finally {
						    if (log != null)
						        log.info("EXIT PROGRAM '"+prog+"' }");
						}
					}
                    log0.info("End program  [" + prog + "], implicit STOP RUN");
                    throw new StopRunException(0);
				} catch (StopRunException e) {
					log0.info("StopRunException exit code="+e.getExitCode());
                    try {
                        af.exit(""+e.getExitCode());
                    } catch (java.io.IOException e1) {
						log0.info("Exception "+e1+", prog '"+prog+"'");
                    }
					return;
				} catch (CommunicationException e) {
					String msg = e.toString();
					Throwable ee = e;
					while ((ee = ee.getCause()) != null) {
						msg += ": "+ee;
					}
					log0.info("Caught CommunicationException:"+msg+", prog '"+prog+"'");
					exit(254);
					return;
                } catch (ThreadDeath th) {
                    log0.info("Program stopped: "+th+", prog '"+prog+"'");
                    exit(255);
                    return;
                } catch (Throwable e) {
                    StringWriter strWriter = new StringWriter();
                    PrintWriter prtWriter = new PrintWriter(strWriter);
                    e.printStackTrace(prtWriter);
                    prtWriter.close();
                    GuiFactory gf = (GuiFactory)VelteraSystem.get(GuiFactory.class);
                    if (gf == null) {
                    	gf = af.newGuiFactory();
                    }
                    gf.showError(e.getMessage(), strWriter.toString(), 0);
                    log0.info("Exception "+e+", prog '"+prog+"'");
                    exit(255);
                } finally {
		        	AppServerImpl.cleanUp(id,log0);
				}
				return;
			} else {
				try {
					log0.severe("'" + prog + "': not a COBOL program");
					af.exit("'" + prog + "': not a COBOL program");
				} catch (java.io.IOException e) {
					log0.info("Exception "+e+", prog '"+prog+"'");
				}
			}
		} catch (Throwable th) {
		    th.printStackTrace();
		} finally {
			log0.info("Exiting "+clInfo.getStartProgram()+" ("+clInfo.getArgLog()+")");
			try {
				sock.close();
			} catch (IOException e) {
	            e.printStackTrace();
			}
	        if(connectionlog != null)
                connectionlog.close();	        
			if (log != null)
			    log.close();

			AppServerImpl.cleanUp(id,log0);
		}
	}
	
	private String loadProperties(Logger log0, AppFactory af) {
	    if (Config.getBooleanValue("veltera.as.use_aliases", false)) {
            String mainProgram = Config.getValue("veltera.as.alias." + prog.toLowerCase(),(String)null);
            if (mainProgram == null) {
                log0.severe("Alias name not found:'"+prog.toLowerCase()+"'");
                try {
                    af.exit("Alias name not found:'"+prog.toLowerCase()+"'");
                } catch (IOException e) {
                    log0.info("Exception "+e+", prog '"+prog+"'");
                }
                return null;
            }        

            // alias value: program name, optionally followed by ',' and a conf file
            int pos = mainProgram.indexOf(',');
            if (pos >= 0) {
                prog = mainProgram.substring(0, pos);
                String configFileName = mainProgram.substring(pos + 1);
                try {
                    Config.loadConfFile(configFileName, true);
                } catch (final IOException e) {
                    String str = "Cannot load conf file: "+(mainProgram.substring(pos + 1))+", "+e.getMessage();
                    log0.info(str);
                    try {
                        af.exit(str);
                    } catch (IOException e1) {
                        log0.info("Exception "+e1);
                    }
                    return null;
                }
            } else {
                prog = mainProgram;
            }
            return prog;
        }
	    
        if (confFile != null && confFile.length() > 0) {
            try {
                Config.loadConfFile(confFile, false);
            } catch(final IOException e) {
                String str = "Cannot load conf file: "+confFile+", "+e.getMessage();
                log0.info(str);
                try {
                    TRServer.writeString(sockOut, str, TRServer.EXIT);
                } catch (IOException e1) {
                    log0.info("Exception "+e1);
                }
                return null;
            }
        }
        
        return prog;
	}

	public String info(String info) {
		return "UserId "+clInfo.getUserId()+
			", User="+clInfo.getUserName()+
			", prog="+prog+
			", clienthost="+hostaddress;
	}
	
	private static Class loadClass(String codePrefix, String name) throws ClassNotFoundException {
	    if (codePrefix != null && codePrefix.length() > 0) {
	        return CallLoader.getInstance(codePrefix).loadClass(name);
	    } else {
	        return Factory.classForName(name);
	    }
	}
	
	private void exit(int exitCode) {
	    Factory.stopRun(exitCode, false);
	    try {
	        TRServer.writeString(sockOut, ""+exitCode, TRServer.EXIT);
	    } catch (IOException e) {
	    }	    
	}

    protected void closeSession() {
	}

    
}
