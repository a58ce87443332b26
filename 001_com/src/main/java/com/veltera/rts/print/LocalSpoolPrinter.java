package com.veltera.rts.print;

import com.veltera.gui.Events;
import com.veltera.gui.ScreenUtility;

/**
 * A spool printer of the run unit, kept by SpoolPrinterList under its id. It lays the pages in
 * this process; a new one takes the job attributes of the printer that was current (its parent).
 */
public class LocalSpoolPrinter extends ServerSpoolPrinter {
	private final int id;
	private final boolean serverSide;
	private final LocalSpoolPrinter parent;

	public LocalSpoolPrinter(int id, boolean serverSide, LocalSpoolPrinter parent) {
		this(id, false, false, false, null, false, null, serverSide, parent);
	}

	public LocalSpoolPrinter(int id, boolean all, boolean highprec, boolean append, String userName,
			boolean dbcs, Events e, boolean serverSide, LocalSpoolPrinter parent) {
		super(ScreenUtility.getGuiFactory(), e);
		this.id = id;
		this.serverSide = serverSide;
		this.parent = parent;
		if (parent != null)
			attrTable = new AttrTable(parent.attrTable);
		if (userName != null)
			setting.userName = userName;
	}

	public int getId() {
		return id;
	}

	public LocalSpoolPrinter getParent() {
		return parent;
	}

	public boolean isServerSide() {
		return serverSide;
	}
}
