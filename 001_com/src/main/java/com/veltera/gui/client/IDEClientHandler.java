/*
 * Connects an IDE client to a remote server over a dual RPC channel and forwards IDE requests to
 * server-side handlers. connect builds the client, registers this object for calls and callbacks
 * coming from the server, then makes a test call. The forwarding methods use the stored caller and
 * return null until a connect has succeeded. login and getNewConfiguration depend on the helper
 * set through setHelper. main turns command-line arguments into shared info and starts a
 * ClientHandler.
 */
package com.veltera.gui.client;

import com.veltera.interfaces.runtime.IIDEClientHandler;
import com.veltera.interfaces.runtime.IIDEClientHelper;
import com.veltera.interfaces.runtime.IIDESettings;
import com.veltera.rmi.VelteraMessageSerializer;
import com.veltera.rpc.dualrpc.client.AbstractClientRpcHandler;
import com.veltera.rpc.dualrpc.client.DualRpcClient;
import com.veltera.rpc.dualrpc.client.IClientCallbackHandler;
import com.veltera.rts.Auth;
import com.veltera.rts.Factory;
import com.veltera.types.CobolVar;
import com.veltera.types.PicN;
import com.veltera.types.PicX;
import com.veltera.types.PicXAnyLength;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class IDEClientHandler extends AbstractClientRpcHandler implements IIDEClientHandler, IClientCallbackHandler {
	private IIDEClientHelper helper;
	private DualRpcClient caller;
	
	@Override
	public void connect(String host, int port) throws Exception {
		// The local client is copied into the field only after connect() and the test call's setup
		// succeed, so a failed connect leaves the field null and every forwarding method returns
		// null.
		DualRpcClient caller = new DualRpcClient(host, port);
		caller.setDefaultCallTimeoutInSeconds(0);
		// Registering this object as both client-side handler and callback handler lets the server
		// reach login and getNewConfiguration, and lets a lost connection reach brokenConnection.
		caller.registerClientSideHandler(this);
		caller.setMessageSerializer(new VelteraMessageSerializer());
		caller.setCallbackHandler(this);
		caller.connect();
		this.caller = caller;

		// to test the connection
		caller.call("com.veltera.as.IDEHandler", "isIDE");
	}
	
	/**
	 * Answers an authentication challenge and returns {ret_arr[0], digest bytes}. It returns null
	 * when there is no helper, or when the helper returns null or a null first or second element.
	 */
	public Object[] login(byte[] auth_rand, boolean isWebServer) {
		Object ret[] = null;
		if (helper != null) {
			Object[] ret_arr = helper.login(isWebServer);
			if (ret_arr != null && ret_arr[0] != null && ret_arr[1] != null) {
				char[] pwd = (char[]) ret_arr[1];
				
				// The buffer holds two bytes per password character, so a 6-character password
				// needs 12 bytes.
				PicN pic = new PicN(new byte[pwd.length*2], 0, pwd.length*2, null, null, "", false, false);
				pic.set(pwd, false);
				
				PicX rand = Factory.getVarXAnyLength(new byte[0], 0, 0, false, null, null, null, "rand", false, false);
				rand.set(auth_rand);		
				
				PicXAnyLength pwdDigest = new PicXAnyLength(new byte[0], 0, 0, null, null, "", false, false);
				PicX digest = new PicXAnyLength(new byte[0], 0, 0, null, null, "", false, false);
				// The password is digested first. That digest is then digested together with the
				// challenge, so the reply carries the digest and never the password itself.
				String algorithm = Auth.getAlgorithmFromChallenge(rand);
				Auth.getDigest(new CobolVar[]{ pwdDigest, pic }, algorithm);
				Auth.getDigest(new CobolVar[] { digest, rand, pwdDigest }, algorithm );
				
				ret = new Object[]{ ret_arr[0], (byte[]) digest.getMemory() };			
			}
		}
		return ret;
	}

	public IIDESettings getNewConfiguration() {
		if (helper != null) {
			return helper.getNewConfiguration();
		}
		return null;
	}
	
	@Override
	public void setHelper(IIDEClientHelper helper) {
		this.helper = helper;
	}

	@Override
	public IIDEClientHelper getHelper() {
		return helper;
	}

	@Override
	public IIDESettings getServerConfiguration() throws Exception {
		if (caller != null) {
			return (IIDESettings)caller.call("com.veltera.as.IDEHandler", "getConfiguration");
		}
		return null;
	}

	@Override
	public void setServerConfiguration() throws Exception {
		if (caller != null) {
			caller.call("com.veltera.as.IDEHandler", "setConfiguration");
		}
	}

	@Override
	public void brokenConnection() {
		if (helper != null) {
			helper.brokenConnection();
		}
	}
	
	@Override
	public String[] list(String dir, boolean is_s_io_dir, String[] srcDirs)  throws Exception {
		if (caller != null) {
			return (String[])caller.call("com.veltera.as.IDEHandler", "list", dir, is_s_io_dir, srcDirs);
		}
		return null;
	}

	@Override
	public String[] getVelteraLibraryFiles() throws Exception {
		if (caller != null) {
			return (String[])caller.call("com.veltera.as.IDEHandler", "getVelteraLibraryFiles");
		}
		return null;
	}	
	
	@Override
	public boolean[] needsToBeCompiled(String[] paths, long[] lastModifieds) throws Exception {
	    if (caller != null) {
            return (boolean[]) caller.call("com.veltera.compiler.remote.server.IDERemoteCompilerHandler", "needsToBeCompiled", paths, lastModifieds);
        }
        return null;
	}

	@Override
	public String clean(String[] sources) throws Exception {
	    if (caller != null) {
            return (String)caller.call("com.veltera.compiler.remote.server.IDERemoteCompilerHandler", "clean", sources);
        }
        return null;
	}

	/**
	 * At least five arguments are required. args[0] to args[2] go to init, args[3] is stored as
	 * "od" and args[4] as "runMode".
	 */
	public static void main(String[] args) throws Exception {
		if (args.length < 5) {
			throw new IllegalArgumentException("wrong parameters");
		}
		Map sharedInfo = new HashMap();
		sharedInfo.put("od", args[3]);
		sharedInfo.put("runMode", args[4]);
		int idx = 5;
		// An optional "-c file" pair loads that file's bytes as "confFile". If the file can't be
		// read, the error is ignored but idx still moves past both tokens.
		if (args.length > idx && args[idx].equals("-c") && args.length > (idx+1)) {
			String confFile = args[idx+1];
			try {
				FileInputStream fi = new FileInputStream(confFile);
				// The buffer is sized from available() and filled by a single read.
				byte[] confContent = new byte[fi.available()];
				fi.read(confContent);
				fi.close();
				sharedInfo.put("confFile", confContent);
			} catch (IOException ignore) {}
			idx += 2;
		}
		String[] compilerParms = null;
		// Any argument left after the optional pair switches on the fixed compiler parameters. For
		// example, "a b c d e -c x.conf z" ends with idx 7 and sets them because "z" remains.
		if (args.length > idx) {
			compilerParms = new String[]{"true", "0", "false"};
		}
		new ClientHandler().init(args[0], args[1], "0", args[2], 
								new String[0], null, false, null, 
								null, false, 
								compilerParms, false, 
								null, sharedInfo, 
								null);
	}	
}
