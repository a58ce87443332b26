/*
 * Keeps a small table of dialog-button texts for yes, no, ok and cancel, looked up by name. The
 * texts come from Factory.getSysMsg when the class loads; modifyMessage can replace one at run
 * time and getMessage reads the current text.
 */
package com.veltera.gui.client.zk;

import com.veltera.gui.MessagesNames;
import com.veltera.rts.Factory;

import java.util.Hashtable;

public class Messages implements MessagesNames {
	public final String rcsid = "$Id: Messages.java 15632 2013-03-26 13:06:23Z developer1 $";

	private static class Message {
		private String name;
		private String description;
		Message(String n,String desc){
			name = n;
			description = desc;
		}
	}
	/**
	 * The texts are fetched once during static initialization, so later changes reach this table
	 * only through modifyMessage.
	 */
	private static final Message[] msgArray = {
		new Message("yes",Factory.getSysMsg("msg_yes")),
		new Message("no", Factory.getSysMsg("msg_no")),
		new Message("ok", Factory.getSysMsg("msg_ok")),
		new Message("cancel", Factory.getSysMsg("msg_cancel"))
	};
	private static final Hashtable msgTable = new Hashtable(msgArray.length);
	static{
		for(int i = 0; i < msgArray.length; i++){
			msgTable.put(msgArray[i].name, msgArray[i]);
		}
	}

	/**
	 * Unknown names are ignored; because the table is static, the new text is seen by every later
	 * getMessage call.
	 */
	public static void modifyMessage(String name,String newDescription){
		Message m = (Message)msgTable.get(name);
		if(m != null){
			m.description = newDescription;
		}
	}
	
	public static String getMessage(String name){
		Message m = (Message)msgTable.get(name);
		if(m != null){
			return m.description;
		}
		// An unknown name yields an empty string rather than null.
		return "";
	}
}
