/*
 * Callback that receives each GridViewEvent and its RemoteRecordAccept.
 */
package com.veltera.gui.client.awt;

public interface GridViewListener
{
	public void gridSendReceive(GridViewEvent gve);
}
