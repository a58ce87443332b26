package com.veltera.as.turborun;

import com.veltera.gui.GuiFactory;
import com.veltera.gui.client.swing.GuiFactoryImpl;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A GuiFactory for the Turborun support.
 *
 */
public class TRGuiFactory extends GuiFactoryImpl implements GuiFactory {
	private final SocketInputReader sInpRdr;        
    private final OutputStream sockOut;
    
    public TRGuiFactory(SocketInputReader sInpRdr, OutputStream sockOut) throws IOException {
    	this.sInpRdr = sInpRdr;
        this.sockOut = sockOut;
    }
    
    public void exit() throws IOException {
        TRServer.writeString(sockOut, "", TRServer.CLOSE);
    }

    public void exit(String message) throws IOException {
        TRServer.writeString(sockOut, message, TRServer.EXIT);
    }

    public void displayUponSysOut(boolean flush, String text) throws IOException {
        TRServer.writeString(sockOut, text, TRServer.OUT);
    }

    public void displayUponSysOut(boolean flush, String text, boolean addNewline) throws IOException {
        displayUponSysOut(flush, text + "\n");
    }

    public void displayUponSysOut(boolean flush, String text, String terminateChars,
            int truncateTrailingBlanks, boolean terminateExit, boolean addNewline)
            throws IOException {
        if (addNewline) {
            text += "\n";
        }
        displayUponSysOut(flush, text);
    }

    public String acceptFromSysIn() throws IOException {
        TRServer.writeString(sockOut, "", TRServer.IN);
        return sInpRdr.getLine();
    }

    public void acceptOmitted() throws IOException {
    	acceptFromSysIn();
    }
    
    public String acceptFromSysIn(String defaultValue) throws IOException {
        return acceptFromSysIn();
    }

    public void acceptOmitted(String prompt) throws IOException {
        acceptFromSysIn();
    }

    public void showError(String message, String detailedMessage, int icon) throws IOException {
        TRServer.writeString(sockOut, (message != null ? message + "\n" : "") + detailedMessage + "\n" , TRServer.ERR);
    }
    
}
