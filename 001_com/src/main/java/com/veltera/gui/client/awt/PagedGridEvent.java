/*
 * An ActionEvent with the command string "pagedgrid", whose id is one of the named paging
 * constants from 2099 to 2105.
 */
package com.veltera.gui.client.awt;

import java.awt.event.ActionEvent;

public class PagedGridEvent extends ActionEvent
{

	public static final int FIRST      = 2099;
	public static final int PREV       = 2100;
	public static final int PREVPAGE   = 2101;
	public static final int NEXTPAGE   = 2102;
	public static final int NEXT       = 2103;
	public static final int LAST       = 2104;
	public static final int ACTIONEND  = 2105;

	public PagedGridEvent(Object src, int id)
	{
		super(src,id,"pagedgrid");
	}
}
