package com.veltera.gui.client;

import com.veltera.rts.Factory;

import java.util.HashMap;
import java.util.Map;

/**
 * The captions of the standard dialog buttons, by short name; the program may change them
 * (GuiFactory.modifyMessage).
 */
public class Messages {

	private static final Map<String, String> msgTable = new HashMap<String, String>();
	static {
		msgTable.put("yes", Factory.getSysMsg("msg_yes"));
		msgTable.put("no", Factory.getSysMsg("msg_no"));
		msgTable.put("ok", Factory.getSysMsg("msg_ok"));
		msgTable.put("cancel", Factory.getSysMsg("msg_cancel"));
	}

	/**
	 * Unknown names are ignored; no new entry is ever added.
	 */
	public static synchronized void modifyMessage(String name, String newDescription) {
		if (msgTable.containsKey(name)) {
			msgTable.put(name, newDescription);
		}
	}

	/**
	 * An unknown name yields an empty string rather than null.
	 */
	public static synchronized String getMessage(String name) {
		String m = msgTable.get(name);
		return m != null ? m : "";
	}
}
