package com.veltera.as.turborun;

import com.veltera.as.TRServerIntf;
import com.veltera.rmi.RemoteRegistry;
import com.veltera.rts.Config;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * The TurboRun Server.
 *
 */
public class TRServer implements TRServerIntf {
    
    private static final String NULL_STR = "<null>";
    
    public TRServer() {
    }
    
	public void start(int port, boolean reuse) throws Exception {
	    com.veltera.rts.Config.tagCurrentThread();
	    ServerSocket ss = new ServerSocket(port);
		ss.setReuseAddress(reuse);
		String prog = null;
		String args[] = null;
		String env[] = null;
		String conf = null;
		for (;;) {
	        Socket sock = ss.accept();
			Socket clientSocket = null;
	        InputStream sockIn = sock.getInputStream();
	        OutputStream sockOut = sock.getOutputStream();
	        
	        try {
	            prog = readLine(sockIn, true);
	            int n = Integer.parseInt(readLine(sockIn, true));
	            args = new String[n];
	            for (int i = 0; i < args.length; i++) {
	                args[i] = readLine(sockIn, false);
	            }
	            conf = readLine(sockIn, true);
	            n = Integer.parseInt(readLine(sockIn, true));
	            env = new String[n];
	            for (int i = 0; i < env.length; i++) {
	                env[i] = readLine(sockIn, false);
	            }
	            TRThread th = new TRThread(RemoteRegistry.skipProg(),
				sock, sockIn,
	                    sockOut, port, prog, args, conf, env);
	            th.start();
	        } catch (Exception ex) {
	            ex.printStackTrace();
	        }
		}
	}

    public static final byte OUT = 'O';
    public static final byte ERR = 'E';
    public static final byte EXIT = 'X';
    public static final byte CLOSE = 'C';
    public static final byte IN = 'I';
    
    
    static void writeString(OutputStream os, String str, byte type) throws IOException {
        byte[] b = null;
        try {
            b = str.getBytes("utf-8");
        } catch (UnsupportedEncodingException e) {
            b = str.getBytes();
        }
        byte[] bytew = new byte[b.length + 5];
        bytew[0] = type;
        bytew[4] = (byte) (b.length & 255);
        bytew[3] = (byte) ((b.length & 65280) >>> 8);
        bytew[2] = (byte) ((b.length & 16711680) >>> 16);
        bytew[1] = (byte) ((b.length & 0xFF000000) >>> 32 - 8);
        System.arraycopy(b, 0, bytew, 5, b.length);
        
        os.write(bytew);
        os.flush();
    }
    
    static String readLine(InputStream sockIn, boolean skipnull) {
        String prog;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            int c = sockIn.read();
            for (;c >= 0 && c != '\n';) {
                baos.write(c);
                c = sockIn.read();
            }
            if (c < 0) {
                return null;
            }
            prog = new String(baos.toByteArray());
            if (skipnull) {
                if (NULL_STR.equals(prog)) {
                    return null;
                }
            }
            return prog;
        } catch (IOException e) {
        }
        return null;
    }


}
