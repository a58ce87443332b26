package com.syvovex.invoke;

public class Isrun
{
	/**
	 * Passes the arguments unchanged to the veltera launcher.
	 */
	public static void main(String[] args)
	{
		com.veltera.invoke.Isrun.main(args);
	}
}
