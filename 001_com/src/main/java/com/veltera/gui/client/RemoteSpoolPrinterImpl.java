package com.veltera.gui.client;

import com.veltera.gui.Events;
import com.veltera.rts.print.LocalSpoolPrinter;
import com.veltera.rts.print.RemotePrintCommand;
import com.veltera.rts.print.RemotePrintCommandFactory;
import com.veltera.rts.print.RemotePrintResponse;
import com.veltera.rts.print.RemoteSpoolPrinter;

import java.awt.Font;
import java.io.IOException;

/**
 * The spool printer the client makes for a program of the application server: it lays and
 * prints the pages here (the client's printers, a PDF file of the client) as the program's
 * RemotePrintCommands tell it; the fonts are those of the client's registry.
 */
public class RemoteSpoolPrinterImpl extends LocalSpoolPrinter implements RemoteSpoolPrinter {
	private final AbstractGuiFactoryImpl gf;
	private final int theObject;

	public RemoteSpoolPrinterImpl(AbstractGuiFactoryImpl gf, boolean all, boolean highprec, boolean append,
			String userName, boolean dbcs, Events events) throws IOException {
		super(0, all, highprec, append, userName, dbcs, events, false, null);
		this.gf = gf;
		theObject = gf.getClient().setId(this);
	}

	public int getTheObjectId() {
		return theObject;
	}

	public void finalize() {
	}

	public void unexport() {
	}

	public RemotePrintResponse executeCommands(RemotePrintCommand[] commands) throws IOException {
		return RemotePrintCommandFactory.execute(this, commands);
	}

	public void sendCommands(RemotePrintCommand[] cmds) throws IOException {
		RemotePrintCommandFactory.execute(this, cmds);
	}

	/** a font the program made on the client (P$SETFONT), by its id in the client's registry */
	protected Font getFont(int handle) {
		Object f = gf.getClient().getId(handle);
		return f instanceof LocalFontCmp ? ((LocalFontCmp) f).getFont() : super.getFont(handle);
	}
}
