/*
 * Creates a new section node named PICTURE on each call; its get returns the first child's
 * variable when a child exists, otherwise the inherited result.
 */
package com.veltera.java.generator;

import com.veltera.java.CobolVarHelper;
import com.veltera.rts.ICobolVar;

import java.util.Enumeration;

public class PictureHelper
{
	private final int opts;

	public PictureHelper(int opts)
	{
		this.opts = opts;
	}

	public CobolVarHelper picture()
	{
		return new CobolVarHelper("PICTURE", opts)
		{

			public boolean isSection()
			{
				return true;
			}
			
			public ICobolVar get()
			{
				// A null or empty enumeration falls back to the inherited get.
				Enumeration e = childrenElements();
				if(e != null && e.hasMoreElements()) {
					return ((CobolVarHelper)e.nextElement()).get();
				}
				return super.get();
			}
		};
	}
}
