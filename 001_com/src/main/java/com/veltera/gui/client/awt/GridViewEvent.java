/*
 * ActionEvent with id 0 and command "gridview" that carries a RemoteRecordAccept to
 * GridViewListener.gridSendReceive.
 */
package com.veltera.gui.client.awt;

import com.veltera.gui.RemoteRecordAccept;

import java.awt.event.ActionEvent;

public class GridViewEvent extends ActionEvent
{
	RemoteRecordAccept rra = null;
	
	public GridViewEvent(Object source, RemoteRecordAccept r)
	{
		super(source, 0, "gridview");
		rra = r;
	}
	
	public RemoteRecordAccept getRRA() {
		return rra;
	}
}
